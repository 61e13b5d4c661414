/*
 * Applies an extracted update package to a local data folder and returns a numeric result code.
 * executUpdate does the work on a temporary copy of the data folder. It overlays the package
 * files, rewrites the file parameters in the .mzmap document, runs SQLite update steps, and only
 * on code 0 zips the old folder as a backup and renames the copy into its place. importConfig
 * extracts the package into mz_update_folder with UpdateDateUtils.unzipUpdatePackeg first, while
 * updateData and executeUpdateData expect it already extracted. Negative codes mark failures, and
 * 2 means the local config version already matches or exceeds the package's.
 */
package com.velreria.data_update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.velreria.R;
import com.calvira.dradavo.asynctask.CommonTask;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.utils.MZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UpdateData implements UpdateConstants {

    /**
     * Returns 1 when no mzupdateconfig*.xml sits directly in the update folder and -2 when that
     * file does not parse into a version-3 bean; otherwise returns executUpdate's code. This check
     * looks in the update folder itself, not in the mz_update_folder that executUpdate reads.
     */
    public int updateData(String rootPath, String datePath, String dataSourceName, UpdateDataCallback callback) {
        int result;

        // All entry points build the same fixed subfolder of rootPath, so they must stay in step
        // if it changes.
        String updatePath = rootPath+"/数据更新";

        //配置文件
        Pair<String,Integer> configPair = UpdateDateUtils.getConfigFileName(updatePath);
        if(configPair==null){
            result=1;
            return result;
        }
        String cachePackegFile = configPair.first;
        int cachePackegVersion = configPair.second;

        UpdateConfigBean bean = parseUpdateConfigFile(cachePackegFile);
        if(bean==null){
            result=-2;
            return result;
        }

        result = executUpdate(updatePath, datePath, dataSourceName, callback);

        return result;
    }

    /**
     * Runs updateData through CommonTask, passing it the update_data string resource.
     * resultOperate and resultCancel do nothing, so the integer code is dropped.
     * callback.onFinish, which executUpdate calls only on success, is then the only outcome the
     * caller receives.
     */
    public void updateDataTask(Context context, final String rootPath,final String datePath, final String dataSourceName, final UpdateDataCallback callback) {
        CommonTask task = new CommonTask(context, R.string.update_data, false, new CommonTaskListener() {
            @Override
            public Object doingOperate() {//耗时操作写在这里面
                return UpdateData.this.updateData(rootPath, datePath, dataSourceName, callback);
            }

            @Override
            public void resultOperate(Context ctx, Object obj) {

            }

            @Override
            public void resultCancel(Context context) {

            }
        });
        task.execute();
    }

    /**
     * Returns -3 when importFilePath is not a regular file, and the unzip code (-3, -12 or -13)
     * when extraction fails, without running the update. After a successful extraction the whole
     * update folder is deleted whatever executUpdate returns.
     */
    public int importConfig(String importFilePath, String rootPath, String datePath, String dataSourceName, UpdateDataCallback callback) {
        File updateFile = new File(importFilePath);
        if(!updateFile.isFile()){
            return -3;
        }
        int re = 0;
        String updatePath = rootPath+"/数据更新";
        re = UpdateDateUtils.unzipUpdatePackeg(updatePath, importFilePath,false);
        if(re != 0){
            return re;
        }

        re = executUpdate(updatePath, datePath, dataSourceName, callback);

        FileUtils.delFile(updatePath);

        return re;
    }

    /**
     * Runs on a package already extracted into mz_update_folder; isDeleteFile removes the update
     * folder afterwards regardless of the result code.
     */
    public int executeUpdateData(String rootPath, String datePath, String dataSourceName, UpdateDataCallback callback, boolean isDeleteFile) {

        String updatePath = rootPath+"/数据更新";
        int re = executUpdate(updatePath, datePath, dataSourceName, callback);

        if(isDeleteFile){
            FileUtils.delFile(updatePath);
        }

        return re;
    }

    /**
     * Codes: 0 success; 2 already current; -3 package config missing or not version 3; -4 database
     * config missing, unparseable or pointing outside its folder; -5 SQLite failure; -6 database
     * type other than 5; -8 copy or backup failure; -9 overlay failure; -10 document rewrite
     * failure.
     */
    private int executUpdate(String updateDir, String dataPath, String dataSourceName, UpdateDataCallback callback) {

        int re = 0;
        // Stays 0 if the run stops before the package config is read; it is the version passed to
        // the callback.
        int newConfigVersion = 0;
        //临时路径 复制时用的
        String tempDataPath = updateDir + "/tempDataPath";
        // unzipUpdatePackeg renames its extraction to this name, so both sides must agree on it.
        String updateDateDir = updateDir+"/"+"mz_update_folder";

        //出错时跳出，统一删除临时文件夹
        update: {
            //源数据复制到临时文件夹
            try {
                // Each failure sets re and leaves the labeled block through break update. Control
                // then reaches the shared tail, which backs up and promotes the copy on 0 or
                // deletes it otherwise. The live data is copied first so the overlay and the
                // document rewrite only touch tempDataPath.
                FileUtils.copyDir(dataPath, tempDataPath, null);
            } catch (IOException e) {
                e.printStackTrace();
                re=-8;
                break update;
            }


            //配置文件
            Pair<String,Integer> configPair = UpdateDateUtils.getConfigFileName(updateDateDir);
            if(configPair==null){
                re=-3;
                break update;
            }
            String newConfigFile = configPair.first;
            newConfigVersion = configPair.second;
            //比较本地配置文件版本判断是否已升级
            File localConfigFile = null;
            // The local version is read from the fresh copy, which matches dataPath at this point;
            // with no local config the check is skipped and any package version is accepted.
            // Example: local 7 and package 7 gives 2, while local 6 and package 7 continues.
            Pair<String,Integer> pLocalConfigFile = UpdateDateUtils.getConfigFileName(tempDataPath);
            if(pLocalConfigFile != null){
                localConfigFile = new File(pLocalConfigFile.first);
                int localConfigVersion = pLocalConfigFile.second;
                if(localConfigVersion >= newConfigVersion){
                    re=2;
                    break update;
                }
            }

            UpdateConfigBean configBean = parseUpdateConfigFile(newConfigFile);
            if(configBean == null){
                re=-3;
                break update;
            }

            //忽略文件复制
            try {
                // Overlays the package onto the copy with the bean's ignoreFiles list, to which
                // UpdateDateUtils adds the database archive and mz_update_db_folder.
                FileUtils.copyDir(updateDateDir, tempDataPath, configBean.ignoreFiles);
            } catch (IOException e) {
                e.printStackTrace();
                re=-9;
                break update;
            }

            //用更新包中的文档更新mzmap文档的数据源
            FilenameFilter filenameFilter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.toLowerCase().endsWith(".mzmap");
                }
            };
            // Only documents[0] is rewritten, and File.list does not promise any order among
            // several .mzmap files.
            String[] documents = new File(tempDataPath).list(filenameFilter);
            if(documents.length > 0){
                String mzmapName = documents[0];
                // Runs only when the config names a document file. That file is read from the copy
                // after the overlay, and its rewritten content replaces the .mzmap file.
                if(!TextUtils.isEmpty(configBean.getDocumentFile())){
                    File documentUpdateFile = new File(tempDataPath+"/"+configBean.getDocumentFile());
                    File mzmapFile = new File(tempDataPath+"/"+mzmapName);
                    // The canonical-path check rejects names such as ../x that resolve outside the
                    // temp copy, returning -10.
                    if(!isInsideDir(tempDataPath, documentUpdateFile)){
                        re=-10;
                        break update;
                    }

                    try {
                        DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
                        DocumentBuilder domBuilder = domfac.newDocumentBuilder();
                        Document doc = domBuilder.parse(documentUpdateFile);
                        Element element = doc.getDocumentElement();

                        //获取该文档节点下所有的Layer标签的元素集合
                        NodeList layerNodes = element.getElementsByTagName("Layer");
                        // getElementsByTagName searches all descendants, so DataSource and
                        // Parameter elements at any depth below a Layer are visited.
                        for(int i=0;i<layerNodes.getLength();i++){
                            Element layerElement = (Element) layerNodes.item(i);
                            //获取所有的DataSource标签
                            NodeList dataSourceNodes = layerElement.getElementsByTagName("DataSource");
                            for(int j=0;j<dataSourceNodes.getLength();j++){
                                Element dataSourceElement = (Element) dataSourceNodes.item(j);
                                //获取DataSource下的parameter子标签
                                NodeList parameterNodes = dataSourceElement.getElementsByTagName("Parameter");
                                for(int k=0;k<parameterNodes.getLength();k++){
                                    Element parameterElement = (Element) parameterNodes.item(k);
                                    //判断是否有name属性
                                    boolean hasNameAttribute = parameterElement.hasAttribute("name");
                                    //如果有name属性
                                    if(hasNameAttribute){
                                        //判断name属性的值是否为file的
                                        String nameAttributeValue = parameterElement.getAttribute("name");
                                        // The name is matched case-insensitively, so name="File"
                                        // also counts. The first child, normally the text node,
                                        // gets dataSourceName, and the break ends the search in
                                        // that DataSource after the first match.
                                        if("file".equals(nameAttributeValue.toLowerCase())){
                                            //修改节点值
                                            Node firstChildNode = parameterElement.getFirstChild();
                                            firstChildNode.setNodeValue(dataSourceName);
                                            break;//一个属性就能找到对的
                                        }else{
                                            continue;
                                        }
                                    }else{
                                        //如果没有name属性就不需要修改
                                        continue;
                                    }
                                }
                            }
                        }

                        DOMSource domSource = new DOMSource(doc);
                        // The document is written into the .mzmap file, not back to its source,
                        // indented with UTF-8 declared. out is closed in finally even if the
                        // transform throws.
                        FileOutputStream out = new FileOutputStream(mzmapFile);
                        try {
                            PrintWriter pw = new PrintWriter(out);
                            StreamResult streamResult = new StreamResult(pw);

                            TransformerFactory tf = TransformerFactory.newInstance();
                            Transformer transformer = tf.newTransformer();

                            // 设置输出结果
                            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
                            // 将dom对象doc输出到mzmap文件
                            transformer.transform(domSource, streamResult);
                        } finally {
                            out.close();
                        }
                    } catch (SAXException e) {
                        e.printStackTrace();
                        re=-10;
                        break update;
                    } catch (IOException e) {
                        e.printStackTrace();
                        re=-10;
                        break update;
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                        re=-10;
                        break update;
                    } catch (TransformerConfigurationException e) {
                        e.printStackTrace();
                        re=-10;
                        break update;
                    } catch (TransformerException e) {
                        e.printStackTrace();
                        System.out.print(e.getMessage());
                        re=-10;
                        break update;
                    }
                    // The source document is deleted only when its name differs from the .mzmap's,
                    // since with equal names it is the file just written.
                    if(!configBean.getDocumentFile().equals(mzmapName)){
                        documentUpdateFile.delete();
                    }
                }
            }

            //数据库升级
            if(!TextUtils.isEmpty(configBean.getDbUpdateFile())){
                // Runs only when the config names a database archive; unzipUpdatePackeg extracted
                // that archive into this folder.
                String dbUpdatePath = updateDateDir+"/"+"mz_update_db_folder";

                File dbUpdateDir = new File(dbUpdatePath);
                FilenameFilter configFileNameFilter = new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.toLowerCase().startsWith("mzdbupdate") && name.toLowerCase().endsWith(".xml");
                    }
                };
                // The first mzdbupdate*.xml found drives the database step. None found, or a
                // missing folder where listFiles returns null, gives -4.
                File[] configFilList = dbUpdateDir.listFiles(configFileNameFilter);
                if(configFilList == null || configFilList.length < 1){
                    re = -4;
                    break update;
                }
                File configFile = configFilList[0];

                //解析配置文件
                DbUpdateConfigBean bean = null;
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();

                    Document document = builder.parse(configFile);//加载文档
                    Element root = document.getDocumentElement();//拿到xml结点
                    NodeList versionList = root.getElementsByTagName("Version");
                    // Only version 3 builds a bean; any other version leaves it null, which
                    // becomes -4 below.
                    int configXmlVersion = Integer.parseInt(versionList.item(0).getFirstChild().getNodeValue());
                    switch (configXmlVersion) {
                        case 3://配置文件版本3
                            bean = new DbUpdateConfigBean();
                            NodeList targetDbInfoList = root.getElementsByTagName("TargetDbInfo");
                            // This break exits only the switch, so a file without TargetDbInfo
                            // keeps an empty bean and carries on.
                            if(targetDbInfoList != null && 1 > targetDbInfoList.getLength()){
                                break;
                            }
                            Element targetDbInfo = (Element) targetDbInfoList.item(0);
                            bean.setTargetDb(targetDbInfo.getAttribute("TargetDB"));
                            bean.setDbType(Integer.parseInt(targetDbInfo.getAttribute("DbType")));
                            bean.setUseTransaction(Integer.parseInt(targetDbInfo.getAttribute("IsUseTransaction")));

                            NodeList sqlList = targetDbInfo.getElementsByTagName("Sql");
                            for(int i=0;i<sqlList.getLength();i++){
                                Element sql = (Element) sqlList.item(i);
                                String sqlStr = sql.getAttribute("SqlString");
                                // %SRCBIN% becomes the extracted database folder. Example:
                                // '%SRCBIN%/a.db' becomes
                                // '<updateDir>/mz_update_folder/mz_update_db_folder/a.db'.
                                if(sqlStr.indexOf("%SRCBIN%") != -1){
                                    sqlStr = sqlStr.replace("%SRCBIN%", dbUpdatePath);
                                }
                                bean.addSql(sqlStr);
                            }

                            NodeList cmdList = targetDbInfo.getElementsByTagName("Cmd");
                            for(int i=0;i<cmdList.getLength();i++){
                                Element cmd = (Element) cmdList.item(i);
                                String cmdStr = cmd.getAttribute("CmdString");
                                String cmdSrc = cmd.getAttribute("CmdSrc");
                                // Every CmdSrc must resolve inside the database folder; the first
                                // that does not ends the run with -4.
                                if(!isInsideDir(dbUpdatePath, new File(dbUpdatePath+"/"+cmdSrc))){
                                    re=-4;
                                    break update;
                                }
                                bean.addCmd(cmdStr, cmdSrc);
                            }

                            break;
                        default:
                            break;
                    }
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                    re=-4;
                    break update;
                } catch (SAXException e) {
                    e.printStackTrace();
                    re=-4;
                    break update;
                } catch (IOException e) {
                    e.printStackTrace();
                    re=-4;
                    break update;
                }

                if(bean == null){
                    re=-4;
                    break update;
                }
                // Only DbType 5 is executed through SQLiteDatabase; any other type gives -6.
                if(bean.getDbType() == 5){
                    String targetDbPath = bean.targetDb;
                    // %DSTBIN% points at the temp copy, so a database inside the data folder is
                    // changed in the copy. %DATA_SOURCE% inserts dataSourceName. Example:
                    // %DSTBIN%/%DATA_SOURCE%.db with source city becomes <tempDataPath>/city.db.
                    targetDbPath = targetDbPath.replace("%DSTBIN%",tempDataPath);
                    targetDbPath = targetDbPath.replace("%DATA_SOURCE%", dataSourceName);
                    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(targetDbPath, null);
                    if(!db.isOpen()){
                        re=-5;
                        break update;
                    }
                    try{
                        // Each Cmd entry attaches its source database. For every ';'-separated
                        // keyword it then replaces a whole table with the source rows, all inside
                        // one transaction. Example: UpdateDict;UpdateCheck yields ATTACH, BEGIN,
                        // two DELETEs, two INSERTs, COMMIT and DETACH; unknown keywords add
                        // nothing.
                        for(String cmdString : bean.getCmdMap().keySet()){
                            String[] cmds = cmdString.split(";");
                            String srcPath = dbUpdatePath+"/"+bean.getCmdMap().get(cmdString);
                            List<String> sqlList = new ArrayList<>();
                            // Single quotes in the path are doubled so the quoted SQL literal
                            // stays intact.
                            sqlList.add("ATTACH DATABASE '"+srcPath.replace("'", "''")+"' as ANDROIDUPDATEATTACHDB");
                            sqlList.add("BEGIN TRANSACTION");
                            for(String cmd : cmds){
                                switch (cmd) {
                                    case "UpdateDict":
                                        sqlList.add("DELETE FROM FL_SYS_BACKUPDICTS;");
                                        sqlList.add("insert into FL_SYS_BACKUPDICTS SELECT * FROM ANDROIDUPDATEATTACHDB.FL_SYS_BACKUPDICTS;");
                                        break;
                                    case "UpdateCheck":
                                        sqlList.add("DELETE FROM FS_DATACHECK_ITEM;");
                                        sqlList.add("insert into FS_DATACHECK_ITEM SELECT * FROM ANDROIDUPDATEATTACHDB.FS_DATACHECK_ITEM;");
                                        break;
                                    default:
                                        break;
                                }
                            }
                            sqlList.add("COMMIT");
                            // Detaching after COMMIT frees the alias, so the next Cmd entry can
                            // attach under the same name.
                            sqlList.add("DETACH DATABASE ANDROIDUPDATEATTACHDB;");
                            Iterator<String> iterator = sqlList.iterator();
                            while(iterator.hasNext()){
                                String sql = iterator.next();
                                db.execSQL(sql);
                            }
                        }

                        // The Sql list runs after the Cmd entries. It is wrapped in a transaction
                        // only when IsUseTransaction is non-zero, and each statement is logged
                        // before it runs.
                        if(bean.useTransaction != 0) db.execSQL("BEGIN TRANSACTION");
                        Iterator<String> iterator = bean.getSqlList().iterator();
                        while(iterator.hasNext()){
                            String sql = iterator.next();
                            MZLog.MZStabilityLog(sql);
                            db.execSQL(sql);
                        }
                        if(bean.useTransaction != 0) db.execSQL("COMMIT");
                        // VACUUM follows the COMMIT because SQLite refuses to vacuum inside an
                        // open transaction.
                        db.execSQL("VACUUM");
                        db.releaseReference();
                        db.close();
                    }catch (Exception e){
                        // Any exception from the SQL steps maps to -5, and finally closes the
                        // handle if the normal path did not.
                        e.printStackTrace();
                        re=-5;
                        break update;
                    } finally {
                        if(db.isOpen()) db.close();
                    }
                }else{
                    re=-6;
                    break update;
                }
            }

            //删除本地旧的配置文件
            if(localConfigFile != null && localConfigFile.isFile() && localConfigFile.exists()){
                // Reached only when every step succeeded; removes the config file compared above,
                // so the previous config does not stay in the promoted folder.
                localConfigFile.delete();
            }
        }

        //备份原来的文件 rename文件
        if(re == 0){
            //备份原来的文件
            try {
                // The backup goes to a sibling folder of updateDir; a data folder maps yields
                // maps-<yyyy_MM_dd_HH_mm_ss>.bak. Zipping comes before the rename, so the old data
                // is archived before it is replaced.
                long currentTIme = System.currentTimeMillis();
                Date data = new Date(currentTIme);
                SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

                String backDirPath = new File(updateDir).getParent() + "/数据更新备份";
                File backDir = new File(backDirPath);
                if(!backDir.exists() || !backDir.isDirectory()){
                    backDir.mkdirs();
                }

                String backFilePath = backDirPath + "/" + (new File(dataPath)).getName() + "-" + format.format(data) + ".bak";
                FileUtils.zipFile(dataPath, backFilePath, true, "");
                // The rename moves the updated copy into dataPath; the callback then receives the
                // package folder, data folder, new version and 0.
                FileUtils.renameFile(tempDataPath, dataPath);
                if(callback != null){
                    callback.onFinish(updateDateDir, dataPath, newConfigVersion, re);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A backup or rename failure reports -8 and skips the callback.
                return re=-8;
            }
        }else{//失败的时候删除临时文件夹
            // Any non-zero result, including 2, discards the temporary copy.
            FileUtils.delFile(tempDataPath);
        }

        return re;
    }

    /**
     * Canonical paths resolve .. and symbolic links before comparing, and the separator suffix
     * rejects the base itself and siblings sharing a prefix. Example: with base /u/tmp, /u/tmp2/a
     * gives false and /u/tmp/x/../a gives true. An IOException counts as outside.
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

    /**
     * Any exception, including a missing file, yields null, as does a config version other than 3;
     * try-with-resources closes the stream.
     */
    private UpdateConfigBean parseUpdateConfigFile(String configFile) {

        UpdateConfigBean bean = null;
        try (InputStream in = new FileInputStream(new File(configFile))) {
            bean = UpdateDateUtils.getUpdateConfigBeanByStream(in);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }
}
