/*
 * Draws one text label. getExpressions registers this label's expression and symbol in a shared
 * PartsInLabel and keeps the slot index that the label gets there. calcBoxRECT and draw then read
 * that same slot from a PartsDataInLabel: its substituted text, its measured text rect and its box
 * rect. getExpressions must therefore run before the other two. Drawing is done in two passes: a
 * bold white outline first, then the fill in the symbol's color.
 */
package main.cn.dradavo.mapzone.map_controls.gis.label;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.textsymbol.SimpleTextSymbol;

/**
 * 单个标注
 */
public class LabelSingle extends ILabel {
	
	private float TEXT_STROKEBORDER_WIDTH_INMM = 0.1f; // 毫米
	/**
	 * Always replaced in the constructor by the pixel size of the millimetre width above, so the 1
	 * is only an initial value.
	 */
	private float TEXT_STROKEBORDER_WIDTH_INPIXEL = 1; // 像素
	
	private SimpleTextSymbol textSymbol;
	private String expression;
	
	/**
	 * Position of this label in the PartsInLabel lists and in the parallel PartsDataInLabel lists.
	 */
	private int expressionIndex;
	
	public LabelSingle(SimpleTextSymbol textSymbol, String expression){
		this.textSymbol = textSymbol;
		this.expression = expression;
		TEXT_STROKEBORDER_WIDTH_INPIXEL = SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, TEXT_STROKEBORDER_WIDTH_INMM);
	}
	
	/**
	 * The index is read before addExpression, so it equals the position the expression lands at;
	 * with two expressions already added, this label gets slot 2.
	 */
	public void getExpressions(PartsInLabel data) {
		this.partsInLabel = data;
		expressionIndex = data.getExpressionCount();
		// 添加到组合标注对象
		data.addExpression(expression, textSymbol);
	}
	
	/**
	 * Copies the measured text rect of this slot into its box rect, so the box takes the text's x,
	 * y, w and h; the returned object is the text rect, not the box.
	 */
	public LabelRECT calcBoxRECT(PartsDataInLabel partsDataInLabel) {
		LabelRECT rect = partsDataInLabel.getExpressionRECTs().get(expressionIndex);
		setBoxRECT(partsDataInLabel, rect.x, rect.y, rect.w ,rect.h);
		return partsDataInLabel.getExpressionRECTs().get(expressionIndex);
	}
	
	public void setBoxRECT(PartsDataInLabel partsDataInLabel, float x ,float y ,float w ,float h) {
		LabelRECT rect = getBoxRECT(partsDataInLabel);
		rect.setRect(x, y, w, h);
	}
	
	/**
	 * Any exception, such as a slot index past the end of the list, is printed and null is
	 * returned.
	 */
	public LabelRECT getBoxRECT(PartsDataInLabel partsDataInLabel) {
		LabelRECT labelRECT = null;
		try {
			labelRECT = partsDataInLabel.getExpressionBoxRECTs().get(expressionIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return labelRECT;
	}
	
	/**
	 * Centers the text inside the box, then shifts it by the draw point; with box x=10 and w=100,
	 * text w=40 and point x=200, x = 50 - 20 + 10 + 200 = 240.
	 */
	private LabelRECT calcDrawTextPosition(PartsDataInLabel partsDataInLabel, PointF mapDrawPointf) {
		LabelRECT draw_rect = partsDataInLabel.getExpressionRECTs().get(expressionIndex);
		
		LabelRECT box_rect = getBoxRECT(partsDataInLabel);

		// 文字在包围矩形内居中，再平移到描画点
		float x = box_rect.w / 2 - draw_rect.w / 2  + box_rect.x +  mapDrawPointf.x; //描画的坐标系
		float y = box_rect.h / 2 - draw_rect.h / 2  +  box_rect.y + mapDrawPointf.y;
		
		return new LabelRECT(x, y, draw_rect.w, draw_rect.h);
	}
	
	/**
	 * Both paints are static, so every LabelSingle shares them; they are created on first draw,
	 * and the size and color are set again on each call.
	 */
	private static TextPaint textPaintIn; // 标注描画
	private static TextPaint textPaint; // 标注描边.
	/**
	 * 描画
	 */
	public void draw(Canvas canvas, PointF p, PartsDataInLabel partsDataInLabel) {
		if(textPaint == null) {
			textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(Color.WHITE); // 图形内容色属性设置
			textPaint.setStrokeWidth(TEXT_STROKEBORDER_WIDTH_INPIXEL); // 图形描画线宽
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaint.setFakeBoldText(true);//加粗显示
		}
		textPaint.setTextSize(textSymbol.getTextSize());
		
		if (textPaintIn == null) {
			textPaintIn = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			textPaintIn.setStrokeWidth(0);
			textPaintIn.setStyle(Paint.Style.FILL_AND_STROKE);
			textPaintIn.setFakeBoldText(false);
			
			// The typeface is applied only while textPaintIn is being created, so it comes from
			// the symbol of the first label drawn.
			if (textSymbol.getFont() != null) {
				textPaint.setTypeface(textSymbol.getFont());
				textPaintIn.setTypeface(textSymbol.getFont());
			}
		}
	
		textPaintIn.setTextSize(textSymbol.getTextSize());
		textPaintIn.setColor(textSymbol.getColor());
		
		// The outline pass is moved half a stroke width left and half a stroke width down from the
		// fill position.
		float testOffsetX = -TEXT_STROKEBORDER_WIDTH_INPIXEL / 2;
		float testOffsetY = TEXT_STROKEBORDER_WIDTH_INPIXEL / 2;
		
		LabelRECT rect = calcDrawTextPosition(partsDataInLabel, p);
		float x = rect.x;
		float y = rect.y;
		String string = partsDataInLabel.getExpressionValues().get(expressionIndex).toString();
		
		// The outline is drawn first so that the fill pass lies on top of it.
		canvas.drawText(string, x + testOffsetX, y + testOffsetY, textPaint); // 描画
		canvas.drawText(string, x, y, textPaintIn); // 描画
	}

	
	public SimpleTextSymbol getTextSymbol() {
		return textSymbol;
	}
	
	public void setTextSymbol(SimpleTextSymbol textSymbol) {
		this.textSymbol = textSymbol;
	}
	
	@Override
	public String getFields(boolean isBrackets) {
		String returnFields = "";
		if (TextUtils.isEmpty(expression)) {
			returnFields = "";
		} else {
			boolean isSplit = false;
			StringBuilder fieldName = new StringBuilder();
			for (int i = 0; i < expression.length(); i++) {
				String s1 = expression.substring(i, i + 1);
				if ("[".equals(s1)) {
					if (isBrackets){
						fieldName.append(s1);
					}
					isSplit = true;
				} else if ("]".equals(s1)) {
					if (isBrackets){
						fieldName.append(s1);
					}
					isSplit = false;
					returnFields += fieldName + ",";
					fieldName.delete(0, fieldName.length());
				} else {
					if (isSplit) {
						fieldName.append(s1);
					}
				}
			}
		}
		return returnFields;
	}
	public String getExpression() {
		return expression;
	}
	public void setExpression(String expression) {
		this.expression = expression;
	}
	
}
