/*
 * Loads the pipe-delimited UTF-8 file SG-TS.csv from a given directory into memory, then maps a
 * code to its group id. The constructor reads every data row once, and GetTSGroupID scans that
 * list linearly on each call.
 */
package com.draderio.mapzone.calculation.matcher;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jxl.read.biff.BiffException;

/**
 * 图示分组匹配的匹配器生成器
 */
public class TSGMatcher {
	
	/**
	 * 图示分组数据库对象.
	 */
	private List<SGTSBase> sgtsBases;

	/**
	 * 图示分组类别匹配器
	 * @param file			数据包所在目录
	 * @throws BiffException 
	 * @throws IOException 
	 */
	public TSGMatcher(File file) throws IOException, BiffException {
		
		sgtsBases = new ArrayList<SGTSBase>();
		
		// The path is built by appending "/SG-TS.csv" to the directory's absolute path.
		File SG_TS_File = new File( file.getAbsolutePath() + "/SG-TS.csv");
		
		String sLine = null;
		String[] sColumns = null;
		int LineIndex = 0;

		InputStreamReader isr = new InputStreamReader(new FileInputStream(SG_TS_File),"UTF-8");
		BufferedReader bufferedReader = new BufferedReader(isr);
		try {

		while ((sLine = bufferedReader.readLine()) != null) {

			// The first line is a header row and is skipped.
			if (LineIndex != 0) // 舍弃第一行的字段标识
			{
				// Fields 1, 2 and 4 are kept. A row with fewer than five fields throws
				// ArrayIndexOutOfBoundsException, since split also drops trailing empty fields.
				sColumns = sLine.split("\\|");

				SGTSBase sb = new SGTSBase();
				sb.SG_ID = sColumns[1];
				sb.TS_ID = sColumns[2];
				sb.CODE = sColumns[4];

				sgtsBases.add(sb);
			}

			++LineIndex;
		}
		
		} finally {
			// Closing in finally runs even if a row fails to parse.
			bufferedReader.close();
			isr.close();
		}
		
	}
	
	/**
	 * 从图示分组数据库中获取图示分组
	 * @param tsCode		图示分组
	 * @return				图示分组	
	 */
	public String GetTSGroupID(String tsCode) {
		
		if( !TextUtils.isEmpty(tsCode) ) {
			Iterator<SGTSBase> iterator = sgtsBases.iterator();
			while (iterator.hasNext()) {
				SGTSBase sgtsBase = iterator.next();
				if(!TextUtils.isEmpty(sgtsBase.CODE)) {
					if(sgtsBase.CODE.equals(tsCode)) {
						// When codes repeat, the first row in file order wins.
						return sgtsBase.SG_ID;
					}
				}
			}
		}
		
		// An empty string is returned for a null or empty code, and also when nothing matches.
		return "";
		
	}

	class SGTSBase {
		public String SG_ID;
		public String TS_ID;
		public String CODE;
	}

}
