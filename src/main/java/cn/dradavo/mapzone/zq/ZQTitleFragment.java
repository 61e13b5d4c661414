/*
 * Shows a breadcrumb of the administrative divisions at the map's center point and opens the
 * filter popup when it is tapped. initData asks ZQFilterHelper for the division at the MapControl
 * center and adds one breadcrumb per level, following first children, or a placeholder with a null
 * tag. A tap rebuilds an ADBean chain from the breadcrumb tags, hands it to RegionRelationClass to
 * show the popup and flips the arrow up; updateArrow flips it back down. The fragment registers
 * with EventBus in onCreateView and unregisters in onDestroyView. Add-child events replace deeper
 * or sibling breadcrumbs, and remove-child events trim deeper ones.
 */
package cn.dradavo.mapzone.zq;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.ADBean;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.Node;

import com.calvira.dradavo.utils.MZLog;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZQTitleFragment extends Fragment {
	View view = null;
	Activity activity;
	LinearLayout show_filter_zq_title_ll;
	private ImageView show_filter_zq_arrow;
	/**
	 * One listener is shared by the title row, the outer layout and the image, so a tap on any of
	 * them opens the popup.
	 */
	View.OnClickListener OnClickListener= new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ADBean adBean = getZQTitleBean();
			RegionRelationClass zqClass = RegionRelationClass.getInstance(activity);
			zqClass.showZQFilterRecyclerPopup(adBean);
			show_filter_zq_arrow.setImageResource(R.drawable.ic_arrow_up);
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this.getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_show_filter_zq,container,false);
		initView();
		initData();
		// Registration happens after the views exist, so event handlers always find the title row.
		EventBus.getDefault().register(this);
		return view;
	}

	private void initView() {

		show_filter_zq_title_ll = view.findViewById(R.id.show_filter_zq_title_ll);
		show_filter_zq_title_ll.setOnClickListener(OnClickListener);

		view.findViewById(R.id.show_filter_zq_ll).setOnClickListener(OnClickListener);

		view.findViewById(R.id.show_filter_zq_img).setOnClickListener(OnClickListener);
		show_filter_zq_arrow = view.findViewById(R.id.show_filter_zq_arrow);
	}

	public void initData() {

		MZLog.MZStabilityLog( "");
		show_filter_zq_title_ll.removeAllViews();
		// The host activity must be a BaseMainActivity, or the cast fails.
		MapControl mapView = ((BaseMainActivity) activity).getMapControl();
		ADBean adBean = ZQFilterHelper.getInstance().getZQInfoByCenterPoint(mapView);
		if (adBean != null){
			while (adBean != null){
				addTitleTextView(adBean);
				List<Node> childNodes = adBean.getChildren();
				if (childNodes.isEmpty()){
					break;
				}
				adBean = (ADBean) childNodes.get(0);
			}

		}else {
			// The placeholder has a null tag. getZQTitleBean and addEventTitleTextView detect it
			// by that tag.
			show_filter_zq_title_ll.addView(getTextView(null,"无政区信息"));


		}


	}

	public void updateArrow() {
		show_filter_zq_arrow.setImageResource(R.drawable.ic_arrow_down);
	}

	// Rebuilds the title chain from the title views, linking each level as the child of the previous one
	private ADBean getZQTitleBean() {
		MZLog.MZStabilityLog( "");
		ADBean adBean =null;
		if(show_filter_zq_title_ll==null || show_filter_zq_title_ll.getChildCount()== 0){
			return null;
		}
		int show_filter_zq_title_count = show_filter_zq_title_ll.getChildCount();


		// When the only view is the placeholder, null is returned instead of a chain.
		if(show_filter_zq_title_count == 1){
			View title_textView = show_filter_zq_title_ll.getChildAt(0);
			 ADBean ad = (ADBean) title_textView.getTag();
			if (ad == null){
				return adBean;
			}
		}

		int ended_index =show_filter_zq_title_count-1;
		for (int i = ended_index; i >= 0; i--){
			View title_textView = show_filter_zq_title_ll.getChildAt(i);
			 ADBean ad = (ADBean) title_textView.getTag();
			 // Clearing the stored children leaves each bean with exactly one child in the rebuilt
			 // chain. For breadcrumbs province, city, county, the result is province → city →
			 // county, and province is returned.
			 ad.getChildren().clear();
			if(adBean == null){
				adBean = ad;
			}else {
				ad.addChild(adBean);
				adBean = ad;
			}
		}

		return  adBean;
	}

	/**
	 * MAIN thread mode delivers events on the UI thread, where the views may be changed.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ZQFilterEvent event) {

		ADBean adBean = event.getAdBean();
		switch (event.getEventCode()) {
			case ZQFilterEvent.CODE_ADD_CHILD:
				addEventTitleTextView(adBean);
				break;
			case ZQFilterEvent.CODE_REMOVE_CHILD:
				removeTitleTextView(adBean);

				break;

			default:
				break;
		}

	}

	private void addEventTitleTextView(ADBean selectBean) {
		if(selectBean == null){
			return;
		}
		int title_zq_count = show_filter_zq_title_ll.getChildCount();

		// A lone placeholder is dropped so the selected bean becomes the first breadcrumb.
		if (title_zq_count == 1){
			View title_textView = show_filter_zq_title_ll.getChildAt(0);
			ADBean ad = (ADBean) title_textView.getTag();
			if (ad == null){
				show_filter_zq_title_ll.removeAllViews();
				title_zq_count = 0;
			}
		}
		int selectZQLevel = selectBean.getOwnLevel();

		// Once any breadcrumb exists, a top-level selection is ignored, so the first breadcrumb is
		// never replaced.
		if(title_zq_count >=1 && selectBean.getOwnLevel()==ZQFilterHelper.getInstance().getTopLevel()){
			return;
		}

		int ended_index =title_zq_count-1;
		// With breadcrumbs P(1) > C(2) > X(3) and a selected Y at level 3 with a different code, X
		// is removed and the loop stops, giving P > C > Y. Selecting D at level 2 removes X
		// (deeper), then removes C (same level, different code), giving P > D.
		for (int i = ended_index; i > 0; i--){
			View title_textView = show_filter_zq_title_ll.getChildAt(i);
			 ADBean ad = (ADBean) title_textView.getTag();
			if (i== 0){

				break;
			}else {
				int ownLevel = ad.getOwnLevel();
				if( ownLevel== selectZQLevel ){
					if (ad.getCode() != selectBean.getCode()){
						show_filter_zq_title_ll.removeView(title_textView);
						break;
					}
				}else if(ownLevel > selectZQLevel){
					show_filter_zq_title_ll.removeView(title_textView);
				}
			}

		}
		addTitleTextView(selectBean);

	}
	private void addTitleTextView(ADBean selectBean){
		if(show_filter_zq_title_ll.getChildCount()==0){
			show_filter_zq_title_ll.addView(getTextView(selectBean,selectBean.getName()));
		}else {
			show_filter_zq_title_ll.addView(getTextView(selectBean,"  >  "+selectBean.getName()));
		}
	}
	private void removeTitleTextView(ADBean selectADBean){
		int selectZQLevel = selectADBean.getOwnLevel();
		int title_zq_count = show_filter_zq_title_ll.getChildCount();

		int ended_index =title_zq_count-1;
		// The scan runs backwards to index 1 and removes every breadcrumb deeper than the selected
		// level, so the first breadcrumb always stays.
		for (int i = ended_index; i > 0; i--){
			if(i==0){
				break;
			}
			View title_textView = show_filter_zq_title_ll.getChildAt(i);
			 ADBean ad = (ADBean) title_textView.getTag();
			if( ad.getOwnLevel() > selectZQLevel ){
				show_filter_zq_title_ll.removeView(title_textView);
			}

		}
	}
	/**
	 * Unlike the popup's breadcrumbs, these views have no background and no click listener, so the
	 * shared listener on the row handles taps.
	 */
	private TextView getTextView(ADBean ad,String title){
		TextView title_textView = new TextView(activity);
		title_textView.setTag(ad);
		title_textView.setText(title);
		title_textView.setTextSize(12);
		title_textView.setSingleLine();
		title_textView.setEllipsize(TextUtils.TruncateAt.END);
		title_textView.setTextColor(activity.getResources().getColor(R.color.text_normal));
		return title_textView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}
}
