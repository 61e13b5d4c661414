/*
 * Shows the form font size as a preference row and lets the user change it. The constructor that
 * takes attributes loads the saved size and registers the click listener. onBindView keeps the
 * summary and title views and applies the size. A click opens a popup with "默认" and each size from
 * 10 upward that fits the list item height. Picking an entry saves it and applies it again to this
 * row and to the default formats of form and list views.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.dradavo.mapzone.constances.Constances;

import com.draderio.mapzone.mzform.view.UniFormView;
import com.draderio.mapzone.utils.Constance;
import com.draderio.mapzone.widget.listview.UniListView;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;

public class TextSizeSetPreference extends Preference implements Preference.OnPreferenceClickListener {

	private View tvTextSize;
	/**
	 * -1 means the default size, which clears the custom formats. Only the two-argument
	 * constructor loads the saved value.
	 */
	private int formTextSize = -1;
	private ViewGroup container;
	private TextView tvShow;

	public TextSizeSetPreference(Context context) {
		super(context);
	}
	
	public TextSizeSetPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The one-argument constructor skips this, so a row built that way has no click handling
		// and keeps -1.
		setOnPreferenceClickListener(this);
		this.formTextSize = MapzoneConfig.getInstance().getIntValue(Constance.FORM_TEXT_SIZE, -1);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		this.container = (ViewGroup) view;
		// 初始化数据
		this.tvShow = (TextView) view.findViewById(android.R.id.summary);
		this.tvTextSize = view.findViewById(android.R.id.title);

		setTvTextSize(this.formTextSize);
	}

	private void setTvTextSize(int textSize) {
		// 显示字体大小
		String content = "选择字体：";
		// For the default size the summary is emptied and the form and list formats are reset, not
		// set to a number.
		if (textSize == -1) {
			content += "默认";
			setSummary("");
			UniFormView.setDefaultValueFormatSize(-1);
			UniFormView.setDefaultLabekFormatSize(-1);
			UniListView.clearWidgetDefaultFormat();
		} else {
			content += textSize;
			// tvShow is assigned in onBindView, so this branch needs the view bound first.
			tvShow.setTextSize(textSize);
			setSummary(Constances.app_name);
			UniFormView.setDefaultLabekFormatSize(textSize);
			UniFormView.setDefaultValueFormatSize(textSize);
			UniListView.setDefaultValueFormatSize(textSize);
		}
		setTitle(content);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// 选择字体
		chooseTextSize(tvTextSize);
		// Returning false leaves the preference's own click handling to run as well.
		return false;
	}
	
	/**
	 * 该字号是否可用
	 */
	private boolean isTextSizeUsable(int dcHeight, int textSizeSp, Paint paint, float lineSpacingExtra, int paddingTop, int paddingBottom) {
		float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, getContext().getResources().getDisplayMetrics());
		paint.setTextSize(textSizePx);
		Rect textBound = new Rect();
		// Only the first character of the sample string is measured (end index 1).
		paint.getTextBounds("字体检查", 0, 1, textBound);
		int textBoundHeight = textBound.height();
		// Two text lines plus padding and extra spacing must fit in 80% of the item height.
		// Example: item 100 gives a limit of 80; padding 8+8 and spacing 4 with a glyph height of
		// 30 give 8+60+4+8=80, which fits; 31 gives 82 and fails.
		return dcHeight * 0.8 >= paddingTop + textBoundHeight * 2 + lineSpacingExtra + paddingBottom;
	}
	
	private void chooseTextSize(View view) {
		//弹出层
		final ArrayList<String> contents = new ArrayList<String>();
		contents.add("默认");
		int dcHeight = Constance.getItemHeight((Activity)getContext());
		Paint paint = tvShow.getPaint();
		float lineSpacingExtra = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? tvShow.getLineSpacingExtra():0f;
		int paddingTop = tvShow.getPaddingTop();
		int paddingBottom = tvShow.getPaddingBottom();
		// Sizes 10 to 20 are tried in ascending order, and the first size that does not fit ends
		// the loop.
		for (int i=10; i<21; i++) {
			if (this.isTextSizeUsable(dcHeight, i, paint, lineSpacingExtra, paddingTop, paddingBottom)) {
				contents.add(i + "");
			} else {
				break;
			}
		}
		DownwardPopupWindow popup = new DownwardPopupWindow(getContext(), 5, view, contents, null,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// 字号
						String content = contents.get(position);
						// "默认" is not all digits, so it maps back to -1.
						formTextSize = TextUtils.isDigitsOnly(content) ? Integer.valueOf(content).intValue() : -1;
						// 保存
						MapzoneConfig.getInstance().putInt(Constance.FORM_TEXT_SIZE, formTextSize);
						// 重新初始化
						setTvTextSize(formTextSize);
					}
				});
		popup.showUpward();
	}
	
}
