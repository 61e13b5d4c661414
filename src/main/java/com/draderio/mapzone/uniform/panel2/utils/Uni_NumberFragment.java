/*
 * Implements an on-screen keypad panel that edits a copy of a text view's value and reports the
 * result back. The constructor captures the original text, and setContentView inflates the keypad,
 * after which initNumView wires each key to onClick. Every click reads the edit box into
 * newValueStr, applies that key's rule for digit, point, backspace, clear, sign, confirm or
 * cancel, then copies the result to the source text view and calls closePanelListener. So the
 * PanelListener hears about every keystroke, and once more from onDestroy. allowPoint and
 * allowAppend are read in initNumView, so they must be set before the content view is built.
 */
package com.draderio.mapzone.uniform.panel2.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;

import java.math.BigDecimal;

/*
 *输入控件的输入数值类型面板
 *
 */

public class Uni_NumberFragment extends Uni_BaseFragment implements Uni_BaseFragmentPanel, View.OnClickListener{

    private Context context;
	private EditText newView;
	private String newValueStr;
    private String oldValue;
	/**
	 * True until a digit is accepted. While it is true and the box still equals the original text,
	 * the first digit replaces that text instead of being appended to it.
	 */
	private boolean isFirstLetter=true; //限制第一个字母是按钮还是原有字符串
	private PanelListener panelListener;
    /**
     * Set only by the confirm and cancel keys, and passed as the last argument of the
     * four-argument listener callback.
     */
    private boolean closeByButton;
	private String titleValue;

	/**
	 * Maximum number of characters; in numerical mode a '.' and a '-' are not counted toward it.
	 */
	private int length = 32;// 控制长度,默认32

	/**
	 * Default false. Both modes reject leading zeros on the digit keys, but only numerical mode
	 * normalizes the value with BigDecimal on confirm or cancel.
	 */
	private boolean isNumerical = false;// 控制类型,默认是字符串

	private boolean isSignAllowed = true;// 是否允许有正负数标志,默认允许

	private boolean isPointAllowed = true;// 是否允许.点,默认允许
	
	private boolean isAppendAllowed = true;// 是否允许追加,默认允许
	
	/**
	 * -1 means unset; it is only stored and returned by getDecimalDigits.
	 */
	private int decimalDigits = -1;// 小数位长度
	private TextView tvShow;
	private TextView title_tv ;

	/**
	 * isdouble decides whether the point key works. newValueStr starts equal to the trimmed
	 * original text, so closing without edits reports no change.
	 */
	public Uni_NumberFragment(Context context, String tValue, TextView tvOldValue, boolean isdouble) {
		super(context);
		this.context = context;
		titleValue = tValue;
		tvShow = tvOldValue;
		oldValue = tvOldValue.getText().toString().trim();
		newValueStr = oldValue;
        isPointAllowed = isdouble;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (panelListener != null) {
			panelListener.afterShowPanelListener(this);
		}
	}

	

	@Override
	protected void setContentView(View parentView) {
		if (parentView == null) {
			throw new IllegalStateException(
					"setContentView was not called with a view to display.");
		}
		// parentView is the base class field; initNumView reads all the keypad views from it.
		this.parentView  = parentView;
		LinearLayout uni_panel_common_content = (LinearLayout) parentView.findViewById(R.id.uni_panel_common_content);

		View contentView = LayoutInflater.from(context).inflate(R.layout.number_panel_layout,uni_panel_common_content, false);

		uni_panel_common_content.addView(contentView);
		initNumView();
	}
	
	public void initNumView() {
		// 用来显示标题
		title_tv = (TextView) parentView.findViewById(R.id.uni_common_title_tv);
		// 用来显示输入的新数值
		newView = (EditText) parentView.findViewById((R.id.new_word_value));
		newView.setMaxLines(2);
		// 设置标题
		title_tv.setText(titleValue);
		// 显示输入框原字符串
		if(!oldValue.isEmpty()) {
			newView.setText(oldValue);
		}
		// The confirm container is hidden and only the cancel container is wired, and its branch
		// in onClick normalizes the value before closing.
		parentView.findViewById(R.id.ll_btn_common_sure).setVisibility(View.GONE);
		ImageView btn_common_clear = (ImageView) parentView.findViewById(R.id.btn_common_clear);
		btn_common_clear.setImageResource(R.drawable.panelcancel);
		parentView.findViewById(R.id.ll_btn_common_clear).setOnClickListener(this);

		Button btn_num0 = (Button) parentView.findViewById(R.id.num0);
		btn_num0.setOnClickListener(this);
		Button btn_num1 = (Button) parentView.findViewById(R.id.num1);
		btn_num1.setOnClickListener(this);
		Button btn_num2 = (Button) parentView.findViewById(R.id.num2);
		btn_num2.setOnClickListener(this);
		Button btn_num3 = (Button) parentView.findViewById(R.id.num3);
		btn_num3.setOnClickListener(this);
		Button btn_num4 = (Button) parentView.findViewById(R.id.num4);
		btn_num4.setOnClickListener(this);
		Button btn_num5 = (Button) parentView.findViewById(R.id.num5);
		btn_num5.setOnClickListener(this);
		Button btn_num6 = (Button) parentView.findViewById(R.id.num6);
		btn_num6.setOnClickListener(this);
		Button btn_num7 = (Button) parentView.findViewById(R.id.num7);
		btn_num7.setOnClickListener(this);
		Button btn_num8 = (Button) parentView.findViewById(R.id.num8);
		btn_num8.setOnClickListener(this);
		Button btn_num9 = (Button) parentView.findViewById(R.id.num9);
		btn_num9.setOnClickListener(this);

		Button double_zero = (Button) parentView.findViewById(R.id.double_zero);
		double_zero.setOnClickListener(this);
		Button btn_point = (Button) parentView.findViewById(R.id.point);
		btn_point.setOnClickListener(this);
		Button backspace = (Button) parentView.findViewById(R.id.backspace);
		backspace.setOnClickListener(this);
		Button clear_edit = (Button) parentView.findViewById(R.id.clear_edit);
		clear_edit.setOnClickListener(this);
        clear_edit.setText("清除");
		Button posi_nega = (Button) parentView.findViewById(R.id.posi_nega);
		posi_nega.setOnClickListener(this);
		
		//判断是否允许小数点
		if(!isPointAllowed()){
			// The disabled point key also gets an empty label, so it appears blank.
			btn_point.setEnabled(false);
			btn_point.setText("");
		}else{
			btn_point.setEnabled(true);
			btn_point.setText(".");
		}

		// 判断是否允许追加
		if (!isAppendAllowed()) {
			// The box starts empty while oldValue keeps the old text, so the first digit no longer
			// matches oldValue and is simply appended.
			newView.setText("");
		}
	}


	private int getLength() {
		return length;
	}

	/**
	 * 设置输入长度
	 * 
	 * @param length
	 */
	public void setLength(int length) {
		this.length = length;
	}

	private boolean isNumerical() {
		return isNumerical;
	}

	/**
	 * 设置允许输入的类型
	 * 
	 * @param isNumerical
	 *            是否数值：true:数值 false:非数值 default：false
	 */
	public void setDataType(boolean isNumerical) {
		this.isNumerical = isNumerical;
	}

	private boolean isSignAllowed() {
		return isSignAllowed;
	}

	/**
	 * 设置是否允许输入带符号数据
	 * 
	 * @param isSignAllowed
	 *            是否允许输入带符号数据 true:允许 false:不允许 default：true
	 */
	public void allowSign(boolean isSignAllowed) {
		this.isSignAllowed = isSignAllowed;
	}

	private boolean isPointAllowed() {
		return isPointAllowed;
	}

	/**
	 * 设置是否允许输入带小数点数据
	 * 
	 * @param isPointAllowed
	 *            是否允许输入带小数点数据 true:允许 false:不允许 default：true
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
		show();
	}

	@Override
	public void closePanel() {
		close();
	}

	public PanelListener getPanelListener() {
		return panelListener;
	}

	public void setPanelListener(PanelListener panelListener) {
		this.panelListener = panelListener;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Gives the listener a final report when the fragment is destroyed, in addition to the
		// report after each click.
		closePanelListener();
	}

	/**
	 * 关闭面板时调用
	 */
	private void closePanelListener() {
		if (panelListener != null) {
            boolean valueChanged = false;
            // A change is either a non-empty value different from the original, or an emptied
            // value whose original was not empty. Old "12" and new "" gives true, old "" and new
            // "" gives false, and old "12" and new "12.5" gives true.
            if ((!TextUtils.isEmpty(newValueStr) && !newValueStr.equals(oldValue)) || TextUtils.isEmpty(newValueStr) && !TextUtils.isEmpty(oldValue)) {
                valueChanged = true;
            }
            // Both overloads are called in turn, so a subclass may override either one; a subclass
            // overriding both is notified twice per report.
            panelListener.closePanelListener(this, valueChanged, newValueStr);
            panelListener.closePanelListener(this, valueChanged, newValueStr, closeByButton);
		}
	}

	/**
	 * Every method has an empty default body, so a subclass overrides only the callbacks it needs.
	 */
	public abstract static class PanelListener {

		public void afterShowPanelListener(Uni_NumberFragment numPanel) {

		}

		public  void closePanelListener(Uni_NumberFragment numPanel,
										boolean valueChanged, String inputText) {

		}

        public void closePanelListener(Uni_NumberFragment numPanel, boolean valueChanged,
                                       String inputText, boolean closeByBtn) {

        }

	}
	
	@Override
	public void onClick(View v) {
		// Snapshot of the box taken at the start of every click; each branch below works from this
		// value unless it re-reads the box.
		newValueStr = newView.getText().toString();
        int i = v.getId();
        if (i == R.id.numjia) {
            try {
                // Integer parsing means decimal or empty text throws, and the early return then
                // skips the text view update and listener call at the end of this method.
                int strjia = Integer.parseInt(newValueStr);
                strjia = strjia + 1;
                newView.setText(strjia + "");
            } catch (Exception e) {
                return;
            }
        } else if (i == R.id.numjian) {
            try {
                int strjian = Integer.parseInt(newValueStr);
                strjian--;
                // Decrement stops at zero, so "0" stays "0".
                if (strjian >= 0) {
                    newView.setText(strjian + "");
                }
            } catch (Exception e) {
                return;
            }
        } else if (i == R.id.num0 || i == R.id.num1 || i == R.id.num2 || i == R.id.num3 || i == R.id.num4 || i == R.id.num5 || i == R.id.num6 || i == R.id.num7 || i == R.id.num8 || i == R.id.num9 || i == R.id.double_zero) {

            // 首次输入时，清除掉原文
            if (newValueStr.equals(oldValue) && isFirstLetter == true) {
                newView.setText("");
                newValueStr = "";
            }
            // 取出输入的数字
            String sNum = ((Button) v).getText().toString();
            if (isNumerical()) {
                // A lone zero is replaced instead of extended: "0" plus "7" gives "7", and "0"
                // plus "00" gives "0".
                if (newValueStr.equals("0")) {
                    if (sNum.equals("00")) {
                        sNum = "0"; // 前导零不输入
                    }
                    newView.setText(sNum);
                } else {
                    // Only one point and one minus sign are subtracted, so "-12.5" counts as 3
                    // against the limit.
                    int len = newValueStr.length();
                    if (newValueStr.contains(".")) {
                        --len;
                    }
                    if (newValueStr.contains("-")) {
                        --len;
                    }
                    // At the limit the digit is dropped and isFirstLetter keeps its value.
                    if (len < getLength()) {
                        newView.append(sNum);
                        isFirstLetter = false;
                    }
                }
            } else {
                // In this mode the limit applies to the raw length, with '-' and '.' counted.
                if (newValueStr.length() < getLength()) {
                    // Re-read because the first-input step above may have just cleared the box.
                    newValueStr = newView.getText().toString();
                    if (newValueStr.equals("0")) {
                        if (sNum.equals("00")) {
                            sNum = "0"; // 前导零不输入
                        }
                        newView.setText(sNum);
                    } else if (TextUtils.isEmpty(newValueStr)) {
                        if (sNum.equals("00")) {
                            sNum = "0";
                        }
                        newView.append(sNum);
                    } else if (!newValueStr.contains(".")) {
                        double currentVaule = 0;
                        try {
                            currentVaule = Double.parseDouble(newValueStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Without a point, digits are appended only to a non-zero value, so "12"
                        // plus "3" gives "123". Unparsable text such as "-" falls to 0 through the
                        // catch and blocks the digit as well.
                        if (currentVaule != 0) {
                            newView.append(sNum);
                        }
                    } else {
                        // After a point any digit is accepted, so "0." plus "0" gives "0.0".
                        newView.append(sNum);
                    }
                    isFirstLetter = false;
                }
            }

            newValueStr = newView.getText().toString().trim();

        } else if (i == R.id.point) {// 小数点
            // Empty input becomes "0.". A second point is ignored, and the length limit applies
            // with a '-' not counted.
            if (newValueStr.equals("")) {
                newView.setText("0.");
            } else if (!newValueStr.contains(".")) {
                int len = newValueStr.length();
                if (newValueStr.contains("-")) {
                    --len;
                }
                if (len < getLength()) {
                    newView.append(".");
                }
            }
        } else if (i == R.id.backspace) {// 退格键
            // Examples: "5" becomes "", "-0." becomes "0", "-5" becomes "" so no bare minus is
            // left, and "12.3" becomes "12.".
            if (newValueStr.length() <= 1) { // 长度为1时清空
                newView.setText("");
            } else if (!newValueStr.equals("")){
                if (newValueStr.equals("-0.")) { // 正负标识之后的0，清掉-.
                    newView.setText("0");
                } else {
                    // 负数时，长度为2时，清掉-
                    if (newValueStr.contains("-") && newValueStr.length() == 2) {
                        newView.setText("");
                    } else {
                        newView.setText(newValueStr.substring(0,
                                newValueStr.length() - 1));
                    }
                }
            }else {
                newView.setText("");
            }

        } else if (i == R.id.clear_edit) {// 清除键
            newView.setText("");
        } else if (i == R.id.ll_btn_common_sure) {// 确定,点击确定时才判断是否数值,
            // Trailing zeros are stripped through BigDecimal, so "1.500" becomes "1.5" and "2.00"
            // becomes "2". A zero value, or text BigDecimal rejects such as "-", leaves ii at 0
            // and ends as "0".
            if (isNumerical()) {
                if (!newValueStr.equals("")
                        && !newValueStr.equals(".")) {
                    double ii = 0;
                    try {
                        BigDecimal bigDecimal = new BigDecimal(newValueStr);
                        bigDecimal = bigDecimal.stripTrailingZeros();
                        newValueStr = bigDecimal.toPlainString();
                        ii = Double.valueOf(newValueStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (ii == 0){
                        newView.setText("0");
                        newValueStr = "0";
                    }
                }
            }
            // Also covers non-numerical mode, so "5." becomes "5".
            if (newValueStr.endsWith(".")) {
                // 去掉末尾的小数点
                newValueStr = newValueStr.substring(0, newValueStr.length()-1);
            }
            closePanel();
            // Set after closePanel but before the closePanelListener call at the end of this
            // method, so that call reports true.
            closeByButton = true;
        } else if (i == R.id.posi_nega) {// 正负标识
            // 输入为空时不处理
            if (!newValueStr.equals("")) {
                String value = newValueStr;
                // The "0" is appended only to the copy used for parsing, so "3." parses as 3.0
                // while the box keeps its point.
                if (newValueStr.endsWith(".")) {
                    value += "0";
                }

                double ii = 0;
                try {
                    ii = Double.valueOf(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A positive value gets a leading minus when signs are allowed, so "3." becomes
                // "-3.". Otherwise any text containing '-' loses its first character, so "-3"
                // becomes "3", and zero stays as it is.
                if (ii > 0 && isSignAllowed()) {
                    newView.setText("-" + newValueStr);
                } else {
                    if (newValueStr.contains("-")) {
                        newView.setText(newValueStr.substring(1));
                    } else {
                        newView.setText(newValueStr);
                    }
                }
            }
        } else if (i == R.id.ll_btn_common_clear) {
            // Cancel applies the same normalization as confirm before closing.
            if (isNumerical()) {
                if (!newValueStr.equals("")
                        && !newValueStr.equals(".")) {
                    double ii = 0;
                    try {
                        BigDecimal bigDecimal = new BigDecimal(newValueStr);
                        bigDecimal = bigDecimal.stripTrailingZeros();
                        newValueStr = bigDecimal.toPlainString();
                        ii = Double.valueOf(newValueStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (ii == 0){
                        newView.setText("0");
                        newValueStr = "0";
                    }
                }
            }
            if (newValueStr.endsWith(".")) {
                // 去掉末尾的小数点
                newValueStr = newValueStr.substring(0, newValueStr.length()-1);
            }
            // Written back because the step after the branches re-reads newValueStr from the box;
            // without this the normalized value would be lost.
            newView.setText(newValueStr);
            closePanel();
            closeByButton = true;
        }
		 // Every click ends by copying the box into the source text view and notifying the
		 // listener, so the caller's view follows the input live.
		 newValueStr = newView.getText().toString();
		 tvShow.setText(newValueStr);
		 closePanelListener();
	}
	
	public int getDecimalDigits() {
		return decimalDigits;
	}

	/**
	 * 设置小数位数
	 * 
	 * @param decimalDigits
	 *            允许小数点时如果设置为0，则为6位
	 */
	public void setDecimalDigits(int decimalDigits) {
		// Zero becomes 6 only while points are allowed, and 0 is kept otherwise. allowPoint
		// therefore has to be called before this for the rule to see the intended setting.
		if (isPointAllowed() && decimalDigits == 0) {
			this.decimalDigits = 6;
		} else {
			this.decimalDigits = decimalDigits;
		}
	}


}
