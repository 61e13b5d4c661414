/*
 * Keeps a layer's GeometryDrawable objects in insertion order, with lookup by position or by id,
 * and stores a MapViewTransform alongside them. The cache only holds that transform; callers set
 * it and read it back.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.cache;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class GeometryDrawablesCache {
	private List<GeometryDrawable> geometryDrawables;
	private MapViewTransform cacheClipBoder;
	
	public GeometryDrawablesCache(){
		super();
		this.geometryDrawables = new ArrayList<GeometryDrawable>();
	}
	
	public void add(GeometryDrawable gro){
		geometryDrawables.add(gro);
	}

	public MapViewTransform getCacheClipBoder() {
		return cacheClipBoder;
	}

	public void setCacheClipBoder(MapViewTransform cacheClipBoder) {
		this.cacheClipBoder = cacheClipBoder;
	}

	/**
	 * An index at or past the size gives null instead of throwing, but a negative index still
	 * throws from the list.
	 */
	public GeometryDrawable get(int i){
		if(i < geometryDrawables.size()){
			return geometryDrawables.get(i);
		}
		return null;
	}
	
	/**
	 * Linear, case-insensitive search that returns the first drawable whose id matches, or null.
	 * With duplicate ids, later entries are never found.
	 */
	public GeometryDrawable get(String id){
		for(GeometryDrawable gdb:this.geometryDrawables){
			if(gdb.getId().equalsIgnoreCase(id)){
				return gdb;
			}
		}
		return null;
	}
	
	public void clear(){
		geometryDrawables.clear();
	}
	
    public int getSize(){
    	return this.geometryDrawables.size();
    }
}
