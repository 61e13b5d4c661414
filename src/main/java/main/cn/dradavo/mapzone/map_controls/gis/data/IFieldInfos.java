/*
 * Empty class; like IFieldInfo, it declares no members.
 */
package main.cn.dradavo.mapzone.map_controls.gis.data;

public class IFieldInfos {
}
