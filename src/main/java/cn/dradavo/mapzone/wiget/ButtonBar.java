/*
 * Builds a horizontal or vertical strip of weighted buttons inside a RelativeLayout, with an
 * optional title row that holds a name, extra menu buttons and a close control. Callers describe
 * each button with a ButtonContent and pass the list to setContent. setContent inflates one item
 * container per entry, tags it with its content, and wires clicks back to this class through
 * setStateShow. onClick uses the tagged content's viewState to decide whether the item becomes
 * checked, clears checked items that share its mutexGroup, and then reports the index to the
 * OnBarClickListener. Orientation and iconType must be set before setContent, because they shape
 * each item as it is built.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.MzIconButton;

import java.util.ArrayList;

/**
 * Acts as the click listener for every clickable item container; the title's close control has its
 * own listener.
 */
public class ButtonBar extends RelativeLayout implements View.OnClickListener {

	/**
	 * Holds one item container per shown ButtonContent; a child's index equals its list index only
	 * when the shown range starts at 0.
	 */
	protected LinearLayout containter;

	protected float textImgPadding;
	/**
	 * Keyed by ButtonContent list index; a missing key reads as false, so an unset position counts
	 * as not clickable.
	 */
	private SparseBooleanArray states;// 按钮状态
	/**
	 * Item containers currently drawn in the selected style; onClick, searchMutex and the reset
	 * methods keep this list in step with the colors shown.
	 */
	private ArrayList<View> checkedViews;
	private float textSize;
	private int textColor;
	private boolean isTitleShow;
	private LinearLayout titleMenusContainer;
	private TextView tvTitle;
	private LinearLayout.LayoutParams titleMenuLayoutParams;

	private String title;
	private ArrayList<ButtonContent> btns;

	private float iconSize;
	/** 容器布局方式--默认（水平方向） */
	private int orientation;
	/** 按钮容器高度 */
	protected int containerHight;
	
	/**
	 * 2 selects the ToolButton and TextIconLinearlayout item layouts with drawable icons; any
	 * other value uses MzIconButton text icons. The XML default is 1.
	 */
	private int iconType;//icon的类型
	private boolean isBottomLineShow;//按钮之间底部的横线
	private OnBarClickListener listener;
	/**
	 * Zero means not yet fixed; setContent(list) recomputes it from item weights only while it is
	 * zero.
	 */
	private int weightSum;
	/**
	 * First list index built by setContent(list); defaults to 0.
	 */
	private int startPosition;
	private int endPosition;
	private int leftMargin;//整个工具栏距离左侧屏幕的距离
	
	/**
	 * These values are stored in ButtonContent.viewState and switched on in onClick and
	 * setStateShow.
	 */
	public final static int MODE_BUTTON=1;//按钮	--无选中状态
	public final static int MODE_TAB=0;//tab	--有选中状态
	public final static int MODE_NOLISTENER=-1;//可点击且无状态--按钮
	public final static int MODE_TAB_BUTTON=3;//tab	--有选中状态
	
	public ButtonBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sizes read with getDimension are in pixels, and the plain defaults 12 and 20 are also
		// taken as pixels.
		TypedArray typedarray = context.obtainStyledAttributes(attrs,
				R.styleable.ButtonBar);

		textSize = typedarray.getDimension(R.styleable.ButtonBar_txtSize,
				getResources().getDimensionPixelSize(
						R.dimen.text_size_small));
		iconSize = typedarray.getDimension(R.styleable.ButtonBar_iconSize, 12);
		textColor = typedarray.getInteger(R.styleable.ButtonBar_txtColor,
				0xFFFF0000);// 默认红色
		textImgPadding = typedarray.getDimension(
				R.styleable.ButtonBar_textImgPadding, 20);
		title = typedarray.getString(R.styleable.ButtonBar_titleName);
		isTitleShow = typedarray.getBoolean(R.styleable.ButtonBar_isTitleShow,
				false);
		isBottomLineShow=typedarray.getBoolean(R.styleable.ButtonBar_islineshow,
				false) ;
		iconType=typedarray.getInt(R.styleable.ButtonBar_icontype, 1);
		leftMargin=(int) typedarray.getDimension(R.styleable.ButtonBar_leftMargin,0);
		typedarray.recycle();
		// The title row is added before the container. isTitleShow and leftMargin are already read
		// at this point because initContainer uses both for the container's layout rules.
		if (isTitleShow) {
			initTitle();
		}
		initContainer();
		checkedViews = new ArrayList<View>();
	}

	/**
	 * Reads no XML attributes, so isTitleShow stays false and no title row exists; setTitle then
	 * does nothing and the title menu methods skip their work.
	 */
	public ButtonBar(Context context) {
		super(context);
		initContainer();
		iconSize = 18;
		textSize = 15;
		textColor = Color.parseColor("#000000");// 默认黑色
		checkedViews = new ArrayList<View>();
		setBackgroundResource(R.drawable.button_bar_title);
		int padding = (int) getResources().getDimension(R.dimen.bar_padding);
		setPadding(padding, padding, padding, padding);
	}
	
	
	/**
	 * Must be called before setContent(list). That overload then replaces endPosition with the
	 * last list index, so only the start takes effect.
	 */
	public void setShowRange(int startPosition, int endPosition){
		this.startPosition = startPosition;
		this.endPosition = endPosition;
	}
	
	

	/**
	 * 设置按钮内容
	 * 
	 * @param btns
	 *            按钮内容列表
	 */
	public void setContent(ArrayList<ButtonContent> btns) {
		// Items from startPosition to the end of the list are shown; a startPosition past the last
		// index makes the loop build nothing.
		endPosition = btns.size() - 1;
		states = new SparseBooleanArray();
		// 重置状态
		if (containter.getChildCount() != 0) {
			// Clearing weightSum on a rebuild lets the sum below be recomputed; on a first build,
			// a sum set earlier by setWeightSum is kept.
			this.weightSum = 0;
			containter.removeAllViews();
		}
		this.btns = btns;
		// Sums weights over the whole list, not only the shown range. For weights 1, 2 and 1 the
		// sum is 4, and the items get 1/4, 2/4 and 1/4 of the length.
		int weightSum=0;
		for (ButtonContent content:btns) {
			weightSum+=content.weight;
		}
		if(this.weightSum==0){
			this.weightSum = weightSum;
			containter.setWeightSum(weightSum);
		}

		int length=btns.size();
		for (int i = startPosition; i <= endPosition; i++) {
			ButtonContent content = btns.get(i);
			// states uses the list index i, while the container index is i - startPosition.
			states.put(i, content.clickable);
			content.index=i;
			boolean needLine=false;
			// length is the full list size, so only the last list item never draws the separator
			// line.
			if(isBottomLineShow&&i!=length-1){//是否显示底部横线----相邻两个按钮之间
				needLine=true;
			}
			View childView = getChildView(content,needLine);
			// Children are inserted at index i - startPosition, so the first shown item sits at
			// container index 0 with no gaps.
			containter.addView(childView,i - startPosition);
		}
	}
	
	
	/**
	 * Builds every item from index 0 and ignores the show range. A nonzero newWeightsum replaces
	 * the sum of item weights; for example, 5 with weights 1 and 2 leaves 2/5 of the length
	 * unassigned.
	 */
	public void setContent(ArrayList<ButtonContent> btns, int newWeightsum){
		// 初始化
		states = new SparseBooleanArray();
		// 重置状态
		if (containter.getChildCount() != 0) {
			this.weightSum = 0;
			containter.removeAllViews();
		}
		this.btns = btns;
		if (newWeightsum != 0) {
			this.weightSum = newWeightsum;
		} else {
			int w = 0;
			for (ButtonContent c : btns) {
				w += c.weight;
			}
			this.weightSum = w;
		}
		containter.setWeightSum(this.weightSum);

		int i = 0;
		int length=btns.size();
		for (ButtonContent content : btns) {
			states.put(i, content.clickable);
			content.index=i;
			boolean needLine=false;
			if(isBottomLineShow&&i!=length-1){//是否显示底部横线----相邻两个按钮之间
				needLine=true;
			}
			View childView = getChildView(content,needLine);
			containter.addView(childView, i);
			i++;
		}
	}

	/**
	 * 设置容器布局方向
	 * 
	 * @param orientation
	 *            LinearLayout#HORIZONTAL
	 */
	public void setContainterOrientation(int orientation) {
		// Invalid values fall back to HORIZONTAL in the field, which getChildView reads to size
		// each item. Call this before setContent, because items already built keep their old
		// parameters.
		if (orientation != LinearLayout.HORIZONTAL
				&& orientation != LinearLayout.VERTICAL) {
			this.orientation = LinearLayout.HORIZONTAL;
		} else {
			this.orientation = orientation;
		}
		containter.setOrientation(orientation);
	}

	/**
	 * Works only for bars created with a title row; otherwise tvTitle is null and the call is
	 * ignored.
	 */
	public void setTitle(String name) {
		if (tvTitle != null) {
			tvTitle.setText(name);
		}
	}

	/**
	 * 设置权重总和
	 * 
	 * @param allCount
	 *            每个子条目的权重之和
	 */
	public void setWeightSum(int allCount) {
		// A nonzero sum set before the first setContent(list) is kept by that call instead of the
		// summed item weights.
		weightSum = allCount;
		containter.setWeightSum(weightSum);
	}

	// 添加子条目
	private View getChildView(ButtonContent content,boolean isBottomLineShow) {
		/*子容器*/
		LinearLayout view = getContainerView(content);
		/*子容器布局参数*/
		LinearLayout.LayoutParams param;
		// Items get zero size along the bar's axis and fill the cross axis, so param.weight alone
		// divides the bar's length.
		if (orientation == LinearLayout.VERTICAL) {
			param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					0);
		} else {
			param = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.FILL_PARENT);
		}
		param.weight = content.weight;
		view.setLayoutParams(param);
		
		/*文本*/
		LinearLayout.LayoutParams txtParam = null;
		// Only the horizontal rectangular-icon layout places icon and text side by side. Every
		// other layout stacks them, so the weighted dimension is the width here and the height
		// otherwise.
		if (orientation == LinearLayout.HORIZONTAL&&iconType==2) {
			txtParam=new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.FILL_PARENT);
		}else {
			txtParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 0);
		}
		txtParam.weight = 2;
		/*底部横线*/
		if (isBottomLineShow) {
			// Needs a bar_line view in the inflated item layout; the line stays hidden for items
			// that get needLine false.
			View line=view.findViewById(R.id.bar_line);
			line.setVisibility(VISIBLE);
		}
		//图片为空时，或者文字为空时
		if (TextUtils.isEmpty(content.imgStr)) {
			// The text view is fetched before the icon at index 0 is removed, because the removal
			// shifts it from index 1 to index 0.
			TextView tvTxt = (TextView) view.getChildAt(1);
			view.removeViewAt(0);
			// With only one child left, weight 2 makes it take all the weighted space.
			txtParam.weight = 2;
			tvTxt.setLayoutParams(txtParam);
			tvTxt.setText(content.text);
			tvTxt.setGravity(Gravity.CENTER);
			tvTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		} else if (TextUtils.isEmpty(content.text)) {
			/*
			 * 如果文字内容为空 移除textview
			 */
			view.removeViewAt(1);
			txtParam.weight = 2;
			// The icon stays at index 0 after the text view at index 1 is removed.
			getIconView(view, content, txtParam);
		} else {
			/*文字和图标都存在，显示*/
			txtParam.weight = 1;
			// Icon and text share this one txtParam instance, each with weight 1, so they split
			// the item evenly.
			getIconView(view, content, txtParam);
			TextView tvTxt = (TextView) view.getChildAt(1);
			if (orientation == LinearLayout.HORIZONTAL&&iconType==2) {
				tvTxt.setGravity(Gravity.CENTER_VERTICAL);
			}else{
				tvTxt.setGravity(Gravity.CENTER);
			}
			tvTxt.setLayoutParams(txtParam);
			tvTxt.setText(content.text);
			tvTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}

		// onClick, setStateShow and the position-based setters all read this tag, so it must be
		// set before setStateShow runs.
		view.setTag(content);
		setStateShow(view);
		return view;
	}

	/**
	 * @param view
	 *            container，上面是icon,下面是textview
	 * @param txtParam
	 *            icon的布局参数
	 */
	private void getIconView(LinearLayout view, ButtonContent content,
			LinearLayout.LayoutParams txtParam) {
		// Expects the icon at child 0, which holds in both callers because only index 1 may have
		// been removed.
		View iconView = view.getChildAt(0);
		iconView.setLayoutParams(txtParam);
		/*判断icon类型*/
		if (iconType!=2) {
			MzIconButton iconBtn = (MzIconButton) iconView;
			iconBtn.setText(content.imgStr);
			iconBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize);
		} else {
			
			ToolButton btn=(ToolButton) iconView;
			// imgStr must hold a drawable resource id as decimal text; Integer.valueOf throws
			// NumberFormatException on anything else.
			btn.setImageDrawable(getResources().getDrawable(Integer.valueOf(content.imgStr)));
			btn.regist((TextView) view.getChildAt(1),textColor);
		}
	}

	/**
	 * 获得子元素容器
	 * 
	 * @param content
	 *            子元素的数据
	 * @return LinearLayout icon在上text在下的容器
	 */
	private LinearLayout getContainerView(ButtonContent content) {
		LinearLayout itemCotainer;
		// Any iconType other than 2 inflates the plain item layout. Type 2 picks the vertical or
		// horizontal TextIconLinearlayout layout from the current orientation and initialises it
		// with the item's viewState.
		switch (iconType) {
		case 1://三角图标
			itemCotainer=(LinearLayout) LayoutInflater.from(getContext())
			.inflate(R.layout.buttonbar_item, null);
			break;
		case 2://矩形图标
			if(orientation==LinearLayout.VERTICAL){//垂直
				 itemCotainer=(TextIconLinearlayout) LayoutInflater.from(getContext())
					.inflate(R.layout.buttonbar_item_withicon, null);
			
			}else{//水平
				itemCotainer=(TextIconLinearlayout) LayoutInflater.from(getContext())
						.inflate(R.layout.buttonbar_item_withicon_h, null);
			}
			((TextIconLinearlayout)itemCotainer).init(content.viewState,0);
			break;
		default:
			itemCotainer=(LinearLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.buttonbar_item, null);
			break;
		}
		
		return itemCotainer;
	}

	/**
	 * 通过index可以获得当前控件容器
	 */
	public View getChildViewAt(int index) {
		// index is a container position, which equals the list index minus startPosition.
		return containter.getChildAt(index);
	}
	
	/**
	 * 设置子节点的属性
	 */
	public void setChildContentAt(int index,ButtonContent child){
		View view=containter.getChildAt(index);
		view.setTag(child);
	}
	
	/**
	 * 设置icon是矩形时，的显示状态（可导航在上还是不可导航在上）
	 */
	public void setChildeViewState(int position,int state){
		// position indexes both btns and the container, so the two agree only when the bar was
		// built from index 0. The item is redrawn only when viewState actually changes.
		ButtonContent content = btns.get(position);
		if (content.viewState != state) {
			content.viewState = state;
			LinearLayout view = (LinearLayout) containter.getChildAt(position);
			setStateShow(view);
		}
	}
	
	
	/**
	 * 选中按钮，设置点击后显示的样式
	 */
	public void setChildeViewSelectState(int position,boolean isSelected){
		// -1 means no item and is ignored; items that are not clickable never take the selected
		// style.
		if(position==-1){
			return;
		}
		LinearLayout view = (LinearLayout) containter.getChildAt(position);
		ButtonContent content = (ButtonContent) view.getTag();
		if(!content.clickable)
			return;
		if (isSelected) {// 当前为选中状态
			// The contains checks keep checkedViews free of duplicates and skip repainting an item
			// that is already in the requested style.
			if (!checkedViews.contains(view)) {// 当前条目不在集合中
				getStyleBySelectState(true, view);
				checkedViews.add(view);
			}
		} else {
			/*点击的状态，显示未选的样式*/
			if (checkedViews.contains(view)) {// 当前条目在集合中
				getStyleBySelectState(false, view);
				checkedViews.remove(view);
			}
		}
	}

	private void initTitle() {
		// Inflated with this as parent but not attached, so the RelativeLayout params from the
		// layout file apply when addView runs.
		View titleContainer = LayoutInflater.from(getContext()).inflate(
				R.layout.buttonbar_title_layout, this, false);

		View closeView = titleContainer.findViewById(R.id.buttonbar_close);
		
		// Menu buttons added later reuse the close control's layout params, so they share its size
		// and margins.
		titleMenuLayoutParams = (LinearLayout.LayoutParams) closeView.getLayoutParams();

		titleMenusContainer = (LinearLayout) titleContainer
				.findViewById(R.id.buttonbar_titlemenus);
		
		tvTitle = (TextView) titleContainer
				.findViewById(R.id.buttonbar_titlename);

		tvTitle.setText(title == null ? "工具栏" : title);

		addView(titleContainer);

		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (listener != null) {
					listener.onBarClosed();
				}
			}

		});
	}

	public LinearLayout getContainter() {
		return containter;
	}

	/**
	 * Sets orientation back to horizontal, so setContainterOrientation only has an effect when
	 * called after construction.
	 */
	protected void initContainer() {
		orientation = LinearLayout.HORIZONTAL;
		containter = new LinearLayout(getContext());
		containter.setOrientation(LinearLayout.HORIZONTAL);
		containter
				.setBackgroundColor(getResources().getColor(R.color.white));

		containerHight = (int) getResources().getDimension(
				R.dimen.bar_container_height);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, containerHight);
		// isTitleShow is false in the code-only constructor, so only XML-built bars with a title
		// place the container below the title row's id.
		if (isTitleShow) {
			lp.addRule(RelativeLayout.BELOW, R.id.bottonbar_title_container);
		}
		lp.leftMargin=leftMargin;
		containter.setBackgroundColor(Color.WHITE);
		containter.setLayoutParams(lp);
		addView(containter);
	}

	/**
	 * Inserts at index 0, so each new menu button appears before those added earlier and before
	 * the layout's own children.
	 */
	public void addMenuView(String btnText,
			android.view.View.OnClickListener listener) {
		MzIconButton icon = new MzIconButton(getContext());
		icon.setLayoutParams(titleMenuLayoutParams);
		icon.setText(btnText);
		icon.setTextSize(22);
		icon.setBackgroundResource(0);
		titleMenusContainer.addView(icon, 0);
		icon.setOnClickListener(listener);
	}

	/**
	 * 当某个子条目被选中时的处理方法
	 * 
	 */
	private void getStyleBySelectState(boolean isSelected,
			LinearLayout itemContainner) {
		// Selected text-icon items turn gps_blue and revert to textColor; ToolButton items switch
		// their own selected state instead. Both branches look views up by id, so the item layout
		// must contain bar_icon and, for text icons, bar_content.
		if (isSelected) {
			if(iconType!=2){
				((TextView) itemContainner.findViewById(R.id.bar_content))
				.setTextColor(getResources().getColor(R.color.gps_blue));
				((Button) itemContainner.findViewById(R.id.bar_icon)).setTextColor(getResources()
						.getColor(R.color.gps_blue));
			}else{
				((ToolButton) itemContainner.findViewById(R.id.bar_icon)).setSelectState(true);
			}
		} else {
			if(iconType!=2){
				((TextView) itemContainner.findViewById(R.id.bar_content)).setTextColor(textColor);
				((Button) itemContainner.findViewById(R.id.bar_icon)).setTextColor(textColor);
			}else{
				((ToolButton) itemContainner.findViewById(R.id.bar_icon)).setSelectState(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A click on the title container is swallowed here without notifying the listener.
		if (v.getId() == R.id.bottonbar_title_container) {
			return;
		}
		ButtonContent content = (ButtonContent) v.getTag();
		// 已经选中时，只有tab-button类型继续响应
		if (checkedViews.contains(v)) {
			// A checked tab stays checked and fires no event; a checked tab-button fires the
			// listener again without being restyled.
			if(content.viewState!=MODE_TAB_BUTTON){
				return;
			}
		}else if (content.viewState != MODE_TAB&&content.viewState!=MODE_TAB_BUTTON) {
			// A plain button is never added to checkedViews, but pressing it still unchecks the
			// checked items in its mutexGroup.
			if(content.viewState==MODE_BUTTON){
				searchMutex(content);
			}
		} else {// 该子节点为Tab或者是Tab—button类型时
			// searchMutex runs before the add, so it clears other checked items of the group and
			// never the one just selected.
			getStyleBySelectState(true, (LinearLayout) v);
			searchMutex(content);
			checkedViews.add(v);// 加入到选中集合中
		}

		// index is the list index stored by setContent, not the container position.
		if (listener != null) {
			listener.onBarClick(v, content.index);
		}

	}
	
	/**
	 * 重置所有子节点选择状态
	 */
	public void resetCheckedViews(){
		// Restores the unselected style of each checked item before the list is cleared.
		for (View view : checkedViews) {
			getStyleBySelectState(false, (LinearLayout) view);
		}
		checkedViews.clear();
	}
	
	/**
	 * 重置某个子节点的状态
	 * @param v
	 *            子节点视图
	 */
	public void resetChildState(View v){
		LinearLayout linearItem = (LinearLayout) v;
		getStyleBySelectState(false, linearItem);
		checkedViews.remove(v);
	}

	/**
	 * 重置某个子节点的状态
	 * @param positon
	 *            子节点位置
	 */
	public void resetChildState(int positon){
		// Unlike the View overload, this repaints through setStateShow, so a disabled item returns
		// to gray and its click listener is reapplied.
		View v = containter.getChildAt(positon);
		LinearLayout linearItem = (LinearLayout) v;
		setStateShow(linearItem);
		checkedViews.remove(v);
	}
	
	
	/**
	 * 设置点击后的显示状态，根据按钮状态的不同，显示导航不同的状态
	 * @param v
	 *            子节点容器
	 */
	public void setStateShow(LinearLayout v) {
		LinearLayout linearItem=v;
		ButtonContent content = (ButtonContent) linearItem.getTag();
		// Colors are refreshed first, so every state change below also restores the clickable or
		// disabled look.
		clickable(content, linearItem);
		if (content.clickable) {
			switch (content.viewState) {
			// setOnClickListener(null) does not reset the clickable flag set by an earlier
			// listener, so clickability is turned off explicitly.
			case -1://可点击，但是无样式
				linearItem.setOnClickListener(null);
				linearItem.setClickable(false);
				break;
			case MODE_TAB:
			case MODE_TAB_BUTTON://tab和button状态都是一样的
				// setOnClickListener also marks the view clickable, so an item disabled earlier
				// accepts touches again.
				linearItem.setOnClickListener(this);
				break;
			case MODE_BUTTON:
				linearItem.setOnClickListener(this);
				break;
			default:
				break;
			}
		} else {
			linearItem.setOnClickListener(null);
		}
	}

	private void clickable(ButtonContent content, View containerItem) {
		View itemIcon = containerItem.findViewById(R.id.bar_icon);
		int textColor;// 不可点击时为灰色
		if (content.clickable) {
			textColor = this.textColor;
			
		} else {
			textColor = 0xffcccccc;
		}
		
		if (itemIcon != null) {
			switch (iconType) {
			// For ToolButton icons, the clickable flag is handed to initView instead of a color.
			case 2:
				((ToolButton) itemIcon).initView(content.clickable);
				break;

			default:
				View itemContent = containerItem.findViewById(R.id.bar_content);
				if (itemContent != null) {
					((TextView) itemContent).setTextColor(textColor);
				}
				((TextView) itemIcon).setTextColor(textColor);
				break;
			}
			
		}

	}

	/**
	 * 设置某个条目可点击
	 * 
	 * @param position
	 *            条目位置
	 */
	public void setChlidClickable(int position) {
		// -1 is ignored, and a position already marked clickable in states is left alone. position
		// is used both as the states key and as the container index.
		if (position == -1)
			return;
		if (states.get(position))
			return;
		LinearLayout child = (LinearLayout) containter.getChildAt(position);
		ButtonContent content = (ButtonContent) child.getTag();
		states.put(position, true);
		// 当前view不可点击再进行修改，否则不需要修改
		if (!content.clickable) {
			content.clickable = true;
			setStateShow(child);
		}
	}

	/**
	 * 设置某些条目不可点击
	 * 
	 * @param position
	 *            条目位置
	 */
	public void setChlidUnClickable(int position) {
		if (position == -1)
			return;
		// Mirrors setChlidClickable: nothing changes unless states records the item as clickable.
		if (!states.get(position))// 当前不可点击
			return;
		states.put(position, false);
		LinearLayout child = (LinearLayout) containter.getChildAt(position);
		ButtonContent content = (ButtonContent) child.getTag();
		// 当前view可点击再进行修改，否则不需要修改
		if (content.clickable) {
			content.clickable = false;
			setStateShow(child);
		}
	}

	/**
	 * 更新按钮状态
	 * 
	 * @param position
	 *            条目位置
	 * @param b
	 *            是否可点击
	 */
	public void updateChildState(int position, boolean b) {
		if (b) {
			setChlidClickable(position);
		} else {
			setChlidUnClickable(position);
		}
	}

	/**
	 * 当某一个按钮被选中后，其他和该按钮同组的按钮不可以再选中
	 * 
	 * @param content
	 *            被选中按钮的内容
	 */
	private void searchMutex(ButtonContent content) {
		// Matches are collected first and removed afterwards, because removing from checkedViews
		// inside the for-each loop would throw ConcurrentModificationException. Items with equal
		// mutexGroup match, so all items left at the default group 0 exclude each other.
		ArrayList<View> mutexViews = new ArrayList<View>();
		for (View v : checkedViews) {
			ButtonContent contentO = (ButtonContent) v.getTag();
			if (contentO.mutexGroup == content.mutexGroup) {
				mutexViews.add(v);
			}
		}
		for (View v : mutexViews) {
			LinearLayout linearItem = (LinearLayout) v;
			// setStateShow repaints the item with its unselected colors.
			setStateShow(linearItem);
			checkedViews.remove(v);
		}

	}

	public void showTitleMenus() {
		if (isTitleShow) {
			// The last child of the menu row is never touched. addMenuView inserts at index 0, so
			// the buttons it adds always sit before that child and are covered by the loop.
			int mCount = titleMenusContainer.getChildCount() - 1;
			if (titleMenusContainer.getChildCount() > 0)
				for (int i = 0; i < mCount; i++) {
					titleMenusContainer.getChildAt(i).setVisibility(View.VISIBLE);
				}
		}
	}

	public void hideTitleMenus() {
		if (isTitleShow) {
			int mCount = titleMenusContainer.getChildCount() - 1;
			if (titleMenusContainer.getChildCount() > 0)
				for (int i = 0; i < mCount; i++) {
					titleMenusContainer.getChildAt(i).setVisibility(View.GONE);
				}
		}
	}

	public void setOnBarClickListener(OnBarClickListener listener) {
		this.listener = listener;
	}

	/**
	 * onBarClick receives the item container and its list index; onBarClosed fires from the
	 * title's close control.
	 */
	public static interface OnBarClickListener {
		/**
		 * button选中响应
		 * 
		 * @param v
		 *            点击的视图
		 * @param index
		 *            按钮下标
		 */
		public void onBarClick(View v, int index);

		/**
		 * 工具栏关闭时
		 */
		public void onBarClosed();
	}

	private int getScreenW() {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);

		DisplayMetrics metric = new DisplayMetrics();
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metric);
		return metric.widthPixels; // 屏幕宽度（像素）
	}



	/**
	 * Describes one item. setContent writes index, and the position setters change clickable and
	 * viewState on the same instance the container is tagged with.
	 */
	public static class ButtonContent {
		/**
		 * The default 0 puts every item that sets no group into the same mutex group.
		 */
		private int mutexGroup = 0;// 组号--只有在tab中起作用
		/**
		 * Holds one of the MODE_ constants; the default 1 is MODE_BUTTON.
		 */
		private int viewState = 1;// 条目状态，0 为 tab ，1为button
		public int weight;// 权重--百分比
		public String text;// 中文名称
		/**
		 * Icon glyph text for MzIconButton, or a drawable resource id in decimal when iconType is
		 * 2; an empty value drops the icon.
		 */
		public String imgStr;
		public boolean clickable = true;// 是否可以点击--所有状态都起作用
		int index;

		public ButtonContent() {
			super();
		}

		public ButtonContent(int weight, String text, String imgStr) {
			super();
			this.weight = weight;
			this.text = text;
			this.imgStr = imgStr;
		}

		public ButtonContent(int weight, String text, String imgStr,
				int mutexGroup) {
			super();
			this.weight = weight;
			this.text = text;
			this.imgStr = imgStr;
			this.mutexGroup = mutexGroup;
		}

		public ButtonContent(int weight, String text, String imgStr,
				int mutexGroup, int viewState) {
			super();
			this.weight = weight;
			this.text = text;
			this.imgStr = imgStr;
			this.mutexGroup = mutexGroup;
			this.viewState = viewState;
		}

		public ButtonContent(int weight, String text, String imgStr,
				int mutexGroup, int viewState, boolean clickable) {
			super();
			this.weight = weight;
			this.text = text;
			this.imgStr = imgStr;
			this.mutexGroup = mutexGroup;
			this.viewState = viewState;
			this.clickable = clickable;
		}

	}
}
