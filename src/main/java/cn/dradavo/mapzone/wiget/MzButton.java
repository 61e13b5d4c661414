/*
 * A compound view that inflates a layout holding an icon button and a label and fills them from
 * the icon_name and text_name attributes. Both constructors do the same work, but the one-argument
 * form has no AttributeSet, so its values come only from the theme. setEnable swaps in the
 * disabled layout when passed false.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.MzIconButton;

//自定义组合控件,图标字体按照mz_icon_font的方式制作并引用
public class MzButton extends LinearLayout {

	MzIconButton icon;
	TextView text;

	private String icon_name;
	private String text_name;

	public MzButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.mContext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's children here, so findViewById below
		// finds them.
		inflater.inflate(R.layout.mz_button_enable, this);

		icon = (MzIconButton) findViewById(R.id.mz_button_icon);
		text = (TextView) findViewById(R.id.mz_button_text);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.mz_button);

		// Either value is null when the attribute is unset, and the view then shows empty text.
		icon_name = a.getString(R.styleable.mz_button_icon_name);
		text_name = a.getString(R.styleable.mz_button_text_name);

		icon.setText(icon_name);
		text.setText(text_name);

	}

	LayoutInflater inflater;
	Context mContext;

	public MzButton(Context context) {
		super(context);

		this.mContext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mz_button_enable, this);

		icon = (MzIconButton) findViewById(R.id.mz_button_icon);
		text = (TextView) findViewById(R.id.mz_button_text);

		// Without an AttributeSet the styled attributes are resolved from the context's theme
		// alone.
		TypedArray a = context.obtainStyledAttributes(R.styleable.mz_button);

		icon_name = a.getString(R.styleable.mz_button_icon_name);
		text_name = a.getString(R.styleable.mz_button_text_name);

		icon.setText(icon_name);
		text.setText(text_name);

	}

	public void setEnable(boolean isEnable) {
		// Disabling inflates the disabled layout into this view alongside the existing children;
		// the icon and text fields still point at the first set, and passing true does nothing.
		if (!isEnable) {
			inflater.inflate(R.layout.mz_button_disable, this);
		}
	}
}
