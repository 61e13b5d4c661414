/*
 * Holds two parallel lists, filled in pairs, so index i of each belongs to the same label;
 * LabelSingle takes getExpressionCount as its slot just before adding. reset clears both lists
 * together.
 */
package main.cn.dradavo.mapzone.map_controls.gis.label;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.symbol.textsymbol.ITextSymbol;

/**
 *  部件里的标注
 * 
 */

public class PartsInLabel {

    public void reset() {
        expressions.clear();
        symbols.clear();
    }
	
	public int getExpressionCount(){
		return expressions.size();
	}
	
	public void addExpression(String expression, ITextSymbol symbol){
		expressions.add(expression);
		symbols.add(symbol);
	}
	
	public List<String> getExpressions() {
		return expressions;
	}
	
	public List<ITextSymbol> getSymbols() {
		return symbols;
	}

	private List<String> expressions = new ArrayList<String>();
	private List<ITextSymbol> symbols = new ArrayList<ITextSymbol>();
	
}
