/*
 * Lists saved query history records and lets the user rerun or delete each one. The history is one
 * persisted config string of records joined by "#", each shaped "table=field:value;field:value",
 * where a dictionary value may hold several codes joined by ",". initData reads that string, keeps
 * only records whose table DataManager still returns, and stores them in split; getView draws each
 * kept record as the table alias plus one line per known field, with dictionary codes shown by
 * name. The shared click listener either rewrites the stored string without the tapped record and
 * reloads, or turns the tapped record into a filter clause and an echo string, saves both under
 * table-prefixed keys, and shows the results fragment.
 */
package cn.dradavo.mapzone.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.fragment.query.QueryContentFragment;
import cn.dradavo.mapzone.fragment.query.QueryFilterConditionSelectFragment2;
import cn.dradavo.mapzone.fragment.query.QueryFragment;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.List;

public class QueryHistoryListViewAdapter extends BaseAdapter {
	private String queryHistory;
	/**
	 * One listener instance serves every row's delete and query containers; it tells them apart by
	 * view id and reads the row index from the view tag.
	 */
	private ViewOnClickListener viewOnClickListener;
	/**
	 * Holds only the row inflated by the most recent getView call.
	 */
	private LinearLayout linearLayout;
	/**
	 * History records that passed the table check, in stored order; an index here is both the
	 * adapter position and the tag that onClick reads back.
	 */
	private String [] split;
	private Activity activity;
	
	public QueryHistoryListViewAdapter(Activity activity) {
		this.activity=activity;
		// initData must run before getCount or getView, since it sets split and the listener.
		initData();
	}

	public void initData() {
		queryHistory = MapzoneConfig.getInstance().getString(QueryFilterConditionSelectFragment2.QUERYHISTORY, "");
		List<String> listSplit = new ArrayList<String>();
		if(!TextUtils.isEmpty(queryHistory)){
			// For example "A=f1:1;f2:x#B=f3:2" gives the records "A=f1:1;f2:x" and "B=f3:2", and
			// the text before the first "=" is the table name.
			String[] split = queryHistory.split("#");
			for(String string:split){
				String objName = string.split("=")[0];
				
				// Records for missing tables are hidden here but stay in the stored string until a
				// delete rewrites it from this filtered array.
				if(DataManager.getInstance().getTable(objName)!=null){
					listSplit.add(string);
				}
			}
			
			split = new String[listSplit.size()];
			listSplit.toArray(split);
			this.split=split;
		}else{
			// An empty history yields an empty array, so getCount returns 0.
			this.split=new String[0];
		}

		viewOnClickListener=new ViewOnClickListener();
	}

	@Override
	public int getCount() {
		return split!=null?split.length:0;
		
	}

	@Override
	public Object getItem(int position) {
		// Both return constants; clicks locate records through view tags instead.
		return "";
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi") @TargetApi(Build.VERSION_CODES.KITKAT)
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so the condition
		// container always starts empty before lines are added.
		linearLayout = (LinearLayout) View.inflate(activity,R.layout.query_fg_history_item2, null);
		//所有条件的container
		LinearLayout query_fg_history_item_ll2 = (LinearLayout) linearLayout.findViewById(R.id.query_fg_history_item_ll2);
		//表的名字
		TextView query_fg_history_item_tv = (TextView) linearLayout.findViewById(R.id.query_fg_history_item_tv);
		//删除图标container
		LinearLayout query_fg_history_item_iv = (LinearLayout) linearLayout.findViewById(R.id.query_fg_history_item_iv);
		// Both clickable containers carry the position, which onClick uses as an index into split.
		query_fg_history_item_iv.setTag(position);
		query_fg_history_item_iv.setOnClickListener(viewOnClickListener);
		LinearLayout query_fg_history_item_ll = (LinearLayout) linearLayout.findViewById(R.id.query_fg_history_item_ll);
		query_fg_history_item_ll.setTag(position);
		query_fg_history_item_ll.setOnClickListener(viewOnClickListener);
		//截取表的名字，查询条件
		String objName=split[position].split("=")[0];
		//表的中文名称
		String tableAliasName = DataManager.getInstance().getTable(objName).getTableAliasName();
		query_fg_history_item_tv.setText(tableAliasName);
		
		// Takes the second "="-separated segment, the ";"-joined list of "field:value" conditions.
		String fields=split[position].split("=")[1];
		//字段，字段值
		String [] split1 = fields.split(";");
		for (int j = 0; j < split1.length; j++) {
			LinearLayout query_fg_history_add_item=  (LinearLayout) View.inflate(activity, R.layout.query_fg_history_add_item, null);;
			TextView query_fg_history_add_item_tv = (TextView) query_fg_history_add_item.findViewById(R.id.query_fg_history_add_item_tv);
			TextView query_fg_history_add_item_tv2 = (TextView) query_fg_history_add_item.findViewById(R.id.query_fg_history_add_item_tv2);
			
			String filedName=split1[j].split(":")[0];
			String fieldValue = split1[j].split(":")[1];
			//字段的中文名字
			StructField structField=DataManager.getInstance().getTable(objName).getStructField(filedName);
			
				// A condition whose field the table no longer has gets no line at all.
				if(structField!=null){
					String sFieldAliasName = structField.sFieldAliasName;
					//显示字段的中文名字
					query_fg_history_add_item_tv.setText(sFieldAliasName);
					
				Dictionary fieldDictionary = DataManager.getInstance().getTable(objName).getFieldDictionary(structField);
				// A single value is looked up as one dictionary code and shown raw when no item
				// matches.
				if(!fieldValue.contains(",")){
					DictionaryItem dicItemByCode = fieldDictionary.getDicItemByCode(fieldValue);
					if (dicItemByCode!=null) {
						query_fg_history_add_item_tv2.setText(dicItemByCode.name);
					}else{
						query_fg_history_add_item_tv2.setText(fieldValue);
					}
				}else{
					//字典项id
					String [] fieldValues = fieldValue.split(",");
					// Several codes are mapped one by one and rejoined with ","; for "01,02" where
					// only 01 has an item, the text becomes that item's name followed by ",02".
					String dicItemName="";
					for (int i = 0; i < fieldValues.length; i++) {
						//字典项id
						String fvalue = fieldValues[i];
						//字典项中文名
						DictionaryItem dicItemByCode = fieldDictionary.getDicItemByCode(fvalue);
						
						if (dicItemByCode!=null) {
							if (TextUtils.isEmpty(dicItemName)) {
								dicItemName=dicItemByCode.name;
							}else{
								dicItemName=dicItemName+","+dicItemByCode.name;
							}
						}else{
							if (TextUtils.isEmpty(dicItemName)) {
								dicItemName=fvalue;
							}else{
								dicItemName=dicItemName+","+fvalue;
							}
						}
						
					}
					query_fg_history_add_item_tv2.setText(dicItemName);
				}
				// The last condition line hides its divider; INVISIBLE keeps the space it takes.
				if (j==split1.length-1) {
					query_fg_history_add_item.findViewById(R.id.horizontal_line).setVisibility(View.INVISIBLE);
				}
				query_fg_history_item_ll2.addView(query_fg_history_add_item);
			}
		}
		
		return linearLayout;
	}
	
	class ViewOnClickListener implements View.OnClickListener{

		/**
		 * True when the trimmed text parses as a BigDecimal, so " 12.5 " passes while "" and "abc"
		 * throw NumberFormatException and fail.
		 */
		private boolean isNumber(String value) {
			try {
				new java.math.BigDecimal(value.trim());
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id==R.id.query_fg_history_item_iv) {
				//删除事件
				String splitQueryHistory="";
				int tag =(int) view.getTag();
				
				// Rebuilds the history from every record except the tapped index, joined with "#";
				// deleting the only record stores an empty string.
				for (int i = 0; i < split.length; i++) {
					if (tag!=i) {
						String string2 = split[i];
						
						if(TextUtils.isEmpty(splitQueryHistory)){
							splitQueryHistory=string2;
						}else{
							splitQueryHistory=splitQueryHistory+"#"+string2;
						}
					}
				}
					MapzoneConfig.getInstance().putString(QueryFilterConditionSelectFragment2.QUERYHISTORY, splitQueryHistory);
					
					// Reloading before notifyDataSetChanged makes the list redraw from the new
					// array, so positions and tags are renumbered.
					initData();
				
				notifyDataSetChanged();
			}else if(id==R.id.query_fg_history_item_ll){
				//查询事件
				String filterStr="";
				int tag =(int) view.getTag();
				//截取表的名字，查询条件
				String objName=split[tag].split("=")[0];
				String fields=split[tag].split("=")[1];
				//点击查询的时候把条件填写到基础配置中
				//字段，字段值
				String [] split1 = fields.split(";");
				//用来装载key=字段名，value=字段的各种表达式，用于条件回显
				//表名=字段名:字段值;字段名:字段值;字段名:字典项id1,字典项id2
				String chaxunDate="";
				for (int j = 0; j < split1.length; j++) {
					String string2 = split1[j];
					String fileName = string2.split(":")[0];
					String fileldValue=string2.split(":")[1];
					//不为空才做操作
					if (!"null".equals(fileldValue)) {
						StructField structField=DataManager.getInstance().getTable(objName).getStructField(fileName);
						if (structField==null) continue;
						UniInputType inputType = structField.getInputType();
						
						if (!TextUtils.isEmpty(fileldValue) && !TextUtils.isEmpty(fileName)) {
							if (inputType==UniInputType.UniValueFormatInt || inputType==UniInputType.UniValueFormatDouble ) {
								if(fileldValue.equals("null")){
									//为空
									if (TextUtils.isEmpty(filterStr)) {
										filterStr=fileName+"  =  ''";
									}else{
										filterStr=filterStr+" and "+fileName+"  =  ''";
									}
								}else{
									//数值型和长整型
									String[] split = fileldValue.split("-");
									if (split.length==2 && (TextUtils.isEmpty(split[0]) || isNumber(split[0])) && isNumber(split[1])) {
										String split2 = split[0];
										String split3 = split[1];
										if (TextUtils.isEmpty(filterStr)) {
											if (TextUtils.isEmpty(split2)) {
												filterStr=fileName+" between 0 and "+split3;
												fileldValue="0-"+split3;
											}else{
												filterStr=fileName+" between "+split2+" and "+split3;
											}
										}else{
											if (TextUtils.isEmpty(split2)) {
												filterStr=filterStr+" and "+fileName+" between 0 and "+split3;
												fileldValue="0-"+split3;
											}else{
												filterStr=filterStr+" and "+fileName+" between "+split2+" and "+split3;
											}
										
										}
									}else if (split.length==1 && isNumber(split[0])) {
										String split2 = split[0];
										if (TextUtils.isEmpty(filterStr)) {
											filterStr=fileName+" between 0  and  "+split2;
											fileldValue="0-"+split2;
										}else{
											filterStr=filterStr+" and "+fileName+" between 0  and "+split2;
											fileldValue="0-"+split2;
										}
									}
								}
							
							}else if (inputType==UniInputType.UniValueFormatDate || inputType==UniInputType.UniValueFormatTime || inputType==UniInputType.UniValueFormatDateAndTime) {
								//日期数据类型
								String[] split = fileldValue.split("--");
								String str1 = split[0].replace("'", "''");
								String str2 = split[1].replace("'", "''");
								if (TextUtils.isEmpty(filterStr)) {
									filterStr=fileName+" between '"+str1+"' and '"+str2+"'";
								}else{
									filterStr=filterStr+" and "+fileName+" between '"+str1+"' and '"+str2+"'";
								}
								
							}else if (inputType==UniInputType.UniValueFormatLevelDictionary || inputType==UniInputType.UniValueFormatNoLevelDictionary || inputType==UniInputType.UniValueFormatLayoutDictionary) {
								//截取字典项
								String[] split = fileldValue.split(",");
								//字典项查询语句
								String dicitemFilterStr="";
								// Each code matches a stored value equal to it or holding it as a
								// comma-separated element at the start, end or middle; for code 01
								// on field f that is "f = '01' or f like '01,%' or f like '%,01'
								// or f like '%,01,%'". The code 0000 instead matches an empty or
								// null value.
								int length=split.length;
								for (int i = 0; i < split.length; i++) {
									String substring = split[i].replace("'", "''");
									if (length==1) {
										if (substring.equals("0000")) {
											dicitemFilterStr=fileName+"  =  ''  or  "+fileName+" is null ";
										}else{
											dicitemFilterStr=fileName+" =  '"+substring+"'   or  "+fileName+" like  '"+substring+",%'   or  "+fileName+" like  '%,"+substring+"'   or  "+fileName+" like  '%,"+substring+",%'";
										}
										
									}else {
										// Every code but the last ends with " or ", so the joined
										// group has no dangling operator.
										if(i==0){
											if (substring.equals("0000")) {
												dicitemFilterStr=dicitemFilterStr+fileName+"  =  ''  or  "+fileName+"  is  null  or  ";
											}else{
												dicitemFilterStr=dicitemFilterStr+fileName+" =  '"+substring+"'   or  "+fileName+" like  '"+substring+",%'   or  "+fileName+" like  '%,"+substring+"'   or  "+fileName+" like  '%,"+substring+",%' or ";
											}
										}else if(i==length-1){
											if (substring.equals("0000")) {
												dicitemFilterStr=dicitemFilterStr+fileName+"  =  ''  or  "+fileName+"  is  null ";
											}else{
												dicitemFilterStr=dicitemFilterStr+fileName+" =  '"+substring+"'   or  "+fileName+" like  '"+substring+",%'   or  "+fileName+" like  '%,"+substring+"'   or  "+fileName+" like  '%,"+substring+",%'";
											}
											
										}else{
											if (substring.equals("0000")) {
												dicitemFilterStr=dicitemFilterStr+fileName+"  =  ''  or  "+fileName+"  is  null  or  ";
											}else{
												dicitemFilterStr=dicitemFilterStr+fileName+" =  '"+substring+"'   or  "+fileName+" like  '"+substring+",%'   or  "+fileName+" like  '%,"+substring+"'   or  "+fileName+" like  '%,"+substring+",%' or ";
											}
										}
									}
								}
								//加上括号
								dicitemFilterStr="( "+dicitemFilterStr+" )";
								if (TextUtils.isEmpty(filterStr)) {
									filterStr=dicitemFilterStr;
								}else{
									filterStr=filterStr+" and "+dicitemFilterStr;
								}
							}else if(inputType==UniInputType.UniValueFormatText){
								//只查询文本域，其他域不查询
									if (TextUtils.isEmpty(filterStr)) {
										filterStr=fileName+" like  '%"+fileldValue.replace("'", "''")+"%' ";
									}else{
										filterStr=filterStr+" and "+fileName+" like  '%"+fileldValue.replace("'", "''")+"%' ";
									}
							}
							// Every non-"null" condition with a known field is echoed here, even
							// when its type added no filter clause.
							if (TextUtils.isEmpty(chaxunDate)) {
								chaxunDate=fileName+":"+fileldValue;
							}else{
								chaxunDate = chaxunDate+";"+fileName+":"+fileldValue;
							}
						}
					}
				}
				//存本地化
				MapzoneConfig.getInstance().putString(objName+QueryFilterConditionSelectFragment2.CHAXUNFILTERSTR, filterStr);
				// Keys are prefixed with the table name, so each table keeps its own filter and
				// echo values.
				MapzoneConfig.getInstance().putString(objName+QueryFilterConditionSelectFragment2.CHAXUNDATE, chaxunDate);
				
				// Puts a results fragment for the table into the content area;
				// commitAllowingStateLoss lets the transaction commit even after the activity
				// state has been saved.
				QueryContentFragment queryContentFragment=  new QueryContentFragment(activity, objName);
				((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().replace(R.id.query_fragment_content_fl, queryContentFragment).commitAllowingStateLoss();
				
				// Sets type 4 both on the static field and through the static listener, together
				// with the table name.
				QueryFragment.currentType=4;
				QueryFragment.queruFragmentListen.setQueruFragmentCurrentType(4, objName);
			}
		}
		
	}

}
