/*
 * Loads form and list definitions from the .xls files in a form directory into DataManager.
 * loadForm resolves the directory, hands it with the Excel names from the listener (or the empty
 * default) to FormDataInit.initExcels, parses each .xls file, and finally lets the listener
 * register business objects. The parsed files are registered by their upper-case base name, as a
 * list when the name ends in LIST and as a form otherwise.
 */
package cn.dradavo.mapzone.bussiness;

import android.content.Context;
import android.text.TextUtils;

import cn.dradavo.mapzone.form.FormDataInit;
import cn.dradavo.mapzone.util.Constances;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.mzform.view.UniFormView;
import com.draderio.mapzone.mzlistview.ExcelListParser;
import com.draderio.mapzone.mzlistview.MzList;
import com.draderio.mapzone.uniform.builder.ExcelFormParser;
import com.draderio.mapzone.uniform.builder.IFormParser;
import com.draderio.mapzone.uniform.core.UniForm;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;

public class FormBussinessInit extends Constances {

    private FormListener formListener;

    private Context context;

    /**
     * Excel names used when no listener is set; empty by default.
     */
    public String [] excxls=new String[0];

    public FormBussinessInit(Context context){
        this.context = context;
    }

    /**
     * 加载表单
     */
    public void loadForm(String path){
        MZLog.MZStabilityLog("path = " + path);
        String formDir = getExcelPath(path);
        writeExcelToData(formDir);
        excelParseForm(formDir);
        registerBusinessObj();
    }

    /**
     * 设置表单显示字体大小
     */
    private void setFormTextSize()
    {
        // -1 marks no stored size, which resets the widget formats instead.
        int formTextSize = MapzoneConfig.getInstance().getIntValue("formtextsize", -1);
        if (formTextSize != -1)
        {
            UniFormView.setDefaultValueFormatSize(formTextSize);
            UniFormView.setDefaultLabekFormatSize(formTextSize);
        }else {
            UniFormView.clearWidgetDefaultFormat();
        }
    }

    private void excelParseForm(String formDir) {
        File formFilesParent = new File(formDir);
        if(formFilesParent.exists()) {
            // listFiles returns null when the path is not a directory or cannot be read.
            File[] xls = formFilesParent.listFiles();
           if (xls == null || xls.length ==0){
               return;
           }
            IFormParser iFormParser = new ExcelFormParser();
            ExcelListParser excelParser = new ExcelListParser();
            for (File file : xls) {
                String UniFormPaths = file.getAbsolutePath();
                // The extension check ignores case; ".xlsx" files do not match.
                if(UniFormPaths.toUpperCase().endsWith(".XLS")){
                    String str = file.getName();
                    // E.g. "xbList.xls" gives "XBLIST" and is parsed as a list, while "Survey.xls"
                    // gives "SURVEY" and is parsed as a form.
                    String name = str.substring(0, str.lastIndexOf(".")).toUpperCase();
                    if(name.endsWith("LIST")){
                        MzList mzList = excelParser.parseList(UniFormPaths);
                        DataManager.getInstance().addMzList(name, mzList);
                    }else{
                        UniForm hcxbForm  = iFormParser.ParserFrom(UniFormPaths);
                        DataManager.getInstance().addForm(name,hcxbForm);
                    }
                }
            }
        }
    }
    private void writeExcelToData(String formDir) {
        FormDataInit formDataInit = FormDataInit.getInstance(context);
        formDataInit.initExcels(formDir,this.getExcels());
    }

    public void registerBusinessObj(){
        if(formListener !=null){
            formListener.registerBusinessObj();
        }
    }

    public String[] getExcels() {
        // A set listener takes precedence over excxls.
        return formListener!=null? formListener.getExcels():excxls;
    }

    /**
     * 表单路径获取
     */
    private String getExcelPath(String path){
        String mzformPath = "";

        // An empty path falls back to the configured form path; otherwise, e.g. "/p/data/x.db"
        // gives "/p/data/表单/".
        if(TextUtils.isEmpty(path)){
            mzformPath = MapzoneConfig.getInstance().getMZFORMPath();
        }else {
            String projectPath = new File(path).getParent();
            mzformPath = projectPath + File.separator + "表单" + File.separator;
        }

        return mzformPath;
    }

    /**
     * 表单加载监听
     */
    public void setFormListener(FormBussinessInit.FormListener formListener) {
        this.formListener = formListener;
    }

    /**
     * 表单加载监听类
     */
    public interface FormListener{

        /**
         * Its return value is not used by registerBusinessObj above.
         */
        boolean registerBusinessObj();
        String [] getExcels();
    }
}
