/*
 * Saves an XmlMap to its .mzmap file, either on the calling thread or on one background thread.
 * getSaveTask wraps a map in a MapDocumentSaveTask. Its run serializes the map to a temporary
 * file, swaps that file into place while keeping the previous document as a backup, and then posts
 * a MapDocumentOperateEvent with the outcome. The executor has one thread and a one-slot queue,
 * and both execute methods clear or trim that queue under mQueueLockObject, so waiting saves
 * replaced by a newer one are dropped. Saves themselves are serialized by locking on the task
 * class.
 */
package main.cn.dradavo.mapzone.map_controls.gis.xmlmap.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.calvira.dradavo.utils.FileUtils;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMap;

import org.greenrobot.eventbus.EventBus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 作用： mzmap地图文档保存服务
 */
public class MapDocumentSaveService {

    // 核心线程数
    protected final static int NUMBER_OF_CORETHREADS = 1;
    // 最大线程数
    protected final static int NUMBER_OF_MAXTHREADS = 1;

    // 缓冲队列大小
    protected final static int BUFFER_QUEUE_SIZE = 1;

    /**
     * Guards the check-then-modify steps on taskQueue so two callers cannot interleave them.
     */
    protected final Object mQueueLockObject = new Object();

    protected ExecutorService mExecutor;

    /**
     * This is the same queue the executor takes pending tasks from, so clearing or polling it
     * cancels saves that have not started. A task already running is not affected.
     */
    protected BlockingQueue<Runnable> taskQueue;

    public MapDocumentSaveService() {
        this(NUMBER_OF_CORETHREADS, NUMBER_OF_MAXTHREADS, BUFFER_QUEUE_SIZE);
    }

    private MapDocumentSaveService(int nCoreThreadSize, int nMaxThreadSize,
                                   int nBufferQueueSize) {
        // 创建ExecutorService
        final int KEEP_ALIVE_TIME = 1;
        final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

        taskQueue = new LinkedBlockingDeque<>(nBufferQueueSize);

        // Core and maximum are both 1. Once the worker is busy, a task only gets in if the queue
        // has room; otherwise execute rejects it with the default RejectedExecutionException.
        mExecutor = new ThreadPoolExecutor(nCoreThreadSize, nMaxThreadSize,
                KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, taskQueue,
                new SaveThreadFactroy());
    }

    /**
     * 保存线程创建工厂
     */
    protected class SaveThreadFactroy implements ThreadFactory {

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r);
        }
    }

    public MapDocumentSaveTask getSaveTask(XmlMap xmlMap) {
        return new MapDocumentSaveTask(xmlMap);
    }

    /**
     * Drops queued saves that have not started and then runs this save synchronously on the
     * caller's thread. A save already running on the worker still finishes, but the class lock in
     * run keeps the two from overlapping.
     */
    public void executeTaskOnPostingThread(MapDocumentSaveTask saveTask){
        synchronized (mQueueLockObject){
            if(!taskQueue.isEmpty()){
                //取消当前的任务
                taskQueue.clear();
            }
        }

        saveTask.run();
    }

    /**
     * Example: A is running and B is queued when C arrives. B is polled away, so C has a slot and
     * is queued behind A.
     */
    public void executeTaskAsync(MapDocumentSaveTask saveTask){
        synchronized (mQueueLockObject) {
            if (taskQueue.remainingCapacity() == 0) {
                // 如果满了，取消最先加入的任务
                taskQueue.poll();
            }

            mExecutor.execute(saveTask);
        }
    }

    static public class MapDocumentSaveTask implements Runnable{

        private XmlMap xmlMap;

        public MapDocumentSaveTask(XmlMap xmlMap) {
            this.xmlMap = xmlMap;
        }

        @Override
        public void run() {
            String msg;
            int eventCode = MapDocumentOperateEvent.MAPDOCUMENT_SAVE_FAIL;
            int ret;
            // A class-level lock, so saves from every task and both execution paths run one at a
            // time and never rename the same files concurrently.
            synchronized (MapDocumentSaveTask.class) {
                ret = saveXMLMapDocument(xmlMap);
            }
            // Codes 0 and 2 count as success; 1 and 3 post MAPDOCUMENT_SAVE_FAIL.
            if(ret == 0 || ret == 2){
                eventCode = MapDocumentOperateEvent.MAPDOCUMENT_SAVE_SUCCESS;
            }
            switch (ret){
                case -1: msg = "更新mzmap文档失败:当前没有打开工程"; break;
                case 1: msg = "更新mzmap文档失败:初始化mzmap文档失败"; break;
                case 2: msg = "更新mzmap文档失败:生成备份文件失败"; break;
                case 3: msg = "更新mzmap文档失败"; break;
                // Code 0 gets a null message.
                default: msg = null; break;
            }

            // Posted on whichever thread ran the task, which is the worker thread for async saves.
            EventBus.getDefault().post(new MapDocumentOperateEvent(eventCode,msg));
        }

        /**
         * @param xmlMap
         * @return        0 保存mzmap文档成功
         *                1 初始化mzmap文档失败
         *                3 保存mzmap文档失败
         */
        public int saveXMLMapDocument(XmlMap xmlMap) {
            String mzmapPath = null;
            int ret = 0;
            // An empty document path falls back to the configured data mzmap path.
            if (TextUtils.isEmpty(xmlMap.getXmlPath())) {
                mzmapPath = MapzoneConfig.getInstance().getDataMzmapPath();
            } else
                mzmapPath = xmlMap.getXmlPath();

            File mzmapFile = new File(mzmapPath);
            String fileName = mzmapFile.getName();
            // Strips the extension. For example, ".../project.mzmap" gives "project", leading to
            // "project.mzmap_temp" and "project.mzmap_backup" in the same directory.
            fileName = fileName.substring(0,fileName.lastIndexOf('.'));

            File newMzmapTempFile = new File(mzmapFile.getParent(),fileName + ".mzmap_temp");

            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();
                DocumentBuilder b = factory.newDocumentBuilder();
                Document d = b.newDocument();
                // The root Map element is added here, before XmlMap.Translator fills in the
                // document.
                Element mapElement = d.createElement("Map");
                d.appendChild(mapElement);

                //构造mzmap文档
                new XmlMap.Translator(xmlMap).translate(d);

                //保存mzmap文档到临时文件
                saveDocument(d,newMzmapTempFile);
            } catch (IOException e) {
                // An IOException maps to code 1; parser, transformer and any other exception map
                // to 3.
                ret = 1;
            } catch(ParserConfigurationException | TransformerException e) {
                ret = 3;
            } catch (Exception e) {
                ret = 3;
            }

            // The existing document is only touched after the temporary file has been fully
            // written, so a failed serialization leaves it as it was.
            if(ret == 0){
                //生成备份文件
                File backupFile = new File(mzmapFile.getParent(),fileName + Constants.MZMAP_BACKUP_FILE_SUFFIX);
                // Only one backup is kept, and each successful save replaces it.
                if(backupFile.exists()){
                    backupFile.delete();
                }

                if(mzmapFile.exists()){
                    mzmapFile.renameTo(backupFile);
                }else{
                    // With no previous document, the backup is a copy of the newly written
                    // content.
                    FileUtils.copyFile(newMzmapTempFile.getAbsolutePath(),backupFile.getAbsolutePath());
                }

                //更新当前mzmap文档
                if (mzmapFile.exists()) {
                    mzmapFile.delete();
                }
                newMzmapTempFile.renameTo(mzmapFile);
            }else{
                // On failure the partial temporary file is removed, and the document and backup
                // are left unchanged.
                if(newMzmapTempFile.exists()){
                    newMzmapTempFile.delete();
                }
            }

            return ret;
        }

        /**
         * Writes UTF-8 with indentation and an XML declaration marked standalone. The stream is
         * closed in finally even when transform throws.
         */
        private void saveDocument(Document d, File saveFile)
                throws IOException, TransformerException {
            DOMSource source = new DOMSource(d);
            OutputStream fos = new FileOutputStream(saveFile);
            try {
                StreamResult result = new StreamResult(fos);
                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer t = tf.newTransformer();
                t.setOutputProperty(OutputKeys.VERSION, "1.0");
                t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                t.setOutputProperty(OutputKeys.INDENT, "yes");
                t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
                t.setOutputProperty(OutputKeys.STANDALONE, "yes");
                t.transform(source, result);
                fos.flush();
            } finally {
                fos.close();
            }
        }
    }
}
