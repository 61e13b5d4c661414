/*
 * Tests tiles of a TileSchema against one geometry. It turns tile indices into map-unit envelopes
 * in the schema's SRID and asks mzSpatialAnylize whether the geometry contains or intersects them.
 * The geometry's internal object and its own tolerance are read once in the constructor and reused
 * for every test.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline;

import com.lorvetec.api.geometry.mzEnvelope;
import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.geometry.mzSpatialAnylize;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileSchema;

public class MzTileFilter implements ITileFilter {
    private TileSchema schema;
    private int srid;
    private mzGeometry mzGeometry;
    private double dTolerance;

    public MzTileFilter(TileSchema schema, IGeometry geometry) {
        this.schema = schema;
        this.srid = schema.getCoordinateSystem().getSrid();
        this.mzGeometry = (mzGeometry) geometry.getInternalObject();
        dTolerance = mzGeometry.getTolerance();
    }

    @Override
    public boolean filter(MzTileBean tile) {
        // Gives the tile width in map units at this level, and the same value serves as the tile
        // height. Rows count downward, so getYOfTile gives the tile's top edge and the bottom edge
        // is one tile lower.
        double unitPerTile = schema.getWidthPerTile(tile.level, schema.getTileSize());
        double minX = schema.getXOfTile(tile.x, unitPerTile);
        double maxX = minX + unitPerTile;
        double maxY = schema.getYOfTile(tile.y, unitPerTile);
        double minY = maxY - unitPerTile;
        mzEnvelope mzenv = new mzEnvelope(minX, maxY, maxX, minY);
        mzenv.setSrid(srid);
        return mzSpatialAnylize.IsIntersect(mzGeometry, mzenv, dTolerance);
    }

    /**
     * Takes tile index ranges rather than one tile. The lower edge comes from the row passed as
     * minY and the upper edge from the row passed as maxY. The right and lower edges are pushed
     * one tile out so the last column and row are fully covered.
     */
    public int filter(int minX, int maxX, int maxY, int minY, int level) {
        double unitPerTile = schema.getWidthPerTile(level, schema.getTileSize());
        double dminX = schema.getXOfTile(minX, unitPerTile);
        double dmaxX = schema.getXOfTile(maxX, unitPerTile) + unitPerTile;
        double dminY = schema.getYOfTile(minY, unitPerTile) - unitPerTile;
        double dmaxY = schema.getYOfTile(maxY, unitPerTile);
        mzEnvelope mzenv = new mzEnvelope(dminX, dmaxY, dmaxX, dminY);
        mzenv.setSrid(srid);
        // Containment is tested first because a contained envelope also intersects. The result is
        // 1 when the whole range lies inside the geometry, 0 when it is only partly inside, and -1
        // when it is entirely outside.
        return mzSpatialAnylize.IsContains(mzGeometry, mzenv, dTolerance) ? 1 : mzSpatialAnylize.IsIntersect(mzGeometry, mzenv, dTolerance) ? 0 : -1;
    }
}
