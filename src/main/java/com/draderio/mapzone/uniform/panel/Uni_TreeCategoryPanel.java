/*
 * Shows a popup in which the user fills a row of radio-button slots, each pairing a dictionary
 * item picked from a tile grid with an integer share. The result comes back as colon-joined
 * "share_name" and "share_code" strings. Each slot's state lives in its view tag as a
 * TreeCategoryBean, which tile clicks, number-key clicks, the clear button and finish handling all
 * read and rewrite. The constructor builds the grid, wires the keys, checks the first slot and
 * pre-fills slots by parsing the previously saved code string. Completing a slot moves the check
 * to the next one, and finish requires the shares to sum to 10 with no repeated code before it
 * calls the listener.
 */
package com.draderio.mapzone.uniform.panel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.uniform.panel.utils.Uni_ComponentUtil;
import com.draderio.mapzone.uniform.panel.utils.Uni_PopupWindows;
import com.draderio.mapzone.uniform.panel.utils.Uni_ResourceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The panel itself is the click listener for the title, clear, finish and number buttons, and the
 * change listener of the slot group.
 */
public class Uni_TreeCategoryPanel extends Uni_BasePanel implements View.OnClickListener ,RadioGroup.OnCheckedChangeListener{
	private Context context;
	/**
	 * Display size in pixels, read once in the constructor and used only to size the grid tiles.
	 */
	private int height, width;
	private GridLayout gridLayout;
	private TextView editText;
	/**
	 * Dictionary item of the tile tapped most recently.
	 */
	DictionaryItem item;
	/**
	 * Previously saved code string such as "6_a:4_b", parsed to pre-fill slots and compared with
	 * the new code string to set the change flag.
	 */
	private String oldValue;
	List<DictionaryItem> items;
	private Uni_PopupWindows treeCategoryPanel;
	private dicTreeCategoryPanelListener panelListener;
	private String title;
	/**
	 * Cap on the sum of shares while typing; finish separately requires the sum to be exactly 10.
	 */
	private int totalScale = 10;
	/**
	 * Separates entries in both the parsed and the produced strings, while UNDERLINE joins the
	 * share to the name or code inside one entry.
	 */
	public static final String SEMICOLON = ":";
	public static final String UNDERLINE = "_";
	protected static final CharSequence TREE_RATIO_SPLIT = "\n";
	/**
	 * Slot buttons; each child's tag is null for an empty slot or a TreeCategoryBean holding its
	 * item and share.
	 */
	private RadioGroup treeCateGroup;
	/**
	 * Receives the finish result: the item carries the name string and the code string, and the
	 * name argument is always passed as an empty string here.
	 */
	public interface dicTreeCategoryPanelListener{
		void closePanelListener(Uni_TreeCategoryPanel panel,boolean check,DictionaryItem item,String name);
	}
	public Uni_TreeCategoryPanel(Context paramContext, List<DictionaryItem> items, TextView paramTextView, String oldValue,String title) {
		this.editText = paramTextView;
		this.context = paramContext;
		this.title = title;
		this.oldValue = oldValue;
		this.treeCategoryPanel = new Uni_PopupWindows(paramContext, false);
		treeCategoryPanel.setContentView(Uni_ResourceUtil.getLayoutId(context, "uni_tree_category_panel"));
		// The content view's context is cast to Activity to reach the window manager, so the panel
		// must be built from an Activity context.
		Activity activity = (Activity) treeCategoryPanel.getContentView().getContext();
		this.height = activity.getWindowManager().getDefaultDisplay().getHeight();
		this.width = activity.getWindowManager().getDefaultDisplay().getWidth();
		this.items = new ArrayList<DictionaryItem>();
		this.items = items;
		// Grid that setTextView fills with one tile per dictionary item that has a tile.
		this.gridLayout = ((GridLayout) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "tree_category_panel")));
		
		TextView tv_title = (TextView) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "panel_common_title_name"));
		tv_title.setText(title);

		Button btn_title_back = (Button) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "panel_common_title_back"));
		btn_title_back.setOnClickListener(this);
		
		Button panel_common_clear = (Button) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "panel_common_clear"));
		panel_common_clear.setOnClickListener(this);
		
		Button finish_edit = (Button) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "finish_edit"));
		finish_edit.setOnClickListener(this);
		// initView builds the tiles first; initNumberKeyboard then parses oldValue against items,
		// so both fields must already be assigned.
		initView();
		initNumberKeyboard();
	}
	private void initNumberKeyboard(){
		Button btn_num1 = (Button) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "tc_num1"));
		btn_num1.setOnClickListener(this);
		
		Button btn_num2 = (Button) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "tc_num2"));
		btn_num2.setOnClickListener(this);
		
		Button btn_num3 = (Button) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "tc_num3"));
		btn_num3.setOnClickListener(this);
		
		Button btn_num4 = (Button) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "tc_num4"));
		btn_num4.setOnClickListener(this);
		
		Button btn_num5 = (Button) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "tc_num5"));
		btn_num5.setOnClickListener(this);
		
		Button btn_num6 = (Button) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "tc_num6"));
		btn_num6.setOnClickListener(this);
		
		Button btn_num7 = (Button) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "tc_num7"));
		btn_num7.setOnClickListener(this);
		
		Button btn_num8 = (Button) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "tc_num8"));
		btn_num8.setOnClickListener(this);
		
		Button btn_num9 = (Button) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "tc_num9"));
		btn_num9.setOnClickListener(this);
		
		Button btn_num10 = (Button) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "tc_num10"));
		btn_num10.setOnClickListener(this);
		// The slot group is looked up only here, and tile and key handlers read it at click time,
		// after construction has finished.
		treeCateGroup = (RadioGroup) treeCategoryPanel.getContentView().findViewById(Uni_ResourceUtil.getId(context, "tree_cate_group"));
		treeCateGroup.setOnCheckedChangeListener(this);
		// Slot 0 starts checked with the highlight used for an empty checked slot.
		treeCateGroup.check(treeCateGroup.getChildAt(0).getId());
		treeCateGroup.getChildAt(0).setBackgroundResource(R.drawable.uni_cell_auto_calculate_selector);
		// Saved entries are placed after slot 0 is checked, so slot 0 stays checked even when it
		// now holds saved data.
		List<TreeCategoryBean> selTreeCateList=initSelDicList(oldValue,items);
		initRadioBtn(selTreeCateList);
	}

	private void initView(){
		for(int i=0;i<items.size();i++){
			// Items whose code contains "*" get no tile and can't be picked here, though
			// getDicByCodeInList can still match them when parsing the saved value.
			if(!items.get(i).code.contains("*")){
				TextView textView = new TextView(context);
				setTextView(items.get(i), textView);
			}
		}
	}
	
	private void setTextView(final DictionaryItem dictItem,TextView textView){
		GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
		lp.setMargins(2, 2, 2, 2);
		textView.setTextSize(14);
		textView.setTextColor(Color.BLACK);
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundResource(R.drawable.dictionary_layout_selector);
		// Landscape width is two thirds of the longer side minus 16, divided by 4.15. For example,
		// 1920x1080 gives (1280 - 16) / 4.15 = 304 px wide and 1080 / 14 = 77 px high. Portrait
		// applies the same formula with the sides swapped.
		if(width>height){				
			textView.setWidth((int) (((width * 2 / 3) - 16) / 4.15));
			textView.setHeight(height/14);
		}
		if(height>width){
			textView.setWidth((int) (((height * 2 / 3) - 16) / 4.15));	
			textView.setHeight(width/14);
		}				

		// A square display uses the full side: 1080x1080 gives (1064) / 4.25 = 250 px wide and
		// 1080 / 8 = 135 px high.
		if (width == height) {
			textView.setWidth((int) ((width - 16) / 4.25));
			textView.setHeight(height/8);
		}
		// The tile shows the code above the name.
		textView.setText(dictItem.code + "\n" + dictItem.name);
		textView.setTag(dictItem);

		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramAnonymousArg) {
				item=dictItem;
				// A tapped tile fills whichever slot is checked; a slot without a tag gets a fresh
				// bean.
				int checkID = treeCateGroup.getCheckedRadioButtonId();
				RadioButton checkButton = (RadioButton) treeCateGroup.findViewById(checkID);
				TreeCategoryBean radioTag = null;
				if(checkButton.getTag()==null){
					radioTag=new TreeCategoryBean();
				}else{
					radioTag=(TreeCategoryBean)checkButton.getTag();
				}
				int count=treeCateGroup.getChildCount();
				boolean isExistDic=false;
				// The duplicate test compares item references with every other filled slot and
				// skips the checked one, so picking again for the same slot replaces its item.
				for(int i=0;i<count;i++)
				{
					RadioButton radioItem=(RadioButton)treeCateGroup.getChildAt(i);
					if(radioItem.getId()!=checkID&&radioItem.getTag()!=null){
						if(((TreeCategoryBean)radioItem.getTag()).getTreeDictionary()==dictItem){
							isExistDic=true;
							break;
						}
					}
				}
				if(isExistDic)
				{
					Toast.makeText(context, "已经选择了一个相同的字典值，不能重复选择", Toast.LENGTH_SHORT).show();					
				}else{
					// The slot is repainted as filled, but setNextButtonCheck moves on only once
					// its share is also set.
					radioTag.setTreeDictionary(dictItem);
					checkButton.setTag(radioTag);
					checkButton.setText(convertString(radioTag));
					checkButton.setTextColor(context.getResources().getColor(R.color.black));
					checkButton.setBackgroundResource(R.drawable.panel_btn_normal);
					setNextButtonCheck(checkID, radioTag, count);
				}
			}
		});

		gridLayout.addView(textView, lp);
	}
	
	@Override
	public void onClick(View paramView) {
		int id = paramView.getId();
		if(id == Uni_ResourceUtil.getId(context, "tc_num1")||
		   id == Uni_ResourceUtil.getId(context, "tc_num2")||
		   id == Uni_ResourceUtil.getId(context, "tc_num3")||
		   id == Uni_ResourceUtil.getId(context, "tc_num4")||
		   id == Uni_ResourceUtil.getId(context, "tc_num5")||
		   id == Uni_ResourceUtil.getId(context, "tc_num6")||
		   id == Uni_ResourceUtil.getId(context, "tc_num7")||
		   id == Uni_ResourceUtil.getId(context, "tc_num8")||
		   id == Uni_ResourceUtil.getId(context, "tc_num9")||
		   id == Uni_ResourceUtil.getId(context, "tc_num10")){
			// The key's own label text is parsed as the share, so the layout's labels decide the
			// values.
			Button btn=(Button)paramView;
			String numText=btn.getText().toString();
			int checkID = treeCateGroup.getCheckedRadioButtonId();
			RadioButton checkButton = (RadioButton) treeCateGroup.findViewById(checkID);
			TreeCategoryBean radioTag = null;
			if(checkButton.getTag()==null){
				radioTag=new TreeCategoryBean();
			}else{
				radioTag=(TreeCategoryBean)checkButton.getTag();
			}
			// "0" only completes a 10. If the checked slot already holds 1, pressing 0 makes it
			// 10; otherwise the key is rejected. Any other key replaces the slot's share rather
			// than appending a digit.
			if("0".equals(numText)){
				if(radioTag.getTreeSacle()==1){
					numText="10";
				}else{
					Toast.makeText(context, "输入的比例值没有意义，不能进行添加", Toast.LENGTH_SHORT).show();
					return ;
				}
			}
			int scaleSum=0;
			int count=treeCateGroup.getChildCount();
			// The sum leaves out the checked slot so that replacing its share is judged fairly.
			// For example, with others at 3 and 4, a new 3 gives 10 and is accepted, while a new 4
			// gives 11 and is rejected.
			for(int i=0;i<count;i++)
			{
				RadioButton radioItem=(RadioButton)treeCateGroup.getChildAt(i);
				if(radioItem.getId()!=checkID&&radioItem.getTag()!=null){
					TreeCategoryBean itemTag=(TreeCategoryBean)radioItem.getTag();
					scaleSum+=itemTag.getTreeSacle();
				}
			}
			int inputNum=Integer.parseInt(numText);
			if((scaleSum+inputNum)>totalScale)
			{
				Toast.makeText(context, "输入的比例值之和超过最大比例，不能进行添加", Toast.LENGTH_SHORT).show();
				return;
			}else{
				radioTag.setTreeSacle(inputNum);
				checkButton.setTag(radioTag);
				checkButton.setText(convertString(radioTag));
				checkButton.setTextColor(context.getResources().getColor(R.color.black));
				checkButton.setBackgroundResource(R.drawable.panel_btn_normal);
				setNextButtonCheck(checkID, radioTag, count);
				return;
			}
		}
		
		// Back only closes the popup; the listener isn't called.
		if(id==Uni_ResourceUtil.getId(context, "panel_common_title_back")){
			this.dissmissPanel();
		}
		if(id==Uni_ResourceUtil.getId(context, "finish_edit")){
			handleFinishData();
		}
		//清除树种设置
		else if(id==Uni_ResourceUtil.getId(context, "panel_common_clear")){
			// Clearing drops every tag and resets label and background, then checks slot 0 again
			// as the starting slot.
			int childCount=treeCateGroup.getChildCount();
			for(int i=0;i<childCount;i++)
			{
				RadioButton radioItem=(RadioButton)treeCateGroup.getChildAt(i);
				if(radioItem.getTag()!=null){
					radioItem.setTag(null);
					radioItem.setBackgroundResource(R.drawable.uni_cell_normal_selector);
					radioItem.setTextColor(context.getResources().getColor(R.color.black));
					radioItem.setText("新建");
				}
			}
			treeCateGroup.check(treeCateGroup.getChildAt(0).getId());
			treeCateGroup.getChildAt(0).setBackgroundResource(R.drawable.uni_cell_auto_calculate_selector);
		}
	}
	
	/**
	 * 面板弹窗运行
	 * 
	 */
	@Override
	public void showPanel() {
		// Shows the popup centered with zero offsets.
		Uni_ComponentUtil.showMenuInCenterWindowAutoSize(treeCategoryPanel, 0, 0);
	}
	
	/**
	 * 面板关闭
	 * 
	 */
	@Override
	public void dissmissPanel() {
		treeCategoryPanel.dismiss();
	}
	
	@Override
	public boolean isShowPanel() {
		return treeCategoryPanel.isShowing();
	}
	
	/**
	 * 设置监听的点击事件
	 */
	public void setPanelListener(dicTreeCategoryPanelListener panelListener) {
		this.panelListener = panelListener;
	}
	//将内容转换为String
	public String convertString(TreeCategoryBean item){
		StringBuffer result=new StringBuffer();
		if(item!=null){
			if(item.getTreeSacle()>0){
				result.append(item.getTreeSacle());
			}
			if(item.getTreeDictionary()!=null){
				result.append("\n").append(item.getTreeDictionary().name);
			}
		}
		return result.toString();
	}
	/**
	 * 将原始的String内容转为List<TreeCategoryBean>的数据，准备初始化选中列表
	 * @param value
	 */
	private List<TreeCategoryBean> initSelDicList(String value,List<DictionaryItem> allDicList){
		List<TreeCategoryBean> treeBeanList=new ArrayList<TreeCategoryBean>();
		// A null or empty value yields an empty list, leaving every slot blank.
		if(value!=null&&!value.equals("")){
			// Codes and shares come from two passes with the same filter, so index i in each list
			// refers to the same entry.
			List<String> treeCate=splitSpeciesCode(value);
			List<String> treeCateSize=splitSpeciesPercent(value);
			int count=treeCate.size();
			for(int i=0;i<count;i++){
				// Entries whose code isn't in allDicList are dropped, and the rest pack into the
				// slots from the first in order.
				DictionaryItem dic=getDicByCodeInList(treeCate.get(i),allDicList);
				if(dic!=null){
					TreeCategoryBean item=new TreeCategoryBean();
					item.setTreeDictionary(dic);
					// A share that isn't a plain integer makes parseInt throw
					// NumberFormatException out of the constructor.
					item.setTreeSacle(Integer.parseInt(treeCateSize.get(i)));
					treeBeanList.add(item);
				}
			}
		}
		return treeBeanList;
	}
	/**
	 * 将树种中的code值列表获取到
	 * @param content
	 * @return
	 */
	public List<String> splitSpeciesCode(String content) {

		List<String> strList = new ArrayList<String>();
		// "6_a:4_b" splits into "6_a" and "4_b", giving codes "a" and "b". An entry that doesn't
		// split into exactly two parts by "_" is skipped.
		String[] specie = content.split(SEMICOLON);
		if (specie.length > 0) {
			for (String s : specie) {
				String[] speAndCode = s.split(UNDERLINE);
				if (speAndCode != null && speAndCode.length == 2) {
					strList.add(speAndCode[1]);
				}
			}
		}
		return strList;
	}
	/**
	 * 将树种中的比例值列表获取到
	 * @param content
	 * @return
	 */
	public List<String> splitSpeciesPercent(String content) {

		List<String> strList = new ArrayList<String>();
		// Same split as splitSpeciesCode but keeps the first part, so "6_a:4_b" gives "6" and "4".
		String[] specie = content.split(SEMICOLON);
		if (specie.length > 0) {
			for (String s : specie) {
				String[] speAndCode = s.split(UNDERLINE);
				if (speAndCode != null && speAndCode.length == 2) {
					strList.add(speAndCode[0]);
				}
			}
		}
		return strList;
	}
	/**
	 * 从整个树种的列表中将特定的code的值取出
	 * @param code
	 * @param allDicList
	 * @return
	 */
	private DictionaryItem getDicByCodeInList(String code,List<DictionaryItem> allDicList){
		// Returns the first item whose code equals the given code exactly, or null when none does.
		for (DictionaryItem item : allDicList) {
			if (item.code.equals(code)) {
				return item;
			}
		}
		return null;
	}
	/**
	 * 处理完成按钮点击事件
	 */
	private void handleFinishData(){
		List<TreeCategoryBean> treeCateList=new ArrayList<TreeCategoryBean>();
		int count =treeCateGroup.getChildCount();
		// have counts every tagged slot, while treeCateList keeps only slots with both a nonzero
		// share and an item.
		int have = 0;
		for(int i=0;i<count;i++){
			Object obj=treeCateGroup.getChildAt(i).getTag();
			if(obj!=null){
				TreeCategoryBean itemTag = (TreeCategoryBean)obj;
				have++;
				if(itemTag.getTreeSacle()!=0&&itemTag.getTreeDictionary()!=null){
					treeCateList.add((TreeCategoryBean)obj);
				}
			}
		}
		//只选了一个树种且没有设置比例时，默认比例为10
		if(have==1 && treeCateList.size()==0){
			Object obj=null;
			for(int i=0;i<count&&obj==null;i++){
				obj=treeCateGroup.getChildAt(i).getTag();
			}
			if(obj!=null){
				TreeCategoryBean itemTag = (TreeCategoryBean)obj;
				if(itemTag.getTreeSacle()==0&&itemTag.getTreeDictionary()!=null){
					itemTag.setTreeSacle(10);
					treeCateList.add((TreeCategoryBean)obj);
				}
			}
		}

		int treeScale=0;
		StringBuffer treeCateName=new StringBuffer();
		StringBuffer treeCateItem=new StringBuffer();
		Set<String> treeCateNameList=new HashSet<String>();
		int treeCount=0;
		// For example, slots (6, A with code a1) and (4, B with code b1) build "6_A:4_B" and
		// "6_a1:4_b1". The trailing separator is removed just below.
		for(TreeCategoryBean item:treeCateList){
			if(item.getTreeDictionary()!=null&&item.getTreeSacle()!=0){
				treeCount++;
				treeScale+=item.getTreeSacle();
				treeCateName.append(item.getTreeSacle()).append(UNDERLINE).append(item.getTreeDictionary().name).append(SEMICOLON);
				treeCateItem.append(item.getTreeSacle()).append(UNDERLINE).append(item.getTreeDictionary().code).append(SEMICOLON);
				// The set collects codes so that fewer distinct codes than entries reveals a
				// repeat.
				treeCateNameList.add(item.getTreeDictionary().code);
			}
		}
		if(treeCateName.length()>0){
			treeCateName.deleteCharAt(treeCateName.length()-1);
		}
		if(treeCateItem.length()>0){
			treeCateItem.deleteCharAt(treeCateItem.length()-1);
		}
		//如果都是等于0的值，这进行返回
		if(treeCateName.toString().equals("")){
			handleCallBack(treeCateName.toString(),treeCateItem.toString());
		}else{
			// The sum must be exactly 10 before the code check. On either failure only a toast
			// shows and the panel stays open.
			if(treeScale!=10){
				Toast.makeText(context, "树种所占比率之和应该为10", Toast.LENGTH_SHORT).show();
			}
			else if(treeCateNameList.size()<treeCount){
				Toast.makeText(context, "选择树种的列表中有相同树种，所以不能进行完成", Toast.LENGTH_SHORT).show();
			}
			else{
				handleCallBack(treeCateName.toString(),treeCateItem.toString());
			}
		}
	}
	/**
	 * 将选择结果回调给面板监听
	 * @param treeCateName
	 * @param treeCateItem
	 */
	private void handleCallBack(String treeCateName,String treeCateItem){
		// Without a listener the result is discarded. The panel isn't dismissed here, so closing
		// is left to the listener.
		if(panelListener!=null){
			boolean changeFlag=false;
			// Any difference from oldValue, including the same entries in another order, sets the
			// flag.
			if(!treeCateItem.equals(this.oldValue)){
				changeFlag=true;
			}
			DictionaryItem item=new DictionaryItem(treeCateName, treeCateItem,"");			
			panelListener.closePanelListener(this, changeFlag, item, "");
		}
	}

	private void initRadioBtn(List<TreeCategoryBean> dataList)
	{
		// Beans fill slots from the first in list order; beans beyond the slot count are ignored.
		int btnCount=treeCateGroup.getChildCount();
		int dataCount=dataList.size();
		for(int i=0;i<btnCount&&i<dataCount;i++)
		{
			RadioButton radItem=(RadioButton)treeCateGroup.getChildAt(i);
			radItem.setTag(dataList.get(i));
			radItem.setText(convertString(dataList.get(i)));
			radItem.setTextColor(context.getResources().getColor(R.color.black));
			radItem.setBackgroundResource(R.drawable.panel_btn_normal);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Repaints every slot after a check change.
		int count=treeCateGroup.getChildCount();
		for(int i=0;i<count;i++)
		{
			RadioButton radioItem=(RadioButton)treeCateGroup.getChildAt(i);
			TreeCategoryBean treeItem=(TreeCategoryBean)radioItem.getTag();
			if(radioItem.getId()==checkedId)
			{
				// An empty checked slot gets the highlight, and an empty unchecked one gets the
				// plain selector.
				if(treeItem==null){
					treeCateGroup.getChildAt(i).setBackgroundResource(R.drawable.uni_cell_auto_calculate_selector);
				}else{
					// A filled slot always shows the filled background. A bean with no item and
					// share 0 keeps whatever background it had.
					if((treeItem.getTreeDictionary()!=null)||treeItem.getTreeSacle()>0){
						treeCateGroup.getChildAt(i).setBackgroundResource(R.drawable.panel_btn_normal);
					}
				}
			}else{
				if(treeItem==null){
					treeCateGroup.getChildAt(i).setBackgroundResource(R.drawable.uni_cell_normal_selector);
				}else{
					if((treeItem.getTreeDictionary()!=null)||treeItem.getTreeSacle()>0){
						treeCateGroup.getChildAt(i).setBackgroundResource(R.drawable.panel_btn_normal);
					}
				}
			}
		}		
	}
	private void setNextButtonCheck(int checkID,TreeCategoryBean radioTag,int count)
	{
	
		for(int i=0;i<count;i++)
		{
			try {
				RadioButton radioItem=(RadioButton)treeCateGroup.getChildAt(i);
				RadioButton radioItemNext= (RadioButton)treeCateGroup.getChildAt(i+1);
			// Advances only from the checked slot, and only once it has both a positive share and
			// an item.
			if(radioItem.getId()==checkID&&radioTag.getTreeSacle()>0&&radioTag.getTreeDictionary()!=null)
			{
				// The check moves to slot i + 1, painted as empty-highlighted when it has no tag
				// and as filled when it has one.
				if(radioItemNext==null){
					treeCateGroup.check(treeCateGroup.getChildAt(i+1).getId());
					treeCateGroup.getChildAt(i+1).setBackgroundResource(R.drawable.uni_cell_auto_calculate_selector);
				}else{
					TreeCategoryBean nextItem=(TreeCategoryBean)radioItemNext.getTag();
					if(nextItem==null){
						treeCateGroup.check(treeCateGroup.getChildAt(i+1).getId());
						treeCateGroup.getChildAt(i+1).setBackgroundResource(R.drawable.uni_cell_auto_calculate_selector);
					}else{
						treeCateGroup.check(treeCateGroup.getChildAt(i+1).getId());
						treeCateGroup.getChildAt(i+1).setBackgroundResource(R.drawable.panel_btn_normal);
					}
				}
				break;
			}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
	}
	
	
	
}
