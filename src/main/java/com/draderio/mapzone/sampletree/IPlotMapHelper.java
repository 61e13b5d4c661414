/*
 * Callbacks the plot map view relies on to draw its background and symbols, to build trees from
 * data rows or tapped map coordinates, and to react to changes in tree location, selection and
 * view size.
 */
package com.draderio.mapzone.sampletree;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.draderio.mapzone.data.core.DataRow;

public interface IPlotMapHelper {

    void drawBackground(Canvas canvas, MapTransform mapTransform) ;

    Bitmap getPlotAnchorSymbol(PlotAnchor plotAnchor);

    PlotTree onCreatePlotTree(double x,double y) ;

    PlotTree createTreeFromDataRow(DataRow dr) ;

    void onUpdateTreeLocation(PlotTree plotTree);

    void onSelectChanged(PlotTree plotTree);

    void onSizeChanged(int width, int height);

    Bitmap getSelectSymbol();

    Bitmap getSymbol(PlotTree plotTree);

    void calcTreeCoordOnSurvey(PlotTree plotTree) ;
    void calcTreeCoordOnMap(PlotTree plotTree) ;

    String getAnchorId(DataRow dr);
}
