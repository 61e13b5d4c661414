/*
 * Keeps navigation start and end points as lines in one text file, keyed by a time value, and
 * reads them back as NavBean objects. One lazily created shared instance is used. initPath creates
 * the directory and the file; after that, writeNavPoints rewrites the whole file with the new or
 * replaced line.
 */
package main.cn.dradavo.mapzone.map_controls.gis.track;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;

public class NavigationFile extends TrackFile {

	private static final String SUFFIX = ".txt";
	private static final String TRACKNAME = "navFile";
	private static final String fileName = "navigation";
	public static NavigationFile instance = null;

	private NavigationFile() {
		
	}
	
	public static NavigationFile getInstance(){
		if (instance == null) {
			instance = new NavigationFile();
		}
		return instance;
	}


	public void initPath() {
		String path = getParentPath(TRACKNAME);
		createFileDir(path);
		createFile();
	}
	
	public void createFile() {
		File file = new File(getCurrentPath());
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getCurrentPath() {
		// Builds the same fixed navigation.txt path under Mapzone/navFile on external storage on
		// every call.
		String path = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/Mapzone/navFile/";
		path = path + "/" + fileName + SUFFIX;
		return path;
	}

	// 实现文本方式保存导航点
	public void writeNavPoints(GeoPoint startPoint, GeoPoint targetPoint, long time) {
		if (startPoint == null || targetPoint == null) {
			return;
		}
		FileOutputStream fileOutputStream = null;
		BufferedReader reader = null;
		try {
			StringBuffer sb = new StringBuffer();
			File file = new File(getCurrentPath());
			// If the file does not exist, FileReader throws FileNotFoundException; the IOException
			// catch prints it, and nothing is written.
			reader = new BufferedReader(new FileReader(file));
			String tempString = null;
			boolean isExistTime=false;
			while ((tempString = reader.readLine()) != null) {
				String[] split = tempString.split(",");
				long tempLong = 0;
				// Lines written here end with a comma that split drops, leaving five fields; the
				// time is the text after the first colon in the third field.
				if (split.length==5) {
					String[] times = split[2].split(":",2);
					tempLong = Long.parseLong(times[1]);
				}
				// A matching time replaces that line, so writing time 1700 twice keeps one line
				// holding the latest points.
				if (time == tempLong) {
					isExistTime=true;
					sb.append("startX:"+startPoint.getX()+",startY:"+startPoint.getY()+",time:"+time+",endX:"+targetPoint.getX()+",endY:"+targetPoint.getY()+",\r\n");
				}else {
					sb.append(tempString+"\r\n");
				}
			}
			// tempString is null whenever the loop ends, so this appends only when no line
			// matched, giving for example startX:1.0,startY:2.0,time:1700,endX:3.0,endY:4.0, then
			// CRLF.
			if (!isExistTime&&tempString==null) {
				sb.append("startX:"+startPoint.getX()+",startY:"+startPoint.getY()+",time:"+time+",endX:"+targetPoint.getX()+",endY:"+targetPoint.getY()+",\r\n");
			}
			fileOutputStream = new FileOutputStream(file);
			fileOutputStream.write(sb.toString().getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 实现文本方式获取导航点
	public ArrayList<NavBean> readNavPointsByPath(String trackfileName) {
		ArrayList<NavBean> navBeans = new ArrayList<NavBean>();
		BufferedReader reader = null;
		try {
			File file = new File(trackfileName);
			reader = new BufferedReader(new FileReader(file));
			String tempString = null;
			while ((tempString = reader.readLine()) != null) {
				String[] split = tempString.split(",");
				// Lines without exactly five fields are skipped; a five-field line with a
				// non-numeric value throws NumberFormatException, which none of these catches
				// handle.
				if (split.length==5) {
					double startX = Double.parseDouble(split[0].split(":")[1]);
					double startY = Double.parseDouble(split[1].split(":")[1]);
					long timeLong = Long.parseLong(split[2].split(":")[1]);
					double directionX = Double.parseDouble(split[3].split(":")[1]);
					double directionY = Double.parseDouble(split[4].split(":")[1]);
					navBeans.add(new NavBean(startX, startY, directionX, directionY, timeLong));
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return navBeans;
	}
}
