/*
 * Holds one export entry: a name and an isFileExist flag. The flag starts true for the no-argument
 * constructor and otherwise takes whatever the caller passes. Neither field is checked, so a null
 * name is kept as given.
 */
package cn.dradavo.mapzone.bean;

/**
 * 作用：导出数据配置Bean，导出名字和是否导出默认为true
 * 这里做了一个转化，什么样的才是导出，简单的说就是文件不存在的就导出。
 */
public class ExportDataConfigBean {

    private String exportName;

    // 是否导出
    private boolean isFileExist = true;

    public ExportDataConfigBean(){}

    public ExportDataConfigBean(String exportName, boolean isFileExist){
        this.exportName = exportName;
        this.isFileExist = isFileExist;
    }

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String exportName) {
        this.exportName = exportName;
    }

    public boolean isFileExist() {
        return isFileExist;
    }

    public void setFileExist(boolean fileExist) {
        isFileExist = fileExist;
    }
}
