/*
 * Lists the map templates stored as JSON files in the "dttemplates" assets folder and hands the
 * chosen one back to the create-project screen. onCreate lists the asset file names and passes
 * them to an AsyncTask, which parses each file into a DTTemplate off the main thread.
 * onPostExecute then builds the adapter on the UI thread and connects it to both the template list
 * and the detail list. The confirm button stores the adapter's selection through
 * CreateMapActivity.setDtTemplate and finishes with
 * CreateMapActivity.RESULT_MAPTEMPLATES_ACTIVITY.
 */
package cn.dradavo.mapzone.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.MapTemplatesListAdapter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.assist.template.DTTemplate;

import org.json.JSONException;
import org.json.JSONObject;

public class MapTemplatesActivity extends BaseActivity {

    /**
     * Key of the boolean extra put on the result intent.
     */
    public static final String SELECTED_MAPTEMPLATE = "maptemplate";
    private ListView lvMapTemplates;

    private ListView lvMapTemplateDetail;

    private MapTemplatesListAdapter adapter;

    private static final String TAG = "MapTemplatesActivity";

    private List<DTTemplate> dtTemplates;

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maptemplate_main);
        setTitle("工程模板");
        addMenuButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra(SELECTED_MAPTEMPLATE,true);
                // The caller receives result code 12 and a true SELECTED_MAPTEMPLATE flag; the
                // template itself is handed over in the create screen's static template.
                if (adapter != null) {
                    CreateMapActivity.setDtTemplate(adapter.getSelectDtTemplate());
                }
                MapTemplatesActivity.this.setResult(CreateMapActivity.RESULT_MAPTEMPLATES_ACTIVITY,intent);
                MapTemplatesActivity.this.finish();
            }
        });
        initViews();

        com.calvira.dradavo.utils.MZLog.MZStabilityLog(
            "MapTemplatesActivity，工程模板");

        try {

            // Asset names come back relative to "dttemplates", which is why the task adds that
            // prefix; if listing throws, no task starts and both lists stay empty.
            final String[] list = getResources().getAssets().list("dttemplates");

            new LoadDTTemplateAsyncTask().execute(list);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    private void initViews(){
        lvMapTemplates = (ListView) findViewById(R.id.maptemplate_list);
        lvMapTemplateDetail = (ListView) findViewById(R.id.maptemplate_detail_list);

    }


    private class LoadDTTemplateAsyncTask extends  AsyncTask<String,Void,List<DTTemplate>>{

        @Override
        protected List<DTTemplate> doInBackground(String... params) {


            List<DTTemplate> dtTemplates = new ArrayList<>();

        // One try wraps the whole loop, so a single unreadable or invalid file stops the load and
        // no template is shown at all.
        try {
        for(String path:params){
            DTTemplate dtTemplate = new DTTemplate();

            JSONObject jObj = getTemplateJSONFormAssets("dttemplates/" + path);

            dtTemplate.loadFrom(jObj);

            dtTemplates.add(dtTemplate);
        }

        return dtTemplates;

            } catch (JSONException e) {
                Log.e(TAG,"JSONException:"+e.getMessage());
            } catch (IOException e) {
                Log.e(TAG,"JSONException:"+e.getMessage());
            }

        // Null is the failure signal that onPostExecute checks for.
        return  null;

        }

        @Override
        protected void onPostExecute(List<DTTemplate> result) {
            super.onPostExecute(result);

            if(result!=null){
                // Assigned on the UI thread, where the confirm button's click handler also reads
                // it.
                adapter = new MapTemplatesListAdapter(MapTemplatesActivity.this,result);
                lvMapTemplates.setAdapter(adapter);
                adapter.setDetailList(lvMapTemplateDetail);
            }
        }
    }

    /**
     * readLine drops line breaks, so the file's lines are joined before parsing. Stripping every
     * space and tab also changes string values: a value written as "My map" is parsed as "Mymap".
     */
    private JSONObject getTemplateJSONFormAssets(String filePath) throws JSONException, IOException {
        InputStream inStream = getResources().getAssets().open(filePath);
        try {
        InputStreamReader inputReader = new InputStreamReader(inStream);
        BufferedReader bufReader = new BufferedReader(inputReader);

        StringBuffer resultBuffer = new StringBuffer();
        String line = "";
        while ((line = bufReader.readLine()) != null) {
            resultBuffer.append(line);
        }

        // Strip tabs and spaces before parsing
        String jsonStr = resultBuffer.toString().replaceAll("\t", "").replaceAll(" ", "");
        return new JSONObject(jsonStr);
        } finally {
            // Closes the asset stream in the finally block, so it is closed even when reading or
            // parsing throws.
            inStream.close();
        }
    }
    
    /**
     * Reads a template from a file path on the device, joining lines and stripping whitespace the
     * same way as the asset reader.
     */
    private JSONObject getTemplateJSONFormHardDisk(String filePath) throws JSONException, IOException {

        InputStreamReader inputReader = new InputStreamReader(new FileInputStream(filePath));
        BufferedReader bufReader = new BufferedReader(inputReader);

        StringBuffer resultBuffer = new StringBuffer();
        String line = "";
        while ((line = bufReader.readLine()) != null) {
            resultBuffer.append(line);
        }

        String jsonStr = resultBuffer.toString().replaceAll("\t", "").replaceAll(" ", "");
        return new JSONObject(jsonStr);
    }

}
