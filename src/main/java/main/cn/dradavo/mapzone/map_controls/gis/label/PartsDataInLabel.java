/*
 * Builds the label data of one feature, in lists that run parallel to the expressions of a
 * PartsInLabel: the substituted text, the measured text rect and a box rect. calcExpressions first
 * replaces the [field] placeholders using a DataRow, then measures each result with a Paint shared
 * by all instances. The lists are only ever appended to. reset must be called before computing for
 * another row, otherwise the slot indexes held by LabelSingle point at older entries.
 */
package main.cn.dradavo.mapzone.map_controls.gis.label;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.symbol.textsymbol.ITextSymbol;

/**
 * 部件的标注数据
 */
public class PartsDataInLabel {
	/**
	 * Shared by every instance; the constructor resets it, and calcLeafRect changes its text size
	 * for each expression.
	 */
	private static Paint paint = new Paint();

	public void reset() {
		expressionValues.clear();
		expressionRECTs.clear();
		expressionBoxRECTs.clear();
		sbField.delete(0, sbField.length());
	}

	public PartsDataInLabel(PartsInLabel partsInLabel) {
		this.partsInLabel = partsInLabel;
		paint.reset();
	}

	private final PartsInLabel partsInLabel;

	/**
	 * Values must be computed before rects, because calcLeafRect measures the strings in
	 * expressionValues.
	 */
	public void calcExpressions(DataRow dr) {
		calcExpressionValues(dr);
		calcLeafRect();
	}

	private void calcExpressionValues(DataRow dr) {
		if (sbField == null) {
			sbField = new StringBuilder();
		}
		//标注表达式
		List<String> expressions = partsInLabel.getExpressions();
		for (int i = 0; i < expressions.size(); i++) {
			expressionValues.add(new StringBuilder());
			expressionRECTs.add(new LabelRECT(0, 0, 0, 0));
			expressionBoxRECTs.add(new LabelRECT(0, 0, 0, 0));

			// Drops any field name left over from the previous expression, such as one whose
			// bracket was never closed.
			sbField.delete(0, sbField.length());

			//表达式
			String expression = expressions.get(i);
			boolean startFieldPlaceHolder = false;

			StringBuilder sbExpItemValue = expressionValues.get(i);
			for (int m = 0; m < expression.length(); m++) {
				String s1 = expression.substring(m, m + 1);
				// The brackets themselves are not copied. Text outside them is copied as it
				// stands, and text inside is collected as a field name; "No.[ID]" with an ID value
				// of 7 becomes "No.7".
				if ("[".equals(s1)) {
					startFieldPlaceHolder = true;
				} else if ("]".equals(s1)) {
					// 字段值作为一个实体放入表达式内
					startFieldPlaceHolder = false;

					String value = getFieldValue(sbField.toString(), dr);
					// An empty or null value adds nothing to the label text.
					if (TextUtils.isEmpty(value)) {
						value = "";
					}
					sbExpItemValue.append(value);
					sbField.delete(0, sbField.length());

				} else {
					if (startFieldPlaceHolder) {
						sbField.append(s1);
					} else {
						sbExpItemValue.append(s1);
					}
				}
			}

		}
	}

	StringBuilder sbField = new StringBuilder();

	/**
	 * If the name is a field of the row's table, its display text is returned. A dictionary
	 * field's comma-separated codes are turned into item names, skipping unknown codes, and the
	 * raw value is used if no code matches; for example "01,02" with only 01 known gives that
	 * item's name. Other fields use getValueName. An unknown name is returned as it stands.
	 */
	private String getFieldValue(String sbField,DataRow mDataRow){
		Table table = DataManager.getInstance().getTable(mDataRow.getTableName());
		if (table.getStructField(sbField) != null){
			StructField sf = table.getStructField(sbField);
			String showValue = "";
			if (sf != null && sf.hasDictionary()) {
				String value = mDataRow.getValue(sbField);
				String[] valueSplit = value.split(",");
				Dictionary dictionary = mDataRow.getDictionary(sf);
				for (int i = 0; i < valueSplit.length; i++) {
					String itemvalue = valueSplit[i];
					DictionaryItem item = dictionary.getDicItemByCode(itemvalue);
					if (item != null) {
						if (!TextUtils.isEmpty(showValue)) {
							showValue += ",";
						}
						showValue += item.name;
					}
				}
				if (TextUtils.isEmpty(showValue)) {
					showValue = value;
				}
			} else {
				showValue = mDataRow.getValueName(sbField);
			}
			sbField = showValue;
		}
		return sbField;
	}

	//计算节点矩形
	private void calcLeafRect() {
		for (int i = 0; i < expressionValues.size(); i++) {
			String calculatedExpression = expressionValues.get(i).toString();

			LabelRECT labRect = new LabelRECT(0, 0, 0, 0);
			paint.setTextSize(partsInLabel.getSymbols().get(i).getTextSize());

			Rect size = new Rect(0,0,0,0);
			String testValue = calculatedExpression;
			// Texts of zero or one character are measured as "A", so an empty label still gets a
			// nonzero height.
			if (calculatedExpression.length() <=1){
				testValue = "A";
			}
			paint.getTextBounds(testValue, 0, testValue.length(), size);
			labRect.w = size.width();
			labRect.h = size.height();
			expressionRECTs.get(i).setRect(0, 0 , size.width(), size.height());
		}
	}

	private List<StringBuilder> expressionValues = new ArrayList<StringBuilder>();

	private List<LabelRECT> expressionRECTs = new ArrayList<LabelRECT>();

	public List<LabelRECT> getExpressionRECTs() {
		return expressionRECTs;
	}

	//主集标注的包围矩形
	private List<LabelRECT> expressionBoxRECTs = new ArrayList<LabelRECT>();

	public List<LabelRECT> getExpressionBoxRECTs() {
		return expressionBoxRECTs;
	}

	public List<StringBuilder> getExpressionValues() {
		return expressionValues;
	}
}
