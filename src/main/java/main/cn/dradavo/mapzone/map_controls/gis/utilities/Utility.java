/*
 * Static helpers; the colour function ignores any state and always returns -1.
 */
package main.cn.dradavo.mapzone.map_controls.gis.utilities;

import java.util.Random;

/**
 * 一些功能函数。
 */
public final class Utility {
	/**
	 * 随机数。
	 */
	private static final Random RNG = new Random(998762L);

	/**
	 * 返回颜色值，固定为 -1。
	 * 
	 * @return 颜色。
	 */
	public static int RandomKnownColor() {
		return -1;
	}
}
