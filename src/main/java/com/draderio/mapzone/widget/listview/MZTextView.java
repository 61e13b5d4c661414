/*
 * Wraps one TextView in a LinearLayout so list cells share fixed styling. init adds the TextView
 * with size 16 and black text, and every setter, including the overridden setPadding and
 * setBackgroundResource, acts on that inner TextView rather than on the container. modeTitle
 * applies one of four preset styles; MZListview uses TileSizeH1 for its header cells.
 */
package com.draderio.mapzone.widget.listview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MZTextView extends LinearLayout {
    private Context context;
    private LinearLayout layout;
    private TextView textView;
    private int textAlign = Gravity.CENTER;
    private int textSize = 16;
    private int textColor = Color.BLACK;
    private int maxHeight = 3;
    private boolean isBold;
    private String text;
    private boolean isSingleLine;
    private int textBackground;
    private int lineHeight = 0;
    private int lineWidth;
    public enum TileSize{
            TileSizeH1 ,     // 主标题  最小层级
            TileSizeH2 ,     //字段标题
            TileSizeH3 ,     //内容
            TileSizeH4        //提示内容 最大层级
    }
    public MZTextView(Context context) {
        super(context);
        this.context = context;
        init();
    }
    public MZTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }
    public MZTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init(){
        layout = new LinearLayout(context);
        layout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        textView = new TextView(context);
        textView.setTextSize(textSize);
        textView.setText(text);
        textView.setTextColor(textColor);
        //设置textView显示的最大行数
        if (lineHeight > maxHeight){
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
        addView(textView);
    }

    /**
     * Applies a preset: H1 is bold, white and single-line; H2 is bold, red and single-line; H3 is
     * plain and multi-line, leaving its color unchanged; H4 is plain, gray and multi-line.
     */
    public void modeTitle( TileSize modeTitle ){
        switch (modeTitle){
            case TileSizeH4:    //提示内容 最大层级
                textView.getPaint().setFakeBoldText(false);
                textView.setTextColor(Color.GRAY);
                textView.setSingleLine(false);
                break;
            case TileSizeH3:    //内容
                textView.getPaint().setFakeBoldText(false);
                textView.setSingleLine(false);
                break;
            case TileSizeH2:    //字段标题
                textView.getPaint().setFakeBoldText(true);
                textView.setTextColor(Color.RED);
                textView.setSingleLine(true);
                break;
            case TileSizeH1:    // 主标题  最小层级
                textView.getPaint().setFakeBoldText(true);
                textView.setTextColor(Color.WHITE);
                textView.setSingleLine(true);
                break;
        }
    }
    /**
     * 设置textView字体的大小，默认16sp
     * @param textSize
     */
    public void setTextSize(float textSize){
        // TextView.setTextSize(float) reads the value as scaled pixels (sp).
        textView.setTextSize(textSize);
    }
    /**
     * 设置textView的文本内容
     * @param text
     */
    public void setText(String text){ textView.setText(text); }
     /**
     * 获取textView的文本内容
     */
    public String getText(){
        return textView.getText().toString();
    }
    /**
     * 设置TextView字体颜色，默认黑色
     * @param textColor
     */
    public void setTextColor(int textColor){ textView.setTextColor(textColor); }
    /**
     * 设置TextView对齐方式
     * @param textAlign
     */
    public void setTextAlign(int textAlign){
        textView.setGravity(textAlign);
    }
    /**
     * 是否加粗，默认false
     * @param isBold
     */
    public void setBold(boolean isBold){textView.getPaint().setFakeBoldText(isBold);}
    /**
     * 设置TextView背景
     * @param textBackground
     */
    public void setTextBackground(int textBackground){ textView.setBackgroundColor(textBackground); }
    /**
     * Overrides the LinearLayout method so the resource goes to the inner TextView; the container
     * keeps its own background.
     */
    public void setBackgroundResource(int id) {textView.setBackgroundResource(id);}
    /**
     * 设置TextView是否单行显示
     * @param isSingleLine
     */
    public void setSingleLine(boolean isSingleLine){ textView.setSingleLine(isSingleLine); }

    /**
     * 设置TextView显示的最大行数
     * @param lineHeight
     */
    public void setLineHeight(int lineHeight) {
        // Values above 3 cap the view at 3 lines with an ellipsis at the end; otherwise the view
        // is fixed at exactly that many lines. Example: 5 shows at most 3 lines ending in an
        // ellipsis, while 2 always takes 2 lines.
        if (lineHeight > maxHeight){
            textView.setMaxLines(3);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }else{
            textView.setLines(lineHeight);
        }
    }

    /**
     * Pads the inner TextView, not the container.
     */
    public void setPadding(int left,int top,int right,int bottom){
        textView.setPadding(left,top,right,bottom);
    }

    public void setWidth(int w){
        // Sets an exact width in pixels; MZListview passes its computed column width here so the
        // header cells line up.
        textView.setWidth(w);
    }
}
