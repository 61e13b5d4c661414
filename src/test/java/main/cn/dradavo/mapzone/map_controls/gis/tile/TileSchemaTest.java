package main.cn.dradavo.mapzone.map_controls.gis.tile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TileSchemaTest {

    // the online CGCS2000 tiles: origin -180, 90; level 1 is 0.703125 degrees a pixel, halving
    // each level; 256 px tiles
    private final TileSchema schema = TileSchema.createDefaultCGCS2000TileSchema();

    @Test
    public void picksTheNearestLevelAndClampsToTheSchema() {
        // level 14 is 8.58e-5 and level 15 4.29e-5 degrees a pixel
        assertEquals(14, schema.getBestLevelByResolution(7.13e-5, 160));
        assertEquals(15, schema.getBestLevelByResolution(5.0e-5, 160));
        assertEquals(1, schema.getBestLevelByResolution(2.0, 160));
        assertEquals(18, schema.getBestLevelByResolution(1e-7, 160));
    }

    @Test
    public void indexesTheTilesUnderAViewAndLocatesATile() {
        // level 14 tiles are 0.02197265625 degrees: column (lon + 180) / 0.02197265625, row
        // (90 - lat) / 0.02197265625
        TilesIndexBound bound = schema.getTilesIndexBound(14, 115.99074, 116.01926, 38.99430, 39.01570);
        assertEquals(13470, bound.minTileX);
        assertEquals(13472, bound.maxTileX);
        assertEquals(2320, bound.minTileY);
        assertEquals(2321, bound.maxTileY);

        // column 13471 starts at -180 + 13471 * 0.02197265625; row 2320 at 90 - 2320 * 0.02197265625
        TileCoord coord = schema.getTileCoord(14, 13471, 2320);
        assertEquals(115.99365234375, coord.minX, 1e-9);
        assertEquals(116.015625, coord.maxX, 1e-9);
        assertEquals(39.0234375, coord.maxY, 1e-9);
        assertEquals(39.00146484375, coord.minY, 1e-9);

        // a local tile area registered 0.05 degrees east: a view just past its unshifted eastern
        // edge still shows the area's column 13474, which now lies there
        schema.setxMin(116.0);
        schema.setxMax(116.1);
        schema.setyMin(38.9);
        schema.setyMax(39.1);
        schema.setOriginXOffset(0.05);
        bound = schema.getTilesIndexBound(14, 116.11, 116.12, 38.99430, 39.01570);
        assertEquals(13474, bound.minTileX);
        assertEquals(13474, bound.maxTileX);
    }
}
