/*
 * Bottom-anchored popup that asks for one value, builds a fuzzy-search SQL string from it through
 * a CustomQueryBean, and opens the query result screen for the bean's table. The window spans the
 * screen width, takes keyboard focus and resizes for the soft keyboard. show pushes it onto the
 * application stack, and every dismissal removes it again because dimissPopup and both buttons go
 * through dismiss.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.util.CustomQuickQuery;

import com.draderio.mapzone.data.bean.CustomQueryBean;

public class FuzzySeachPopupWindow extends PopupWindow implements View.OnClickListener {

	private int width;
	private int height;
	private int maxheight;
	private int parentHeight;
	private float density;
	private View parent;
	private Context context;
	
	private CustomQueryBean customQueryBean;
	private EditText fuzzy_search_value_et;
	private View anchorView;
	
	/**
	 * context must be an Activity, because its decor view becomes the anchor used by show.
	 */
	public FuzzySeachPopupWindow(Context context, View parent,CustomQueryBean customQueryBean){
		this.context = context;
		this.parent = parent;
		parentHeight = parent.getHeight();
		density = context.getResources().getDisplayMetrics().density;
		
		this.width = (int) (248 * density);
		this.maxheight = (int) (120 * density);
		this.customQueryBean = customQueryBean;
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focus lets the EditText receive typing and the back key close the popup.
		setFocusable(true);
		setOutsideTouchable(false);
		setBackgroundDrawable(new ColorDrawable());
		View view = createContentView();
		setContentView(view);
		
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		anchorView = ((Activity)context).getWindow().getDecorView();
	}
	
	private View createContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_fuzzy_search_layout,null);
        initView(view);
        return view;
	}
	
	private void initView(View view) {
		TextView tablename_tv = (TextView) view.findViewById(R.id.tablename_tv);
		TextView fuzzy_search_field_tv = (TextView) view.findViewById(R.id.fuzzy_search_field_tv);
		fuzzy_search_value_et = (EditText) view.findViewById(R.id.fuzzy_search_value_et);
		view.findViewById(R.id.search_sure).setOnClickListener(this);
		view.findViewById(R.id.search_cancel).setOnClickListener(this);
		tablename_tv.setText(customQueryBean.getTableAliasName());
		fuzzy_search_field_tv.setText(customQueryBean.getFieldAliasName() + ":");
	}

	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.search_sure){
			String filterValue = fuzzy_search_value_et.getText().toString();
			// Empty input shows a toast and returns, leaving the popup open for correction.
			if(TextUtils.isEmpty(filterValue)){
				Toast.makeText(context, "查询条件填写不完整！", Toast.LENGTH_SHORT).show();
				return;
			}
			// The bean turns the typed value into SQL, and the result screen queries the bean's
			// table with it.
			String sql = customQueryBean.getFuzzySearchSQL(filterValue);
			new CustomQuickQuery(MapzoneApplication.getInstance().getMainMapControl(),context).skipQueryResultActivity(customQueryBean.getTableName(), sql);
			dimissPopup();
		}else if(v.getId() == R.id.search_cancel){
			dimissPopup();
		}
	}
	
	public void dimissPopup(){
		dismiss();
	}
	
	@Override
	public void dismiss() {
		MapzoneApplication.getInstance().removeStack(this);
		super.dismiss();
	}

	public void show(){
		MapzoneApplication.getInstance().addStack(this);
		// ADJUST_RESIZE shrinks the window when the keyboard opens, keeping the bottom input
		// visible.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
	}

}
