/*
 * Keeps an input history in a text file named input_history.cfg: a header line of three
 * comma-separated integers (record count, maximum records, records to display), then one record
 * per line, newest first. One lazily created instance loads the file into the shared records list
 * and the count fields. Each save, delete, clear or limit change then rewrites the whole file and
 * patches the list to match. Loading, saving and deleting come in an explicit-path form and a
 * currentProjectDir form, whose loaded list also starts with today's date string.
 */
package com.draderio.mapzone.uniform.panel.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Uni_TextRecordManage {
    /**
     * Null until the first getInstance call, then held for the life of the class.
     */
    private static Uni_TextRecordManage instance = null;
    /**
     * Static and shared: null until getRecords or getDispRecords loads it, so one of them must run
     * before saveRecord, deleteRecord or clearRecords, which all change it in place.
     */
    private static List<String> records;
    private String currentProjectDir;
    /**
     * Reset on every load to the number of record lines actually read, so it can differ from the
     * header's first field.
     */
    private int rcdCount = 0;
    /**
     * Only a starting value: every load overwrites it with the header's second field.
     */
    private int maxRcdCount = Uni_Constances.TEXT_RECORD_MAX_COUNT;
    private int dispRcdCount = Uni_Constances.TEXT_RECORD_DISP_COUNT;
    /**
     * Used only for the date string the currentProjectDir form puts at index 0 of the loaded list.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat ( "yyyy年MM月dd日", Locale.getDefault() );
    private SimpleDateFormat timeFormat = new SimpleDateFormat ( "HH:mm:ss", Locale.getDefault() );

    /**
     * Private so the only instance comes from getInstance.
     */
    private Uni_TextRecordManage() {

    }

    /**
     * Created on the first call; every later call returns that same object.
     */
    public static Uni_TextRecordManage getInstance() {
        if (instance == null) {
            instance = new Uni_TextRecordManage();
        }
        return instance;
    }

    public String getCurrentProjectDir() {
        return currentProjectDir;
    }

    public void setCurrentProjectDir(String currentProjectDir) {
        this.currentProjectDir = currentProjectDir;
    }

    public int getRcdCount() {
        return rcdCount;
    }

    /**
     * Rewrites the header as rcdCount,num,dispRcdCount from memory and copies every other line
     * unchanged, e.g. rcdCount 12 and dispRcdCount 20 with num 25 give "12,25,20". Lines past the
     * new maximum stay in the file; loading stops reading at maxRcdCount. The file must already
     * exist: a missing file raises FileNotFoundException, which is printed after the field has
     * already changed.
     */
    public void setMaxRcdCount(int num) {
        maxRcdCount = num;
        String path =  currentProjectDir + "/input_history.cfg";
        try {
            File file = new File(path);
            // 打开文件
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            StringBuffer buf = new StringBuffer();
            // 首行：记录数,最大记录数,显示记录数
            String temp = br.readLine();
            if (temp != null) {
                // 替换内容
                temp = rcdCount + "," + num + "," + dispRcdCount;
            }
            buf = buf.append(temp);
            // 保存该行后面的内容
            while ((temp = br.readLine()) != null) {
                // Lines are rejoined with the platform separator and no trailing separator is
                // written.
                buf = buf.append(System.getProperty("line.separator")).append(temp);
            }
            br.close();
            // Opened only after the reader is closed; FileOutputStream truncates the file before
            // the buffer is written back.
            FileOutputStream fos = new FileOutputStream(file);
            PrintWriter pw = new PrintWriter(fos);
            pw.write(buf.toString().toCharArray());
            pw.flush();
            pw.close();
        }catch(IOException e) {
            e.printStackTrace();
        }
    }

    public int getMaxRcdCount() {
        return maxRcdCount;
    }

    /**
     * Same rewrite as setMaxRcdCount but with num as the third field, e.g. rcdCount 12,
     * maxRcdCount 30 and num 10 give "12,30,10".
     */
    public void setDispRcdCount(int num) {
        dispRcdCount = num;
        String path =  currentProjectDir + "/input_history.cfg";
        try {
            File file = new File(path);
            // 打开文件
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            StringBuffer buf = new StringBuffer();
            // 首行：记录数,最大记录数,显示记录数
            String temp = br.readLine();
            if (temp != null) {
                // 替换内容
                temp = rcdCount + "," + maxRcdCount + "," + num;
            }
            buf = buf.append(temp);
            // 保存该行后面的内容
            while ((temp = br.readLine()) != null) {
                buf = buf.append(System.getProperty("line.separator")).append(temp);
            }
            br.close();
            FileOutputStream fos = new FileOutputStream(file);
            PrintWriter pw = new PrintWriter(fos);
            pw.write(buf.toString().toCharArray());
            pw.flush();
            pw.close();
        }catch(IOException e) {
            e.printStackTrace();
        }
    }

    public int getDispRcdCount() {
        return dispRcdCount;
    }

    /**
     * Reloads from path, then cuts the list to dispRcdCount entries when there are enough, e.g. 25
     * lines with 20 to display give a new list of the 20 newest. With fewer, such as 8 lines, the
     * shared list itself is returned, so a caller changing it changes the loaded records.
     */
    public List<String> getDispRecords(String path) {

        List<String> records = getRecords(path);
        List<String> dispRcds;
        if (!records.isEmpty()) {
            if (rcdCount >= dispRcdCount) {
                dispRcds = new ArrayList<String>();
                for (int i = 0 ; i < dispRcdCount ; i++) {
                    dispRcds.add(records.get(i));
                }
                records = dispRcds;
            }
        }else {
            // An empty load returns a fresh list, not the shared one.
            records = new ArrayList<String>();
        }
        return records;
    }

    /**
     * Replaces the shared list and the count fields on every call.
     */
    public List<String> getRecords(String path) {
        return records = getHistRecords(path);
    }

    /**
     * Reads the file at path, creating it with a default header when it is missing, then parses
     * the header into the three count fields and reads record lines up to maxRcdCount. No date
     * entry is added in this form.
     */
    private List<String> getHistRecords(String path) {
        // 保存在指定路径
        String filePath = path;
        File file = new File(filePath);
        String tempString = null;
        List<String> rcdList = new ArrayList<String>();
        try {
            // 如果文件不存在
            if (!file.exists()) {
                file.createNewFile();
                // The new file gets the current rcdCount with 30 and 20; this header is then read
                // back below, so those values replace the constants from Uni_Constances.
                String content = rcdCount + ",30,20";
                appendFile("input_history.cfg", content,path);
            }
            BufferedReader reader = new BufferedReader(new FileReader(file));
            tempString = reader.readLine();

            if (tempString != null) {
                String[] nums = tempString.split(",");
                // Each field is parsed as a double and truncated, so "30.0" reads as 30. A header
                // with fewer than three fields throws ArrayIndexOutOfBoundsException, and a
                // non-numeric field throws NumberFormatException; neither is caught here.
                rcdCount = Double.valueOf(nums[0]).intValue();
                maxRcdCount = Double.valueOf(nums[1]).intValue();
                dispRcdCount = Double.valueOf(nums[2]).intValue();
            }
            int count = 0;
            // The line is read before the count is checked, so reading stops once maxRcdCount
            // lines are kept.
            while ((tempString = reader.readLine()) != null && count < maxRcdCount) {
                rcdList.add(tempString);
                count++;
            }
            // The count becomes what was read, e.g. a header of 40 with a maximum of 30 over 35
            // record lines leaves rcdCount at 30.
            if (rcdCount != count) {
                rcdCount = count;
            }
            reader.close();
            return rcdList;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On an IOException the caller gets whatever lines were read before it.
        return rcdList;
    }

    /**
     * The file written is always filePath; fileName plays no part in it. The newline goes before
     * content only when the file is non-empty, so a fresh file has no leading blank line.
     */
    private void appendFile(String fileName, String content, String filePath) {
        try {
            String fileName2 = filePath;
            // 打开一个随机访问文件流，按读写方式
            RandomAccessFile randomFile = new RandomAccessFile(fileName2, "rw");
            // 文件长度，字节数
            long fileLength = randomFile.length();
            // 将写文件指针移到文件尾。
            randomFile.seek(fileLength);
            // 如果不是空文档及写入换行符
            if(fileLength > 0) {
                randomFile.writeBytes("\n" + content);
            }else {
                randomFile.writeBytes(content);
            }
            randomFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The loaded list holds the date at index 0 while rcdCount counts only records, so the date
     * takes one of the dispRcdCount slots, e.g. 25 records with 20 to display give the date plus
     * the 19 newest. With fewer records the shared list itself is returned.
     */
    public List<String> getDispRecords() {

        List<String> records = getRecords();
        List<String> dispRcds;
        if (!records.isEmpty()) {
            if (rcdCount >= dispRcdCount) {
                dispRcds = new ArrayList<String>();
                for (int i = 0 ; i < dispRcdCount ; i++) {
                    dispRcds.add(records.get(i));
                }
                records = dispRcds;
            }
        }else {
            List<String> record = new ArrayList<String>();
            records = record;
        }
        return records;
    }

    public List<String> getRecords() {
        return records = getHistRecords();
    }

    /**
     * Formats the current time as hours, minutes and seconds; nothing is stored.
     */
    public String getTimeStr() {
        Date curDate = new Date(System.currentTimeMillis());
        return timeFormat.format(curDate);
    }

    /**
     * Resolves input_history.cfg under currentProjectDir, creating the directory and file as
     * needed. Today's date is added before the try, so even after an IOException the list holds it
     * at index 0.
     */
    private List<String> getHistRecords() {
        // 保存在指定路径
        String filePath = currentProjectDir;
        String fileName = "input_history.cfg";
        File dir = new File(filePath);
        File file = new File(dir, fileName);
        String tempString = null;
        List<String> rcdList = new ArrayList<String>();
        // 获取系统当前时间
        Date curDate = new Date(System.currentTimeMillis());
        // 设置系统时间为数组第一个元素
        String data = dateFormat.format(curDate);
        rcdList.add(0, data);
        try {
            // 如果目录不存在
            if (!dir.exists()){
                dir.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
                String content = rcdCount + ",30,20";
                // The two-argument appendFile resolves the name against currentProjectDir, so it
                // writes to the same file just created.
                appendFile("input_history.cfg", content);
            }
            BufferedReader reader = new BufferedReader(new FileReader(file));
            tempString = reader.readLine();

            if (tempString != null) {
                String[] nums = tempString.split(",");
                rcdCount = Double.valueOf(nums[0]).intValue();
                maxRcdCount = Double.valueOf(nums[1]).intValue();
                dispRcdCount = Double.valueOf(nums[2]).intValue();
            }
            int count = 0;
            // count excludes the date entry, so the list can hold up to maxRcdCount plus one
            // items.
            while ((tempString = reader.readLine()) != null && count < maxRcdCount) {

                rcdList.add(tempString);
                count++;
            }
            if (rcdCount != count) {
                rcdCount = count;
            }
            reader.close();
            return rcdList;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rcdList;
    }

    /**
     * Same append as the three-argument form, with the path built as currentProjectDir plus
     * fileName.
     */
    private void appendFile(String fileName, String content) {
        try {
            String fileName2 = currentProjectDir + "/" + fileName;
            // 打开一个随机访问文件流，按读写方式
            RandomAccessFile randomFile = new RandomAccessFile(fileName2, "rw");
            // 文件长度，字节数
            long fileLength = randomFile.length();
            // 将写文件指针移到文件尾。
            randomFile.seek(fileLength);
            // 如果不是空文档及写入换行符
            if(fileLength > 0) {
                randomFile.writeBytes("\n" + content);
            }else {
                randomFile.writeBytes(content);
            }

            randomFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the file at path with the new record first, e.g. with a maximum of 30 the new line
     * plus 29 old ones are kept. Expects records to have come from getRecords(path), which has no
     * date entry. Equal content is not checked for, so a repeated entry is stored twice.
     */
    public void saveRecord(String content, String path) {
        try {
            File file = new File(path);
            // 打开文件
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            StringBuffer buf = new StringBuffer();
            // 首行：记录数,最大记录数,显示记录数
            String temp = br.readLine();
            if (temp != null) {
                String[] nums = temp.split(",");
                // The count grows from the in-memory rcdCount, not from the header, up to
                // maxRcdCount, while max and disp keep the file's text.
                rcdCount = Math.min(rcdCount + 1, maxRcdCount);
                // 替换内容
                temp = String.valueOf(rcdCount) + "," + nums[1] + "," + nums[2];
                buf = buf.append(temp);
            }
            // The new record goes right after the header, so the file stays newest first and reads
            // take the newest lines; the oldest lines beyond maxRcdCount are dropped.
            buf = buf.append(System.getProperty("line.separator")).append(content);
            // 保存该行后面的内容
            int kept = 1;
            // kept++ compares the old value: kept runs 1 to 29 for the old lines copied, and the
            // 30th old line is read but dropped.
            while ((temp = br.readLine()) != null && kept++ < maxRcdCount) {
                buf = buf.append(System.getProperty("line.separator")).append(temp);
            }
            br.close();
            FileOutputStream fos = new FileOutputStream(file);
            PrintWriter pw = new PrintWriter(fos);
            pw.write(buf.toString().toCharArray());
            pw.flush();
            pw.close();
            // Mirrors the file: the path-loaded list has no date, so the new record goes at index
            // 0 and the list is cut back to maxRcdCount.
            records.add(0, content);
            if (records.size() > maxRcdCount) records.remove(maxRcdCount);
        }catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rewrite for the project file; at the limit the count stays put, e.g. rcdCount 30 with a
     * maximum of 30 stays 30.
     */
    public void saveRecord(String content) {
        String path = currentProjectDir  + "/input_history.cfg";
        try {
            File file = new File(path);
            // 打开文件
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            StringBuffer buf = new StringBuffer();
            // 首行：记录数,最大记录数,显示记录数
            String temp = br.readLine();
            if (temp != null) {
                String[] nums = temp.split(",");
                rcdCount = Math.min(rcdCount + 1, maxRcdCount);
                // 替换内容
                temp = String.valueOf(rcdCount) + "," + nums[1] + "," + nums[2];
            }
            // The header comes first, then the new record directly after it, ahead of every older
            // line.
            buf = buf.append(temp);
            buf = buf.append(System.getProperty("line.separator")).append(content);
            // 保存该行后面的内容
            int kept = 1;
            while ((temp = br.readLine()) != null && kept++ < maxRcdCount) {
                buf = buf.append(System.getProperty("line.separator")).append(temp);
            }
            br.close();
            FileOutputStream fos = new FileOutputStream(file);
            PrintWriter pw = new PrintWriter(fos);
            pw.write(buf.toString().toCharArray());
            pw.flush();
            pw.close();
            // Index 0 holds the date.
            records.add(1, content);
            // Keeps at most maxRcdCount records plus the date entry.
            if (records.size() > maxRcdCount + 1) records.remove(maxRcdCount + 1);
        }catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the first line equal to content; later duplicates are copied with the rest.
     * Lines after the match are copied without any maxRcdCount limit. A header of "12,30,20"
     * becomes "11,30,20".
     */
    public void deleteRecord(String content, String filePath) {
        String path = filePath;
        int oldCount = rcdCount;
        try {
            File file = new File(path);
            // 打开文件
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            StringBuffer buf = new StringBuffer();
            // 首行：记录数,最大记录数,显示记录数
            String temp = br.readLine();
            // The new count is the file's header count minus one, kept only when content is
            // found; otherwise nothing is written. max and disp are copied as text.
            if (temp != null) {
                String[] nums = temp.split(",");
                // 替换内容
                rcdCount = Double.valueOf(nums[0]).intValue() -1;
                temp = String.valueOf(rcdCount) + "," + nums[1] + "," + nums[2];
            }
            buf = buf.append(temp);
            // 保存该行前面的内容
            boolean found = false;
            while ((temp = br.readLine()) != null) {
                // Exact, case-sensitive comparison of the whole line with no trimming.
                if (temp.equals(content)) { found = true; break; }
                buf = buf.append(System.getProperty("line.separator")).append(temp);
            }
            // Nothing is written when content is absent, and the count is put back as it was.
            if (!found) {
                br.close();
                rcdCount = oldCount;
                return;
            }
            // 保存该行后面的内容
            while ((temp = br.readLine()) != null) {
                buf = buf.append(System.getProperty("line.separator")).append(temp);
            }

            br.close();
            FileOutputStream fos = new FileOutputStream(file);
            PrintWriter pw = new PrintWriter(fos);
            pw.write(buf.toString().toCharArray());
            pw.flush();
            pw.close();
            // remove(Object) drops only the first entry equal to content.
            records.remove(content);
        }catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same removal for the project file; only the first equal line and the first equal list entry
     * are removed.
     */
    public void deleteRecord(String content) {
        String path =  currentProjectDir + "/input_history.cfg";
        int oldCount = rcdCount;
        try {
            File file = new File(path);
            // 打开文件
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            StringBuffer buf = new StringBuffer();
            // 首行：记录数,最大记录数,显示记录数
            String temp = br.readLine();
            // The new count is the file's header count minus one, kept only when content is
            // found; otherwise nothing is written. max and disp are copied as text.
            if (temp != null) {
                String[] nums = temp.split(",");
                // 替换内容
                rcdCount = Double.valueOf(nums[0]).intValue() -1;
                temp = String.valueOf(rcdCount) + "," + nums[1] + "," + nums[2];
            }
            buf = buf.append(temp);
            // 保存该行前面的内容
            boolean found = false;
            while ((temp = br.readLine()) != null) {
                if (temp.equals(content)) { found = true; break; }
                buf = buf.append(System.getProperty("line.separator")).append(temp);
            }
            if (!found) {
                br.close();
                rcdCount = oldCount;
                return;
            }
            // 保存该行后面的内容
            while ((temp = br.readLine()) != null) {
                buf = buf.append(System.getProperty("line.separator")).append(temp);
            }

            br.close();
            FileOutputStream fos = new FileOutputStream(file);
            PrintWriter pw = new PrintWriter(fos);
            pw.write(buf.toString().toCharArray());
            pw.flush();
            pw.close();
            records.remove(content);
        }catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cuts the file down to its header with the count set to zero, e.g. "7,30,20" becomes
     * "0,30,20", and drops every record line. A header with no comma makes indexOf return -1, and
     * substring then throws StringIndexOutOfBoundsException, which is not caught.
     */
    public void clearRecords() {
        String path = currentProjectDir  + "/input_history.cfg";
        try {
            File file = new File(path);
            // 打开文件
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            StringBuffer buf = new StringBuffer();
            // 首行：记录数,最大记录数,显示记录数
            String temp = br.readLine();
            if (temp != null) {
                rcdCount = 0;
                // 只替换首个字段（记录数）
                temp = rcdCount + temp.substring(temp.indexOf(","));
            }
            buf = buf.append(temp);
            br.close();
            FileOutputStream fos = new FileOutputStream(file);
            PrintWriter pw = new PrintWriter(fos);
            pw.write(buf.toString().toCharArray());
            pw.flush();
            pw.close();
            // This also drops the date entry of a project-loaded list, so it is empty until the
            // next load.
            records.clear();
        }catch(IOException e) {
            e.printStackTrace();
        }
    }

}
