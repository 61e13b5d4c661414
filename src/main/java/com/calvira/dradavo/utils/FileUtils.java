/*
 * Provides static file helpers: sizes and their display, extensions, subdirectory listing, number
 * parsing and formatting, reading lines, copying assets and files, deleting files and directory
 * trees, rewriting one value in an XML file, saving strings or JSON, and streaming a file into an
 * OutputStream. The methods are independent of one another, apart from the shared BUFFER size and
 * writeFile2String delegating to writeFile2OutputStream. Most I/O failures are printed or logged
 * and turned into false, -1 or an empty result rather than thrown. Two static directory paths are
 * held and reached only through their getters and setters.
 */
package com.calvira.dradavo.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FileUtils {
    private static final String TAG = "FileUtils";
    public static final String BLANK = "";
    public static final String POINT = ".";
    /**
     * Plain static holder; only its getter and setter touch it, and it is null until set.
     */
    private static String screenageDir;//屏幕录像保存的母目录

    /**
     * Like screenageDir, this is null until setSdcardscreenageDir is called.
     */
    private static String sdcardscreenageDir;//屏幕录像保存的母目录
    /**
     * Read size for copyExcelToSdCard and the default buffer size for writeFile2OutputStream.
     */
    private static final int BUFFER = 1024;

    /**
     * 返回文件大小，单位byte，如果出错，返回-1
     */
    public static long getFileSize(String fileName) {
        // A null or empty name gives -1, the same result as a missing file.
        if (TextUtils.isEmpty(fileName)) {
            return -1;
        }

        return getFileSize(new File(fileName));
    }

    public static long getFileSize(File file) {
        long fileSize = 0;

        if (file == null || !file.exists()) {
            return -1;
        }

        // A directory's size is summed recursively over its contents; an unreadable directory,
        // whose listFiles returns null, counts as 0.
        if (file.isDirectory()) {
            File[] listFile = file.listFiles();
            for (File childFile : listFile != null ? listFile : new File[0]) {
                fileSize += getFileSize(childFile);
            }
        } else {
            if (file.exists()) {

                FileInputStream fis;
                try {
                    fis = new FileInputStream(file);
                    // On a freshly opened stream, available() reports the bytes left to read,
                    // which is the file length. If opening or reading fails, the size stays 0, not
                    // -1.
                    fileSize = fis.available();
                    fis.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return fileSize;
    }

    /**
     * 返回文件大小的显示
     */
    public static String formetFileSize(long fileS) {
        // Units step by 1024 and show two fixed decimals, with no digit before the point for
        // values under one. For example, 1536 gives 1536/1024 = 1.5, shown as 1.50K, and 0 gives
        // .00B. The decimal separator follows the default locale.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "K";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1024 / 1024) + "M";
        } else {
            fileSizeString = df.format((double) fileS / 1024 / 1024 / 1024) + "G";
        }
        return fileSizeString;
    }

    public static String getExtension(String uri) {
        if (uri == null) {
            return null;
        }

        // Takes the last dot anywhere in the string and keeps it: archive.tar.gz gives .gz, and a
        // dot in a directory name such as a.b/c gives .b/c.
        int dot = uri.lastIndexOf(POINT);
        if (dot >= 0) {
            return uri.substring(dot);
        } else {
            // No extension.
            return "";
        }
    }

    public static String getScreenageDir() {
        return screenageDir;
    }

    public static void setScreenageDir(String screenageDir) {
        FileUtils.screenageDir = screenageDir;
    }

    public static String getSdcardscreenageDir() {
        return sdcardscreenageDir;
    }

    public static void setSdcardscreenageDir(String sdcardscreenageDir) {
        FileUtils.sdcardscreenageDir = sdcardscreenageDir;
    }

    /**
     * 读取某目录下所有的文件夹
     *
     * @param filePath 目录
     */
    public static ArrayList<File> getCurrentDirList(String filePath) {
        ArrayList<File> file_list = new ArrayList<File>();
        File f1 = new File(filePath);
        // listFiles returns null for a missing path or a plain file, which yields an empty list.
        File[] files = f1.listFiles();

        for (File _file : files != null ? files : new File[0]) {
            // listFiles does not report . or .. entries, so the isDirectory test alone decides
            // what is kept.
            if (_file.isDirectory() && (_file.getName() != ".") && (_file.getName() != "..")) {
                file_list.add(_file);
            }
        }
        return file_list;
    }

    public static int convertStringToInt(String value) {
        // Null or empty input yields 0; any other non-numeric text throws NumberFormatException.
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }

    public static float convertStringToFloat(String value) {
        // Follows the same rule as convertStringToInt: empty input gives 0, and bad text throws
        // NumberFormatException.
        return TextUtils.isEmpty(value) ? 0 : Float.parseFloat(value);
    }

    public static String doubleToString(double digit, int fraction, boolean bGroupingUsed) {
        // With fraction 0 the default maximum of three fraction digits applies; 1234.5678 with
        // fraction 2 gives 1234.57, with a dot whatever the device's locale.
        DecimalFormat df = new DecimalFormat();
        df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
        if (fraction != 0) {
            df.setMaximumFractionDigits(fraction);
        }
        df.setGroupingUsed(bGroupingUsed);
        // US symbols make the grouping separator a comma, and this call strips it, so 1234567.5
        // with grouping on still comes out as 1234567.5.
        return df.format(digit).replaceAll(",", "");
    }

    /**
     * 将文件内的每一行内容作为元素转换成List对象
     */
    public static List<String> getFileLineList(File file) {
        BufferedReader br = null;
        List<String> lineList = new ArrayList<String>();
        try {
            // Lines are decoded as UTF-8. If reading fails partway, the lines already read are
            // returned and the error is printed.
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
            String str = "";
            while ((str = br.readLine()) != null) {
                lineList.add(str);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        }

        return lineList;
    }

    /**
     * description:判断路径是否存在的方法
     *
     * @param path 路径地址
     * @return boolean 路径是否存在
     */
    public static boolean isExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * 将assets里面的文件拷贝到sd卡中
     *
     * @param context    上下文
     * @param assetsPath assets中的文件路径
     * @param sdCardPath 目标目录
     * @param excelName  目标文件名
     * @return 是否拷贝成功
     */
    public static boolean copyExcelToSdCard(Context context, String assetsPath,
                                            String sdCardPath, String excelName) {
        byte[] bufferB = new byte[1024];
        boolean bool = false;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        try {
            InputStream is = context.getAssets().open(assetsPath);// 读取assets下的文件
            bis = new BufferedInputStream(is);
            // The target directory is not created; if it is missing, createNewFile throws
            // IOException and the method returns false.
            File file = new File(sdCardPath + "/" + excelName);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opens in overwrite mode, so an existing target is replaced by the asset bytes.
            fos = new FileOutputStream(file);
            int len = -1;
            // Each read asks for at most BUFFER bytes, which equals bufferB's length of 1024.
            while ((len = bis.read(bufferB, 0, BUFFER)) != -1) {
                fos.write(bufferB, 0, len);
            }
            // The stream is closed here so success is reported only after the data reaches the
            // file; the close in finally then has no further effect.
            fos.close();
            bool = true;

        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bool;

    }

    /**
     * 删除文件
     *
     * @param fileName 文件的路径
     */
    public static boolean deleteFile(String fileName) {
        File file = new File(fileName);
        // Only regular files are deleted; a directory path or a missing file returns false, and
        // deleteDir handles directories.
        if (file.exists() && file.isFile()) {
            return file.delete();
        }
        return false;

    }

    /**
     * 将xml文件中DataSource下name为file的节点内容替换为zdbName并写回原文件
     *
     * @param xmlPath 要修改的xml文件路径
     */
    public static void upDatamzmap(String xmlPath, String zdbName) {
        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        try {
            // 禁止解析外部实体
            domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
            // 解析器不支持这些特性时沿用默认设置
        }
        FileOutputStream fos = null;
        try {
            DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
            Document doc = domBuilder.parse(new File(xmlPath));// 录入xml文件，以获得解析实例
            doc.normalize();
            // Only the direct element children of each DataSource element are checked, and each
            // one whose name attribute is file gets its whole text replaced by zdbName.
            // getAttribute returns an empty string when the attribute is absent, so the equals
            // test needs no null check.
            NodeList nl = doc.getElementsByTagName("DataSource");
            for (int i = 0; i < nl.getLength(); i++) {
                Element d = (Element) nl.item(i);
                NodeList childe = d.getChildNodes();
                for (int j = 0; j < childe.getLength(); j++) {
                    if (childe.item(j).getNodeType() == Node.ELEMENT_NODE) {
                        Element e = (Element) childe.item(j);
                        if (e.getAttribute("name").equals("file")) {
                            e.setTextContent(zdbName);
                        }
                    }

                }
            }
            // 生成xml文件
            Source s = new DOMSource(doc);
            File f = new File(xmlPath);
            // The file is opened for writing only after parsing and editing have succeeded, so a
            // parse error leaves it untouched. Opening truncates the file, so an error during
            // transform leaves it empty or partly written.
            fos = new FileOutputStream(f);
            StreamResult dest = new StreamResult(fos);

            Transformer transformer = TransformerFactory.newInstance()
                    .newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");// 换行
            transformer.transform(s, dest);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 拷贝指定路径的文件, 如果文件已存在则覆盖
     *
     * @param oldFilePath 源文件路径
     * @param newFilePath 目标文件路径
     * @return 是否拷贝成功
     */
    public static boolean copyFile(String oldFilePath, String newFilePath) {
        boolean rtn = false;

        int byteread = 0;// 读取的字节数

        InputStream inStream = null;
        FileOutputStream fs = null;

        try {
            File oldFile = new File(oldFilePath);
            // A missing source returns false without creating the target.
            if (oldFile.exists()) {
                inStream = new FileInputStream(oldFilePath);
                // An existing target is overwritten. The target directory must already exist;
                // otherwise the exception is caught and false is returned.
                fs = new FileOutputStream(newFilePath);
                // Copies in 10 KB chunks, writing only the byte count each read returned.
                byte[] buffer = new byte[1024 * 10];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                fs.flush();
                rtn = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return rtn;
    }

    /**
     * 删除目录以及目录下的文件
     *
     * @param pPath 目录路径
     */

    public static void deleteDir(String pPath) {
        File dir = new File(pPath);
        deleteDirWihtFile(dir);
    }

    /**
     * 递归删除文件夹里的文件
     *
     * @param dir 将要删除的文件目录
     */
    private static void deleteDirWihtFile(File dir) {
        // A missing path or a plain file is left alone, so deleteDir never removes a single file.
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        for (File file : files != null ? files : new File[0]) {
            if (file.isFile()) {
                file.delete(); // 删除所有文件
            } else if (file.isDirectory()) {
                deleteDirWihtFile(file); // 递规的方式删除文件夹
            }
        }
        // Runs after the children because File.delete removes only an empty directory; if any
        // child could not be deleted, this call fails without notice.
        dir.delete();// 删除目录本身
    }

    /**
     * 将字符串追加保存到文件
     */

    public static boolean saveFileFromString(String str, File file) {
        Boolean bool = false;
        if (null != file) {
            try {
                // Opened in append mode, so repeated calls add to the end, and the file is created
                // if absent. A null str throws NullPointerException, which is not caught.
                FileOutputStream fout = new FileOutputStream(file, true);
                try {
                    fout.write(str.getBytes("UTF-8"));
                } finally {
                    fout.close();
                }
                bool = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bool;
    }

    /**
     * 将字符串保存到指定目录下的文件，覆盖原有内容
     */
    public static boolean saveFile2FromString(String str, File filesdir, String fileName) {
        Boolean bool = false;
        if (null != filesdir) {
            File file = new File(filesdir, fileName);
            FileOutputStream fout;
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Overwrite mode truncates any previous content; an open failure is logged and
                // returns false before anything is written.
                fout = new FileOutputStream(file);
            } catch (Exception e) {
                Log.e(TAG, "Exception:" + e.getMessage());
                return bool;
            }
            // A write or close error skips the assignment below and leaves the result false.
            try {
                try {
                    fout.write(str.getBytes("UTF-8"));
                } finally {
                    fout.close();
                }
                bool = true;
            } catch (IOException e) {
            }
        }
        return bool;
    }


    /**
     * 保存JSONObject内容到指定路径
     *
     * @param jsonObject 要保存的内容
     * @param filesdir   目录
     * @param fileName   文件名
     * @return 是否保存成功
     */
    public static boolean saveFile2FromJSON(JSONObject jsonObject, File filesdir, String fileName) {
        Boolean bool = false;
        if (null != filesdir) {
            File file = new File(filesdir, fileName);
            FileOutputStream fout;
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                fout = new FileOutputStream(file);
            } catch (Exception e) {
                Log.e(TAG, "Exception:" + e.getMessage());
                return bool;
            }
            try {
                PrintStream out = new PrintStream(fout);
                // Prints jsonObject.toString(), the compact JSON text. PrintStream swallows I/O
                // errors, so success is read from checkError after closing rather than from an
                // exception.
                out.print(jsonObject);
                out.close();
                fout.close();
                bool = !out.checkError();
            } catch (IOException e) {
            }
        }
        return bool;
    }

    public static String writeFile2String(File file) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeFile2OutputStream(file, out);
        // Bytes are decoded with the platform default charset; an empty, missing or unreadable
        // file gives an empty string.
        return new String(out.toByteArray());
    }

    public static void writeFile2OutputStream(File file, OutputStream out) {
        writeFile2OutputStream(file, out, BUFFER);
    }

    public static void writeFile2OutputStream(File file, OutputStream out, int buffSize) {
        long fileSize = file.length();
        // An empty or missing file has length 0 and returns at once, and in that case out is left
        // open.
        if (fileSize == 0) {
            return;
        }

        // The buffer never exceeds the file size: a 300-byte file with the default 1024 gets a
        // 300-byte buffer.
        if (fileSize < buffSize) {
            buffSize = (int) fileSize;
        }

        byte[] buffer = new byte[buffSize];

        try {
            FileInputStream input = new FileInputStream(file);
            try {
                int readLen = 0;
                while ((readLen = input.read(buffer)) != -1) {
                    out.write(buffer, 0, readLen);
                    out.flush();
                    buffer = new byte[buffSize];
                }
                // Closes the caller's stream once the whole file is copied, so out can't be
                // written to afterwards; for a ByteArrayOutputStream, close has no effect.
                out.close();
            } finally {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
