/*
 * Handler for measuring. It holds only the MeasureType given at construction and reports it
 * through getMeasureType, while getSketchGeometryType, getSketchTarget and
 * getSketchResultExtraInfo return null. Every boolean hook returns false, including
 * beforeSketchFinish. afterSketchFinished always reports the success code without touching any
 * layer or the undo history, so finishing a measurement leaves no data behind.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.edittools;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchGeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchResultType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure.MeasureType;

public class SketchMeasureHandler implements ISketchHandler
{
    /**
     * The handler's only state; nothing in this class changes it after construction.
     */
    private MeasureType measureType;

    public SketchMeasureHandler(MeasureType measureType)
    {
        this.measureType = measureType;
    }

    @Override
    public boolean beforePointCollect(List<GeoPoint> geoPoints, GeoPoint nextPoint)
    {
        return false;
    }

    @Override
    public void afterPointCollected(List<GeoPoint> geoPoints, GeoPoint newPoint)
    {

    }
    
    @Override
    public boolean beforeSketchFinish(List<GeoPoint> geoPoints)
    {
        // Returns false, whereas the create and copy handlers return true here.
        return false;
    }
    
    @Override
    public int afterSketchFinished(List<GeoPoint> geoPoints)
    {
        // Nothing is created here, so there is no failure path and the result is a fixed success
        // code.
        return SketchResultType.SketchSuccessfull.getValue();
    }
    
    @Override
    public boolean beforeSketchCancel(List<GeoPoint> geoPoints)
    {
        return false;
    }
    
    @Override
    public boolean afterSketchCanceled(List<GeoPoint> geoPoints)
    {
        return false;
    }
    
    @Override
    public void drawSketchDecorator(List<GeoPoint> geoPoints)
    {
        for(int i = 1; i<geoPoints.size();i++)
        {
            
        }
    }
    
    @Override
    public Object getSketchResultExtraInfo()
    {
        return null;
    }
    
    @Override
    public Object getSketchTarget()
    {
        return null;
    }
    
    @Override
    public boolean beforeSketchUndo(List<GeoPoint> geoPoints)
    {
        return false;
    }
    
    @Override
    public boolean afterSketchUndo(List<GeoPoint> geoPoints)
    {
        return false;
    }
    
    @Override
    public boolean beforeSketchRedo(List<GeoPoint> geoPoints)
    {
        return false;
    }
    
    @Override
    public boolean afterSketchRedo(List<GeoPoint> geoPoints)
    {
        return false;
    }
    
    @Override
    public boolean beforeSketchReverse(List<GeoPoint> geoPoints)
    {
        return false;
    }
    
    @Override
    public boolean afterSketchReverse(List<GeoPoint> geoPoints)
    {
        return false;
    }
    
    @Override
    public SketchGeometryType getSketchGeometryType()
    {
        // This handler gives no geometry type, so any caller that reads it gets null and must
        // handle that.
        return null;
    }
    
    @Override
    public MeasureType getMeasureType()
    {
        return this.measureType;
    }


}
