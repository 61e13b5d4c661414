/*
 * Free-text input panel built on a Dialog, which InputTemplate uses for any input type without a
 * dedicated panel. Title, initial value and listener have to be set before show, because onCreate
 * reads them when it builds the views. Each text change goes to panelListen.onPanelInput. Submit
 * asks onTextChange and closes only if no invalid input is reported, while cancel goes through
 * beforePanelClose, which can stop the close. Every dismissal calls InputTemplate.closePanel so
 * the static current-panel reference doesn't outlive the dialog.
 */
package com.draderio.mapzone.mzform.panel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draderio.R;

/**
 * 文本属性输入面板
 */
public class TextPanel extends Dialog implements IBasePanel {
    //标题
    protected String title;
    //默认值
    protected String initValue;
    //面板回调
    protected IBasePanelListen panelListen;
    private TextView tvTitle;
    private EditText etInput;
    private TextView tvHit;

    public TextPanel(@NonNull Context context) {
        super(context);
        // In landscape the window's gravity is set to the top of the screen.
        initShowLocation(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs for every dismissal path, both submit and cancel.
                InputTemplate.closePanel(TextPanel.this);
            }
        });
    }

    /**
     * onTextChange returning true means the input is invalid, so save returns false and the dialog
     * stays open. The same text is passed as both arguments, and without a listener save always
     * succeeds.
     */
    private boolean save() {
        if (panelListen != null) {
            String value = getInputValue();
            boolean isInvalidInput = panelListen.onTextChange(value, value);
            if (isInvalidInput) {
                return false;
            }
        }
        return true;
    }

    @NonNull
    private String getInputValue() {
        return etInput.getText().toString();
    }

    private void initShowLocation(Context context) {
        Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            Window win = this.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            winParams.gravity = Gravity.TOP;
        }
    }


    //设置面板标题
    @Override
    public void setTile(String title) {
        this.title = title;
    }

    @Override
    public void setInitValue(String initValue) {
        this.initValue = initValue;
    }

    @Override
    public void setPanelListen(IBasePanelListen panelListen) {
        this.panelListen = panelListen;
    }

    /**
     * The dialog manages its own window, so the parent container and layout id are ignored.
     */
    @Override
    public void setPanelParent(FrameLayout panelParent) {
    }

    @Override
    public void setShowLaoutId(int id) {
    }

    //显示面板
    @Override
    public void show(FragmentActivity activity) {
        // The activity isn't used; the dialog shows in the context given to the constructor.
        show();
    }

    //关闭面板
    @Override
    public boolean close() {
        String value = getInputValue();
        // A true result from beforePanelClose keeps the dialog open and returns false.
        // onTextChange is not consulted on this path.
        boolean interrutp = panelListen != null && panelListen.beforePanelClose(this, value);
        if (interrutp) {
            return false;
        }
        //底部关闭
        return closePanel();
    }

    private boolean closePanel() {
        // Returns false if the dialog is already hidden, so repeated closes are harmless.
        boolean isOpen = isShowing();
        if (isOpen) {
            this.dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void setErrorInfo(String errorInfo) {
        // tvHit exists only after onCreate, so this must not be called before the dialog is first
        // shown.
        tvHit.setText(errorInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("TAG", "onCreate ()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panel_layout_text_fragment);
        setCanceledOnTouchOutside(false);
        //调整显示大小
        initSize();
        initView();
        Log.i("TAG", "onCreate_end ()");
    }

    private void initSize() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int XYZW = 3;
        int width = dm.widthPixels;
        // 其他设备建议最大宽度为500dp
        int maxPanelWidth = 500;
        // 其他设备建议最小宽度为300dp
        int minPanelWidth = 300;

        // Width is 3/5 of the screen, clamped to 300–500 dp. For example, 1080 px at density 3
        // gives 648, which is raised to the 900 px minimum; 2560 px at density 2 gives 1536, which
        // is cut to 1000.
        int panelWidth = (int) Math.max(width * XYZW / 5, minPanelWidth * dm.density);
        panelWidth = (int) Math.min(panelWidth, maxPanelWidth * dm.density);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = panelWidth;
    }

    private View.OnClickListener viewListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_cancel_text_panel_layout) {
                //取消
                close();
            } else if (id == R.id.tv_submit_text_panel_layout) {
                // Submit closes through closePanel directly, so beforePanelClose isn't asked here.
                boolean save = save();
                if (save) {
                    closePanel();
                }
            }
        }
    };

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title_text_panel_layout);
        tvHit = (TextView) findViewById(R.id.tv_hint_text_panel_layout);
        etInput = (EditText) findViewById(R.id.et_content_text_panel_layout);
        TextView btnCanel = (TextView) findViewById(R.id.tv_cancel_text_panel_layout);
        TextView btnSubmit = (TextView) findViewById(R.id.tv_submit_text_panel_layout);
        //设置面板标题
        tvTitle.setText(title);
        etInput.setText(initValue);
        // initValue must not be null; the cursor goes to the end of the text.
        etInput.setSelection(initValue.length());
        // Added after setText, so the initial text doesn't fire the watcher; the delayed task
        // below reports it instead.
        etInput.addTextChangedListener(textWatcher);
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // next() does nothing in this class, and returning false leaves the default
                    // IME handling in place.
                    next();
                }
                return false;
            }
        });

        btnCanel.setOnClickListener(viewListen);
        btnSubmit.setOnClickListener(viewListen);
        //自动打开键盘
        etInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                etInput.requestFocus();
                etInput.setImeOptions(hasNext() ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etInput, 0);
                setInputCache(initValue);
            }
        }, 200);
    }

    private void setInputCache(String inputCache) {
        if (panelListen != null) {
            panelListen.onPanelInput(this, inputCache, inputCache);
        }
    }

    @Override
    public void next() {
    }

    /**
     * Without a listener this is false, so the keyboard shows the Done action.
     */
    public boolean hasNext() {
        boolean hasNext = false;
        if (panelListen != null) {
            hasNext = !panelListen.isLastInput();
        }
        return hasNext;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String inputText = s.toString();
            // Each edit is forwarded at once, with the same text as both the display and the value
            // argument.
            setInputCache(inputText);
        }
    };
}
