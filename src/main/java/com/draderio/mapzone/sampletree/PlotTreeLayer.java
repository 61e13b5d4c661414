/*
 * Keeps plot trees keyed by id, tracks one selected tree, and draws each tree as a bitmap symbol
 * centred on its screen position with its "tree_no" value centred over it. draw turns each tree's
 * map coordinates into screen coordinates through MapTransform, writing into the shared
 * reusePoint. The selected tree is skipped in the main loop and drawn afterwards with the select
 * symbol, so it is painted over the others. queryPlotTree hit-tests map coordinates, not screen
 * coordinates, against a rectangle.
 */
package com.draderio.mapzone.sampletree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;

public class PlotTreeLayer {

    /**
     * Scratch point that every screen conversion in draw writes into, which saves allocating a
     * point per tree.
     */
    private PointD reusePoint=new PointD();
    /**
     * Keyed by tree id, so adding a tree with an id already present replaces the earlier one;
     * valueAt walks trees in ascending id order.
     */
    private SparseArray<PlotTree> plotTrees=new SparseArray<>();
    private Paint paint=new Paint();
    private Paint textPaint=new Paint();
    private PlotTree selectedPlotTree;

    public void setVisible(boolean visible){

    }

    /**
     * An id that is not stored makes SparseArray.get return null, which clears the selection.
     */
    public void setSelectTree(int id) {
        PlotTree plotTree=getPlotTree(id);
        setSelectTree(plotTree);

    }

    public void setSelectTree(PlotTree plotTree) {
        selectedPlotTree=plotTree;

    }

    public PlotTree getSelectTree(){
      return  selectedPlotTree;
    }

    public PlotTree getPlotTree(int id) {

        return plotTrees.get(id);
    }

    public void addTree(PlotTree plotTree) {
        plotTrees.put(plotTree.getId(), plotTree);
    }

    public void draw(Canvas canvas, MapTransform trans, IPlotMapHelper mapHelper, Paint textPaint) {

        int length = plotTrees.size();
        // -1 stands for no selection.
        int selectTreeId=-1;
        if(selectedPlotTree!=null){
            selectTreeId=selectedPlotTree.getId();
        }
        // One Rect is reused to measure every label.
        Rect r=new Rect(0,0,0,0);

        for (int i = 0; i < length; i++) {
            PlotTree tree = plotTrees.valueAt(i);
            Bitmap symbol = mapHelper.getSymbol(tree);
            // the selected tree is drawn last, on top of the others
            if(selectTreeId==tree.getId()){
                continue;
            }
            trans.mapPoint2ScreenPoint(tree.getX(), tree.getY(), reusePoint);
            // Half the symbol size is subtracted so the bitmap is centred on the point, e.g. a
            // 32x48 symbol at screen (100,200) gets its top-left corner at (84,176).
            int symbolWidth = symbol.getWidth() / 2;
            int symbolHeight = symbol.getHeight() / 2;
            int left = (int) (reusePoint.getX() - symbolWidth);
            int top = (int) (reusePoint.getY() - symbolHeight);

            String szTreeNo=tree.getDataRow().getValueName("tree_no");
            textPaint.getTextBounds(szTreeNo,0,szTreeNo.length(),r);
            canvas.drawBitmap(symbol, left, top, paint);

            // The text is centred horizontally, and its baseline sits half its bounds height below
            // the point, e.g. bounds 20x10 at (100,200) draw at (90,205).
            canvas.drawText(szTreeNo,(float)reusePoint.getX()-r.width()/2,(float)reusePoint.getY()+r.height()/2,textPaint);

        }
        // The selected tree is drawn even when it was never added to plotTrees.
        if(selectedPlotTree!=null){
            PlotTree tree=selectedPlotTree;


            Bitmap symbol = mapHelper.getSelectSymbol();

            trans.mapPoint2ScreenPoint(tree.getX(), tree.getY(), reusePoint);
            int symbolWidth = symbol.getWidth() / 2;
            int symbolHeight = symbol.getHeight() / 2;
            int left = (int) (reusePoint.getX() - symbolWidth);
            int top = (int) (reusePoint.getY() - symbolHeight);

            String szTreeNo=tree.getDataRow().getValueName("tree_no");
            textPaint.getTextBounds(szTreeNo,0,szTreeNo.length(),r);
            canvas.drawBitmap(symbol, left, top, paint);

            canvas.drawText(szTreeNo,(float)reusePoint.getX()-r.width()/2,(float)reusePoint.getY()+r.height()/2,textPaint);
        }
    }

    /**
     * Matches need y <= top and y >= bottom, so the rectangle's top must be the larger y, e.g. top
     * 10, bottom 0 matches y = 5. Iteration runs from the highest id down, so the highest-id match
     * wins; null is returned when nothing matches.
     */
    public PlotTree queryPlotTree(RectF rect) {
        double left = rect.left;
        double top = rect.top;
        double right = rect.right;
        double bottom = rect.bottom;
        int plotTreeCount = plotTrees.size();
        for (int i = plotTreeCount - 1; i >= 0; i--) {
            PlotTree tree = plotTrees.valueAt(i);
            double x = tree.getX();
            double y = tree.getY();
            if (x >= left && x <= right && y <= top && y >= bottom) {
                return tree;
            }
        }
        return null;
    }
}
