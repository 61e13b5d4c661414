/*
 * Draws a 400-by-400 PlotMap into a bitmap and checks pixel colours where symbols should be. The
 * Helper places each tree from its row's FWJ bearing and JL distance with PlotCalcUtil, and every
 * symbol is a solid 25-pixel square: blue for the anchor, red for the selection and green for any
 * other tree. The first test saves three GSMM_YM rows for plot1, selects one and draws them all.
 * The second draws one unsaved row as a pre-survey tree. Each test ends by closing the main map
 * control.
 */
package com.draderio.mapzone.sampletree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.hngsmm.SurveyScreens;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

/** A sample plot draws its trees where their bearing and distance from the anchor put them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlotMapTest {

    /** What a sample-plot screen hands the map: trees placed from the anchor, one symbol a state. */
    private static class Helper implements IPlotMapHelper {
        /**
         * The anchor O is at (0, 0), and getAnchorId gives its id for every row.
         */
        final PlotAnchor anchor = new PlotAnchor("O", 0, 0);

        public void drawBackground(Canvas canvas, MapTransform mapTransform) {
        }

        public Bitmap getPlotAnchorSymbol(PlotAnchor plotAnchor) {
            return square(Color.BLUE);
        }

        public PlotTree onCreatePlotTree(double x, double y) {
            // Trees made here carry id 0, unlike trees from rows, which take their PK_UID.
            return new PlotTree(0, x, y);
        }

        public PlotTree createTreeFromDataRow(DataRow dr) {
            // A row with bearing 90 and distance 2 lands at (2, 0), since the anchor is at the
            // origin.
            PointD p = PlotCalcUtil.dirDistToXY(anchor.getX(), anchor.getY(), dr.getDoubleValue("FWJ"), dr.getDoubleValue("JL"));
            PlotTree tree = new PlotTree(dr.getIntValue("PK_UID"), p.getX(), p.getY());
            tree.setDataRow(dr);
            return tree;
        }

        public void onUpdateTreeLocation(PlotTree plotTree) {
        }

        public void onSelectChanged(PlotTree plotTree) {
        }

        public void onSizeChanged(int width, int height) {
        }

        public Bitmap getSelectSymbol() {
            return square(Color.RED);
        }

        public Bitmap getSymbol(PlotTree plotTree) {
            return square(Color.GREEN);
        }

        public void calcTreeCoordOnSurvey(PlotTree plotTree) {
        }

        public void calcTreeCoordOnMap(PlotTree plotTree) {
        }

        public String getAnchorId(DataRow dr) {
            return anchor.getId();
        }

        private static Bitmap square(int color) {
            // Every symbol is a single-colour square, so one pixel inside it tells the symbols
            // apart.
            Bitmap b = Bitmap.createBitmap(25, 25, Bitmap.Config.ARGB_8888);
            b.eraseColor(color);
            return b;
        }
    }

    @Test
    public void theTreesOfThePlotAreDrawnAroundTheAnchorAndTheSelectedOneStandsOut() throws Exception {
        Activity main = SurveyScreens.openSurveyProject();
        String[][] trees = {{"1", "90", "2"}, {"2", "180", "1.5"}, {"3", "315", "2"}};
        for (String[] t : trees) {
            DataRow row = new DataRow("GSMM_YM");
            row.setValue("PID", "plot1");
            row.setValue("TREE_NO", t[0]);
            row.setValue("FWJ", t[1]);
            row.setValue("JL", t[2]);
            // The rows are saved so the query below returns them with PK_UID filled in, which
            // setSelectTree needs.
            row.save();
        }
        RecordSet rows = DataManager.getInstance().getTable("GSMM_YM").Query("*", "PID='plot1' ORDER BY TREE_NO");

        PlotMap plot = new PlotMap(main, null);
        Helper helper = new Helper();
        plot.setPlotMapHelper(helper);
        // The same anchor is registered both as a plot anchor and as an origin point.
        plot.addPlotAnchor(helper.anchor);
        plot.addOriginPointMap(helper.anchor);
        plot.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        plot.layout(0, 0, 400, 400);
        // With the centre on the anchor, the east tree must land right of the view's middle and
        // still inside it.
        plot.setMapCenter(0, 0);
        plot.setMapScale(0.01);
        plot.addTrees(rows.getDataRows());
        // Under ORDER BY TREE_NO, rows.get(1) is tree 2 (bearing 180, distance 1.5), so its square
        // is drawn red.
        plot.setSelectTree(rows.get(1).getIntValue("PK_UID"));
        Bitmap screen = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        plot.draw(new Canvas(screen));

        // bearing 90 lies east of the anchor, 180 south, 315 north-west
        PointD east = at(plot, 2, 0);
        PointD south = at(plot, 0, -1.5);
        // Bearing 315 at distance 2 gives x = -2·sin 45° and y = 2·cos 45°, which is (-√2, √2).
        PointD northWest = at(plot, -Math.sqrt(2), Math.sqrt(2));
        assertTrue(east.getX() > 200 && east.getX() < 400);
        assertEquals(Color.GREEN, corner(screen, east));
        assertEquals(Color.RED, corner(screen, south));
        assertEquals(Color.GREEN, corner(screen, northWest));
        assertEquals(Color.BLUE, corner(screen, at(plot, 0, 0)));
        // (100, 350) lies in the lower left, where no symbol falls, so the pixel keeps the
        // bitmap's initial 0.
        assertEquals(0, screen.getPixel(100, 350));
        MapProjects.close(MapzoneApplication.getInstance().getMainMapControl());
    }

    @Test
    public void thePreSurveyTreesAreDrawnToo() throws Exception {
        Activity main = SurveyScreens.openSurveyProject();
        DataRow row = new DataRow("GSMM_YM");
        row.setValue("FWJ", "90");
        row.setValue("JL", "2");

        PlotMap plot = new PlotMap(main, null);
        plot.setPlotMapHelper(new Helper());
        plot.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        plot.layout(0, 0, 400, 400);
        plot.setMapCenter(0, 0);
        plot.setMapScale(0.01);
        // The row is never saved and has no PID. It is drawn only once the pre-survey tree layer
        // is made visible.
        plot.addPreTree(row);
        plot.setPrePlotTreeLayerVisible(true);
        Bitmap screen = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        plot.draw(new Canvas(screen));

        // Bearing 90 at distance 2 puts the tree at (2, 0), drawn with the ordinary tree symbol.
        assertEquals(Color.GREEN, corner(screen, at(plot, 2, 0)));
        MapProjects.close(MapzoneApplication.getInstance().getMainMapControl());
    }

    private static PointD at(PlotMap plot, double x, double y) {
        // Converts plot coordinates to screen pixels through the map's current transform, so the
        // result follows the centre and scale set in each test.
        return plot.getMapTransform().mapPoint2ScreenPoint(x, y, null);
    }

    /** A pixel of the symbol just inside its corner, clear of the tree number drawn in its middle. */
    private static int corner(Bitmap screen, PointD p) {
        // Reads the pixel 10 to the left of and 10 above the converted point.
        return screen.getPixel((int) p.getX() - 10, (int) p.getY() - 10);
    }
}
