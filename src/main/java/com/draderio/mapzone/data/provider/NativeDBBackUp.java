package com.draderio.mapzone.data.provider;

/**
 * 本地数据库备份
 * native Database Backup
 */
public class NativeDBBackUp {
    /**
     * 备份处理程序
     * Backup handler
     */
    public long backUpHandler;

    /**
     * 本地数据库备份构造函数
     * Native backup database constructors
     *
     * @param backUpHandler     备份处理程序
     *                          Backup handler
     */
    public NativeDBBackUp(long backUpHandler){
        // The handle is stored as given. This class neither opens nor releases it.
        this.backUpHandler = backUpHandler;
    }
}
