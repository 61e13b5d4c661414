package com.draderio.mapzone.uniform.core;

/**
 * 相表单显示风格分类
 */
public  enum UniFormStyle{  
	/**
	 * Declaration order fixes ordinal(): Normal is 0 and Excel is 1.
	 */
	Normal, // 常规显示
	Excel  // 类EXCEL显示,每个单元格都带有外框
}
