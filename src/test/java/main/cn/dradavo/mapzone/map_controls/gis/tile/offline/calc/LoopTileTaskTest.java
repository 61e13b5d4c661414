package main.cn.dradavo.mapzone.map_controls.gis.tile.offline.calc;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileSchema;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineDownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoopTileTaskTest {

    @Test
    public void everyLevelIsWalkedThoughALevelEndsBeforeTheNextIsSubmitted() {
        // the walk that clearing and counting offline tiles run, over a parcel and levels 10 to 12
        CoordinateSystem cs = CoordinateSystem.create(4490);
        GeoPolygon parcel = new GeoPolygon(cs);
        parcel.addPoints(new ArrayList<>(Arrays.asList(new GeoPoint(cs, 116.0, 39.0), new GeoPoint(cs, 116.01, 39.0),
                new GeoPoint(cs, 116.01, 39.01), new GeoPoint(cs, 116.0, 39.01), new GeoPoint(cs, 116.0, 39.0))));
        MzOfflineDownloadTask task = new MzOfflineDownloadTask(0L, "", "", "BASE", "", new int[]{10, 11, 12},
                TileSchema.createDefaultCGCS2000TileSchema(), parcel, 0L, 1L, 0);
        // a pool whose jobs end as they are handed in, as a one-tile level's job can on a pool thread
        ThreadPoolExecutor atOnce = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>()) {
            @Override
            public void execute(Runnable job) {
                job.run();
            }
        };
        List<String> tiles = new ArrayList<>();
        int[] ends = {0};
        new LoopTileTask(task, atOnce, new LoopTileTask.LoopListen() {
            @Override
            public void onHitTiles(List<TileIndex> tileList) {
                tileList.forEach(t -> tiles.add(t.level + "/" + t.x + "/" + t.y));
            }

            @Override
            public boolean onLoopFinish(long taskId) {
                ends[0]++;
                return false;
            }

            @Override
            public void onBeforeRun() {
            }
        }).run();

        // one tile a level covers the parcel; the walk ends once, after the last level
        assertEquals(Arrays.asList("10/841/145", "11/1683/290", "12/3367/580"), tiles);
        assertEquals(1, ends[0]);
    }

    @Test
    public void aTaskNamedAfterADivisionLeavesTheNextAutomaticNumberAlone() {
        // a division chosen on the download screen names the task "layer(division)"; the next
        // automatic name reads every task's number, and one such as 植树任务 has none
        MzOfflineDownloadTask task = new MzOfflineDownloadTask(0L, "底图(植树任务)", "", "BASE", "", new int[]{12},
                TileSchema.createDefaultCGCS2000TileSchema(), null, 0L, 1L, 0);
        assertEquals(0, task.getIndex());
    }
}
