/*
 * Edits one advanced text setting of a feature layer. The setting is chosen by the title extra:
 * brief info, attachment naming, or distinguishable identifier. onCreate reads the title and
 * builds the views, then initData loads the layer's table fields into a list; the field buttons
 * and the symbol buttons insert text at the cursor of valueText. While editing is enabled,
 * settingValue follows the edited text and each field's mark follows whether its "[field]" token
 * appears. Confirming sends the value as a local broadcast whose action depends on the title, then
 * finishes; backing out goes through close(), which asks before discarding a changed value and
 * returns the value with result code 2.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.FeatureAdvancedFieldAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.AdvancedSettingBean;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.fragment.IdentifyFragment;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.FileUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeatureLayerAdvancedSettingItem_new extends BaseActivity implements OnClickListener{

	/**
	 * The back key routes through close(), so an edited value triggers the discard prompt instead
	 * of leaving directly.
	 */
	@Override
	protected boolean keycodeBack() {
		close();
		return true;
	}
	
	/**
	 * Finishing is routed through close() as well, which calls finish() itself once the user
	 * leaves.
	 */
	@Override
	public boolean beforeActivityFinish() {
		close();
		return false;
	}
	
	
	private ListView fieldListview;
	private EditText valueText;
	private FeatureAdvancedFieldAdapter adapter;

	private Button cleanValue;
	/**
	 * Holds one entry per selectable table field, built in initData; itemChildListen indexes it
	 * with the clicked view's Integer tag.
	 */
	private List<AdvancedSettingBean> beans = new ArrayList<AdvancedSettingBean>();
	/**
	 * Holds the current setting text. It starts from the intent extra, with null becoming empty,
	 * and when editing is enabled editListener refreshes it on every text change.
	 */
	private String settingValue;
	/**
	 * Read from the INTENTLAYERADVANCESEISEDIT extra; it controls both whether valueText is
	 * enabled and whether editListener is attached.
	 */
	private boolean isEidtValueText;
	String titleValue;
	
	private String featureLayerName;
	private DataManager dataManager;
	private Struct structInfo;

	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.advanced_setting_item_new);
		// Must be read before initView and initData, which both branch on the title.
		titleValue=getIntent().getStringExtra("INTENTLAYERADVANCESETITLE");
		initView();
		// initData needs the views from initView, and settingValue is only known after initData,
		// so the cursor and preview steps below must follow it.
		initData();
		setTitle(titleValue+" ("+featureLayerName+")");
		// Places the cursor at the end so inserted symbols append by default.
		valueText.setSelection(settingValue.length());
		// Only the attachment-naming setting shows a preview, built as value + "_" +
		// FileUtils.getTime() + ".jpg".
		if(titleValue.equals("附件命名定义")) {
			sv_preview.setVisibility(View.VISIBLE);
			adjunct_preview.setVisibility(View.VISIBLE);
			adjunct_preview.setText("附件名预览：" + settingValue + "_" + FileUtils.getTime()
					+ ".jpg");
		}
		else {
			adjunct_preview.setVisibility(View.GONE);
			sv_preview.setVisibility(View.GONE);
		}
		// Attached after initData has set the initial text, so loading the value does not run
		// editListener.
		initListener();
		
		// The confirm button validates attachment names first and sends other titles as they are.
		addMenuButton("确定", new OnClickListener(){
			
			@Override
			public void onClick(View v) {
			    if(titleValue.equals("附件命名定义")) {
			    	// The whole value must match this case-insensitive pattern via matches(); a
			    	// failing value shows a dialog listing forbidden characters, and the screen
			    	// stays open.
			    	Pattern filename_pattern = Pattern.compile("(?!((^(con)$)|^(con)//..*|(^(prn)$)|^(prn)//..*|(^(aux)$)"
    		    			+ "|^(aux)//..*|(^(nul)$)|^(nul)//..*|(^(com)[1-9]$)|^(com)[1-9]//..*|(^(lpt)[1-9]$)|^(lpt)[1-9]//..*)"
    	    	    			+ "|^//s+|.*//s$)(^[^\\\\/////://*//?///\"//<//>//|]{1,255}$)",Pattern.CASE_INSENSITIVE);
	    				// An empty name is rejected with a toast, and nothing is sent.
	    				if (TextUtils.isEmpty(settingValue)) {
							Toast toast = Toast.makeText(getBaseContext(),"附件名不能为空", Toast.LENGTH_LONG);
							toast.show();
					}
	    				else {
					    	Matcher matcher = filename_pattern.matcher(settingValue);
					    	boolean isPassFileName = matcher.matches();
					    	if(isPassFileName) {
					    		// On success the value is broadcast before finish(), so receivers
					    		// get it as this screen closes.
					    		MapzoneApplication.getInstance().removeStack(0);
						    	sendUpdateBradcast(titleValue);
						    	finish();
						    }else {
								String contentValue = "附件文件名不能包含下列任何字符："
										+ "\\ / : * ? " + "\" < > |";
								AlertDialogs.getInstance()
								.showCustomViewDialog(FeatureLayerAdvancedSettingItem_new.this,Constances.app_name,contentValue);    
						    }
					    }
			    }
			    else {
			    	MapzoneApplication.getInstance().removeStack(0);
			    	sendUpdateBradcast(titleValue);
			    	finish();
			    }
			}
		});
	}
	
	/**
	 * Picks the broadcast action from the title; only the brief-info action also carries
	 * REQUEST_CODE 1 and the layer name. A title matching none of the three cases sends nothing.
	 */
	private void sendUpdateBradcast(String title) {
		Intent intent = null;
		switch (title) {
		case "简要信息定义":
			intent = new Intent("custorm_setting");
			intent.putExtra(IdentifyFragment.REQUEST_CODE, 1);
			intent.putExtra("INTENTLAYERADVANCESEVALUE", settingValue);
			intent.putExtra("FeatureLayerName", featureLayerName);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			break;
		case "附件命名定义":
			intent = new Intent("adjunct_setting");
			intent.putExtra("INTENTLAYERADVANCESEVALUE", settingValue);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			break;
		case "可区分标识定义":
			intent = new Intent("distinguishable_setting");
			intent.putExtra("INTENTLAYERADVANCESEVALUE", settingValue);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			break;
		}
	}

	private void initListener() {
		cleanValue.setOnClickListener(cleanListener);
		if (isEidtValueText) {
			valueText.addTextChangedListener(editListener);
		}
		
	}

	/**
	 * Handles the per-field buttons from the adapter; the view's tag must be an Integer list
	 * position, and only Button clicks act.
	 */
	private OnClickListener itemChildListen = new OnClickListener() {

        @Override
        public void onClick(View v) {

            Object tag = v.getTag();
            if (null == tag || !(tag instanceof Integer)) {
                return;
            }
            if (v instanceof Button) {
                int position = (int) tag;
                int id = v.getId();
                String fieldAliasName = beans.get(position).getFieldAliasName();
                String fieldName = beans.get(position).getFieldName();
                // The name button inserts the alias, and the value button inserts the bracketed
                // field name, e.g. field NAME gives "[NAME]".
                if (id == R.id.custom_name) {
                    if (!TextUtils.isEmpty(fieldAliasName)) {
                        insertSymbol(fieldAliasName);
                    }

                } else if (id == R.id.custom_value) {
                    if (!TextUtils.isEmpty(fieldName)) {
                        insertSymbol("[" + fieldName + "]");
                    }

                } else if (id == R.id.custom_name_value) {

                    // Both parts are required: for field NAME with alias 名称 this inserts
                    // "名称_[NAME]" for attachment names, or "名称：[NAME]" otherwise.
                    if (!(TextUtils.isEmpty(fieldAliasName) || TextUtils.isEmpty(fieldName))) {
                        int selectionStart = valueText.getSelectionStart();
                        Editable editable = valueText.getText();
                        if (titleValue.equals("附件命名定义")) {
                            editable.insert(selectionStart, fieldAliasName + "_" + "[" + fieldName + "]");
                            // Unlike insertSymbol, this path refreshes the preview only for
                            // attachment names.
                            adjunct_preview.setText("附件名预览：" + valueText.getText() + "_"
                                    + FileUtils.getTime()
                                    + ".jpg");
                        } else {
                            editable.insert(selectionStart, fieldAliasName + "：" + "[" + fieldName + "]");
                        }

                    }
                }
            }
        }
    };

	/**
	 * Asks for confirmation; any button other than dialog_cancel clears the value, unmarks every
	 * field and resets the preview.
	 */
	private OnClickListener cleanListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			AlertDialogs.getInstance().showCustomViewDialog(FeatureLayerAdvancedSettingItem_new.this, Constances.app_name, "是否清除所有内容", false, new AlertDialogs.DialogOnClickListener() {

				@Override
				public void onClickListener(View v, Dialog dialog) {
					dialog.dismiss();
					if (v.getId() != R.id.dialog_cancel) {
						settingValue=""; 
						for(AdvancedSettingBean bean: beans) {
							bean.setSelect(false);
						}
						adapter.notifyDataSetChanged();
						// setText fires editListener when it is attached, which recomputes the
						// same cleared state.
						valueText.setText(settingValue);
						adjunct_preview.setText("附件名预览："
								+ settingValue+"_"+FileUtils.getTime()+".jpg");
					}
				}
			});
		}
	};

	/**
	 * Recomputes every field's mark from the full text. The brackets keep names apart: text
	 * "[PID]" marks field PID but not ID, since "[ID]" is not a substring of it.
	 */
	private TextWatcher editListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			for(AdvancedSettingBean bean: beans) {
				if (s.toString().contains("[" + bean.getFieldName() + "]")) {
					bean.setSelect(true);
				} else {
					bean.setSelect(false);
				}
			}
			settingValue=s.toString();   
			adapter.notifyDataSetChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Looks up the views and adapts the symbol buttons to the title; titleValue must already be
	 * set.
	 */
	private void initView() {

		fieldListview = (ListView) findViewById(R.id.fieldlistview);

		valueText = (EditText) findViewById(R.id.valuetext);

		Button custom_maohao = (Button)findViewById(R.id.custom_maohao);
		Button custom_semicolon = (Button)findViewById(R.id.custom_semicolon);
		ImageButton custom_median = (ImageButton)findViewById(R.id.custom_median);
		Button custom_virgule = (Button)findViewById(R.id.custom_virgule);
		ImageButton custom_newline = (ImageButton)findViewById(R.id.custom_newline);
		Button custom_tab = (Button)findViewById(R.id.custom_tab);
		ImageButton custom_blank = (ImageButton)findViewById(R.id.custom_blank);
		Button custom_bracket_left = (Button)findViewById(R.id.custom_bracket_left);
		Button custom_bracket_right = (Button)findViewById(R.id.custom_bracket_right);
		
		
		cleanValue = (Button) findViewById(R.id.cleanvalue);

		custom_maohao.setOnClickListener(this);
		custom_semicolon.setOnClickListener(this);
		custom_median.setOnClickListener(this);
		custom_virgule.setOnClickListener(this);
		custom_newline.setOnClickListener(this);
		custom_tab.setOnClickListener(this);
		custom_blank.setOnClickListener(this);
		custom_bracket_left.setOnClickListener(this);
		custom_bracket_right.setOnClickListener(this);
		
		// For attachment names, the colon and vertical-bar buttons are made unclickable and
		// greyed.
		if(titleValue.equals("附件命名定义")) {
			custom_maohao.setClickable(false);
			custom_virgule.setClickable(false);
			custom_maohao.setBackgroundResource(R.drawable.bg_button_cannotclick);
			custom_virgule.setBackgroundResource(R.drawable.bg_button_cannotclick);
		}else {
			custom_maohao.setClickable(true);
			custom_virgule.setClickable(true);
		}
		
		// The identifier setting hides all symbol buttons; the last four become INVISIBLE rather
		// than GONE, so they still take up their space.
		if(titleValue.equals("可区分标识定义")){
			custom_maohao.setVisibility(View.GONE);
			custom_semicolon.setVisibility(View.GONE);
			custom_median.setVisibility(View.GONE);
			custom_virgule.setVisibility(View.GONE);
			custom_newline.setVisibility(View.GONE);
			custom_tab.setVisibility(View.INVISIBLE);
			custom_blank.setVisibility(View.INVISIBLE);
			custom_bracket_left.setVisibility(View.INVISIBLE);
			custom_bracket_right.setVisibility(View.INVISIBLE);
			//设置清空标识按钮底部的距离
			LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) cleanValue.getLayoutParams();
			// Converts 5dp to pixels, e.g. density 2.0 gives a 10px bottom margin.
			float scale = getResources().getDisplayMetrics().density;
			params.setMargins(0, 0, 0, (int)(5*scale));
		}else {
			custom_maohao.setVisibility(View.VISIBLE);
			custom_semicolon.setVisibility(View.VISIBLE);
			custom_median.setVisibility(View.VISIBLE);
			custom_virgule.setVisibility(View.VISIBLE);
			custom_newline.setVisibility(View.VISIBLE);
			custom_tab.setVisibility(View.VISIBLE);
			custom_blank.setVisibility(View.VISIBLE);
			custom_bracket_left.setVisibility(View.VISIBLE);
			custom_bracket_right.setVisibility(View.VISIBLE);
		}
		
		
		// These are assigned last, but insertSymbol and initData use them, so initView must run
		// before either.
		adjunct_preview = (TextView) findViewById(R.id.adjunct_preview);
		sv_preview = (ScrollView)findViewById(R.id.sv_preview);
	}

	/**
	 * The symbol buttons insert a full-width colon or semicolon, a dash, a vertical bar, a
	 * newline, four spaces as the tab, a space, or parentheses.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.custom_maohao) {
			insertSymbol("：");
		}else if(v.getId()==R.id.custom_semicolon) {
			insertSymbol("；");
		}else if(v.getId()==R.id.custom_median) {
			insertSymbol("—");
		}else if(v.getId()==R.id.custom_virgule) {
			insertSymbol("|");
		}else if(v.getId()==R.id.custom_newline) {
			insertSymbol("\n");
		}else if(v.getId()==R.id.custom_tab) {
			insertSymbol("    ");
		}else if(v.getId()==R.id.custom_blank) {
			insertSymbol(" ");
		}else if(v.getId()==R.id.custom_bracket_left) {
			insertSymbol("(");
		}else if(v.getId()==R.id.custom_bracket_right) {
			insertSymbol(")");
		}
	}
	
	/**
	 * Inserts at the selection start without removing any selected text, then rebuilds the preview
	 * from the whole text and the current time; the preview updates even when it is hidden.
	 */
	private void insertSymbol(String str) {
		MZLog.MZStabilityLog("");
		int selectionStart = valueText.getSelectionStart();
        Editable editable = valueText.getText();
        editable.insert(selectionStart, str);
        String p = "附件名预览：" + valueText.getText() + "_"
				+ FileUtils.getTime()
				+ ".jpg";
        adjunct_preview.setText(p);
	}
	
	/**
	 * Reads the intent extras, then loads the table's fields; getStructInfo() is called directly
	 * on the getTable(tableName) result.
	 */
	private void initData() {
		featureLayerName = getIntent().getStringExtra("FeatureLayerName");
		isEidtValueText = getIntent().getBooleanExtra("INTENTLAYERADVANCESEISEDIT", false);
		settingValue = getIntent().getStringExtra("INTENTLAYERADVANCESEVALUE");
		tableName = getIntent().getStringExtra("TableName");

		if (settingValue == null) {
			settingValue = "";
		}
		dataManager = DataManager.getInstance();
		structInfo = dataManager.getTable(tableName).getStructInfo();
		
		ArrayList<StructField> fields = structInfo.getStructFields();
		for(int i = 0; i < fields.size(); i++) {
			String sFieldName = fields.get(i).sFieldName;
			// Fields EXTBLOB, PK_UID and MZGUID, in any case, are skipped and never offered for
			// insertion.
			if (sFieldName.equalsIgnoreCase("EXTBLOB")) {
				 continue;
			}
			if (sFieldName.equalsIgnoreCase("PK_UID")) {
				 continue;
			}

			if (sFieldName.equalsIgnoreCase("MZGUID")) {
				 continue;
			}
			
			AdvancedSettingBean bean = new AdvancedSettingBean();
			bean.setFieldName(fields.get(i).sFieldName);
			// Empty aliases fall back to the field name, so the name button always has text.
			if(TextUtils.isEmpty(fields.get(i).sFieldAliasName)) {
				bean.setFieldAliasName(fields.get(i).sFieldName);
			} else {
				bean.setFieldAliasName(fields.get(i).sFieldAliasName);
			}

			// Preselects fields whose bracketed name already appears in the loaded value.
			if(settingValue.contains("[" + fields.get(i).sFieldName + "]")) {
				bean.setSelect(true);
			}
				
				
			beans.add(bean);
		}
					
		adapter = new FeatureAdvancedFieldAdapter(beans, this);
		adapter.setItemChildListen(itemChildListen);
		adapter.setTile(titleValue);
		fieldListview.setAdapter(adapter);

		// Without the edit flag the field is disabled; the insert buttons still change its text,
		// but settingValue then stays at the loaded value because editListener is not attached.
		if (isEidtValueText) {
			valueText.setFocusable(true);
			valueText.setEnabled(true);
		} else {
			valueText.setFocusable(false);
			valueText.setEnabled(false);
		}
		valueText.setText(settingValue);
		// The initial preview lacks the time part; onCreate replaces it for attachment names.
		adjunct_preview.setText("附件名预览："+ settingValue+".jpg");
		// Snapshot that close() compares against to decide whether to prompt.
		oldEditText=settingValue;
	}
	
	
	String oldEditText="";
    /**
     * Leaves without a prompt when the text equals the loaded value; otherwise it asks whether to
     * discard, and any button but dialog_cancel discards.
     */
    public void close() {
        // 保存 或者 放弃
    	String newEdit=valueText.getText().toString();
    	if(newEdit.equals(oldEditText)) {
    		discardChanges();
    		return;
    	}
        AlertDialogs.getInstance().showCustomViewDialog(this, Constances.app_name, "是否放弃修改", false, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener(View v, Dialog dialog) {
                dialog.dismiss();
                if (v.getId() != R.id.dialog_cancel) {
                    discardChanges();
                }
            }
        });

}
    
    /**
     * 放弃修改
     */
	private void discardChanges() {
		// Returns settingValue under INTENTLAYERADVANCESEVALUE with result code 2; unlike the
		// confirm button, this path sends no broadcast.
		MZLog.MZStabilityLog("");
        Intent mIntent = new Intent();
        mIntent.putExtra("INTENTLAYERADVANCESEVALUE", settingValue);
        int resultCode = abandonResultCode;

        MapzoneApplication.getInstance().removeStack(0);
        setResult(resultCode, mIntent);
        finish();
    }
	
    private int finishResultCode = 1;
    private int abandonResultCode = 2;
    
    TextView adjunct_preview;
    ScrollView sv_preview;
}
