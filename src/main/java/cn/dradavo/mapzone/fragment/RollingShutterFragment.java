/*
 * Drives the main map's rolling-shutter display from a bottom panel. When the view is created, it
 * sets the top tile canvas to mode 2 at proportion 0.5. After that, the left seek bar sets the
 * proportion in mode 1, the right one sets it in mode 2, and the check box chooses which bar is
 * shown. Each change sets the mode, then the proportion, then calls refreshTile so the map redraws
 * with the new values. Closing sets mode 0, refreshes the map and asks the main activity's helper
 * to dismiss the panel.
 */
package cn.dradavo.mapzone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;

import com.calvira.dradavo.utils.MZLog;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class RollingShutterFragment extends Fragment {


    private View parentView;
    /**
     * This is the application-wide main map control, so every setting made here changes what the
     * main map draws, not a private copy.
     */
    private MapControl mapControl;
    private CheckBox checkBox;
    private SeekBar left, right;
    /**
     * Captured in onCreate and later cast to FragmentActivity in closeFragment, so the host must
     * be a FragmentActivity.
     */
    private Context context;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        MZLog.MZStabilityLog("RollingShutterFragment，执行卷帘");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //初始化卷帘太细了，默认取中间值
        parentView = inflater.inflate(R.layout.item_rolling_shutter, container, false);
        // init must run before the next lines because it is what fetches mapControl.
        init();
        double p = 0.5;
        mapControl.getGeoMap().getTopTileRenderingCanvas().setRollingShutterMode(2);
        mapControl.getGeoMap().getTopTileRenderingCanvas().setRollingShutterProportion(p);
        // Nothing redraws until refreshTile is called, which is why it follows every mode or
        // proportion change in this class.
        mapControl.getGeoMap().refreshTile();

        return parentView;
    }


    private void init() {
        mapControl = MapzoneApplication.getInstance().getMainMapControl();
        left = (SeekBar) parentView.findViewById(R.id.rolling_shutter_left);
        right = (SeekBar) parentView.findViewById(R.id.rolling_shutter_right);
        right.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The right bar is inverted: progress 30 gives (100 - 30) / 100 = 0.7, and
                // progress 0 gives 1.0.
                double p =(100-i)/(double)100;
                mapControl.getGeoMap().getTopTileRenderingCanvas().setRollingShutterMode(2);
                mapControl.getGeoMap().getTopTileRenderingCanvas().setRollingShutterProportion(p);
                mapControl.getGeoMap().refreshTile();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        left.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The left bar maps progress straight across: progress 30 gives 30 / 100 = 0.3.
                double p = i / (double) 100;
                mapControl.getGeoMap().getTopTileRenderingCanvas().setRollingShutterMode(1);
                mapControl.getGeoMap().getTopTileRenderingCanvas().setRollingShutterProportion(p);
                mapControl.getGeoMap().refreshTile();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        checkBox = (CheckBox) parentView.findViewById(R.id.checkBox_rolling_left);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    left.setVisibility(View.VISIBLE);
                    right.setVisibility(View.GONE);
                    // setProgress only reaches the listener when the progress actually changes, so
                    // the mode and the 0.5 proportion are also set explicitly below to cover a bar
                    // that already sits at 50.
                    left.setProgress(50);
                    mapControl.getGeoMap().getTopTileRenderingCanvas().setRollingShutterMode(1);
                    mapControl.getGeoMap().getTopTileRenderingCanvas().setRollingShutterProportion(0.5);
                    mapControl.getGeoMap().refreshTile();
                } else {
                    left.setVisibility(View.GONE);
                    right.setVisibility(View.VISIBLE);
                    right.setProgress(50);
                    mapControl.getGeoMap().getTopTileRenderingCanvas().setRollingShutterMode(2);
                    mapControl.getGeoMap().getTopTileRenderingCanvas().setRollingShutterProportion(0.5);
                    mapControl.getGeoMap().refreshTile();
                }
            }
        });
        parentView.findViewById(R.id.rolling_shutter_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();

            }
        });

    }


    public void closeFragment() {
        // The map is restored first, with a cached redraw and mode 0 to switch the rolling shutter
        // off, and only then is the panel dismissed.
        mapControl.getGeoMap().reRedrawUseCache();
        mapControl.getGeoMap().getTopTileRenderingCanvas().setRollingShutterMode(0);
        mapControl.getGeoMap().refreshTile();
        BaseMainActivity.RollingShutterFragmentManager.closeBottomFragment((FragmentActivity) context);

    }


}
