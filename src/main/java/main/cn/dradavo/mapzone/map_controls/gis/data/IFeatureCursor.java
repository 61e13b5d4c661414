/*
 * Declares a cursor over features, with stepping, an end test, the current id and geometry, and
 * close.
 */
package main.cn.dradavo.mapzone.map_controls.gis.data;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;

public interface IFeatureCursor {
    IFeature getNext();

    String GetID();

    boolean MoveNext();

    boolean IsEOF();

    /**
     * 获取Geometry
     *
     * @return
     */
    public IGeometry getGeometry();

    public IGeometry getGeometryBuffer(IGeometry pGeometryBuffer);

    public void close();
}
