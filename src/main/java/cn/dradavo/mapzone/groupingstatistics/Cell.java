/*
 * Holds one merged table cell: its text, the row it starts on, and how many consecutive rows it
 * spans, which starts at one.
 */
package cn.dradavo.mapzone.groupingstatistics;

/**
 * 单元格信息
 */
public class Cell {
	private String value;
	private int startRow; // 单元格起始行
	private int rowSpan; // 单元格跨越的行数

	public Cell(String value, int startRow) {
		this.value = value;
		this.startRow = startRow;
		this.rowSpan = 1;
	}

	public Cell(String value, int startRow, int rowSpan) {
		this.value = value;
		this.startRow = startRow;
		this.rowSpan = rowSpan;
	}

	public String getValue() {
		return value;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public void addRowSpan() {
		rowSpan++;
	}

	public int getStartRow() {
		return startRow;
	}

	/**
	 * The end row is exclusive: a cell starting at row 3 that spans 2 rows returns 5, so it covers
	 * rows 3 and 4.
	 */
	public int getEndRow() {
		return startRow + rowSpan;
	}
}
