/*
 * Lets the user pick dictionaries stored in an external database file and copies the chosen ones
 * into the project's temp data provider. initData reads the file path from the launching intent.
 * initView then lists that file's distinct domain names as a selectable list. The bottom bar's
 * positions 0, 1 and 2 select all, invert the selection and import. The import runs in a
 * CommonTask: it attaches the file, copies rows for each selected name the project lacks,
 * detaches, then refreshes dictionaries, shows a toast, clears the cache folder and closes only on
 * success.
 */
package cn.dradavo.mapzone.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.MListAdapter;
import cn.dradavo.mapzone.adapter.TemplateDicListAdapter;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.wiget.ButtonBar;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.dictionary.DoMainNameDic;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.calvira.dradavo.asynctask.CommonTask;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.List;

public class ImportDictionaryActivity extends BaseActivity {

	private TemplateDicListAdapter dicListAdapter;
	private String zdbPath;//导入字典的路径
	/**
	 * The alias must match in the ATTACH, in the INSERT's source table prefix and in the DETACH.
	 */
	public static final String DB_ALIAS_NAME = "DIC";//字典数据库的别名
	public static final String INTENT_KEY_ZDB_PATH = "zdbPath";

	/**
	 * Clears the import cache folder whenever the user backs out of this screen.
	 */
	@Override
	protected boolean keycodeBack() {
		//点击返回时，删除该界面生成的缓存文件夹
		deleteImprotDicCache();
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_dictionary);
		setTitle("选择导入的字典");
		MZLog.MZStabilityLog("ImportDictionaryActivity，选择导入的字典");
		// initData must come first, because initView opens the database at zdbPath to build the
		// list.
		initData();
		initView();
	}
	
	private void initView(){
		ListView lvDictionaries = (ListView) findViewById(R.id.lv_dictionary_list_import_activity);
		dicListAdapter = new TemplateDicListAdapter(this);
		dicListAdapter.setState(MListAdapter.STATE_SELECT);
		ArrayList<DoMainNameDic> dictionaries = getDictionaryList(zdbPath);
		dicListAdapter.setData(dictionaries);
		lvDictionaries.setAdapter(dicListAdapter);

		initButtonBar();
	}

	/**
	 * 初始化底部功能栏
	 *
	 */
	private void initButtonBar(){
		ButtonBar buttonBar = (ButtonBar) findViewById(R.id.btn_line_import_activity);
		ArrayList<ButtonBar.ButtonContent> btns = new ArrayList<ButtonBar.ButtonContent>();
		// All three buttons share id 1, so the listener tells them apart only by position, which
		// follows the order they are added here.
		ButtonBar.ButtonContent buttonContent = new ButtonBar.ButtonContent(1, "全选", R.drawable.ic_all_select_pressed + "");
		btns.add(buttonContent);
		buttonContent = new ButtonBar.ButtonContent(1, "反选", R.drawable.ic_inverse_pressed + "");
		btns.add(buttonContent);
		buttonContent = new ButtonBar.ButtonContent(1, "导入", R.drawable.ic_import_data_normal + "");
		btns.add(buttonContent);
		buttonBar.setContent(btns);
		buttonBar.setOnBarClickListener(new ButtonBar.OnBarClickListener() {

			@Override
			public void onBarClosed() {

			}

			@Override
			public void onBarClick(View v, int position) {
				switch (position) {
					case 0:
						//全选
						dicListAdapter.selectAll();
						break;
					case 1:
						//反选
						dicListAdapter.reverseSelect();
						break;
					case 2:
						//导入
						importDictionaries();
						break;

					default:
						break;
				}
			}
		});
	}

	/**
	 * 将选中的字典导入到数据库
	 *
	 */
	private void importDictionaries() {

		new CommonTask(context, R.string.load_data, false,
				new CommonTaskListener() {

					@Override
					public Boolean doingOperate() {
						// The selection is read when the task starts, so later changes to the
						// selection do not affect this import.
						ArrayList<DoMainNameDic> selectDic = dicListAdapter.getSelect();
						IDataProvider dataProvider = DataManager.getInstance().getTempDataProvider();
						//附加字典数据库
						Boolean result = true;
						// Tracks whether a DETACH is still owed. If ATTACH throws it stays false,
						// so no detach is tried. After a normal detach it is reset, so the finally
						// block does not detach twice.
						boolean attached = false;
						try {
							// Single quotes in the path are doubled, so a path like a'b becomes
							// the literal 'a''b'.
							dataProvider.rawQuery("ATTACH DATABASE '" + escapeSql(zdbPath) + "' AS '" + DB_ALIAS_NAME + "'");
							attached = true;

							for(DoMainNameDic dic : selectDic){
								String dicName = dic.getDoMainName();
								//项目中的字典存在该字典，则不做处理
								if (doMainNameIsExist(dicName))
									continue;
								
								// SELECT * copies whole rows, so both FL_SYS_BACKUPDICTS tables
								// need the same column order.
								String sql = "INSERT INTO FL_SYS_BACKUPDICTS SELECT * FROM " + DB_ALIAS_NAME + ".FL_SYS_BACKUPDICTS " + 
										"WHERE C_DOMAINNAME='" + escapeSql(dic.getDoMainName()) + "'";
								dataProvider.execSql(sql);
							}
							dataProvider.rawQuery("DETACH DATABASE '" + DB_ALIAS_NAME + "'");
							attached = false;
						} catch (Exception e) {
							e.printStackTrace();
							// A failed attach, insert or detach all end up here and report
							// failure.
							result = false;
						} finally {
							if (attached) {
								try {
									dataProvider.rawQuery("DETACH DATABASE '" + DB_ALIAS_NAME + "'");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						return result;
					}

					@Override
					public void resultOperate(Context context, Object result) {
						// Refreshes whatever the outcome, so the in-memory dictionary list matches
						// the database.
						DataManager.getInstance().getDictionarys().refreshData();
						boolean succeed = (Boolean) result;
						Toast.makeText(getBaseContext(), succeed ? "字典导入成功" : "字典导入失败", Toast.LENGTH_LONG).show();
						deleteImprotDicCache();
						if(succeed){
							// On failure the screen stays open, so the user can retry.
							finish();
						}
					}

					@Override
					public void resultCancel(Context context) {

					}

				}).execute();
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 删除导入字典缓存文件夹
	 *
	 */
	private void deleteImprotDicCache(){
		FileUtils.deleteDir(getCacheDataDir());
	}
	
	/**
	 * 获得导入字典缓存文件路径
	 */
	public String getCacheDataDir() {
		// The path is the Mapzone root path plus a fixed folder name with a trailing slash.
		return MapzoneConfig.getInstance().getMZRootPath() + "/ImportDictionaryCache/";
	}
	
	/**
	 * 判断该字典是否存在系统中
	 * 
	 * @param doMainName 字典名
	 * @return true；存在，false；不存在
	 */
	private boolean doMainNameIsExist(String doMainName){
		boolean isExist= false;
		List<DoMainNameDic> dics = DataManager.getInstance().getDictionarys().getDictionaryList();
		for(DoMainNameDic dic : dics){
			// Stops at the first case-insensitive match.
			if( dic.getDoMainName().equalsIgnoreCase(doMainName)){
				isExist = true;
				break;
			}
		}
		return isExist;
	}
	
	/**
	 * 获取该数据库中的字典
	 * 
	 * @param dbPath 数据库所在路径
	 * @return 字典列表
	 */
	private ArrayList<DoMainNameDic> getDictionaryList(String dbPath){
		SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
		String sql = "SELECT DISTINCT C_DOMAINNAME FROM FL_SYS_BACKUPDICTS";
		Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
		ArrayList<DoMainNameDic> dictionaries = new ArrayList<DoMainNameDic>();
		// Column 0 is C_DOMAINNAME, the only column selected; each row becomes one list entry.
		while(cursor.moveToNext()){
			dictionaries.add(new DoMainNameDic(cursor.getString(0)));
		}
		cursor.close();
		sqLiteDatabase.close();
		return dictionaries;
	}
	
	/**
	 * 初始化数据
	 *
	 */
	private void initData() {
		Intent intent = getIntent();
		// The caller must put a String under INTENT_KEY_ZDB_PATH, because the value is cast to
		// String.
		zdbPath = (String) intent.getSerializableExtra(INTENT_KEY_ZDB_PATH);
	}
}
