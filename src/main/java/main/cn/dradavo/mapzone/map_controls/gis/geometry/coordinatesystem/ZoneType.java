/*
 * Names the zone width of a projected system and keeps its degree value for lookup and display.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem;

/**
 * 指示投影坐标系中投影的带宽度
 */
public enum ZoneType {
	//未知的不明确的带类型
	ZoneTypeUnKnow(1),
	//3度带
	ZoneType3(3),
	//6度带
	ZoneType6(6);

	private int value;

	private ZoneType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	/**
	 * 通过带的带宽定义获取带的枚举类型
	 * 
	 * @param value
	 *            带宽度
	 */
	public static ZoneType getZoneTypeByValue(int value) {
		ZoneType type;
		switch (value) {
		case 3:
			type = ZoneType3;
			break;
		case 6:
			type = ZoneType6;
			break;
		// Any width other than 3 or 6 maps to ZoneType3, never to ZoneTypeUnKnow.
		default:
			type = ZoneType3;
			break;
		}
		return type;
	}

	/**
	 * 获取该枚举的字符串
	 */
	@Override
	public String toString() {
		String typeString;
		switch (this) {
		case ZoneType3:
			typeString = "3";
			break;
		case ZoneType6:
			typeString = "6";
			break;
		// ZoneTypeUnKnow prints as an empty string even though its value is 1.
		default:
			typeString = "";
			break;
		}
		return typeString;
	}

}
