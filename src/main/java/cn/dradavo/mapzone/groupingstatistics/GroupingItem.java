package cn.dradavo.mapzone.groupingstatistics;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;

/**
 * 分组统计结果数据
 */
public class GroupingItem {

	public static final ArrayList<Cell> EMPTY_CELL_LIST = new ArrayList<>();

	private ArrayList<DataRow> itemData = new ArrayList<>(); // 数据集

	private ArrayList<String> columnsFields = new ArrayList<>();// 所有字段(分组+统计)

	// 缓存一下生成的列信息.生成时不是很快.
	private SparseArray<ArrayList<Cell>> cellMap = new SparseArray<>();

	public GroupingItem(ArrayList<String> columnsFields) {
		this.columnsFields = columnsFields;
	}

	/**
	 * 获取数据高度
	 * 
	 * @return 数据高度 int
	 */
	public int getHeight() {
		return itemData.size();
	}

	/**
	 * 生成分组统计后的记录...
	 * 
	 * @param dataRow
	 *            要追加的记录
	 */
	public void addData(DataRow dataRow) {
		itemData.add(dataRow);
	}

	/**
	 * 查询列数据 <br/>
	 * (表头从0开始)
	 * 
	 * @param fieldIndex
	 *            字段索引.
	 * @return 单元格数据
	 */
	public ArrayList<Cell> getColumnData(int fieldIndex) {
		ArrayList<Cell> cells = cellMap.get(fieldIndex);
		if (cells != null) {
			return cells;
		}

		if (itemData.size() <= 0) {
			return EMPTY_CELL_LIST;
		}

		String field = columnsFields.get(fieldIndex);

		cells = new ArrayList<>();
		if (fieldIndex == 0) {
			// 如果是第一列.直接从第0个元素开始.合并时 根据行高计算跨度

			cells.add(new Cell(itemData.get(0).getValue(field), 0, itemData.size()));

		} else if (fieldIndex + 2 >= columnsFields.size()) {
			// 如果是最后两列.直接取值
			int i = 0;
			for (DataRow dataRow : itemData) {
				cells.add(new Cell(dataRow.getValue(field), i++));
			}

		} else {
			// 已知:数据是经分组处理的...
			// 根据上一列的信息对指定字段进行合并处理.
			// 1. 如果连续有相同的.合并.
			// 2. 如果不同就单独用一行.
			ArrayList<Cell> lastCells = getColumnData(fieldIndex - 1);
			for (Cell cell : lastCells) {
				cells.addAll(marginColumn(field, cell.getStartRow(), cell.getEndRow()));
			}
		}

		cells.trimToSize();// 减小内存占用

		cellMap.put(fieldIndex, cells);

		return cells;
	}

	/**
	 * 将列中的相同的数据合并.
	 * 
	 * @param field
	 *            字段名
	 * @param startIndex
	 *            开始位置
	 * @param endIndex
	 *            结束位置
	 * @return 列数据
	 */
	@NonNull
	private ArrayList<Cell> marginColumn(String field, int startIndex, int endIndex) {

		ArrayList<Cell> cells = new ArrayList<>();
		Cell lastCell = null;
		String lastVale = null;
		for (int i = startIndex; i < endIndex; i++) {
			DataRow dataRow = itemData.get(i);
			String value = dataRow.getValue(field);
			if (lastVale != null && lastVale.equals(value)) {
				lastCell.addRowSpan();
			} else {
				Cell cell = new Cell(value, i);
				cells.add(cell);
				lastVale = value;
				lastCell = cell;
			}
		}

		return cells;
	}

	/**
	 * 获取字段值
	 * 
	 * @param index
	 *            item索引
	 * @param field
	 *            字段名
	 * @return 字段值
	 */
	public String getCellValue(int index, String field) {
		return itemData.get(index).getValue(field);
	}

	/**
	 * 获取字段值的显示字段
	 * 
	 * @param index
	 *            item索引
	 * @param field
	 *            字段名
	 * @return 字段显示值
	 */
	public String getCellValueName(int index, String field) {
		return itemData.get(index).getValueName(field);
	}
}
