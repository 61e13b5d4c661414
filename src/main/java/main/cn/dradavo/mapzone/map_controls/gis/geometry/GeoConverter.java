/*
 * Converts between the native blob encoding and geometry objects through one shared static
 * mzConverter. Blobs become native geometries that GeometryUtils wraps as IGeometry, and native
 * geometries are written back to bytes.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry;

import com.lorvetec.api.geometry.mzConverter;
import com.lorvetec.api.geometry.mzGeometry;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;

public class GeoConverter {

    public static mzConverter m_mzConverter = new mzConverter();

    /*
    * 从二进制码构造对象，返回IGeometry接口
    * 参数：pBlob，二进制码
    */
    public static IGeometry Blob2Geom(byte[] pBlob) {
        mzGeometry m_mzGeo = m_mzConverter.Blob2mzGeom(pBlob);
        IGeometry iGeo = GeometryUtils.mzGeometry2IGeometry(m_mzGeo);

        return iGeo;
    }

    /*
    * 从对象生成二进制码
    * 参数：geo，对象
    */
    public static byte[] Geom2Blob(mzGeometry geo) {
        return m_mzConverter.mzGeom2Blob(geo, -1);
    }


}
