/*
 * Shows a centered popup for editing one line of text, prefilled with the caller's old value, with
 * a list of earlier entries below it; tapping an entry appends it to the input. The constructor
 * inflates the layout and raises the shared record manager's display and maximum counts to at
 * least the configured minimums. It then calls initTextView, which routes every button to this
 * object's onClick. On finish, the caller's textPanelListener is told whether the text changed,
 * and a changed, non-empty string is added to the history when it is new and the history is below
 * its maximum. A listener must be set before finish is tapped, and showPanel displays the popup.
 */
package com.draderio.mapzone.uniform.panel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.mapzone.uniform.panel.utils.Uni_AlertDialogs;
import com.draderio.mapzone.uniform.panel.utils.Uni_ComponentUtil;
import com.draderio.mapzone.uniform.panel.utils.Uni_Constances;
import com.draderio.mapzone.uniform.panel.utils.Uni_PopupWindows;
import com.draderio.mapzone.uniform.panel.utils.Uni_ResourceUtil;
import com.draderio.mapzone.uniform.panel.utils.Uni_TextRecordManage;

import java.util.List;

public class Uni_TextPanel extends Uni_BasePanel implements
	View.OnClickListener {

	//panel上的控件
	private ListView recList;
	private Uni_PopupWindows textPanel;
	private TextView newView;
	private Button clearHistBtn;
	
	private Context context;
	private Uni_TextRecordAdapter adapter;
	private Uni_TextRecordManage rcdManage ;
	private String oldValue;
	private TextView editText;
	private String titleValue;
	private textPanelListener panelListener;
	/**
	 * The default of 32 never reaches the input field on its own; only setLength installs a length
	 * filter.
	 */
	private int length = 32;
	public Uni_TextPanel(Context context,String title,String oldText,TextView editTxt){
		super();
		this.context=context;
		this.editText = editTxt;
		this.oldValue = oldText;
		this.titleValue = title;
		// The count limits set below are written into this shared instance, not into the panel.
		rcdManage = Uni_TextRecordManage.getInstance();
		textPanel = new Uni_PopupWindows(context,false);
		textPanel.setContentView(Uni_ResourceUtil.getLayoutId(context, "uni_word_entry_panel"));

		// The limits are only ever raised: a manager already above the constant keeps its value,
		// while one below it is lifted to the constant.
		if(rcdManage.getDispRcdCount()<Uni_Constances.TEXT_RECORD_DISP_COUNT){
			rcdManage.setDispRcdCount(Uni_Constances.TEXT_RECORD_DISP_COUNT);
		}
		if(rcdManage.getMaxRcdCount()<Uni_Constances.TEXT_RECORD_MAX_COUNT){
			rcdManage.setMaxRcdCount(Uni_Constances.TEXT_RECORD_MAX_COUNT);
		}
		// Must run after setContentView, because every lookup in initTextView searches textPanel's
		// content view.
		initTextView();
		
	}
	
	public void initTextView() {
		List<String> records = rcdManage.getDispRecords();
		recList = (ListView) textPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "hist_rec_list"));
		adapter = new Uni_TextRecordAdapter(context, records,0,null);
		recList.setAdapter(adapter);
		recList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// newView is assigned further down, but a click can only arrive after this method
				// returns. The record is appended rather than substituted, so picking two records
				// in a row joins them.
				newView.append(adapter.getItem(position).toString());
			}
		});
		
		newView = (EditText) textPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "new_word_value"));
		
		clearHistBtn =(Button) textPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "panel_clear_hist"));
		clearHistBtn.setOnClickListener(this);

		Button finishBtn =(Button) textPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "finish_edit"));
		finishBtn.setOnClickListener(this);
		
		Button clearBtn =(Button) textPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "clear_edit_text"));
		clearBtn.setOnClickListener(this);
		
		View btn_help = textPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "nzxz_help"));
		btn_help.setOnClickListener(this);
		
		View btn_help1 = textPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "nzxz_help_button"));
		btn_help1.setOnClickListener(this);

		View tree_help = textPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "tree_help_button"));
		tree_help.setOnClickListener(this);

		//设置panel的标题
		TextView titleView = (TextView) textPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "panel_common_title_name"));
		titleView.setText(titleValue);
		
		//设置返回按钮
		Button btn_title_back = (Button) textPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "panel_common_title_back"));
		btn_title_back.setOnClickListener(this);

		// oldValue must not be null here; an empty value leaves the field as the layout defines
		// it.
		if(!oldValue.isEmpty()){
			newView.setText(oldValue);
		}

	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public void onClick(View v) {
		int id = v.getId();
		// Ids are resolved by name on each click, so each branch compares against the runtime
		// resource id.
		if(id == Uni_ResourceUtil.getId(context, "panel_clear_hist")){ //清除历史录入项按钮
			// With no items, no dialog is shown; this also keeps clearItems from reading item 0 of
			// an empty list.
			if(adapter.getCount()>0){
				Uni_AlertDialogs.getInstance().showBaseDialogCloseByTouchOutside(context, "清除历史记录", "清除历史输入项后数据不可恢复，是否确定要清除历史记录数据？", "确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The adapter keeps only its first row, and the manager is cleared
						// separately; the limits are then reset to 50 displayed and 100 stored.
						adapter.clearItems();
						rcdManage.clearRecords();
						rcdManage.setDispRcdCount(50);
						rcdManage.setMaxRcdCount(100);
					}
				}, "取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
			}
		}else if(id== Uni_ResourceUtil.getId(context, "finish_edit")){
			//完成
			String newStr=newView.getText().toString();
			// clickDone is false for unchanged text and true otherwise; the listener runs before
			// the history is updated.
			if(oldValue.equals(newStr)){
				panelListener.closePanelListener(this, false,newStr);
			}else{
				panelListener.closePanelListener(this, true,newStr);
				//比较是否与已有的一致。如果与已有的一致，则不保存。
				List<String> records = rcdManage.getRecords();
				if(!"".equals(newStr)){
					// An empty history saves directly, skipping the count and duplicate checks.
					if (records.isEmpty()) {
						rcdManage.saveRecord(newStr);
					} else {
						// A new string is saved only while the stored count is below the maximum;
						// for example, at 100 of 100 it is not saved. The scan below skips exact
						// duplicates.
						if (rcdManage.getRcdCount() < rcdManage.getMaxRcdCount()) {
							boolean included =false;
							for(String rcd :records){
								if(rcd.equals(newStr)){
									included=true;
									break;
								}
							}
							if(!included){
								rcdManage.saveRecord(newStr);
							}
						}
					}
				}
			}

			// The keyboard is hidden on every finish, changed or not; this branch does not dismiss
			// the panel itself.
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(newView.getWindowToken(),0);//强制隐藏键盘 
		}else if(id== Uni_ResourceUtil.getId(context, "clear_edit_text")){
			if(!newView.getText().toString().equals("")){
				newView.setText("");
			}
		}else if(id==Uni_ResourceUtil.getId(context, "panel_common_title_back")){
			// Back closes the popup without calling closePanelListener.
			this.dissmissPanel();
		}
		
	}

	public textPanelListener getPanelListener() {
		return panelListener;
	}

	public void setPanelListener(textPanelListener panelListener) {
		this.panelListener = panelListener;
	}

	private int getLength() {
		return this.length;
	}

	/**
	 * Replaces any existing filters on the input with this one; for example, setLength(10) cuts
	 * typed or pasted text past 10 characters. newView is already set because the constructor runs
	 * initTextView.
	 */
	public void setLength(int length) {
		this.length = length;

		InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(length) };
		newView.setFilters(filters);
	}


	public interface textPanelListener{
		/**
		 * clickDone reports whether newStr differs from the text the panel opened with.
		 */
		public void closePanelListener(Uni_TextPanel txtpanel,boolean clickDone,String newStr);
	}


	@Override
	public void showPanel() {
		Uni_ComponentUtil.showMenuInCenterWindow(textPanel, 0, 0);
	}

	@Override
	public void dissmissPanel() {
		textPanel.dismiss();
	}


	@Override
	public boolean isShowPanel() {
		return textPanel.isShowing();
	}
}
