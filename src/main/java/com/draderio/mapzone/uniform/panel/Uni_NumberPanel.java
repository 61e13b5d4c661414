/*
 * A popup numeric keypad that edits a string starting from an old value and reports the result
 * through numPanelListener. The constructor chooses the integer or decimal layout from isdouble,
 * then initNumView wires every key to onClick and pre-fills the display with the old value.
 * onClick edits the display text directly. Digit keys append within a length limit that ignores
 * the point and minus sign, the point and sign keys add or toggle those characters, and the finish
 * key trims a trailing point, normalises numeric input with BigDecimal and hands the string to
 * goListener. goListener reports whether the value changed but does not close the popup.
 */
package com.draderio.mapzone.uniform.panel;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draderio.mapzone.uniform.panel.utils.Uni_ComponentUtil;
import com.draderio.mapzone.uniform.panel.utils.Uni_PopupWindows;
import com.draderio.mapzone.uniform.panel.utils.Uni_ResourceUtil;

import java.math.BigDecimal;

/**
 * 数字面板
 * 
 *
 */
public class Uni_NumberPanel extends Uni_BasePanel implements View.OnClickListener {

    /**
     * 所有的面板关闭监听
     * 
     *
     */
    public interface numPanelListener {

        /**
         * 所有的面板关闭监听
         * @param obj 面板对象
         * @param ifAccept 是否接受修改内容
         * @param parameter 关闭时的参数
         */
        public void closePanelListener(Uni_NumberPanel obj, boolean ifAccept, String parameter);
    }

    private Uni_PopupWindows numberPanel;
    private Context mContext;
    /**
     * Maximum count of digits, not counting a '.' or '-' in the display.
     */
    private int length = 10;
    /**
     * When true, the finish key rewrites the value in plain BigDecimal notation; it also takes
     * part in the sign key's enabled state.
     */
    private boolean isNumerical = false;
    private boolean isSignAllowed = true;
    private boolean isPointAllowed = true;
    private boolean isAppendAllowed = true;
    private int decimalDigits = -1;
    /**
     * Stays true until a digit is first appended, so the first digit typed replaces an unchanged
     * old value instead of extending it.
     */
    private boolean isFirstLetter = true;
    private boolean ifHaveFile = false;
    // 文字提示框
    private TextView newView;
    String filename = "";
    // 旧值
    private String oldValue;
    // 范围
    private String[] rangeS;
    private String titleValue;
    /*
     * 面板关闭监听器
     */
    private numPanelListener panelListener;

    /**
     * 创建数字面板
     * @param c 上下文
     * @param tValue 标题
     * @param oValue 旧值
     * @param isdouble 是否是double类型的面板
     */
    public Uni_NumberPanel(Context c, String tValue, String oValue, boolean isdouble) {

        // 是否允许输入小数点
        isPointAllowed = isdouble;
        // 用于记录字符串
        oldValue = oValue;
        titleValue = tValue;
        this.numberPanel = new Uni_PopupWindows(c, false);
        // isPointAllowed was just set from isdouble, so the decimal layout is chosen exactly when
        // isdouble is true.
        if (!isPointAllowed()) {
            numberPanel.setContentView(Uni_ResourceUtil.getLayoutId(c, "uni_number_panel_layout"));
        } else {
            numberPanel.setContentView(Uni_ResourceUtil.getLayoutId(c, "uni_double_panel_layout"));
        }
        this.mContext = c;
        // initNumView needs numberPanel and mContext already assigned, and it calls
        // oldValue.isEmpty(), so oValue must not be null.
        initNumView();
    }

    /**
     * 初始化面板控件
     */
    public void initNumView() {

        // Every key is found by resource name through Uni_ResourceUtil. Both layouts must define
        // each of these ids, otherwise findViewById returns null and setOnClickListener throws.
        Button btn_num0 = (Button) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num0"));
        btn_num0.setOnClickListener(this);
        Button doublezero = (Button) numberPanel.getContentView().findViewById(
                Uni_ResourceUtil.getId(mContext, "double_zero"));

        doublezero.setOnClickListener(this);

        Button btn_num1 = (Button) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num1"));
        btn_num1.setOnClickListener(this);

        Button btn_num2 = (Button) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num2"));
        btn_num2.setOnClickListener(this);

        Button btn_num3 = (Button) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num3"));
        btn_num3.setOnClickListener(this);

        Button btn_num4 = (Button) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num4"));
        btn_num4.setOnClickListener(this);

        Button btn_num5 = (Button) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num5"));
        btn_num5.setOnClickListener(this);

        Button btn_num6 = (Button) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num6"));
        btn_num6.setOnClickListener(this);

        Button btn_num7 = (Button) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num7"));
        btn_num7.setOnClickListener(this);

        Button btn_num8 = (Button) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num8"));
        btn_num8.setOnClickListener(this);

        Button btn_num9 = (Button) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "num9"));
        btn_num9.setOnClickListener(this);

        View btn_help = numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "nzxz_help"));
        btn_help.setOnClickListener(this);

        View btn_help1 = numberPanel.getContentView().findViewById(
                Uni_ResourceUtil.getId(mContext, "nzxz_help_button"));

        btn_help1.setOnClickListener(this);

        Button btn_point = (Button) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "point"));
        btn_point.setOnClickListener(this);
        // On the integer layout the point key is disabled, so no '.' can be typed.
        if (!isPointAllowed()) {
            btn_point.setEnabled(false);
        } else {
            btn_point.setEnabled(true);
        }
        View btn_back = numberPanel.getContentView().findViewById(
                Uni_ResourceUtil.getId(mContext, "backspace"));

        btn_back.setOnClickListener(this);

        Button btn_clear = (Button) numberPanel.getContentView().findViewById(
                Uni_ResourceUtil.getId(mContext, "clear_edit"));

        btn_clear.setOnClickListener(this);

        Button btn_finish = (Button) numberPanel.getContentView().findViewById(
                Uni_ResourceUtil.getId(mContext, "finish_edit"));

        btn_finish.setOnClickListener(this);

        Button btn_posi_nega = (Button) numberPanel.getContentView().findViewById(
                Uni_ResourceUtil.getId(mContext, "posi_nega"));

        btn_posi_nega.setOnClickListener(this);

        // The sign key is disabled unless input is numerical and signs are allowed. This is
        // evaluated in the constructor, so later setDataType or allowSign calls do not change it.
        if (isNumerical() && !isSignAllowed() || !isNumerical()) {
            btn_posi_nega.setEnabled(false);
        }

        if (!isAppendAllowed()) {
            newView.setText("");
        }

        TextView titleView = (TextView) numberPanel.getContentView().findViewById(
                Uni_ResourceUtil.getId(mContext, "panel_common_title_name"));
        // newView is the display that every onClick branch reads and rewrites.
        newView = (TextView) numberPanel.getContentView().findViewById(Uni_ResourceUtil.getId(mContext, "new_value"));
        Button btn_title_back = (Button) numberPanel.getContentView().findViewById(
                Uni_ResourceUtil.getId(mContext, "panel_common_title_back"));
        btn_title_back.setOnClickListener(this);
        // 新旧值输入框内容同化
        if (!oldValue.isEmpty()) {
            // The display is pre-filled with the old value; with isFirstLetter still true, the
            // first digit press replaces it.
            newView.setText(oldValue);
        }
        // 设置属性名称
        titleView.setText(titleValue);
    }

    private int getLength() {

        return length;
    }

    /**
     * Applies from the next digit press; text already in the display is not trimmed.
     */
    public void setLength(int length) {

        this.length = length;
    }

    private boolean isNumerical() {

        return isNumerical;
    }

    public void setDataType(boolean isNumerical) {

        this.isNumerical = isNumerical;
    }

    private boolean isSignAllowed() {

        return isSignAllowed;
    }

    public void allowSign(boolean isSignAllowed) {

        this.isSignAllowed = isSignAllowed;
    }

    private boolean isPointAllowed() {

        return isPointAllowed;
    }

    /**
     * The layout and the point key's enabled state were fixed in the constructor; after that, this
     * flag only changes how setDecimalDigits treats 0.
     */
    public void allowPoint(boolean isPointAllowed) {

        this.isPointAllowed = isPointAllowed;
    }

    private boolean isAppendAllowed() {

        return isAppendAllowed;
    }

    public void allowAppend(boolean isAppendAllowed) {

        this.isAppendAllowed = isAppendAllowed;
    }

    @Override
    public void showPanel() {
        Uni_ComponentUtil.showMenuInCenterWindow(numberPanel, 0, 0);
    }

    @Override
    public void dissmissPanel() {

        numberPanel.dismiss();
    }

    @Override
    public boolean isShowPanel() {
        return numberPanel.isShowing();
    }

    /**
     * @return the panelListener
     */
    public numPanelListener getPanelListener() {
        return panelListener;
    }

    /**
     * @param panelListener the panelListener to set
     */
    public void setPanelListener(numPanelListener panelListener) {
        this.panelListener = panelListener;
    }

    @Override
    public void onClick(View v) {
        // Each branch works from this snapshot of the display text taken before the key's effect.
        String str = newView.getText().toString();
        int id = v.getId();
        // (0-9)数字
        if (id == Uni_ResourceUtil.getId(mContext, "num0") || id == Uni_ResourceUtil.getId(mContext, "num1")
                || id == Uni_ResourceUtil.getId(mContext, "num2") || id == Uni_ResourceUtil.getId(mContext, "num3")
                || id == Uni_ResourceUtil.getId(mContext, "num4") || id == Uni_ResourceUtil.getId(mContext, "num5")
                || id == Uni_ResourceUtil.getId(mContext, "num6") || id == Uni_ResourceUtil.getId(mContext, "num7")
                || id == Uni_ResourceUtil.getId(mContext, "num8") || id == Uni_ResourceUtil.getId(mContext, "num9")
                || id == Uni_ResourceUtil.getId(mContext, "double_zero")) {
            // 如果原来的值等于输入框的值,那么输入第一个数字的时候将输入框清空
            if (str.equals(oldValue) && isFirstLetter) {
                // Example: old value "12" is shown, and pressing 5 gives "5" rather than "125".
                newView.setText("");
                str = "";
            }
            String sNum = ((Button) v).getText().toString();
            // A lone "0" or "00" is replaced by the pressed key, e.g. "0" then 7 gives "7". This
            // replacement bypasses the length check and leaves isFirstLetter unchanged.
            if (str.equals("0") || str.equals("00")) {
                newView.setText(sNum);
            } else {
                // 判断所有字符长度
                int len = str.length();
                // len counts digits only, e.g. "-12.5" gives 5 - 1 - 1 = 3; with length 10, a "00"
                // key still fits because 3 + 2 ≤ 10.
                if (str.indexOf(".") >= 0) {
                    len--;
                }
                if (str.contains("-")) {
                    len--;
                }
                if (len + sNum.length() <= getLength()) {
                    newView.append(sNum);
                    // isFirstLetter is cleared only when a digit is actually appended, so a
                    // rejected over-length press keeps the replace-on-first-digit behaviour.
                    isFirstLetter = false;
                }
            }

            // 小数点
        } else if (id == Uni_ResourceUtil.getId(mContext, "point")) {
            // A point is added at most once and never to an empty display, e.g. "" is ignored and
            // "3" becomes "3.".
            if (str.indexOf(".") < 0 && str.length() != 0 && str.length() <= getLength()) {
                newView.append(".");
            }
            // 退格键
        } else if (id == Uni_ResourceUtil.getId(mContext, "backspace")) {
            if (!str.equals("")) {
                // "-0." steps back to "0", and a two-character negative such as "-5" clears
                // entirely rather than leaving a bare "-". Any other text loses its last
                // character.
                if (str.equals("-0.")) {
                    newView.setText("0");
                } else if (str.contains("-") && str.length() == 2) {
                    newView.setText("");
                } else {
                    newView.setText(str.substring(0, str.length() - 1));
                }
            }
            // 清除
        } else if (id == Uni_ResourceUtil.getId(mContext, "clear_edit")) {
            // Empties the display but leaves isFirstLetter as it is.
            newView.setText("");
        } else if (id == Uni_ResourceUtil.getId(mContext, "finish_edit")) {
            // 退出
            String strSub = "";
            try {
                // On an empty display, substring(-1) throws and is swallowed, leaving strSub as
                // "", so empty input skips the trim below.
                strSub = str.substring(str.length() - 1);
            } catch (Exception e) {
            }
            // A trailing point is dropped before reporting, e.g. "12." is sent as "12".
            if (".".equals(strSub)) {
                str = str.substring(0, str.length() - 1);
            }

            // 数值类型时转为普通计数法，避免大数以科学计数法回传
            if (isNumerical() && !str.equals("") && !str.equals(".")) {
                String str_bk = ""; // 用一个中间变量把str临时保存一下
                // 用一个额外的函数对str中的数据进行校正
                str_bk = new BigDecimal(str).stripTrailingZeros().toPlainString();
                double ii = Double.valueOf(str_bk);
                // Any value equal to zero, such as "-0" or "0.00", is reported as "0", and the
                // display is updated to match.
                if (ii == 0) {
                    str = "0";
                    newView.setText(str);
                } else
                    str = str_bk;

            }

            // goListener passes ifAccept false when the final string equals oldValue, even after
            // trimming, e.g. old "5" and typed "5." give false. It calls panelListener directly,
            // so a listener must be set before finish is pressed.
            goListener(str);
        } else if (id == Uni_ResourceUtil.getId(mContext, "posi_nega")) {
            // A positive value gains a leading '-', e.g. "3.5" gives "-3.5". A negative value
            // loses it, and zero is left unchanged.
            if (!str.equals("") && !str.equals(".")) {
                double ii = Double.valueOf(str);
                if (ii > 0) {
                    newView.setText("-" + str);
                } else {
                    if (str.contains("-")) {
                        newView.setText(str.substring(1));
                    } else {
                        newView.setText(str);
                    }
                }
            }
            // 当点击title的返回键的时候取消修改
        } else if (id == Uni_ResourceUtil.getId(mContext, "panel_common_title_back")) {
            // Cancels by closing the popup without calling the listener, so the caller gets no
            // result.
            dissmissPanel();
        } else if (id == Uni_ResourceUtil.getId(mContext, "nzxz_help")) {

        } else if (id == Uni_ResourceUtil.getId(mContext, "nzxz_help_button")) {

        }
    }

    /**
     * 该方法将输入过来的数值和规定的范围进行比较
     * 
     * @param v 输入的数值
     * @return 假如返回true那么输入值不在给定范围内，反之输入值在给定范围内
     */
    private boolean ifShowAlert(double v) {

        boolean bReturn = false;

        double num1 = 0, num2 = 0;
        boolean l = true, r = true;

        try {
            num1 = Double.parseDouble(rangeS[1]);
            l = true;
        } catch (NumberFormatException e) {
            l = false;
        }

        try {
            num2 = Double.parseDouble(rangeS[3]);
            r = true;
        } catch (NumberFormatException e) {
            r = false;
        }

        if (!l && r) {
            if (rangeS[2].equals("<") && v >= num2) {
                return true;
            } else if (rangeS[2].equals("<=") && v > num2) {
                return true;
            }
        }

        if (!r && l) {
            if (rangeS[0].equals(">") && v <= num1) {
                return true;
            } else if (rangeS[0].equals(">=") && v < num1) {
                return true;
            }
        }

        if (r && l) {
            if (rangeS[0].equals(">") && v <= num1) {
                bReturn = true;
            } else if (rangeS[0].equals(">=") && v < num1) {
                bReturn = true;
            } else {
                if (rangeS[2].equals("<") && v >= num2) {
                    bReturn = true;
                } else if (rangeS[2].equals("<=") && v > num2) {
                    bReturn = true;
                }
            }
        }

        return bReturn;
    }

    private boolean analyticalRange(String ss) {
        boolean z = false;
        rangeS = new String[4];// 专门用于外部判读参数
        if (!ss.equals("")) {
            String[] tt = ss.split(",");
            if (tt.length == 2 && !tt[0].equals("") && !tt[1].equals("")) {
                String first = tt[0].substring(0, 1);
                String num1 = tt[0].substring(1);
                if (first.equals("(") || first.equals("[")) {
                    if (first.equals("(")) {
                        rangeS[0] = ">";
                    } else {
                        rangeS[0] = ">=";
                    }
                    if (!num1.equals("")) {
                        rangeS[1] = num1;
                        String last = tt[1].substring(tt[1].length() - 1);
                        String num2 = tt[1].substring(0, tt[1].length() - 1);

                        if (last.equals(")") || last.equals("]")) {
                            if (last.equals(")")) {
                                rangeS[2] = "<";
                            } else {
                                rangeS[2] = "<=";
                            }
                            if (!num2.equals("")) {
                                rangeS[3] = num2;
                                z = true;
                            }
                        }
                    }
                }
            }
        }
        return z;
    }

    /**
     * 跳转到监听器
     */
    private void goListener(String str) {
        // 跳转到监听器
        if (str.equals(oldValue)) {
            // 监听器回传
            panelListener.closePanelListener(this, false, str);
        } else {
            panelListener.closePanelListener(this, true, str);
        }
    }

    /**
     * Returns -1 until setDecimalDigits is called.
     */
    public int getDecimalDigits() {
        return decimalDigits;
    }

    /**
     * 设置小数点位数
     * @param decimalDigits 小数点位数
     */
    public void setDecimalDigits(int decimalDigits) {
        // When the point is allowed, 0 is stored as 6. Otherwise the value is kept as given, e.g.
        // 0 on an integer panel stays 0.
        if (isPointAllowed() && decimalDigits == 0) {
            this.decimalDigits = 6;
        } else {
            this.decimalDigits = decimalDigits;
        }
    }


}
