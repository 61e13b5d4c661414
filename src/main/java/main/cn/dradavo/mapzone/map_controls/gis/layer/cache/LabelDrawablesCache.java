/*
 * Holds LabelDrawable objects in insertion order for indexed access. get does no range check, so
 * an index outside 0..getSize()-1 throws.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.cache;

import java.util.ArrayList;
import java.util.List;

public class LabelDrawablesCache {

	private List<LabelDrawable> labelDrawables;
	
	public LabelDrawablesCache(){
		this.labelDrawables = new ArrayList<LabelDrawable>();
	}
	
	public void add(LabelDrawable lro){
		labelDrawables.add(lro);
	}
	
	public int getSize(){
		return this.labelDrawables.size();
	}
	
	public LabelDrawable get(int i){
		return this.labelDrawables.get(i);
	}
	
	public void clear(){
		labelDrawables.clear();
	}
}
