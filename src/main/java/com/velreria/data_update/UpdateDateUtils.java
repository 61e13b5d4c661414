/*
 * Prepares and reads update packages for UpdateData. unzipUpdatePackeg extracts a package into a
 * temp folder, parses its config and extracts the nested database archive into
 * mz_update_db_folder. It then renames the temp folder to mz_update_folder, where
 * UpdateData.executUpdate looks for it. getConfigFileName locates a config file and its version
 * through GetLastVersionConfig, and getUpdateConfigBeanByStream turns that file into an
 * UpdateConfigBean.
 */
package com.velreria.data_update;

import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UpdateDateUtils implements UpdateConstants {

    /**
     * Only Version 3 produces a bean; other values return null. The first Version text must parse
     * as an integer. For version 3, UpdatePackageRelate and a FileKey text node must exist, since
     * item(0) is dereferenced directly.
     */
    public static UpdateConfigBean getUpdateConfigBeanByStream(InputStream in) throws ParserConfigurationException, SAXException, IOException {

        //解析配置文件
        UpdateConfigBean bean = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();

        Document document = builder.parse(in);//加载文档
        Element root = document.getDocumentElement();//拿到xml结点
        NodeList configXmlVersionList = root.getElementsByTagName("Version");
        String configXmlVersionStr = configXmlVersionList.item(0).getFirstChild().getNodeValue();
        int configXmlVersion = Integer.parseInt(configXmlVersionStr);
        switch (configXmlVersion) {
            case 3://配置文件版本3
                bean = new UpdateConfigBean();
                Element relate = (Element)root.getElementsByTagName("UpdatePackageRelate").item(0);
                NodeList fileKeyList = relate.getElementsByTagName("FileKey");
                String fileKey = fileKeyList.item(0).getFirstChild().getNodeValue();
                if(!TextUtils.isEmpty(fileKey)){
                    bean.setUpdateFile(fileKey);
                }

                // Each ExcludePath becomes an entry of the ignore list passed to the overlay copy
                // in UpdateData.
                NodeList excludeFileInfoList = relate.getElementsByTagName("ExcludeFileInfo");
                for(int k=0;k<excludeFileInfoList.getLength();k++){
                    Element item = (Element)excludeFileInfoList.item(k);
                    String excludePath = item.getAttribute("ExcludePath");
                    bean.addIgnoreFiles(excludePath);
                }

                // The database archive is recorded and also ignored, and mz_update_db_folder is
                // added every time a version-3 bean is built, keeping both out of the overlay
                // list's copy.
                NodeList updateDbFilePathList = relate.getElementsByTagName("UpdateDbFileInfo");
                if(updateDbFilePathList != null && updateDbFilePathList.getLength() > 0){
                    String dbFile = ((Element)updateDbFilePathList.item(0)).getAttribute("DbFilePath");
                    if(!TextUtils.isEmpty(dbFile)){
                        bean.setDbUpdateFile(dbFile);
                        bean.addIgnoreFiles(dbFile);
                    }
                }
                bean.addIgnoreFiles("mz_update_db_folder");

                // Only the first UpdateDocumentInfo counts; an empty DocumentFilePath leaves the
                // document step off.
                NodeList updateDocumentList = relate.getElementsByTagName("UpdateDocumentInfo");
                if(updateDocumentList != null && updateDocumentList.getLength() > 0){
                    String documentFile = ((Element)updateDocumentList.item(0)).getAttribute("DocumentFilePath");
                    if(!TextUtils.isEmpty(documentFile)){
                        bean.setDocumentFile(documentFile);
                    }
                }
                break;
            default:
                break;
        }

        return bean;
    }

    /**
     * Names match case-insensitively, e.g. MzUpdateConfig_5.XML. Returns null when the folder is
     * missing, is not a directory or has no match. GetLastVersionConfig chooses among the matches
     * and supplies the version, and the path joins the folder and that name.
     */
    public static Pair<String,Integer> getConfigFileName(String configFileDir) {

        File packegDir = new File(configFileDir);
        FilenameFilter configFileNamefilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().startsWith("mzupdateconfig")
                        && name.toLowerCase().endsWith(".xml");
            }
        };
        String[] files = packegDir.list(configFileNamefilter);
        if (files == null || files.length == 0) {
            return null;
        }

        String fileName;
        int updateVersion;
        GetLastVersionConfig getLastVersionConfig = new GetLastVersionConfig(files).invoke();
        fileName = getLastVersionConfig.getFileName();
        updateVersion = getLastVersionConfig.getUpdateVersion();

        return new Pair<String, Integer>(configFileDir+"/"+fileName, updateVersion);
    }

    /**
     * Codes: 0 success; -3 extraction failure or missing or unparseable config; -12 database
     * archive outside the temp folder or failing to extract; -13 when the final rename fails.
     */
    public static int unzipUpdatePackeg(String updatePath, String zipFilePath, boolean bDelZip) {
        int result;

        String updateTempDir = updatePath+"/temp";
        File zipFile = new File(zipFilePath);

        //解压升级数据包
        try {
            // The extension picks the charset for the extractor: .zip in any case uses GB18030,
            // anything else UTF-8. With no dot, lastIndexOf gives -1, so the whole path is
            // compared.
            String prefix = zipFilePath.substring(zipFilePath.lastIndexOf(".")+1);
            if(prefix.toLowerCase().equals("zip")){
                FileUtils.upZipFileFromWindows(zipFile, updateTempDir, "GB18030");
            }else{
                FileUtils.upZipFileFromWindows(zipFile, updateTempDir, "UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return result=-3;
        }

        //读取配置文件
        Pair<String,Integer> configPair = UpdateDateUtils.getConfigFileName(updateTempDir);
        if(configPair==null){
            result=-3;
            return result;
        }

        //把解压包里的Db文件解压
        UpdateConfigBean updateConfigBean = null;
        FileInputStream configIn = null;
        try {
            configIn = new FileInputStream(new File(configPair.first));
            updateConfigBean = UpdateDateUtils.getUpdateConfigBeanByStream(configIn);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return result=-3;
        } catch (SAXException e) {
            e.printStackTrace();
            return result=-3;
        } catch (IOException e) {
            e.printStackTrace();
            return result=-3;
        } finally {
            if(configIn != null){
                try {
                    configIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if(updateConfigBean == null){
            return result=-3;
        }
        if(!TextUtils.isEmpty(updateConfigBean.getDbUpdateFile())){
            // DbFilePath must resolve inside the temp folder. It is extracted into
            // temp/mz_update_db_folder, which after the rename becomes the
            // mz_update_folder/mz_update_db_folder executUpdate reads, and the archive is then
            // deleted.
            File dbUpdateZip = new File(updateTempDir+"/"+updateConfigBean.getDbUpdateFile());
            String dbUpdatePath = updateTempDir+"/"+"mz_update_db_folder";
            if(!isInsideDir(updateTempDir, dbUpdateZip)){
                return result=-12;
            }
            try {
                String dbUpdateZipPath = dbUpdateZip.getPath();
                String prefix = dbUpdateZipPath.substring(dbUpdateZipPath.lastIndexOf(".")+1);
                if(prefix.toLowerCase().equals("zip")){
                    FileUtils.upZipFileFromWindows(dbUpdateZip, dbUpdatePath, "GB18030");
                }else{
                    FileUtils.upZipFileFromWindows(dbUpdateZip, dbUpdatePath, "UTF-8");
                }
            } catch (IOException e) {
                e.printStackTrace();
                return result=-12;
            }
            dbUpdateZip.delete();
        }

        //把temp文件夹rename成mz_update_folder
        String updateFilePath = updatePath+"/"+"mz_update_folder";
        // Any earlier mz_update_folder is removed so the rename has a free target; renameFile
        // returning false gives -13.
        FileUtils.delFile(updateFilePath);
        try {
            boolean isOk = FileUtils.renameFile(updateTempDir, updateFilePath);
            result = isOk==true?0:-13;
        } catch (IOException e) {
            e.printStackTrace();
            result=-13;
        }

        return result;
    }

    /**
     * Same rule as in UpdateData: the canonical target must start with the canonical base plus a
     * separator, and an IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, File file) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

}
