/*
 * Builds an update package on disk from a project's base database and files, zips it to a .mzz
 * archive and records the exported package name so the same version is not exported twice.
 * exportConfigData first reads the version file beside the export folder, and only for a new
 * version runs executExportData. That method creates a working folder under exportPath. When the
 * database keys are selected, it copies the zdb into a DbUpdate subfolder, writes an XML of SQL
 * commands there and zips the subfolder to DbUpdate.mzz. It then copies the map, settings and form
 * content, writes the main mzupdateconfig XML, zips the folder to name_version.mzz and deletes it.
 * Both XML files are built as DOM trees and written by outputDocumentXML, and the version line is
 * saved only after the final zip succeeds.
 */
package com.velreria.data_export;

import android.text.TextUtils;

import com.velreria.data_update.FileUtils;
import com.velreria.data_update.UpdateConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Declares no instance fields, so every method works only from its arguments and the files on
 * disk.
 */
public class ExportData implements UpdateConstants {

    /**
     * 导出资料包,返回说明
     * -1:版本号已导出
     * -2:导出失败
     *  0:导出成功
     */
    public int exportConfigData(String exportPath, String zdbPath,
                                String packageName, String expertVersion, List<String> selectList) {
        int flag;
        // The version check comes first, so a repeated version returns -1 without creating or
        // touching any folder.
        if (isExportedCurrentVersion(exportPath, packageName, expertVersion)) {
            flag = -1;
        } else {
            try {
                flag = executExportData(exportPath, zdbPath, packageName, expertVersion, selectList);
            } catch (IOException e) {
                e.printStackTrace();
                // 删除未完成的资料包目录,不保存版本号
                FileUtils.delFile(exportPath + "/" + packageName + "/");
                // -2 also covers a failure of either XML writer, because executExportData turns
                // their false result into an IOException.
                flag = -2;
            }
        }
        return flag;
    }

    /**
     * 执行导出
     * @param exportPath    导出的目标路径
     * @param zdbPath       当前项目的基础数据zdb文件的路径
     * @param projectName   项目名称
     * @param versionStr    版本号
     * @param exportContents 要导出的内容
     */
    private int executExportData(String exportPath, String zdbPath,
                                 String projectName, String versionStr, List<String> exportContents) throws IOException {
        String exportPackage;
        String exportPackagePath;
        String currenProjectPath;
        // Example: projectName Demo and versionStr 2.1 give Demo_2.1, which becomes both the
        // archive name Demo_2.1.mzz and the line saved in the version file.
        exportPackage = projectName + "_" + versionStr;
        // The working folder is exportPath/projectName/, e.g. /sd/out/Demo/; the finished archive
        // goes into its parent, which is exportPath itself.
        exportPackagePath = exportPath + "/"
                + projectName + "/";
        FileUtils.createFile(exportPackagePath);

        // 处理字典 质检
        if (exportContents.contains("\u5b57\u5178") ||
            exportContents.contains("\u8d28\u68c0")) {

            // Either of the two selection keys tested above triggers the database part;
            // exportZDBConfigFile later decides per key which tables are refreshed.
            String dbUpdatePath;
            // 创建DBUpdate文件夹
            dbUpdatePath = exportPackagePath + "DbUpdate/";
            // From here on the path returned by createFile is used, and exportZDBConfigFile
            // appends its file name to it with no separator added.
            dbUpdatePath = FileUtils.createFile(dbUpdatePath);
            // 导出ZDB
            exportZDB(dbUpdatePath, zdbPath);
            // 导出mzdbupdate_1.xml文件
            if (!exportZDBConfigFile(dbUpdatePath, exportContents)) {
                // Throwing here sends control to exportConfigData's cleanup, which deletes the
                // whole package folder including this subfolder.
                throw new IOException("database update config not written");
            }
            // 压缩DBUpdate文件夹
            zipDatabaseFile(dbUpdatePath);
            // 删除DBUpdate文件夹,以及文件夹中的内容
            FileUtils.delFile(dbUpdatePath);
        }

        if (exportContents.contains("\u5730\u56fe\u6587\u6863") ||
            exportContents.contains("\u9ad8\u7ea7\u8bbe\u7f6e") ||
            exportContents.contains("\u8868\u5355")) {

            // The map, settings and form steps read from the folder that holds the zdb file, taken
            // here as the project folder.
            currenProjectPath = new File(zdbPath).getParent();
            // 导出地图文档
            if (exportContents.contains("\u5730\u56fe\u6587\u6863")) {
                // When zero or several .mzmap files are found, nothing is copied and the export
                // still continues.
                exportFile(currenProjectPath, exportPackagePath, ".mzmap");
            }
            // 导出高级设置配置文件
            if (exportContents.contains("\u9ad8\u7ea7\u8bbe\u7f6e")) {
                exportFile(currenProjectPath, exportPackagePath, ".cus");
            }
            // 导出表单
            if (exportContents.contains("\u8868\u5355")) {
                // The same selection key is used as the name of the folder copied from the project
                // folder into the package.
                exportFileList(currenProjectPath, exportPackagePath, "\u8868\u5355");
            }
        }
        // 生成xml配置文件
        if (!exportConfigFile(exportPackagePath, exportContents, exportPackage, versionStr)) {
            // This must run after DbUpdate.mzz is zipped and the map is copied, because the XML
            // lists those files only when it finds them in the package folder.
            throw new IOException("update config not written");
        }
        // 打包(压缩mzz)导出资料包
        zipExportFile(exportPackagePath, exportPackage);
        // 删除导出资料包目录及其中的内容
        FileUtils.delFile(exportPackagePath);
        // 保存版本号
        saveVersionToFile(exportPath, exportPackage);
        // Only 0 is returned here; every failure leaves by an exception.
        return 0;
    }

    /**
     * 导出字典文件后的数据打包操作
     * @param databaseFilePath 压缩包生成在该路径的上一级目录下,文件名为DbUpdate.mzz
     */
    private void zipDatabaseFile(String databaseFilePath) throws IOException {
        String zipFilePath;
        // Example: /sd/out/Demo/DbUpdate/ has parent /sd/out/Demo, so the archive is
        // /sd/out/Demo/DbUpdate.mzz, inside the package folder where exportConfigFile looks for it
        // and the final zip includes it.
        zipFilePath = new File(databaseFilePath).getParent()
                + "/DbUpdate.mzz";
        FileUtils.zipFile(databaseFilePath,
                zipFilePath, false, "");
    }

    /**
     * 将资料包打包成mzz
     * @param exportPackagePath 压缩包生成在该路径的上一级目录下,文件名为packageStr.mzz
     * @param packageStr        mzz文件的文件名
     */
    private void zipExportFile(String exportPackagePath, String packageStr) throws IOException {
        String zipFilePath;
        // Example: /sd/out/Demo/ with packageStr Demo_2.1 gives /sd/out/Demo_2.1.mzz, beside the
        // working folder that is deleted afterwards.
        zipFilePath = new File(exportPackagePath).getParent()
                + "/" + packageStr + ".mzz";
        FileUtils.zipFile(exportPackagePath,
                zipFilePath, false, "");
    }

    /**
     * 导出一个文件
     * @param currenProjectPath 现有项目路径
     * @param exportPackagePath 导出的资料包路径
     * @param fileName          文件后缀:
     *                          地图文档或者高级设置(.mzmap 或者 .cus)
     */
    private boolean exportFile(String currenProjectPath,
                               String exportPackagePath,
                               String fileName) throws IOException {
        boolean successCopy = true;
        File[] files = FileUtils.getFiles(currenProjectPath, fileName, true);
        // Exactly one match is required; with zero matches or several the method copies nothing
        // and returns false.
        if (files != null && files.length == 1) {
            File currentFile = files[0];
            // The copy keeps the source file name, so the map name that exportConfigFile later
            // writes into the XML is the project's own.
            String newFilePath = exportPackagePath
                                + "/" + currentFile.getName();
            FileUtils.copyFile(currentFile.getAbsolutePath(), newFilePath);
        } else {
            successCopy = false;
        }
        return successCopy;
    }

    /**
     * 导出一个文件夹
     * @param currenProjectPath 现有项目路径
     * @param exportPackagePath 导出的资料包路径
     * @param fileListName      文件夹的名字
     */
    private boolean exportFileList(String currenProjectPath,
                                   String exportPackagePath,
                                   String fileListName) throws IOException {
        // Returns true whenever copyDir does not throw; a failed copy surfaces only as an
        // IOException to the caller.
        boolean successCopy = true;
        String fileListPath = currenProjectPath + "/" + fileListName;
        String newFilePath = exportPackagePath + "/" + fileListName;
        FileUtils.copyDir(fileListPath, newFilePath, null);
        return successCopy;
    }

    /**
     * 将当前项目的zdb文件复制到DBUpdate文件夹中,作为升级用的数据库
     * @param dbUpdatePath dbupdate 文件夹的路径
     * @param zdbPath      当前项目的基础数据zdb文件的路径
     */
    private String exportZDB(String dbUpdatePath, String zdbPath) throws IOException {
        String newZDBPath;
        // The copy is always named update.zdb, matching the CmdSrc attribute and the ATTACH
        // statement written by exportZDBConfigFile.
        newZDBPath = dbUpdatePath + "/update.zdb";
        FileUtils.copyFile(zdbPath, newZDBPath);
        // Returns the folder path it was given, not the path of the copied file.
        return  dbUpdatePath;
    }

    /**
     * DBUpdate文件中的mzdbupdate_1.xml文件,解释执行sql语句
     * @param dbUpdatePath dbupdate 文件夹的路径
     * @param exportContent  要升级操作的类型<br>
     *                     其中包含：字典、质检
     */
    private boolean exportZDBConfigFile(String dbUpdatePath,
                                        List<String> exportContent) {
        boolean isCreateDoc = false;
        // Returns false without writing anything when the path is empty or the selection list is
        // null or empty; any parser, transformer or IO failure is printed and also yields false.
        if(!TextUtils.isEmpty(dbUpdatePath) &&
                exportContent != null && exportContent.size() != 0 ) {
            // No separator is inserted here, so dbUpdatePath must already end with one for the
            // file to land inside the folder.
            String dbUdateConfigPath = dbUpdatePath + "mzdbupdate_1.xml";
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder;
            Document document;

            try {
                builder = factory.newDocumentBuilder();// 创建xml
                document = builder.newDocument();

                Element current_root = document.createElement("Root");// 创建根元素:
                current_root.appendChild(createContentElement(document, "Version", "3"));// 设置元素的文本内容
                //数据库升级操作的命令（执行sql语句的操作）
                Element current_TargetDbInfo = document.createElement("TargetDbInfo");
                setAttribute(current_TargetDbInfo, "TargetDB", "%DSTBIN%/%DATA_SOURCE%");
                setAttribute(current_TargetDbInfo, "DbType", "5");
                setAttribute(current_TargetDbInfo, "IsUseTransaction", "0");
                //判断要升级的类型中的类容(质检,字典)
                String CmdValue = "";
                // Example: with both keys selected CmdString is UpdateCheck;UpdateDict, with only
                // the key tested on this line it is UpdateCheck;, and with only the other key it
                // is UpdateDict.
                if (exportContent.contains("\u8d28\u68c0")) { CmdValue += "UpdateCheck;"; }
                if (exportContent.contains("\u5b57\u5178")) { CmdValue += "UpdateDict"; }
                //Cmd：升级的类型
                Element current_Cmd = document.createElement("Cmd");
                setAttribute(current_Cmd, "CmdString", CmdValue);
                setAttribute(current_Cmd, "CmdSrc", "update.zdb");
                // The Cmd element is appended before any Sql element, so it comes first inside
                // TargetDbInfo.
                current_TargetDbInfo.appendChild(current_Cmd);

                //附加升级用的数据库
                current_TargetDbInfo.appendChild(createSQLElement(document,
                        "ATTACH DATABASE '%SRCBIN%/update.zdb' as MAINSRCDdb"));

                //如果包含质检的话增加质检表；如果包含字典的话增加字典表
                if(exportContent.contains("\u8d28\u68c0")) {
                    //sql语句:清空质检表
                    current_TargetDbInfo.appendChild(createSQLElement(document, "DELETE FROM FS_DATACHECK_ITEM;"));
                    //sql语句:从升级数据库重新插入FS_DATACHECK_ITEM表的数据
                    current_TargetDbInfo.appendChild(createSQLElement(document, "insert into FS_DATACHECK_ITEM SELECT * FROM MAINSRCDdb.FS_DATACHECK_ITEM;"));
                }
                // Each table is emptied before it is refilled from the attached copy, so its rows
                // end up matching update.zdb instead of being added to old ones; the detach after
                // this block must stay last because every insert reads through the MAINSRCDdb
                // alias.
                if(exportContent.contains("\u5b57\u5178")) {
                    //sql语句:清空字典表
                    current_TargetDbInfo.appendChild(createSQLElement(document, "DELETE FROM FL_SYS_BACKUPDICTS;"));
                    //sql语句:从升级数据库重新插入FL_SYS_BACKUPDICTS表的数据
                    current_TargetDbInfo.appendChild(createSQLElement(document, "insert into FL_SYS_BACKUPDICTS SELECT * FROM MAINSRCDdb.FL_SYS_BACKUPDICTS;"));
                }
                //detach
                current_TargetDbInfo.appendChild(createSQLElement(document, "DETACH DATABASE MAINSRCDdb;"));
                current_root.appendChild(current_TargetDbInfo);
                // The root is attached only after all its children are built, and a DOM document
                // accepts only one root element.
                document.appendChild(current_root);
                outputDocumentXML(dbUdateConfigPath, document);
                // The flag is set only after outputDocumentXML returns, so any exception thrown
                // while writing leaves the result false.
                isCreateDoc = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (TransformerConfigurationException e) {
                e.printStackTrace();
            } catch (TransformerException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
        }
        return isCreateDoc;
    }

    // <Version>3</Version>
    private Element createContentElement(Document document, String tagName, String value) {
        Element current = document.createElement(tagName);
        // setTextContent replaces any existing children with a single text node, and the
        // serializer escapes markup characters in it.
        current.setTextContent(value);
        return current;
    }
    // <Sql SqlString="DELETE FROM FL_SYS_BACKUPDICTS;"/>
    private Element createSQLElement(Document document, String value) {
        Element current = document.createElement("Sql");
        // Each SQL statement is carried in the SqlString attribute rather than as text; since
        // setAttribute skips null values, a null statement leaves the element without it.
        setAttribute(current, "SqlString", value);
        return current;
    }

    /**
     *
     * @param exportConfigPackagePath 导出的资料包路径(xml文件)
     * @param selectNameList          导出数据包的内容
     * @param packageStr              mzz包名
     * @param versionStr              导出资料包的版本号
     *
     * <pre>
     * 生成的配置文件外形如下
     * <Root>
     *     <Version>3</Version>
     *     <VersionType>1</VersionType>
     *     <UpdateRequire>0</UpdateRequire>
     *     <UpdatePackageRelate>
     *         <FileKey>包名.mzz</FileKey>
     *         <Exclude>
     *             <ExcludeFileInfo  ExcludePath="dradavo.zdb"/>
     *         </Exclude>
     *         <UpdateDbFileInfo DbFilePath="DbUpdate.mzz"/>
     *         <UpdateDocumentInfo  DocumentFilePath="地图文档.mzmap"/>
     *     </UpdatePackageRelate>
     * </Root>
     * </pre>
     */
    private boolean exportConfigFile(String exportConfigPackagePath,
                                     List<String> selectNameList,
                                     String packageStr,
                                     String versionStr) {
        boolean isCreateDoc = false;
        // Same guard as the database XML: an empty path or an empty or null selection list returns
        // false and writes nothing.
        if(!TextUtils.isEmpty(exportConfigPackagePath) &&
                selectNameList != null && selectNameList.size() != 0 ) {
            String fileKeyZip = packageStr + ".mzz";
            // Example: /sd/out/Demo/ with version 2.1 writes
            // /sd/out/Demo//mzupdateconfig_0_2.1.xml, and the doubled separator resolves to the
            // same folder.
            String dataConfigPath = exportConfigPackagePath + "/mzupdateconfig_0_"
                                            + versionStr + ".xml";
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder;
            Document document;
            try {
                builder = factory.newDocumentBuilder();// 创建xml
                document = builder.newDocument();

                // 创建根元素:
                Element current_root = document.createElement("Root");
                // 设置元素的文本内容
                current_root.appendChild(createContentElement(document, "Version", "3"));
                current_root.appendChild(createContentElement(document, "VersionType", "1"));
                current_root.appendChild(createContentElement(document, "UpdateRequire", "0"));
                // <UpdatePackageRelate>
                Element updatePackageRelate = document.createElement("UpdatePackageRelate");
                // <FileKey>包名.mzz</FileKey>
                updatePackageRelate.appendChild(createContentElement(document,
                        "FileKey", fileKeyZip));
                // <Exclude>...</Exclude>
                Element exclude = document.createElement("Exclude");
                // <ExcludeFileInfo  ExcludePath="dradavo.zdb"/>
                Element excludeFileInfo1 = document.createElement("ExcludeFileInfo");
                setAttribute(excludeFileInfo1, "ExcludePath", "dradavo.zdb");
                exclude.appendChild(excludeFileInfo1);
                updatePackageRelate.appendChild(exclude);

                // 字典 质检 压缩包存在时写入
                String dbUpdate = "DbUpdate.mzz";
                String dbUpdateZIP = exportConfigPackagePath + "/" + dbUpdate;
                // Presence on disk, not the selection list, decides this entry, so it depends on
                // zipDatabaseFile having already placed DbUpdate.mzz in the package folder.
                if (new File(dbUpdateZIP).exists()) {
                    // <UpdateDbFileInfo DbFilePath="DbUpdate.mzz"/>
                    Element updateDbFileInfo = document.createElement("UpdateDbFileInfo");
                    setAttribute(updateDbFileInfo, "DbFilePath", dbUpdate);
                    updatePackageRelate.appendChild(updateDbFileInfo);
                }
                // <UpdateDocumentInfo  DocumentFilePath="地图文档.mzmap"/>
                File[] files = FileUtils.getFiles(exportConfigPackagePath, ".mzmap", true);
                // As in exportFile, the map entry is written only when exactly one .mzmap file is
                // in the package folder.
                if (files != null && files.length == 1) {
                    Element UpdateDocumentInfo = document.createElement("UpdateDocumentInfo");
                    setAttribute(UpdateDocumentInfo, "DocumentFilePath", files[0].getName());
                    updatePackageRelate.appendChild(UpdateDocumentInfo);
                }
                current_root.appendChild(updatePackageRelate);
                document.appendChild(current_root);

                outputDocumentXML(dataConfigPath, document);
                isCreateDoc = true;
            } catch (TransformerConfigurationException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TransformerException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
        }
        return isCreateDoc;
    }

    private void outputDocumentXML(String dataConfigPath, Document document)
            throws TransformerException, IOException {
        // 将document转换到对应xml文件
        DOMSource domSource = new DOMSource(document);
        // 设置xml文件的路径
        FileOutputStream out = new FileOutputStream(dataConfigPath);
        // The file stream is closed in finally even when the transform fails; a partial file left
        // behind is removed along with the package folder by exportConfigData's cleanup.
        try {
            PrintWriter pw = new PrintWriter(out);
            StreamResult streamResult = new StreamResult(pw);
            // 保持格式
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Output is indented, and the encoding property sets the encoding named in the XML
            // declaration.
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            transformer.transform(domSource, streamResult);
        } finally {
            // 关闭文件流
            out.close();
        }
    }

    private boolean saveVersionToFile(String exportPath, String versionContent) {
        // The trailing newline keeps each saved package name on its own line, which
        // getExportedVersions reads back line by line.
        versionContent += "\n";
        String versionFile = getVersionPath(exportPath);
        return FileUtils.saveFileFromString(versionContent, new File(versionFile));
    }

    /**
     * 获取版本配置文件存储的路径
     * @param exportPath 导出资料包的路径,版本号文件在其上一级目录下
     */
    private String getVersionPath(String exportPath) {
        // Example: exportPath /sd/out gives /sd/ExportDataVersion.xml; despite the extension it
        // holds plain lines such as Demo_2.1.
        return new File(exportPath).getParent() + "/ExportDataVersion.xml";
    }

    /**
     * 判断项目是否已导出包含该版本号的资料包
     */
    private boolean isExportedCurrentVersion(String exportPath,
                                             String exportPackage,
                                             String versionStr) {
        boolean isExported = false;
        List<String> exportedVersion = getExportedVersions(exportPath, exportPackage);
        if (exportedVersion != null && exportedVersion.size() != 0) {
            // Matching is exact on the text after the last underscore, so 2.1 and 2.10 count as
            // different versions.
            if (exportedVersion.contains(versionStr)) {
                isExported = true;
            }
        }
        return isExported;
    }

    /**
     * 获取项目导出资料包的版本号
     * @return 版本文件不存在或为空时,返回为null
     */
    private List<String> getExportedVersions(String exportPath,
                                             String exportPackage) {
        // Stays null when the file is missing or yields no lines, which isExportedCurrentVersion
        // treats as nothing exported yet.
        List<String> exportedVersion = null;
        String versionPath = getVersionPath(exportPath);
        File versionFile = new File(versionPath);
        if (versionFile.exists()) {
            List<String> list = FileUtils.getFileLineList(versionFile);
            if (list != null && list.size() != 0) {
                // Example: packageName Demo has no underscore and stays Demo; a stored line
                // Demo_2.1 cuts to Demo, cuts again to Demo and matches, so 2.1 is collected,
                // while Demo2_1.0 passes the contains test but cuts to Demo2 and is rejected.
                String currentProjectName = getSplitString(exportPackage, "_");
                exportedVersion = new ArrayList<>();
                for (String versionInfo : list) {
                    if (!TextUtils.isEmpty(versionInfo) &&
                            versionInfo.contains(currentProjectName) &&
                            versionInfo.contains("_")) {
                        String versionStr = getSplitString(versionInfo, "_");
                        String projectName = getSplitString(versionStr, "_");
                        if (projectName.equals(currentProjectName)) {
                            String[] splitStr = versionInfo.split("_");
                            // Duplicate lines add duplicate versions, which is harmless because
                            // the caller only needs one match.
                            exportedVersion.add(splitStr[splitStr.length - 1]);
                        }
                    }
                }
            }
        }
        return exportedVersion;
    }

    /**
     * 截取最后一个后缀之前的字符串
     */
    private String getSplitString(String splitString, String suffix) {
        // Example: Demo_2.1 cut at _ gives Demo and A_B_2.1 gives A_B; a string without the suffix
        // comes back unchanged.
        if(splitString.contains(suffix)){
            return  splitString.substring(0, splitString.lastIndexOf(suffix));
        }
        return splitString;
    }

    /**
     * setAttribute() -- 设置元素的属性
     */
    public void setAttribute(Element element, String name, String value){
        // A null name or value is skipped silently instead of being passed to the DOM, so the
        // element simply lacks that attribute.
        if(value !=null && name !=null){
            element.setAttribute(name, value);
        }
    }
}
