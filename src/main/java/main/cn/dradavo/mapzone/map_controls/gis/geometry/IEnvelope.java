/*
 * Marker interface with no members; it places no requirements on implementers.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry;

public interface IEnvelope {
}
