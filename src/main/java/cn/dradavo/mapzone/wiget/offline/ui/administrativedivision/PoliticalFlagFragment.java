/*
 * Shows the name path of the division that was just located, built from the ADBean passed to
 * setLastpolitical before the view is created. With district-data version 1 the path depends on
 * the node's level (4, 5 or 6) and its ancestors; with any other version it climbs at most two
 * parents and stops at the root. In portrait, tapping the label row brings back a
 * PoliticalDivisionFragment in restore mode inside the download popup, and large-proportion mode
 * resizes that row. Stopping the fragment clears DownloadOfflineView.isInTheLocation.
 */
package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.wiget.offline.DownloadOfflineView;

import com.calvira.dradavo.config.AppSettingsConfig;

public class PoliticalFlagFragment extends Fragment {
    private ADBean node;
    /**
     * Stays empty when no node was set, or under version 1 when the node's level is not 4, 5 or 6.
     */
    private String name = "";
    private LinearLayout administrative_division_ll;
    private View contentView;
    private Configuration mConfiguration;
    private int ori;
    private TextView administrative_division_tv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_political_flag, null);
        mConfiguration = getActivity().getResources().getConfiguration();
        ori = mConfiguration.orientation;
        initData();
        initView(contentView);
        return contentView;
    }

    private void initView(View contentView) {
        administrative_division_tv = contentView.findViewById(R.id.administrative_division_tv);
        administrative_division_tv.setText(name);
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            contentView.findViewById(R.id.ll_administrative_division_Iv).setVisibility(View.VISIBLE);
            administrative_division_ll = contentView.findViewById(R.id.administrative_division_ll);
            administrative_division_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PoliticalDivisionFragment politacalDivisionFragment = new PoliticalDivisionFragment();
                    politacalDivisionFragment.setInitState(1);
                    getActivity().findViewById(R.id.ll_show_popup_window_download_offline).setVisibility(View.VISIBLE);
                    FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
                    fm.replace(R.id.fl_show_popup_window_download_offline, politacalDivisionFragment).commitAllowingStateLoss();

                }
            });
            // Sizes are given in dp and scaled by the screen density: the row is full width and 40
            // dp high, and the image area is 50 by 40 dp, so at density 2 the image gets 100 by 80
            // px.
            if (DownloadOfflineView.downloadViewLargeProportion) {
                View administrative_division_ll = contentView.findViewById(R.id.administrative_division_ll);
                View ll_administrative_division_Iv = contentView.findViewById(R.id.ll_administrative_division_Iv);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (getActivity().getResources().getDisplayMetrics().density * 40));
                administrative_division_ll.setLayoutParams(layoutParams);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((int) (getActivity().getResources().getDisplayMetrics().density * 50), (int) (getActivity().getResources().getDisplayMetrics().density * 40));
                ll_administrative_division_Iv.setLayoutParams(layoutParams2);
            }
        }


    }

    /**
     * The node lives only in a field set by setLastpolitical, so an instance created without that
     * call shows an empty label.
     */
    private void initData() {
        if (node != null) {
            String name;
            if (AppSettingsConfig.getInstance().getOffline_get_district_data_version() == 1){
                name = getZQInfo();
            }else{
                name = getZQInfo2();
            }

            this.name = name;
        }
    }

    /**
     * Joins the names of the node and its ancestors from the top down with a full-width comma; a
     * level-5 node C with parent B and grandparent A gives "A，B，C", and level 6 adds one more
     * ancestor in front. Each level needs that many non-null parents above it.
     */
    private String getZQInfo() {
        String text = "";
        if (node.getLevel() == 5) {
            String xian = node.getName();
            String shi = node.getParent().getName();
            String sheng = node.getParent().getParent().getName();
            text = sheng + "，" + shi + "，" + xian;
        } else if (node.getLevel() == 6) {
            String zhen = node.getName();
            String xian = node.getParent().getName();
            String shi = node.getParent().getParent().getName();
            String sheng = node.getParent().getParent().getParent().getName();
            text = sheng + "，" + shi + "，" + xian + "，" + zhen;
        } else if (node.getLevel() == 4) {
            String shi = node.getName();
            String sheng = node.getParent().getName();
            text = sheng + "，" + shi;
        }
        return text;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the flag PoliticalDivisionFragment sets when it places a shape, so it is false
        // whenever no flag fragment is running.
        DownloadOfflineView.isInTheLocation = false;

    }

    public void setLastpolitical(ADBean node) {
        this.node = node;

    }
    /**
     * Starts from the node's own name and adds up to two ancestors with an ASCII comma, stopping
     * at the root; node C under non-root B under A gives "A,B,C", and if B is the root the result
     * is "B,C". Parents are cast to ADBean.
     */
    public String getZQInfo2(){
        String text = "";
        ADBean temp = node;
        String name = temp.getName();
        text=name ;
        if (!temp.isRoot()){
            ADBean temp1 = (ADBean) temp.getParent();
            String parentName = temp1.getName();
            text = parentName+","+text;
            if (!temp1.isRoot()){
                ADBean temp2 = (ADBean) temp1.getParent();
                String parentParentName = temp2.getName();
                text =  parentParentName+","+ text;
            }
        }
        return text;
    }

}
