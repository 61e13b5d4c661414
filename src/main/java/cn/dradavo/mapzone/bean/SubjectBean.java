/*
 * Holds the names that describe one subject: its title, bound map, icon, desktop data map and
 * symbol rule. All are empty strings until the five-argument constructor fills them.
 */
package cn.dradavo.mapzone.bean;

public class SubjectBean {

	private String subjectName = "";// 专题名称
	private String subjectMzmapName = "";// 专题绑定地图名称
	private String subjectIconName = "";// 专题图标名称
	private String DataMap = "";// 专题所要用到的桌面数据地图
	private String graphicSymbol = "";// 专题所用符号获取规则名称

	public SubjectBean() {
	}

	public SubjectBean(String _subjectName, String _subjectMzmapName, String _subjectIconName,
			String _DataMap, String _graphicSymbol) {
		subjectName = _subjectName;
		subjectMzmapName = _subjectMzmapName;
		subjectIconName = _subjectIconName;
		DataMap = _DataMap;
		graphicSymbol = _graphicSymbol;

	}

	public String getSubjectName() {
		return subjectName;
	}

	public String getSubjectMzmapName() {
		return subjectMzmapName;
	}

	public String getSubjectIconName() {
		return subjectIconName;
	}

	public String getDataMap() {
		return DataMap;
	}

	public String getGraphicSymbol() {
		return graphicSymbol;
	}

	/**
	 * Only the symbol rule name can change after construction.
	 */
	public void setGraphicSymbol(String graphicSymbol) {
		this.graphicSymbol = graphicSymbol;
	}

}
