/*
 * Dialog that edits saved settings: three positive integers and an ordered list of dictionary item
 * codes. The constructor stores the context, the dictionary and the previous JCSettings. onCreate
 * sizes the window and calls initView, which fills in the old values, wires the buttons, seeds the
 * grid from the saved codes and embeds a TreeDictionaryView. Item clicks in that view reach the
 * adapter through keyboardListen. On save, the input is checked and the codes are joined. If any
 * previously saved code was dropped, the user must confirm before the listener gets onConfigChange
 * and then clearData. Otherwise only onConfigChange is called and the dialog closes.
 */
package com.draderio.mapzone.mzlistview_new.jianchi.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.mzform.panel.TreeDictionaryView;
import com.draderio.mapzone.mzlistview_new.jianchi.JCSettings;
import com.draderio.mapzone.utils.AlertDialogs;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JCSettingDialog extends Dialog {

    //上下文
    private Context context;
    //检尺树种的字典
    private Dictionary dictionary;
    //之前保存的检尺配置参数
    private JCSettings jcSettings;
    //GridView控件，展示选择的检尺树种
    private GridView gvSelectTree;
    //监听对象
    private onSetListen selectListen;
    //适配器
    private ShowSelectTreesAdapter showTreesAdapter;
    //键盘监听对象
    private JCSZKeyboardListen keyboardListen = new JCSZKeyboardListen() {
        // tvFilterView and showTreesAdapter are assigned in initView before the TreeDictionaryView
        // that drives these callbacks is created.
        @Override
        public void onInputChange(String inputStr) {
            tvFilterView.setText(inputStr);
        }

        @Override
        public void onItemClick(DictionaryItem item) {
            // The adapter ignores an item whose code is already present. The grid still scrolls to
            // its last cell, so a newly appended item comes into view.
            showTreesAdapter.addData(item);
            showTreesAdapter.notifyDataSetChanged();
            gvSelectTree.smoothScrollToPositionFromTop(showTreesAdapter.getCount() - 1, 0);
        }
    };
    //过滤字典控件
    private TextView tvFilterView;

    /**
     * 构造函数
     *
     * @param context      上下文
     * @param dictionary   检尺树种的字典
     * @param jcSettings   之前保存的检尺配置参数
     */
    public JCSettingDialog(Context context, Dictionary dictionary, JCSettings jcSettings) {
        super(context);
        // Window features must be requested before content is set, so this is done in the
        // constructor, ahead of onCreate's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.dictionary = dictionary;
        this.jcSettings = jcSettings;
    }

    public void setSelectListen(onSetListen selectListen) {
        this.selectListen = selectListen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_jianchi_setting_layout);

        //调整Dialog的Size
        WindowManager manager = ((Activity) context).getWindowManager();
        // The context is cast to Activity on the line above, so this dialog must be built with an
        // Activity context.
        Display display = manager.getDefaultDisplay(); // 为获取屏幕宽、高
        float density = context.getResources().getDisplayMetrics().density;
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值

        // Worked example with density 2 and a screen width of 1400 px: 460*2 = 920 and 1400*4/7 =
        // 800 (integer division), so the width is 920 px. The height is 475*2 = 950 px.
        p.width = (int) Math.max(460 * density, (display.getWidth() * 4 / 7));    //宽度取460dp与屏幕宽度4/7中的较大值
        p.height = (int) (475 * density);    //高度设置为475dp
        getWindow().setAttributes(p);     //设置生效

        // A touch outside the window does not close the dialog.
        setCanceledOnTouchOutside(false);
        //初始化界面
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        //之前配置过，显示之前保存的数据
        if (!jcSettings.isEmpty()) {
            EditText etMin = (EditText) (findViewById(R.id.et_min_jj_jc_setting_dialog));
            EditText etMax = (EditText) (findViewById(R.id.et_max_jj_jc_setting_dialog));
            EditText etOffse = (EditText) (findViewById(R.id.et_offset_jj_jc_setting_dialog));

            // These fields are prefilled only when the previous settings are non-empty. Otherwise
            // the layout's initial contents stay.
            etMin.setText(Integer.toString(jcSettings.getMinJJ()));
            etMax.setText(Integer.toString(jcSettings.getMaxJJ()));
            etOffse.setText(Integer.toString(jcSettings.getOffset()));
        }

        //取消按钮关闭界面
        findViewById(R.id.btn_cancel_jj_jc_setting_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JCSettingDialog.this.dismiss();
            }
        });
        findViewById(R.id.btn_save_jj_jc_setting_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText etMin = (EditText) (findViewById(R.id.et_min_jj_jc_setting_dialog));
                EditText etMax = (EditText) (findViewById(R.id.et_max_jj_jc_setting_dialog));
                EditText etOffse = (EditText) (findViewById(R.id.et_offset_jj_jc_setting_dialog));

                String txtMin = etMin.getText().toString();
                String txtMax = etMax.getText().toString();
                String txtOffset = etOffse.getText().toString();

                // Empty fields are rejected first. Non-numeric text passes this check but becomes
                // -1 in getInt, so it fails the positivity test below. For example, "abc" gives -1
                // and "0" gives 0; both show the incorrect-value toast.
                if (TextUtils.isEmpty(txtMin) || TextUtils.isEmpty(txtMax) || TextUtils.isEmpty(txtOffset)) {
                    Toast.makeText(getContext(), "不能有空值", Toast.LENGTH_LONG).show();
                } else {
                    int imin = getInt(txtMin);
                    int imax = getInt(txtMax);
                    int iOffset = getInt(txtOffset);
                    if (imax > 0 && imin > 0 && iOffset > 0) {
                        // The result is empty when the grid holds no items, and that blocks
                        // saving.
                        String codes = getSelectCode();
                        if (TextUtils.isEmpty(codes)) {
                            Toast.makeText(getContext(), "请选择检尺树种", Toast.LENGTH_LONG).show();
                        } else {
                            save(imin, imax, iOffset, codes);
                        }
                    } else {
                        Toast.makeText(getContext(), "输入的值不正确", Toast.LENGTH_LONG).show();
                    }
                }
            }

            // Returns -1 whenever parsing fails, including for numbers outside the int range, and
            // the caller treats -1 as invalid.
            private int getInt(String text) {
                int i = -1;
                try {
                    i = Integer.parseInt(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return i;
            }
        });
        //字典控件的容器和Grid控件
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.tv_content_test_activity);
        gvSelectTree = (GridView) findViewById(R.id.gv_select_tree_codes_jc_setting_dialog);
        //过滤控件
        tvFilterView = (TextView) findViewById(R.id.tv_filter_text_jianchi_dialog);
        // The grid is seeded from the saved codes before the tree view is added.
        ArrayList<DictionaryItem> initData = getInitItems(dictionary);
        showTreesAdapter = new ShowSelectTreesAdapter(context, initData);
        gvSelectTree.setAdapter(showTreesAdapter);
        // The tree view reports input and item clicks to keyboardListen, which ties its selections
        // to the grid above.
        TreeDictionaryView treeView = new TreeDictionaryView(context, dictionary, keyboardListen, 1);
        treeView.setShowNextButton(false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.addView(treeView, layoutParams);
    }

    /**
     * 获取之前保存的检尺数据中的树种信息
     */
    private ArrayList<DictionaryItem> getInitItems(Dictionary dictionary) {
        ArrayList<DictionaryItem> initData = new ArrayList<>();
        // split always yields at least one element; a saved empty string gives one empty code. So
        // the length check never skips the loop. Codes for which getDicItemByCode returns null are
        // left out.
        String[] codes = jcSettings.getJCTreeCodes().split(",");
        if (codes.length > 0) {
            for (String code : codes) {
                DictionaryItem dictionaryItem = dictionary.getDicItemByCode(code);
                if (dictionaryItem != null) {
                    initData.add(dictionaryItem);
                }
            }
        }
        return initData;
    }

    /**
     * 获取当前选择的树种的code
     */
    private String getSelectCode() {
        // The codes are joined in grid order. For example, items with codes A, B, C give "A,B,C",
        // and an empty grid gives "".
        List<DictionaryItem> datas = showTreesAdapter.getData();
        int i = 0;
        StringBuilder builder = new StringBuilder();
        for (DictionaryItem data : datas) {
            if (i != 0) {
                builder.append(",");
            }
            builder.append(data.code);
            i++;
        }

        return builder.toString();
    }

    /**
     * 保存数据并且让界面消失
     */
    private void save(int imin, int imax, int iOffset, String codes) {
        // Without a listener, saving does nothing and the dialog stays open, so setSelectListen
        // must be called first.
        if (selectListen != null) {
            final JCSettings jcSettings = new JCSettings(imin, imax, iOffset, codes);
            // The field this.jcSettings still holds the old settings here. The local variable with
            // the same name is the new one.
            final List<String> deleteCodes = getDeleteCode(this.jcSettings.getJCTreeCodes(), codes);
            // Any dropped code routes through a confirmation alert. Otherwise the new settings are
            // applied at once.
            if (deleteCodes.size() > 0) {
                showDialog(deleteCodes, jcSettings);
            } else {
                selectListen.onConfigChange(jcSettings);
                JCSettingDialog.this.dismiss();
            }
        }
    }

    /**
     * 展示一个提示框
     */
    private void showDialog(final List<String> deleteCodes, final JCSettings jcSettings) {
        StringBuilder stringBuilder = appendMessage(deleteCodes);
        String appName = MapzoneConfig.getInstance().getAppName();
        AlertDialogs.DialogOnClickListener listen = new AlertDialogs.DialogOnClickListener() {

            @Override
            public void onClickListener(View v, Dialog dialog) {
                // Only the confirm button applies the settings. It then passes the removed codes
                // to clearData and closes this dialog. Every button closes the alert.
                if (v.getId() == R.id.dialog_sure) {
                    selectListen.onConfigChange(jcSettings);
                    selectListen.clearData(deleteCodes);
                    dismiss();
                }
                dialog.dismiss();
            }
        };
        AlertDialogs.getInstance().showCustomViewDialog(getContext(), appName, stringBuilder.toString(), false, listen);
    }

    /**
     * 构建需要展示信息的语句
     */
    private StringBuilder appendMessage(List<String> deleteCodes) {
        StringBuilder builder = new StringBuilder();
        // Each removed code's name is quoted, with the names separated by commas. For example,
        // names X and Y give "X","Y" inside the brackets.
        builder.append("检尺树种发生变化，取消的树种（ ");
        int i = 0;
        for (String code : deleteCodes) {
            String name = dictionary.getNameByCode(code);
            builder.append(i != 0 ? ",\"" : "\"").append(name).append("\"");
            i++;
        }
        builder.append("）每木检尺记录将会被清空，是否继续当前操作？");
        return builder;
    }

    /**
     * 获取需要被删除的检尺数据的code列表
     */
    private List<String> getDeleteCode(String oldCodes, String newCodes) {
        List<String> deleteList = new ArrayList<>();
        // With no old codes there is nothing to remove. For example, old "A,B,C" against new "A,C"
        // yields [B]. The order follows the old string.
        if (!TextUtils.isEmpty(oldCodes)) {
            String[] oldList = oldCodes.split(",");
            HashMap<String, String> newMap = getCodeHashMap(newCodes);
            if (oldList.length > 0) {
                for (String code : oldList) {
                    if (!newMap.containsKey(code)) {
                        deleteList.add(code);
                    }
                }
            }
        }
        return deleteList;
    }

    /**
     * 构建hashMap 方便判断
     */
    private HashMap<String, String> getCodeHashMap(String newCodes) {
        // The map serves as a set. Only its keys are read, and its values stay null.
        HashMap<String, String> newMap = new HashMap<>();
        String[] newList = newCodes.split(",");
        if (newList.length > 0) {
            for (String code : newList) {
                newMap.put(code, null);
            }
        }
        return newMap;
    }

    /**
     * 设置的监听器，在树种变化的情况下，将code返回并且做相应的处理（清空每木检尺的数据）
     */
    public interface onSetListen {

        /**
         * onConfigChange receives the new settings. clearData receives the codes dropped from the
         * old selection and is called only after the user confirms.
         */
        void onConfigChange(JCSettings jcSettings);

        void clearData(List<String> deleteCodes);

    }

}
