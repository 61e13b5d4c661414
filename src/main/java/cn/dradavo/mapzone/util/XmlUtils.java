/*
 * Holds two independent helpers. parse reads a settings XML stream with a pull parser into a list
 * of up to thirteen text values, one slot per known tag. copyMzmapToZmp opens a SQLite file
 * through ExSqliteDatabaseHelper and reads the mzmap column of TB_SYS_MZMAP. It writes that text
 * to the file at mzPath and reports whether the write succeeded. Neither method depends on the
 * other or on shared state.
 */
package cn.dradavo.mapzone.util;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Xml;

import com.calvira.dradavo.utils.MZLog;
import com.tornelor.utils.ExSqliteDatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class XmlUtils {
    /**
     * The list is created at START_DOCUMENT, which the pull parser reports first, so the result is
     * non-null when parsing completes.
     */
    public ArrayList<String> parse(InputStream xml) throws Exception {
        ArrayList<String> listgisjian = null;
        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        parser.setInput(xml, "UTF-8");               //设置输入流 并指明编码方式

        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    listgisjian = new ArrayList<String>();
                    break;
                case XmlPullParser.START_TAG:
                    // "map" and "config" are containers with no value of their own; continue
                    // advances exactly as the break path would.
                    if (parser.getName().equals("map")) {
                        eventType = parser.next();
                        continue;
                    } else if (parser.getName().equals("config")) {
                        eventType = parser.next();
                        continue;
                    } else if (parser.getName().equals("showStatus")) {
                        // Steps to the element's text. For an empty element the next event is
                        // END_TAG, and getText then returns null, which is stored.
                        parser.next();
                        // add with an index inserts rather than sets, so it needs index <= size.
                        // The tags must therefore appear in exactly this order with none missing:
                        // a document whose first value tag is CompassColor calls add(1, …) on an
                        // empty list and throws IndexOutOfBoundsException. A repeated tag shifts
                        // every later slot by one.
                        listgisjian.add(0, parser.getText());
                    } else if (parser.getName().equals("CompassColor")) {
                        parser.next();
                        listgisjian.add(1, parser.getText());
                    } else if (parser.getName().equals("CompassBackGroundColor")) {
                        parser.next();
                        listgisjian.add(2, parser.getText());
                    } else if (parser.getName().equals("transparentStatus")) {
                        parser.next();
                        listgisjian.add(3, parser.getText());
                    } else if (parser.getName().equals("debugshowStatus")) {
                        parser.next();
                        listgisjian.add(4, parser.getText());
                    } else if (parser.getName().equals("trackFrequency")) {
                        parser.next();
                        listgisjian.add(5, parser.getText());
                    } else if (parser.getName().equals("trackStepDistance")) {
                        parser.next();
                        listgisjian.add(6, parser.getText());
                    } else if (parser.getName().equals("TrackLineWidth")) {
                        parser.next();
                        listgisjian.add(7, parser.getText());
                    } else if (parser.getName().equals("TrackCurrentColor")) {
                        parser.next();
                        listgisjian.add(8, parser.getText());
                    } else if (parser.getName().equals("TrackHistoryColor")) {
                        parser.next();
                        listgisjian.add(9, parser.getText());
                    } else if (parser.getName().equals("OnLineTileIsUseCache")) {
                        parser.next();
                        listgisjian.add(10, parser.getText());
                    } else if (parser.getName().equals("OnLineTileUploadIsOnlyWIFI")) {
                        parser.next();
                        listgisjian.add(11, parser.getText());
                    } else if (parser.getName().equals("APPONLINEAUTOMATIONUPDATE")) {
                        parser.next();
                        listgisjian.add(12, parser.getText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Closing tags carry no data here.
                    if (parser.getName().equals("config")) {
                    }
                    break;
            }
            eventType = parser.next();
        }
        return listgisjian;
    }


    /**
     * 从zmp数据库的TB_SYS_MZMAP表读取mzmap内容并写入指定文件
     * @param zmpPath zmp数据库路径
     * @param mzPath mzmap文件路径
     */
    public static boolean copyMzmapToZmp(String zmpPath,String mzPath) {
        // Writes both paths to the stability log before any database access.
        MZLog.MZStabilityLog("zmpPath = " + zmpPath + " , mzPath = " + mzPath);

        ExSqliteDatabaseHelper dataHelper = new ExSqliteDatabaseHelper(zmpPath);
        // Without the table nothing is queried; the helper is closed and false is returned.
        if (!dataHelper.tabbleIsExist("TB_SYS_MZMAP"))
        {
            dataHelper.close();
            return false;
        }
        
        // Only the first row is used, even if the table holds several.
        Cursor cursor = dataHelper.rawQuery("SELECT [mzmap] FROM [TB_SYS_MZMAP];");

        boolean result = false;

    	// An empty table leaves result false and writes no file.
    	if(cursor.moveToNext())
    	{
    		String mzmap = cursor.getString(0);

    		// A null or empty value also leaves result false and leaves the target file untouched.
    		if(!TextUtils.isEmpty(mzmap))
    		{
    			FileOutputStream fos = null;

    			try
    			{
    				File  mzmapFile  = new File(mzPath);
    				// The parent directory must already exist; creating the file here and opening
    				// the stream below both fail without it.
    				if(!mzmapFile.exists())
    				{
    					mzmapFile.createNewFile();
    				}
    				
    				// Opening without append truncates any existing content.
    				fos = new FileOutputStream(mzPath);
    				
    				// getBytes encodes with the platform default charset, which is UTF-8 on
    				// Android.
    				byte[] buffer = mzmap.getBytes();
    				
    				fos.write(buffer);
    				fos.flush();
    				// Set only after both write and flush return without an IOException.
    				result = true;
    			}
    			catch(IOException e)
    			{
    				e.printStackTrace();
    			}        			
    			finally
    			{
    				if(fos != null)
    				{
    					try {
    						fos.close();
        				} catch (IOException e) {
        					e.printStackTrace();
        				}
    				}
    			}
    		}
    	}
    	
        // Reached on every path after the query, whether or not a file was written.
        cursor.close();
        dataHelper.close();
        return result;
    }


}
