/*
 * Base for map tools that keeps decorations in a list; draw paints them in insertion order, so
 * later ones land on top. By default active returns true and deActive returns false.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.toolbase;

import android.graphics.Canvas;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public abstract class ITool {

	public ArrayList<IDecoration> decorations = new ArrayList<>();

	public void addDecoration(IDecoration decoration){
		decorations.add(decoration);
	}

	public void draw(Canvas c, MapViewTransform viewTransform) {
		for (IDecoration decoration : decorations){
			decoration.draw(c, viewTransform);
		}
	}

	public boolean deActive(){
		return false;
	}

	public boolean active(MapControl mapControl){
        return true;
    }
}
