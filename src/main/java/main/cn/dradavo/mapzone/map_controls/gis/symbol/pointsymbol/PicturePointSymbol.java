/*
 * Draws a Bitmap at its own pixel size, with the top-left corner at each target screen point. Map
 * geometries are turned into screen points through MapViewTransform before drawing.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class PicturePointSymbol implements IPointSymbol {
  private Bitmap bitmap;
  private int widthInPixel = 10;
  private int heigthInPixel = 10;
  
  private Rect bitmapRect ; 
  
  private float sizeInMM = 2;

  /**
   * Width and height come from the bitmap and replace the defaults of 10. The source rect covers
   * the whole image, and a null bitmap fails here at getWidth.
   */
  public PicturePointSymbol(Bitmap bitmap) {
      this.widthInPixel = bitmap.getWidth();
      this.heigthInPixel = bitmap.getHeight();
    this.bitmap = bitmap;
    this.bitmapRect = new Rect(0,0,widthInPixel,heigthInPixel);
  }
  
  public void setSize(float sizeInMM) {
    this.sizeInMM = sizeInMM;
  }

  public float getSize() {
    return  sizeInMM;
  }

  @Override
  public void draw(IGeometry geometry, Canvas c, MapViewTransform mapViewTransform) {
    GeoPoint mapPoint = (GeoPoint) geometry;
    PointF screenPoint = mapViewTransform.mapPoint2ScreenPoint(mapPoint);
    draw(screenPoint, c);
  }
  
  /**
   * The int casts truncate, so x 12.7 gives a left edge of 12. The image is anchored by its
   * top-left corner, not its centre.
   */
  public void draw(PointF screenPoint, Canvas c) {
    c.drawBitmap(this.bitmap, this.bitmapRect, new Rect((int)screenPoint.x ,(int)screenPoint.y ,(int)screenPoint.x + this.widthInPixel ,(int)screenPoint.y + this.heigthInPixel ), null);
}

  /**
   * Expects a flat array of x,y screen pairs, so its length must be even. Each pair gets one
   * unscaled copy of the bitmap.
   */
  public void drawPoints(Canvas c, float[] deviceFloatPoints) {
    for (int pointIndex = 0; pointIndex < deviceFloatPoints.length; pointIndex += 2) {
      c.drawBitmap(bitmap,bitmapRect, new Rect(( int)deviceFloatPoints[pointIndex] ,(int)deviceFloatPoints[pointIndex + 1] ,(int)deviceFloatPoints[pointIndex] + this.widthInPixel ,(int)deviceFloatPoints[pointIndex + 1] + this.heigthInPixel  ), null);
    }
  }

  @Override
  public void drawLegend(Canvas c) {

  }

  @Override
  public void setAlpha(int alpha) {
    
  }

}
