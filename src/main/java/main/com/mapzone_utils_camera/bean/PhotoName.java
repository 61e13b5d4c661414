/*
 * Serializable abstract base that stores a path, which subclasses read through a protected getter.
 */
package main.com.mapzone_utils_camera.bean;

import java.io.Serializable;

public abstract class PhotoName implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String path;

	public PhotoName(String path){ this.path = path; }

	protected String getPath(){ return path; }



}
