/*
 * Scans tile storage folders for three kinds of map tile data and wraps each find in a
 * TileLayerBean carrying a coordinate system. Folders holding TileMetaData.txt are read for an
 * SRID line, .zti files are opened as a database and queried for an SRID, and .edom files get SRID
 * 4326. getTileLayers merges four configured roots into flat layers, while getTileLayerGroups
 * scans subfolders of the internal app root and builds TileLayerGroupBean objects. The coordinate
 * system passed in is checked for null and copied onto groups; each layer's own system comes from
 * its data.
 */
package cn.dradavo.mapzone.wiget.localtile;

import android.content.Context;
import android.database.Cursor;

import cn.dradavo.mapzone.util.FileUtils;

import com.calvira.dradavo.systemDB.ExternalDBHelper;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

/**
 * 地图瓦片助手
 */
public class TileLayerHelper {
	
	/**
	 * Held for the helper's lifetime; verifyZtiFile opens it on one .zti file, queries it and
	 * closes it in finally, so it is reopened for every file checked.
	 */
	private ExternalDBHelper externalDBHelper=ExternalDBHelper.getInstance();


	/**
	 * Written inside the idx folder filter in filterLayerGroups and shared by every call on this
	 * instance. After listFiles it holds the matches from the last subfolder the filter accepted.
	 */
	private File[] fileList;

	/**
	 * 获取有效的地图瓦片的集合，包括私有文件夹或公用文件夹中的地图瓦片
	 * 
	 * @param coordinateSystem
	 * @param context
	 * @return
	 */
	public ArrayList<TileLayerBean> getTileLayers(CoordinateSystem coordinateSystem, Context context) {
		// A null system fails at once with an IllegalAccessError instead of returning an empty
		// list.
		if (coordinateSystem == null) {
			throw new IllegalAccessError("coordinateSystem is error");
		}

		MapzoneConfig mapzoneConfig = MapzoneConfig.getInstance();
		ArrayList<TileLayerBean> dataList = new ArrayList<TileLayerBean>();

		// Roots are scanned in this fixed order (internal app, external app, external public,
		// internal public) and appended, so the result keeps that order, and tiles present under
		// two roots appear twice.
		String path = mapzoneConfig.getInternalSDCardAppScreenageDir();
		dataList.addAll(getTileLayers(coordinateSystem, context, path));

		path = mapzoneConfig.getExternalSDCardAppScreenageDir();
		dataList.addAll(getTileLayers(coordinateSystem, context, path));

		path = mapzoneConfig.getExternalSDCardPublicScreenageDir();
		dataList.addAll(getTileLayers(coordinateSystem, context, path));

		path = mapzoneConfig.getInternalSDCardPublicScreenageDir();
		dataList.addAll(getTileLayers(coordinateSystem, context, path));

		return dataList;
	}

	/**
	 * 获取瓦片
	 * 
	 * @param coordinateSystem
	 * @param context
	 * @param path:瓦片的存放路径
	 * @return
	 */
	public ArrayList<TileLayerBean> getTileLayers(CoordinateSystem coordinateSystem, Context context, String path) {
		if (coordinateSystem == null) {
			throw new IllegalAccessError("coordinateSystem is error");
		}
		ArrayList<TileLayerBean> dataList = new ArrayList<TileLayerBean>();
		File file = new File(path);
		// A root that does not exist yields an empty list; inside an existing root the order is
		// metadata folders, then .zti files, then .edom files.
		if (file.exists()) {
			// 过滤.idx的瓦片
			ArrayList<TileLayerBean> idxList = filterIdxTileLayers(path, coordinateSystem);
			dataList.addAll(idxList);

			// 过滤.zti的瓦片
			ArrayList<TileLayerBean> ztlList = filterZtiTileLayers(path, coordinateSystem);
			dataList.addAll(ztlList);

			// 过滤.edom的瓦片
			ArrayList<TileLayerBean> edomList = filterEdomTileLayers(path, coordinateSystem);
			dataList.addAll(edomList);

		}
		return dataList;
	}

	/**
	 * Looks one level down: in each subfolder of path, every file named TileMetaData.txt, compared
	 * without case, becomes a layer when checkIdxTileValidity can read an SRID from it; other
	 * subfolders are skipped.
	 */
	private ArrayList<TileLayerBean> filterIdxTileLayers(String path, CoordinateSystem coordinateSystem) {
		ArrayList<TileLayerBean> dataList = new ArrayList<TileLayerBean>();
		ArrayList<File> allDir = FileUtils.getCurrentDirList(path);
		// 过滤文件夹的下面的所有文件
		for (File file : allDir) {
			if (file.isDirectory()) {
				File[] _files = file.listFiles();
				for (File _f : _files) {
					if (_f.getName().toLowerCase().equals("TileMetaData.txt".toLowerCase())) {
						TileLayerBean bean = checkIdxTileValidity(_f, coordinateSystem);
						if(bean != null) {
							dataList.add(bean);
						}
					}
				}
			}
		}
		return dataList;
	}

	/**
	 * 校验.idx瓦片数据是否有效
	 * 
	 * @param tileFile
	 * @param coordinateSystem
	 * @return
	 */
	private TileLayerBean checkIdxTileValidity(File tileFile, CoordinateSystem coordinateSystem) {
		BufferedReader reader = null;
		TileLayerBean bean = null;
		try {
			reader = new BufferedReader(new FileReader(tileFile));
			String tempString = null;
			while ((tempString = reader.readLine()) != null) {
				// Only the first line starting with "SRID" counts; the text after its first colon
				// is trimmed and parsed, so "SRID: 4326" gives 4326, and the bean's system comes
				// from that code rather than the argument.
				if (tempString.startsWith("SRID")) {
					// 取出SRID，根据冒号来进行截取
					int sridCode = Integer.parseInt(tempString.split(":")[1].trim());
					CoordinateSystem cs = CoordinateSystem.create(sridCode);
					bean = new TileLayerBean(tileFile, cs);
					break;
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			// Closing again in finally covers the exception paths; a second close on a
			// BufferedReader that was already closed does nothing.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		return bean;
	}

	/**
	 * Only direct children of screenagePath ending in .zti, without case, are checked; each with a
	 * readable SRID becomes a layer named by its file name without the extension, so "city.zti"
	 * becomes "city".
	 */
	private ArrayList<TileLayerBean> filterZtiTileLayers(String screenagePath, CoordinateSystem coordinateSystem) {

		ArrayList<TileLayerBean> dataList = new ArrayList<TileLayerBean>();
		File file = new File(screenagePath);
		File[] _inofs = file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.getName().toLowerCase().endsWith(".zti".toLowerCase());
			}
		});
		for (File _f : _inofs) {
			CoordinateSystem _cs = verifyZtiFile(_f);// 校验瓦片中的投影
			if (_cs == null) {
				continue;
			}
			TileLayerBean bean = new TileLayerBean(_f, _cs);
			bean.setName(_f.getName().substring(0, _f.getName().lastIndexOf(".")));
			dataList.add(bean);
		}
		return dataList;
	}

	/**
	 * 校验.zti瓦片数据是否有效,并取出坐标系
	 * 
	 * @param ZTIFile
	 * @return
	 */
	private CoordinateSystem verifyZtiFile(File ZTIFile) {
		String srid = "";

		externalDBHelper.openExternalDB(ZTIFile);
		Cursor cursor = null;
		try {
			cursor = externalDBHelper.query("tblayerinfo", null, "1=1", null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// When tblayerinfo has several rows each one overwrites srid, so the last row's
				// l_srid is the one used.
				while (!cursor.isAfterLast()) {
					srid = cursor.getString(cursor.getColumnIndex("l_srid"));
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// Runs in finally so the shared database is closed even when the query throws.
			externalDBHelper.closeDb();
		}
		
		// If no integer can be parsed from what was read, null is returned and filterZtiTileLayers
		// skips the file.
		try {
			return CoordinateSystem.create(Integer.parseInt(srid));
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Files are not opened; every .edom file gets CoordinateSystem.create(4326) whatever system is
	 * passed in, named by its file name without the extension.
	 */
	private ArrayList<TileLayerBean> filterEdomTileLayers(String screenagePath, CoordinateSystem coordinateSystem) {

		ArrayList<TileLayerBean> dataList = new ArrayList<TileLayerBean>();
		File file = new File(screenagePath);
		File[] _inofs = file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.getName().toLowerCase().endsWith(".edom".toLowerCase());
			}
		});
		for (File _f : _inofs) {
			TileLayerBean bean = new TileLayerBean(_f, CoordinateSystem.create(4326));
			bean.setName(_f.getName().substring(0, _f.getName().lastIndexOf(".")));
			dataList.add(bean);
		}
		return dataList;
	}
	
	/**
	 * 获取有效的地图瓦片的集合，都放置在单独的文件夹中
	 * 
	 * @param coordinateSystem
	 * @param context
	 * @return
	 */
	public ArrayList<TileLayerGroupBean> getTileLayerGroups(CoordinateSystem coordinateSystem, Context context) {
		if (coordinateSystem == null) {
			throw new IllegalAccessError("coordinateSystem is error");
		}

		MapzoneConfig mapzoneConfig = MapzoneConfig.getInstance();

		// Only the internal app root is searched for groups, unlike getTileLayers which merges
		// four roots.
		String path = mapzoneConfig.getInternalSDCardAppScreenageDir();

		// 首先获取根目录下的子目录,只过滤第一级文件夹
		ArrayList<File> dirs = FileUtils.getCurrentDirList(path);

		// 筛选瓦片
		return filterLayerGroups(coordinateSystem, dirs);
	}
	
	/**
	 * 过滤图层组合
	 * @param cs
	 * @param dirs
	 * @return
	 */
	private ArrayList<TileLayerGroupBean> filterLayerGroups(CoordinateSystem cs, ArrayList<File> dirs) {

		ArrayList<TileLayerGroupBean> dataList = new ArrayList<TileLayerGroupBean>();
		// One folder can yield up to three groups, one each for .zti, .edom and metadata content,
		// all sharing that folder and its name.
		for (File _dir : dirs) {
			File[] _files = _dir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					return file.getName().toLowerCase().endsWith(".zti");
				}
			});
			// The group is added once any .zti file exists, even if none has a readable SRID, so
			// its layer list may be empty.
			if (_files.length != 0) {
				TileLayerGroupBean bean = new TileLayerGroupBean(_dir, cs);

				// 过滤
				ArrayList<TileLayerBean> layerlist = filterZtiTileLayers(bean.getGroupDir().getPath(), cs);

				bean.setTileLayers(layerlist);

				dataList.add(bean);
			}
			// edom
			File[] edomfile = _dir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					return file.getName().toLowerCase().endsWith(".edom");
				}
			});
			if (edomfile.length != 0) {
				TileLayerGroupBean bean = new TileLayerGroupBean(_dir, cs);

				// 过滤
				ArrayList<TileLayerBean> layerlist = filterEdomTileLayers(bean.getGroupDir().getPath(), cs);

				bean.setTileLayers(layerlist);

				dataList.add(bean);
			}
			
			//idx
			File[] idxdirs = _dir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File _dir) {
					boolean res = false;

					// 当对象为文件夹时
					if (_dir.isDirectory()) {
						File[] found = _dir.listFiles(new FileFilter() {
							@Override
							public boolean accept(File pathname) {
								return pathname.getName().toLowerCase().equals("TileMetaData.txt".toLowerCase());
							}
						});

						res = found.length != 0;
						if (res) {
							fileList = found;
						}
					}

					return res;
				}
			});
			// Only fileList[0] from the last accepted subfolder is validated, so the group is
			// added when that one metadata file has a readable SRID, and its layers then come from
			// every subfolder via filterIdxTileLayers.
			if (idxdirs.length != 0) {
				// 如果目录下存在tilemetadata
				if (fileList.length != 0) {
					// 校验是否合法
					TileLayerBean bean = checkIdxTileValidity(fileList[0], cs);
					if (bean != null) {
						TileLayerGroupBean _bean = new TileLayerGroupBean(_dir, cs);

						// 过滤
						ArrayList<TileLayerBean> layerlist = filterIdxTileLayers(_bean.getGroupDir().getPath(), cs);

						_bean.setTileLayers(layerlist);

						dataList.add(_bean);
					}
				}

			}

		}
		return dataList;
	}

}
