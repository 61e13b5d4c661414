/*
 * Click handler for map editing buttons that switches the shared sketch tool between two
 * sub-commands, chosen by the clicked button's text. It moves the selected highlight from the
 * previously active button to the clicked one. The sketch tool is fetched once from the
 * MainPageStateBiz singleton at construction.
 */
package cn.dradavo.mapzone.listen;

import android.view.View;

import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.wiget.ImageTextView;

import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;

/**
 * 地图可编辑状态监听事件
 */
public class MapEditListen implements View.OnClickListener {
    /**
     * Matched against button text with equals in onClick. A button whose text matches neither
     * constant still becomes lastView and clears the old highlight, but no sub-command runs.
     */
    public static final String GNSSSTREAMPOINT = "轨迹";
    public static final String FREEHANDPOINT = "手绘";
    private ImageTextView lastView;
    private final SketchTool sketchTool;

    public MapEditListen() {
        sketchTool = MainPageStateBiz.getInstance().getSketchTool();
    }

    @Override
    public void onClick(View view) {
        // Clicking the button that is already active is ignored, so its sub-command is not
        // restarted.
        if (lastView == view) return;
        ImageTextView itv = (ImageTextView) view;
        String t = itv.getText();
        if (t.equals(GNSSSTREAMPOINT)) {
            // Without GPS collection the dialog is shown and the method returns before the
            // highlight moves, so the previous button stays active.
            if(!sketchTool.canCollectGPSPoint()){
                AlertDialogs.getInstance().showCustomViewDialog(view.getContext(),"没有GNSS信号，请检查是否打开GNSS!");
                return;
            }
            itv.setSelected(true);
            sketchTool.doSubCommand("CommandGPSStreamPoint");
        } else if (t.equals(FREEHANDPOINT)) {
            itv.setSelected(true);
            sketchTool.doSubCommand("CommandFreehandPoint");
        }

        if(lastView!=null){
            lastView.setSelected(false);
        }
        lastView = itv;
    }
}
