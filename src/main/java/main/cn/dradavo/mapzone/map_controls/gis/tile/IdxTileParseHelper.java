/*
 * Builds a tile schema from a text metadata file of "KEY:value" lines and reads single tile images
 * from the TileData index and data files that sit beside it. getLocalTileSchema parses the
 * metadata once into a LocalTileSchema. getTileBitmap then uses that schema both as input and as
 * scratch state: it caches the column and row range of the current level in it, so calls for the
 * same level skip that work. Each tile lookup reads one 16-byte record from an .idx file, checks
 * it against the requested column and row, and decodes the byte range it names from the matching
 * .dat file.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

public class IdxTileParseHelper {
	
	/**
	 * Metadata file passed to the constructor; its parent directory holds the TileData_* files and
	 * gives the layer name.
	 */
	private File file;
	Map<Integer, File> tileFiles = new HashMap<>();
	
	/**
	 * Overwritten by a PICTYPE line when the metadata has one; "0" is kept otherwise.
	 */
	private String picType = "0";
	private static String WEBP = "2";
	private AtomicInteger bitmapCounter = new AtomicInteger(0);
	
	/**
	 * Width of a square block of tiles, in tiles, used for block numbers and record offsets in the
	 * older layouts.
	 */
	private static int MZBLOCKSIZE = 128;
	/**
	 * Equals 40 + 128 * 128 * 16, the size an index needs with the offset formula below to hold a
	 * full 128 by 128 block of 16-byte records.
	 */
	private static int MZBLOCKMAXSIZE = 262184;

	public IdxTileParseHelper(Context context, File file) {
		this.file = file;		
	}
	
	
	/**
	 * 解析元数据文件，生成切片描述
	 */
	public LocalTileSchema getLocalTileSchema() {
		// Returns null when reading fails with an IOException; other failures, such as a missing
		// or non-numeric required key, surface as runtime exceptions from the parsing below.
		LocalTileSchema lts_localwmts = null;
		
		BufferedReader reader = null;
		try {
			List<Double> levelResolutions = new ArrayList<>();
			
			String zipurl = file.getParent();
			reader = new BufferedReader(new FileReader(file));
			
			String tempString = null;
			String srid = null;
			String orginx = null;
			String orginy = null;
			String beginlevel = null;
			String endlevel = null;
			String minx = null;
			String miny = null;
			String maxx = null;
			String maxy = null;
			String firstdpi = null;
			String picwidth = null;
			String picheight = null;
			String version = null;
			String tilecount = null;
			// The layer name is the last segment of the metadata file's directory, e.g.
			// ".../tiles/roads" gives "roads".
			String name = zipurl.substring(zipurl.lastIndexOf("/")+1);
			

			
			// 一次读入一行，直到读入null为文件结束
			while ((tempString = reader.readLine()) != null) {
				// Keys are matched case-insensitively on the text before the first colon, and the
				// value is the trimmed text after it; unknown keys fall through to default.
				switch (tempString.split(":")[0].toUpperCase()) {
				case "SRID":
					srid = tempString.split(":")[1].trim();
					break;
				case "ORGINX":
					orginx = tempString.split(":")[1].trim();
					break;
				case "ORGINY":
					orginy = tempString.split(":")[1].trim();
					break;
				case "BEGINLEVEL":
					beginlevel = tempString.split(":")[1].trim();
					break;
				case "ENDLEVEL":
					endlevel = tempString.split(":")[1].trim();
					break;
				case "MINX":
					minx = tempString.split(":")[1].trim();
					break;
				case "MINY":
					miny = tempString.split(":")[1].trim();
					break;
				case "MAXX":
					maxx = tempString.split(":")[1].trim();
					break;
				case "MAXY":
					maxy = tempString.split(":")[1].trim();
					break;
				case "FIRSTDPI":
					firstdpi = tempString.split(":")[1].trim();
					break;
				case "PICWIDTH":
					picwidth = tempString.split(":")[1].trim();
					break;
				case "PICHEIGHT":
					picheight = tempString.split(":")[1].trim();
					break;
				case "VERSION":
					version = tempString.split(":")[1].trim();
					break;
				case "TILECOUNT":
					tilecount = tempString.split(":")[1].trim();
					break;
				case "PICTYPE":
					picType = tempString.split(":")[1].trim();
					break;
				default:
					break;
				}
				
				// 各级分辨率
				if (tempString.split(":")[0].toUpperCase().contains("Level-DPI".toUpperCase())) {
					try {
						double temp = Double.parseDouble(tempString.split(":")[1].trim());
						levelResolutions.add(temp);
					} catch (Exception e) {
						// 本行不满足要求,忽略之
					}
				}


			}
			reader.close();

			// 分辨率
			int nBeginLevel = Integer.parseInt(beginlevel);
			double dFirstDpi = Double.parseDouble(firstdpi);

			// Indexed by level number rather than position, so slots below BEGINLEVEL stay 0.
			double[] dlevelResolutions = new double[Integer.parseInt(endlevel) + 1];

			if (levelResolutions.size() > 0) {

				for (int i = 0; i < levelResolutions.size(); i++) {
					// With BEGINLEVEL 3, the first Level-DPI value goes to slot 3, the second to
					// slot 4, and so on.
					dlevelResolutions[nBeginLevel + i] = levelResolutions.get(i).doubleValue();
				}
				// A file without VERSION gets version 0 and tile count 1, which getTileBitmap
				// treats as the oldest layout.
				if (version == null) {
					lts_localwmts = new LocalTileSchema(CoordinateSystem.create(Integer.parseInt(srid)),
							Double.parseDouble(orginx), Double.parseDouble(orginy), nBeginLevel,
							Integer.parseInt(endlevel), dlevelResolutions, dFirstDpi, Double.parseDouble(minx),
							Double.parseDouble(maxx), Double.parseDouble(miny), Double.parseDouble(maxy),
							Double.parseDouble(picwidth), Double.parseDouble(picheight), 0, 1, name);
				} else {
					lts_localwmts = new LocalTileSchema(CoordinateSystem.create(Integer.parseInt(srid)),
							Double.parseDouble(orginx), Double.parseDouble(orginy), nBeginLevel,
							Integer.parseInt(endlevel), dlevelResolutions, dFirstDpi, Double.parseDouble(minx),
							Double.parseDouble(maxx), Double.parseDouble(miny), Double.parseDouble(maxy),
							Double.parseDouble(picwidth), Double.parseDouble(picheight), Integer.parseInt(version),
							Integer.parseInt(tilecount), name);
				}

			} else {
				// Without per-level values, FIRSTDPI is halved once per level below BEGINLEVEL,
				// e.g. 8.0 with BEGINLEVEL 3 becomes 1.0.
				if (nBeginLevel != 0) {
					for (int i = 0; i < nBeginLevel; i++) {
						dFirstDpi /= 2;
					}
				}
				if (version == null) {
					lts_localwmts = new LocalTileSchema(CoordinateSystem.create(Integer.parseInt(srid)),
							Double.parseDouble(orginx), Double.parseDouble(orginy), nBeginLevel,
							Integer.parseInt(endlevel), dFirstDpi, Double.parseDouble(minx), Double.parseDouble(maxx),
							Double.parseDouble(miny), Double.parseDouble(maxy), Double.parseDouble(picwidth),
							Double.parseDouble(picheight), 0, 1, name);
				} else {
					lts_localwmts = new LocalTileSchema(CoordinateSystem.create(Integer.parseInt(srid)),
							Double.parseDouble(orginx), Double.parseDouble(orginy), nBeginLevel,
							Integer.parseInt(endlevel), dFirstDpi, Double.parseDouble(minx), Double.parseDouble(maxx),
							Double.parseDouble(miny), Double.parseDouble(maxy), Double.parseDouble(picwidth),
							Double.parseDouble(picheight), Integer.parseInt(version), Integer.parseInt(tilecount), name);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		// Stays null if an IOException was caught.
		return lts_localwmts;
	}
	
	/**
	 * x >=0,y >= 0
	 * 
	 * @param layerName
	 *            layer name
	 * @param x
	 *            col
	 * @param y
	 *            row
	 * @param z
	 *            level
	 * @return bitmap
	 * @throws IOException 读取文件异常
	 *             .
	 */
	public Bitmap getTileBitmap(String layerName, int x, int y, int z, LocalTileSchema ltsTmp) throws IOException {
		// Returns null rather than throwing whenever the index file is missing, the record does
		// not match the tile, the size is 0 or the range lies outside the data file.
		Bitmap bitmap = null;
		
		// Level ranges are recomputed only when the level changes; the current block markers are
		// cleared because they belong to the previous level.
		if(z != ltsTmp.getIdx_Level()){
			ltsTmp.setIdx_CurrentIdx(-1);
			ltsTmp.setIdx_CurrentRowIdx(-1);
			ltsTmp.setIdx_CurrentColIdx(-1);
			
			ltsTmp.setIdx_Level(z);
			double curreRes = ltsTmp.getResolutionByLevel(z);
			
			// Ground size of one tile; with resolution 10 and width 256 it is 2560, so xMin 1000
			// and xMax 5000 from origin 0 give columns 0 to 1.
			double curSize = curreRes * ltsTmp.getWidth();
			ltsTmp.setIdx_StartCol((int)Math.floor((ltsTmp.getxMin() - ltsTmp.getOriginX()) / curSize));
			ltsTmp.setIdx_EndCol((int)Math.floor((ltsTmp.getxMax() - ltsTmp.getOriginX()) / curSize));
			// Rows count downward from originY, so the start row comes from yMax and the end row
			// from yMin.
			ltsTmp.setIdx_StartRow((int)Math.floor((ltsTmp.getOriginY() - ltsTmp.getyMax()) / curSize));
			ltsTmp.setIdx_EndRow((int)Math.floor((ltsTmp.getOriginY() - ltsTmp.getyMin()) / curSize));	
		}
		
		/*
		 * 旧格式
		 */
		if(ltsTmp.getVersion() == 0){
			// Version 0 layout: one index and one data file per level, with tiles grouped in 128
			// by 128 blocks relative to the level's start row and column.
			int blockXCount = (int) Math.ceil((ltsTmp.getIdx_EndCol() - ltsTmp.getIdx_StartCol() + 1) / ltsTmp.getTileCount());
			int nBlockY = (int)Math.floor((y - ltsTmp.getIdx_StartRow()) / MZBLOCKSIZE);
			int nBlockX = (int)Math.floor((x - ltsTmp.getIdx_StartCol()) / MZBLOCKSIZE);
			int nIdxTemp = (nBlockY * blockXCount) + nBlockX + 1;
			
			int nIdxOffset = -1;
			// The file suffix is fixed at 1 here, whatever block the tile falls in.
			String strTemp = file.getParent()+"/TileData_" + ltsTmp.getIdx_Level() + "-"+ 1 + ".idx";
			File tmp = new File(strTemp);
			if(!tmp.exists()){
				return bitmap;
			}
			long lnSize = tmp.length();
			//小文件不分块
			int nSROBlock = (ltsTmp.getIdx_StartRow() + nBlockY * MZBLOCKSIZE);
			int nSCOBlock = (ltsTmp.getIdx_StartCol() + nBlockX * MZBLOCKSIZE);
			// A smaller index uses the block's real column count as the row stride, while a
			// full-size one uses 128; e.g. start column 0 and end column 49 give a stride of 50.
			if(lnSize < MZBLOCKMAXSIZE)
			{
				int nCCountLnBLock = Math.min(nSCOBlock + MZBLOCKSIZE, ltsTmp.getIdx_EndCol() + 1) - nSCOBlock;
				nIdxOffset = ((y - nSROBlock) * nCCountLnBLock + (x - nSCOBlock)) * 4 * 4 + 40;
			}
			else {
				nIdxOffset = ((y - nSROBlock) * MZBLOCKSIZE + (x - nSCOBlock)) * 4 * 4 + 40;
			}
			FileInputStream fis = new FileInputStream(tmp);
			byte[] buffer = new byte[16];
			try {
				fis.skip(nIdxOffset);
				fis.read(buffer);
			} finally {
				fis.close();
			}
			// Each record is four little-endian ints: column, row, byte offset into the .dat file
			// and byte length.
			int nc = bytesToInt(buffer,0);
			int nR = bytesToInt(buffer,4);
			int nO = bytesToInt(buffer,8);
			int nS = bytesToInt(buffer,12);
			// A record for another tile means the requested tile is not stored.
			if (nc != x || nR != y) {
				return null;
			}
			
			if (nS == 0) {
	            return bitmap;
	        }
			
			
			strTemp = file.getParent()+"/TileData_" + ltsTmp.getIdx_Level() + "-"+ 1 + ".dat";
			// This local shadows the metadata-file field for the rest of the branch.
			File file = new File(strTemp);
			// Offset and size come from the file, so they are checked against the .dat length
			// before allocating and reading.
			if (!isRangeInFile(file, nO, nS)) {
				return bitmap;
			}
			byte[] datBuffer = new byte[nS];
			FileInputStream fisD = new FileInputStream(file);
			try {
				// 跳过n个字节
				fisD.skip(nO);
				// 从开始位置读取len字节
				fisD.read(datBuffer);
			} finally {
				fisD.close();
			}
			// Remembers which block served the last tile read at this level.
			ltsTmp.setIdx_CurrentRowIdx(nBlockY);
			ltsTmp.setIdx_CurrentColIdx(nBlockX);
			ltsTmp.setIdx_CurrentIdx(nIdxTemp);
			bitmap = BitmapFactory.decodeByteArray(datBuffer, 0, datBuffer.length);
			
		}else if(ltsTmp.getVersion() >= 100) {
			// Version 100 and above: absolute column and row split into 1-based blocks of
			// tileCount tiles, each block with its own index and data file named by level, block
			// row and block column.
			int blockXCount = (int) Math.ceil((ltsTmp.getIdx_EndCol() - ltsTmp.getIdx_StartCol() + 1) / ltsTmp.getTileCount());
			// With tileCount 128 and y 130, integer division gives 1, so the block row is 2.
			int nBlockY = (int) Math.floor(y / ltsTmp.getTileCount()) + 1;
			int nBlockX = (int) Math.floor(x / ltsTmp.getTileCount()) + 1;
			int nIdxTemp = (nBlockY * blockXCount) + nBlockX + 1;
			
			// Addition binds tighter than the shift, so this is (position * 4 + 10) * 4; with
			// tileCount 128, x 300 and y 130 it gives (2 * 128 + 44) * 16 + 40 = 4840.
			int nIdxOffset = ((y % ltsTmp.getTileCount()) * ltsTmp.getTileCount() * 4 + (x % ltsTmp.getTileCount())*4) + 10 << 2;
			String strTemp = file.getParent()+"/TileData_" + ltsTmp.getIdx_Level() +"_"+ nBlockY + "-" + nBlockX + ".idx";
			File tmp = new File(strTemp);
			if(!tmp.exists()){
				return bitmap;
			}
			FileInputStream fis = new FileInputStream(tmp);
			byte[] buffer = new byte[16];
			try {
				fis.skip(nIdxOffset);
				fis.read(buffer);
			} finally {
				fis.close();
			}
			int nc = bytesToInt(buffer,0);
			int nR = bytesToInt(buffer,4);
			int nO = bytesToInt(buffer,8);
			int nS = bytesToInt(buffer,12);
			if (nc != x || nR != y) {
	            return bitmap;
	        }
			
			if (nS == 0) {
	            return bitmap;
	        }
			
			strTemp = file.getParent()+"/TileData_" + ltsTmp.getIdx_Level() +"_"+ nBlockY + "-" + nBlockX + ".dat";
			File file = new File(strTemp);
			if (!isRangeInFile(file, nO, nS)) {
				return bitmap;
			}
			byte[] datBuffer = new byte[nS];
			FileInputStream fisD = new FileInputStream(file);
			try {
				// 跳过n个字节
				fisD.skip(nO);
				// 从开始位置读取len字节
				fisD.read(datBuffer);
			} finally {
				fisD.close();
			}
			
			ltsTmp.setIdx_CurrentRowIdx(nBlockY);
			ltsTmp.setIdx_CurrentColIdx(nBlockX);
			ltsTmp.setIdx_CurrentIdx(nIdxTemp);
			bitmap = BitmapFactory.decodeByteArray(datBuffer, 0, datBuffer.length);
			
			
			
		}else{
			// Any other version forces tileCount to 128 on the shared schema, so later calls see
			// 128 too.
			ltsTmp.setTileCount(128);
			// Blocks per row; e.g. columns 0 to 299 give ceil(300 / 128) = 3.
			int blockXCount = (int) Math.ceil((ltsTmp.getIdx_EndCol() - ltsTmp.getIdx_StartCol() + 1) / (double) ltsTmp.getTileCount());
			int nBlockY = (int)Math.floor( (y - ltsTmp.getIdx_StartRow()) / ltsTmp.getTileCount());
			int nBlockX = (int)Math.floor( (x - ltsTmp.getIdx_StartCol()) / ltsTmp.getTileCount());
			// Blocks are numbered row by row from 1; with 3 blocks per row, block row 0 and block
			// column 2 give 3.
			int nIdxTemp = (nBlockY * blockXCount) + nBlockX + 1;
			int nSzInt = 4;
			int nIdxOffset = -1;
			int nSROBlock = (ltsTmp.getIdx_StartRow() + nBlockY * ltsTmp.getTileCount());
			int nSCOBlock = (ltsTmp.getIdx_StartCol() + nBlockX * ltsTmp.getTileCount());
			// With start row and start column 0, x 260 and y 5 fall in block column 2 starting at
			// 256, giving (5 * 128 + 4) * 16 + 40 = 10344.
			nIdxOffset = (((y - nSROBlock) * ltsTmp.getTileCount() + (x - nSCOBlock)) * nSzInt * 4 + 40) ;
			// The 1-based block number selects the index file, and the data file below uses the
			// same number.
			String strTemp = file.getParent()+"/TileData_" + ltsTmp.getIdx_Level() + "-"+ nIdxTemp + ".idx";
			File tmp = new File(strTemp);
			if(!tmp.exists()){
				return bitmap;
			}
			FileInputStream fis = new FileInputStream(tmp);
			byte[] buffer = new byte[16];
			try {
				fis.skip(nIdxOffset);
				fis.read(buffer);
			} finally {
				fis.close();
			}
			int nc = bytesToInt(buffer,0);
			int nR = bytesToInt(buffer,4);
			int nO = bytesToInt(buffer,8);
			int nS = bytesToInt(buffer,12);
			if (nc != x || nR != y) {
	            return bitmap;
	        }
			
			if (nS == 0) {
	            return bitmap;
	        }
			
			strTemp = file.getParent()+"/TileData_" + ltsTmp.getIdx_Level() + "-"+ nIdxTemp + ".dat";
			File file = new File(strTemp);
			if (!isRangeInFile(file, nO, nS)) {
				return bitmap;
			}
			byte[] datBuffer = new byte[nS];
			FileInputStream fisD = new FileInputStream(file);
			try {
				// 跳过n个字节
				fisD.skip(nO);
				// 从开始位置读取len字节
				fisD.read(datBuffer);
			} finally {
				fisD.close();
			}
			// This layout records only the block number, not the block row and column.
			ltsTmp.setIdx_CurrentIdx(nIdxTemp);
			bitmap = BitmapFactory.decodeByteArray(datBuffer, 0, datBuffer.length);
		}
		return bitmap;
	}
	
	
	/**
	 * 判断偏移和长度是否位于文件范围内
	 */
	private static boolean isRangeInFile(File f, int offset, int size) {
		// The sum is taken as a long so a large offset plus a large size cannot wrap past the int
		// range and pass the check.
		return offset >= 0 && size > 0 && (long) offset + size <= f.length();
	}
	
	/**
	 * byte[]转int（小端序）
	 */
	public int bytesToInt(byte[] src, int offset) {
		// Byte 0 is least significant, so the bytes 0x10, 0x02, 0x00, 0x00 give 0x0210, which is
		// 528.
		return ((src[offset] & 0xFF) | ((src[offset + 1] & 0xFF) << 8)
				| ((src[offset + 2] & 0xFF) << 16) | ((src[offset + 3] & 0xFF) << 24));
	}
	
	
}
