/*
 * Callback contract that decides whether a field/operator/value triple counts as empty and
 * supplies the placeholder field, value and operator labels.
 */
package com.draderio.mapzone.widget.query;

public interface IQueryListen {

	public boolean isEmpty(String field, String oprate, String value);
	
	public String getEmptyField();
	
	public String getEmptyValue();

	public String getEmptyOperator();
}
