/*
 * Selection modes passed to VectorLayer.mapSelect along with an envelope.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer;

/***
 * 选择集模式
 */
public enum SelectMode {
	SelectNew,
	SelectXOR,
	SelectOne
}
