/*
 * Loads map subject definitions from an advanced-configuration JSON file and caches them in one
 * shared list. getInstanse lazily creates a single static instance and stores the Context from its
 * first call, which is later used for the warning dialogs. getSubjectBean gets the file path from
 * FileUtils and reads the text with getFileFromPath. It then walks the object under "工程配置" to the
 * array under "地图专题" and builds one SubjectBean per array entry. Each missing or empty level shows
 * a dialog through AlertDialogs instead of throwing.
 */
package cn.dradavo.mapzone.util;

import android.content.Context;
import android.text.TextUtils;

import cn.dradavo.mapzone.bean.SubjectBean;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectAnalyzeHelper {

    private Context context;
    /**
     * Cache filled by getSubjectBean; a non-empty list is taken to mean the configuration is
     * already loaded.
     */
    public ArrayList<SubjectBean> subjects = new ArrayList<>();

    public static SubjectAnalyzeHelper subjectAnalyzeHelper;

    /**
     * The context is stored only when the instance is first created; later calls return the same
     * instance with the original context, whatever context they pass.
     */
    public static SubjectAnalyzeHelper getInstanse(Context context) {
        if (subjectAnalyzeHelper == null) {
            subjectAnalyzeHelper = new SubjectAnalyzeHelper();
            subjectAnalyzeHelper.setContext(context);
        }

        return subjectAnalyzeHelper;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    public ArrayList<SubjectBean> getSubjectBean() {

        // Only a non-empty cache short-circuits, so a configuration that yields no subjects is
        // re-read, and its dialog re-shown, on every call.
        if (!subjects.isEmpty()) {
            return subjects;
        }

        String strContent = "", key = "";
        JSONObject projectConfig = null;
        String filePath = FileUtils.getOpenStructPath();
        if (!TextUtils.isEmpty(filePath)) {
            strContent = getFileFromPath(filePath);
            try {
                if (!TextUtils.isEmpty(strContent)) {
                    JSONObject json = new JSONObject(strContent);
                    Iterator<String> keys = json.keys();
                    // The loop scans every key only to record whether "工程配置" is present.
                    boolean isHaveProject = false;
                    while (keys.hasNext()) {
                        key = keys.next();
                        if (key.equals("工程配置")) {
                            isHaveProject = true;
                        }
                    }

                    if (isHaveProject) {
                        // The value is turned into text and parsed again, so a nested object
                        // becomes its JSON text before becoming a JSONObject.
                        String 工程配置 = json.get("工程配置").toString();
                        if (!TextUtils.isEmpty(工程配置)) {
                            projectConfig = new JSONObject(工程配置);
                            boolean ishaveSubject = false;
                            Iterator<String> keys1 = projectConfig.keys();
                            while (keys1.hasNext()) {
                                key = keys1.next();

                                if (key.equals("地图专题")) {
                                    ishaveSubject = true;
                                    String 地图专题 = projectConfig.get("地图专题").toString();
                                    JSONArray subjectArray = new JSONArray(地图专题);

                                    // An empty array clears the flag so the "no subjects" dialog
                                    // below still appears; continue goes on to the next key.
                                    if (subjectArray.length() == 0) {
                                        ishaveSubject = false;
                                        continue;
                                    }

                                    for (int j = 0; j < subjectArray.length(); j++) {
                                        JSONObject subjectJson = subjectArray.getJSONObject(j);
                                        // get throws JSONException if any of these five keys is
                                        // missing. That exception is caught below, keeping the
                                        // entries added so far, and later calls return that
                                        // partial list because it is non-empty.
                                        String 专题名称 = subjectJson.get("专题名称").toString();
                                        String 渲染文件 = subjectJson.get("渲染文件").toString();
                                        String 专题图标 = subjectJson.get("专题图标").toString();
                                        String 矢量切片 = subjectJson.get("矢量切片").toString();
                                        String 图例 = subjectJson.get("图例").toString();
                                        SubjectBean subjectBean = new SubjectBean(专题名称, 渲染文件, 专题图标, 矢量切片, 图例);
                                        // contains compares through SubjectBean's equals.
                                        if (!subjects.contains(subjectBean))
                                            subjects.add(subjectBean);
                                    }

                                }
                            }

                            // Reached when "地图专题" is absent or its array is empty.
                            if (!ishaveSubject) {
                                AlertDialogs.getInstance().showCustomViewDialog(context, "高级配置中的工程配置中没有配置地图专题");
                            }


                        } else {
                            AlertDialogs.getInstance().showCustomViewDialog(context, "高级配置中的工程配置没有配置值");
                        }

                    } else {
                        AlertDialogs.getInstance().showCustomViewDialog(context, "高级配置中没有配置工程配置");

                    }
                } else {
                    AlertDialogs.getInstance().showCustomViewDialog(context, "高级配置内容为空");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            AlertDialogs.getInstance().showCustomViewDialog(context, "没有获取到高级配置文件");
        }

        return subjects;
    }

    /**
     * 从指定路径加载高级配置文件内容
     */
    private String getFileFromPath(String filePath) {
        // Stays "" on any failure, which getSubjectBean reports as empty configuration content.
        String strFileContent = "";
        FileInputStream inputStream = null;
        BufferedReader reader = null;
        try {
            inputStream = new FileInputStream(filePath);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            StringBuilder builder = new StringBuilder();
            // readLine drops line terminators, so the lines are joined with no separator between
            // them.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            strFileContent = builder.toString();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strFileContent;
    }


}
