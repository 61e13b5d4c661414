/*
 * Drives one edit session: a start method picks the handler for a merge, delete or copy edit, and
 * doSubCommand later finishes or cancels through that handler. On finish, the handler's result is
 * posted on the default EventBus inside an edit-finished event; on cancel, only the handler is
 * told. A start method must run before doSubCommand, since the handler field is otherwise null,
 * and each start replaces the previous handler.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands;

import com.draderio.mapzone.data.core.DataRow;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.event.EditEvent;
import main.cn.dradavo.mapzone.map_controls.gis.tool.command.ICommand;
import main.cn.dradavo.mapzone.map_controls.gis.tool.command.SubCommand;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;

public class EditCommand implements ICommand {
    public static final String CommandFinish = "CommandFinish";//完成操作
    public static final String CommandCancel = "CommandCancel";//取消操作


    private IEditHandler editHandler;

    public MapControl mapControl;

    public EditCommand(MapControl mapControl) {
        this.mapControl = mapControl;
    }

    public boolean startMergeFeatureEdit(String mergeId) {
        editHandler = new EditMergeFeatureHandler(mapControl, mergeId);
        return true;
    }

    public boolean startDeleteFeatureEdit(List<DataRow> dataRows) {
        editHandler = new EditDeleteFeatureHandler(mapControl, dataRows);
        return true;
    }

    public boolean startCopyToFeatureEdit(String toLayerName) {
        EditCopyFeatureHandler copyHandler = new EditCopyFeatureHandler(mapControl);
        copyHandler.setToLayerName(toLayerName);
        editHandler = copyHandler;
        return true;
    }

    @Override
    public SubCommand getSubCommand(String subCommandName) {
        return null;
    }

    @Override
    public boolean doSubCommand(String subCommandName) {
        // Names other than the two constants do nothing, and the method returns false in every
        // case.
        switch (subCommandName) {
            case CommandFinish:
                EventBus.getDefault().post(new EditEvent(EditEvent.Edit_FINISHED).setSketchResultType(editHandler.afterEditFinished()));
                break;
            case CommandCancel:
                editHandler.afterEditCanceled();
                break;
        }


        return false;
    }
}
