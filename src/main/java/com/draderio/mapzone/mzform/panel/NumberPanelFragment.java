/*
 * Numeric keypad panel whose own buttons edit an input string held by the base panel through
 * getInputCache and setInputCache, while the system soft keyboard stays hidden. onCreateView
 * inflates the layout and initView wires the keys. Each press passes through viewListen, which
 * clears, deletes, toggles the sign, moves to the next input or appends, and runs appended text
 * through correctInput before writing it back. The decimal point key works only in TYPE_DOUBLE
 * mode, and save trims a trailing point before the base class saves.
 */
package com.draderio.mapzone.mzform.panel;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.draderio.R;

import java.lang.reflect.Method;

/**
 * 数字属性输入面板
 */
public class NumberPanelFragment extends BasePanelFragment {
    public static final int TYPE_INTEGER = 2;
    public static final int TYPE_DOUBLE = 1;
    private int numberType = TYPE_INTEGER;
    private EditText tvInput;
    /**
     * Stays true until the first digit or point key; that first press replaces the initial value
     * instead of appending to it. Clear, backspace and sign presses don't reset it.
     */
    private boolean isFirst = true;

    //布局初始化
    @Override
    public void onCreateView(ViewGroup containerView) {
        setContentView(R.layout.panel_layout_number_fragment);
        initView();
    }

    private void initView() {
        tvInput = (EditText) contentView.findViewById(R.id.tv_input_view_number_panel);
        hideSystemSofeKeyboard(getContext(), tvInput);
        setCommitVisible(View.VISIBLE);
        //输入设置默认值
        setInputCache(inputCache);
        initNumView();
        tvInput.requestFocus();

    }

    /**
     * On API 11 and above, reflection calls setShowSoftInputOnFocus(false) so that focusing the
     * field opens no keyboard but the cursor stays; any failure is printed and ignored. Older
     * versions set TYPE_NULL instead. In both cases an already open keyboard is then hidden
     * through the field's window token.
     */
    public static void hideSystemSofeKeyboard(Context context, EditText editText) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 11) {
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            editText.setInputType(InputType.TYPE_NULL);
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private View.OnClickListener viewListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            vibrate();
            //获取父类输入的缓存
            String input = getInputCache();
            int id = v.getId();
            if (id == R.id.edit_clear) {
                //清空
                setInputCache("");
            } else if (id == R.id.btn_number_next) {
                next();
            } else if (id == R.id.posi_nega) {
                posiNega(input);
            } else if (id == R.id.backspace) {
                //退格
                if (!input.isEmpty()) {
                    input = input.substring(0, input.length() - 1);
                    setInputCache(input);
                }
            } else {
                String text = ((Button) v).getText().toString();
                // A second point is ignored once typing has begun. On the first press the old
                // value is replaced, so a point inside it doesn't block: "3.5" followed by "."
                // gives "" + "." → "0.".
                if (text.equals(".") && !isFirst && input.contains(text)) {
                    return;
                }
                //第一次输入时，是替换不是拼接
                if (isFirst) {
                    //把默认值制空
                    input = "";
                    isFirst = false;
                }
                //字符拼接
                input = input + text;
                //字符输入规则纠正
                input = correctInput(input);
                setInputCache(input);
            }
        }
    };

    /**
     * Strips a leading minus, puts 0 before a leading point, drops extra leading zeros unless one
     * precedes the point, then restores the minus. Examples: "-007" → "7" → "-7"; "-.5" → "0.5" →
     * "-0.5"; "00" → "0".
     */
    private String correctInput(String input) {
        String correctInput = input;
        if (correctInput.startsWith("-")) {
            correctInput = correctInput.substring(1);
        }

        if (correctInput.startsWith(".")) {
            correctInput = "0" + correctInput;
        }

        while (correctInput.startsWith("0") && correctInput.length() > 1 && !correctInput.startsWith("0.")) {
            correctInput = correctInput.substring(1);
        }

        if (input.startsWith("-")) {
            correctInput = "-" + correctInput;
        }
        return correctInput;
    }

    @Nullable
    private void posiNega(String input) {
        boolean isNeag = input.startsWith("-");
        if (isNeag) {
            input = input.substring(1);
        } else {
            input = "-" + input;
        }
        setInputCache(input);
    }


    @Override
    public void setInputCache(String inputCache) {
        super.setInputCache(inputCache);
        // Keeps the base cache and the EditText in step and puts the cursor at the end; inputCache
        // must not be null.
        tvInput.setText(inputCache);
        tvInput.setSelection(inputCache.length());
    }

    @Override
    protected boolean save() {
        String inputCache = getInputCache();
        // A trailing point is trimmed before the base class reads the cache, e.g. "12." is saved
        // as "12".
        if (inputCache.endsWith(".")) {
            inputCache = inputCache.substring(0, inputCache.length() - 1);
            setInputCache(inputCache);
        }
        return super.save();
    }

    public void setNumberType(int numberType) {
        this.numberType = numberType;
    }

    public void initNumView() {
        int[] ids = new int[]{R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4,
                R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9, R.id.double_zero,
                R.id.backspace, R.id.edit_clear, R.id.btn_number_next, R.id.posi_nega
        };
        findViewAndSetListen(contentView, ids, viewListen);
        initNext();
        TextView btn_point = (TextView) contentView.findViewById(R.id.point);
        if (isDouble()) {
            btn_point.setOnClickListener(viewListen);
        } else {
            // In integer mode the point key gets no listener and only changes its background.
            btn_point.setBackgroundResource(R.drawable.shape_panel_button_selector);
        }
        setClearVisible(View.VISIBLE);
    }

    private boolean isDouble() {
        return numberType == TYPE_DOUBLE;
    }

    private void initNext() {
        //修改下一个为完成
        if (panelListen != null && panelListen.isLastInput()) {
            TextView btnNext = (TextView) contentView.findViewById(R.id.btn_number_next);
            btnNext.setText("完成");
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vibrate();
                    close();
                }
            });
        }
    }

    @Override
    protected void clear() {
        setInputCache("");
    }

}
