/*
 * Holds one folder of map tiles as a group: the folder, a display name, a coordinate system, a
 * checked flag and the tile layers found in it. In the shown code TileLayerHelper builds each
 * instance and then fills its layers through setTileLayers.
 */
package cn.dradavo.mapzone.wiget.localtile;

import java.io.File;
import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

public class TileLayerGroupBean {
	private File groupDir;
	private String name;
	private CoordinateSystem coordinateSystem;
	private boolean Check;
	private ArrayList<TileLayerBean> tileLayers;

	/**
	 * The name starts as the folder's last path segment, so a folder ".../CityA" gives "CityA".
	 * The flag starts false and the list starts empty, so getTileLayers returns a list unless null
	 * is later set.
	 */
	public TileLayerGroupBean(File groupDir, CoordinateSystem coordinateSystem) {
		super();
		this.groupDir = groupDir;
		this.name = groupDir.getName();
		this.coordinateSystem = coordinateSystem;
		this.Check = false;
		this.tileLayers = new ArrayList<TileLayerBean>();
	}

	public ArrayList<TileLayerBean> getTileLayers() {
		return tileLayers;
	}

	public void setTileLayers(ArrayList<TileLayerBean> tileLayers) {
		this.tileLayers = tileLayers;
	}

	public boolean isCheck() {
		return Check;
	}

	public void setCheck(boolean check) {
		Check = check;
	}

	public File getGroupDir() {
		return groupDir;
	}

	/**
	 * Changing the folder here leaves the name as taken in the constructor; call setName too if
	 * both must match.
	 */
	public void setGroupDir(File groupDir) {
		this.groupDir = groupDir;
	}

	public CoordinateSystem getCoordinateSystem() {
		return coordinateSystem;
	}

	public void setCoordinateSystem(CoordinateSystem coordinateSystem) {
		this.coordinateSystem = coordinateSystem;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
