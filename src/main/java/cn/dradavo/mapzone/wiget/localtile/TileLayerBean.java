package cn.dradavo.mapzone.wiget.localtile;

import java.io.File;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

/**
 * One local tile layer: its file, the name it shows and its coordinate system.
 */
public class TileLayerBean {
	private File file;
	private String name;
	private CoordinateSystem coordinateSystem;

	public TileLayerBean(File file, CoordinateSystem coordinateSystem) {
		this.file = file;
		this.name = file.getName();
		this.coordinateSystem = coordinateSystem;
	}

	public File getFile() {
		return file;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public CoordinateSystem getCoordinateSystem() {
		return coordinateSystem;
	}
}
