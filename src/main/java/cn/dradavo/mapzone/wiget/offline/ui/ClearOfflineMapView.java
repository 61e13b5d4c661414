/*
 * Lets the user pick offline map imagery for one tile source, either by drawing a shape or by
 * selecting one, and then deletes it or deletes and downloads it again. Both actions follow the
 * same path. The selection geometry from downloadOfflineLayer is checked and confirmed in a
 * dialog, and then a worker thread turns the finished tasks' levels into a LoopTileTask run whose
 * DeleteListen removes each tile file. When that run finishes, the UI thread trims or drops the
 * affected tasks and redraws their outlines. The redownload path then builds and starts a new task
 * from the same selection and levels. isPauseDelete is shared between the UI thread and the pool
 * threads and lets the cancel button skip remaining tile batches.
 */
package cn.dradavo.mapzone.wiget.offline.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.MainActivity;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.ViewUtils;
import cn.dradavo.mapzone.wiget.offline.BaseOfflineView;
import cn.dradavo.mapzone.wiget.offline.MzOfflineService;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileConstants;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerParameter;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileSchema;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.MzThreadFactory;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.calc.CustomBlockingQueue;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.calc.LoopTileTask;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.calc.TileIndex;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineDownloadTask;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db.MzOfflineTaskManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class ClearOfflineMapView extends BaseOfflineView implements MzTileConstants {
	public static final int ACTION_TYPE_HAND_PAINTED =  0;
	public  static final int ACTION_TYPE_SELECT_FEATURE = 1;
	public static final int ACTION_TYPE_SELECT_DISTRICT = 2;
	/**
	 * Starts at -1, matching no mode, so the first setActionType call from onCreateView always
	 * passes its change check.
	 */
	private int actionType = -1;
	private TextView tvHandPainted ;
	private TextView tvFeature ;
	/**
	 * Volatile because the cancel button writes it on the UI thread while pool threads read it in
	 * onHitTiles and onLoopFinish. It is true while idle, false once a deletion starts, and set
	 * back to true on cancel.
	 */
	private volatile boolean isPauseDelete = true;
	 /**
	  * Static and public, and read only by getDefaultTaskName. A non-empty value becomes the base
	  * of new task names; otherwise a numbered default is used.
	  */
	 public static String taskName ;
	 private Configuration mConfiguration;//获取屏幕参数
	 private int ori;
    /**
     * One listener is shared by the five ids registered in onCreateView. Cancel closes the view,
     * the two mode buttons switch mode, and the other two start delete or delete-and-redownload.
     */
    private View.OnClickListener buttonListen  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.tv_canel_clip_pager) {
				close();
			} else if (viewId == R.id.tv_dowload_clip_pager) {
				clearOfflineMap();
			} else if (viewId == R.id.tv_hand_painted_download_offline) {
				setActionType(ACTION_TYPE_HAND_PAINTED);
			} else if (viewId == R.id.tv_selected_feature_download_offline) {
				setActionType(ACTION_TYPE_SELECT_FEATURE);
			} else if (viewId == R.id.tv_refresh_dowload_clip_pager) {
				refDownload();
			}
		}
	};

	public ClearOfflineMapView(Context context, MapControl mapControl, String sourceKey) {
		super(context, mapControl, sourceKey);
	}
	 /**
	  * In hand-painted mode the sketch is finished first so that the drawn shape becomes the
	  * layer's selection geometry before it is read.
	  */
	 private void clearOfflineMap(){
		if (actionType == ACTION_TYPE_HAND_PAINTED) {
			sketchFinish();
		}
		final IGeometry selectGeometry = downloadOfflineLayer.getSelectGeometry();
		if (selectGeometry == null) {
			String  alertMsg  = actionType == ACTION_TYPE_HAND_PAINTED ? "请绘制要删除的离线影像的区域" : "请选择要删除的离线影像";
			Toast.makeText(context, alertMsg, Toast.LENGTH_LONG).show();
			return;
		}
		// Only drawn shapes are checked against finished tasks, because a selected feature is
		// taken from the existing outlines. A drawing that touches no task stops here with a
		// toast.
		if (actionType == ACTION_TYPE_HAND_PAINTED) {
			ArrayList<MzOfflineDownloadTask> insertTask = getDeleteGeometryInsertTask(selectGeometry);
			if (insertTask.isEmpty()) {
				Toast.makeText(context, "绘制的的区域没有下载的离线影像", Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		// With no web tile layer for this source key there is no schema to enumerate tiles with,
		// so the action ends without a message.
		final TileSchema schema = getDeleteTileSchema(sourceKey);
		if (schema == null ) {
			return;
		}
		String  desMsg  = actionType == ACTION_TYPE_HAND_PAINTED ? "确定删除绘制图形内的离线影像" : "确定删除选择的图形内的离线影像";
		AlertDialogs.getInstance().showDialog(context, "删除", desMsg, "取消", "确定", new AlertDialogs.DialogOnClickListener() {
			
			@Override
			public void onClickListener(View v, Dialog dialog) {
				TextView tv=(TextView)v;
				// Deletion starts only when the clicked view's text equals the confirm label
				// passed to showDialog; the dialog is dismissed either way.
				if(tv.getText().toString().equals("确定")){
					showDeleteDialog(schema, selectGeometry);
				}
				dialog.dismiss();
			}
		});
	 }
	/**
	 * Returns the finished tasks of this source whose geometry intersects the selection, in the
	 * manager's order. The list is empty when none intersect.
	 */
	private ArrayList<MzOfflineDownloadTask> getDeleteGeometryInsertTask(IGeometry selectGeometry) {
		ArrayList<MzOfflineDownloadTask> insertTask = new ArrayList<>();
		ArrayList<MzOfflineDownloadTask> tasks = getTasksBySourceKey(sourceKey);
		for (MzOfflineDownloadTask task : tasks) {
			IGeometry  iGeometry = task.getGeometry();
			if (SpatialAnylize.IsIntersect(selectGeometry, iGeometry)) {
				insertTask.add(task);
			}
		}
		return insertTask;
	}
	private void showDeleteDialog(TileSchema deleteTileSchema,final IGeometry selectGeometry){
        // Cleared before any tile work starts, so onHitTiles processes batches until the cancel
        // button sets it again.
        isPauseDelete = false;
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("删除");
        progressDialog.setMessage("正在删除离线影像中……");
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Checks the button text so that only the cancel label pauses. Clicking a dialog
                // button also dismisses the progress dialog.
                Button btnCancel = progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (btnCancel.getText().toString().equalsIgnoreCase("取消")) {
                    isPauseDelete = true;
                }
            }
        });
        progressDialog.show();

        final IDeleteListen deleteListen = new IDeleteListen() {
            @Override
            public void onDeleteTile(long currentT, long total) {

            }

            @Override
            public void onDeleteFinish() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The intersecting tasks are looked up again here rather than passed in.
                        // All their outlines are removed before the next loop replaces geometries
                        // through updateGeometry.
                        ArrayList<MzOfflineDownloadTask> deleteTasks = getDeleteGeometryInsertTask(selectGeometry);
                        for (MzOfflineDownloadTask task : deleteTasks) {
                            downloadOfflineLayer.removeIGeometry(task.getGeometry());
                        }
                        for (MzOfflineDownloadTask task : deleteTasks) {
                           // A task lying wholly inside the selection is dropped from the manager.
                           // Any other task keeps only the part outside the selection, and that
                           // remainder is drawn back onto the layer.
                           if( SpatialAnylize.IsContains(selectGeometry, task.getGeometry())){
                               MzOfflineTaskManager.getInstance().deleteTask(task);
                           }else{
                                IGeometry geometry = SpatialAnylize.Difference(task.getGeometry(), selectGeometry);
                                task.updateGeometry(geometry);
                                downloadOfflineLayer.addIGeometry(geometry);
                           }
                        }
                        downloadOfflineLayer.setSelectGeometry(null);
                        mapControl.refreshAll();
                        progressDialog.cancel();
                        Toast.makeText(context, "离线影像删除成功", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onDeletePause() {

            }
        };


        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Levels are gathered on the worker thread, and deleteOfflineMap returns once
                    // the loop task is queued. Completion is reported through deleteListen, and
                    // exceptions here are only printed.
                    int[] levels = getDeleteLevels(selectGeometry);
                    deleteOfflineMap(sourceKey, deleteTileSchema, selectGeometry, levels, deleteListen);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
	/**
	 * Source keys are matched without regard to case, and the first matching layer wins. Returns
	 * null when the map has no such layer.
	 */
	private TileSchema getDeleteTileSchema(String sourceKey) {
		List<MzWebTileLayer> webTileLayers = mapControl.getGeoMap().getWebTileLayers();
		for (MzWebTileLayer mzWebTileLayer : webTileLayers) {
			if (mzWebTileLayer.getSourceKey().equalsIgnoreCase(sourceKey)) {
				return mzWebTileLayer.getTileSchema();
			}
		}
		return  null;
	}
	/**
	 * Merges the levels of every intersecting task into one sorted list without duplicates. For
	 * example, tasks with levels {3,5} and {5,7} mark slots 3, 5 and 7, giving [3,5,7]. Each level
	 * indexes a 24-slot table, so levels run from 0 to 23.
	 */
	private int[] getDeleteLevels(IGeometry selectGeometry) {
		ArrayList<MzOfflineDownloadTask> insertTask = getDeleteGeometryInsertTask(selectGeometry);
		boolean[] levels = new boolean[24];
		for (int i = 0; i <levels.length ; i++) {
			levels[i]=false;
		}
		for (MzOfflineDownloadTask mzOfflineDownloadTask : insertTask) {
			int[] taskLevels = mzOfflineDownloadTask.getLevels();
			for (int i : taskLevels) {
				levels[i] = true;
			}
		}
		// The count of marked slots sizes the result array exactly, so the second pass fills it
		// with no gaps.
		int size =0;
		for (boolean level : levels) {
			if (level) {
				size++;
			}
		}
		int index = 0;
		int[] deleteLevels = new int[size];
		for (int i = 0; i <levels.length ; i++) {
           if(levels[i]){
        	   deleteLevels[index++]=i;
           }
		}
		return deleteLevels;
	}
	@Override
	protected void updateView() {
	    if (actionType == ACTION_TYPE_HAND_PAINTED) {
	    	tvHandPainted.setBackgroundResource(R.color.gps_blue);
		}else if (actionType == ACTION_TYPE_SELECT_FEATURE) {
			tvFeature.setBackgroundResource(R.color.gps_blue);
		}
	}
	public void setActionType(int actionType) {
		// Choosing the current mode again does nothing, except for the district mode, which always
		// resets. Each change clears the previous tool, highlight and selection before the new
		// mode opens its own tool.
		if (actionType != this.actionType||  actionType==ACTION_TYPE_SELECT_DISTRICT) {
			clearLastState();
			this.actionType = actionType;
			setCurrentMovement( "clear");
			if (actionType == ACTION_TYPE_HAND_PAINTED) {
		    	tvHandPainted.setBackgroundResource(R.color.gps_blue);
		    	MainActivity.uniBottomFragmentManager.initCurrentFragment();
                this.openHandPainted();
			}else if (actionType == ACTION_TYPE_SELECT_FEATURE) {
				tvFeature.setBackgroundResource(R.color.gps_blue);
				MainActivity.uniBottomFragmentManager.initCurrentFragment();
				openSelectTool(true);
			}
		}
	}
	@Override
	public void clearLastState() {
		tvHandPainted.setBackgroundResource(0);
		tvFeature.setBackgroundResource(0);
		closeHandPainted();
		closeSelectState();
		mapControl.setCurrentTool(null);
		mapControl.invalidate();
	}
	@Override
	public void show() {
		super.show();
		loadData();
	}
	@Override
	protected void initDownloadOfflineLayer() {
		ArrayList<MzOfflineDownloadTask> layerTasks = MzOfflineTaskManager.getInstance().getWebTileLayerTasks(sourceKey);
		for (MzOfflineDownloadTask mzOfflineDownloadTask : layerTasks) {
			if (mzOfflineDownloadTask.isDownloadFinish()) {
				downloadOfflineLayer.addIGeometry(mzOfflineDownloadTask.getGeometry());
			}
		}
	}
	private void loadData() {
		// Zooms to the combined bounds of all finished tasks of this source. With no finished
		// tasks, getAllTaskEnvelope returns null and that null is what gets passed on.
		ArrayList<MzOfflineDownloadTask> finishTask = getTasksBySourceKey(sourceKey);
		Envelope envelope= getAllTaskEnvelope(finishTask);
		mapControl.zoomToEnvelope(envelope);
	}
	private ArrayList<MzOfflineDownloadTask> getTasksBySourceKey(String sourceKey) {
		ArrayList<MzOfflineDownloadTask> tasks = new ArrayList<>();
		// Only finished tasks are considered, and the source key is compared without regard to
		// case.
		ArrayList<MzOfflineDownloadTask> taskList = MzOfflineTaskManager.getInstance().getFinishedTask();
		for (MzOfflineDownloadTask task : taskList) {
			if (task.getSourceKey().equalsIgnoreCase(sourceKey)) {
				tasks.add(task);
			}
		}
		return tasks;
	}
	/**
	 * Copies the first task's envelope so that expanding it does not change the task's own
	 * geometry. Each later envelope is added by its two opposite corners, which is enough to cover
	 * the whole rectangle.
	 */
	private Envelope getAllTaskEnvelope(ArrayList<MzOfflineDownloadTask> finishTask) {
		Envelope envelope = null;
		for (MzOfflineDownloadTask task : finishTask) {
			IGeometry geometry = task.getGeometry();
			Envelope temp = geometry.getEnvelope();
			if (envelope == null) {
				envelope  = new Envelope(temp.getCoordinateSystem(), temp.getXMin(), temp.getXMax(), temp.getYMin(), temp.getYMax());
			}else {
				envelope.expandToInclude(temp.getXMin(), temp.getYMin());
				envelope.expandToInclude(temp.getXMax(), temp.getYMax());
			}
		}
		return envelope;
	}
	@Override
	protected ViewGroup onCreateView(final Context context, final ViewGroup parent) {
		ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_clear_download_offline_pager, parent,false);
		int[] ids = new int[] {R.id.tv_canel_clip_pager,
				R.id.tv_selected_feature_download_offline,
				R.id.tv_dowload_clip_pager, 
				R.id.tv_hand_painted_download_offline,
				R.id.tv_refresh_dowload_clip_pager};
		// The two mode views are looked up after the listener is attached, and they must be
		// assigned before setActionType, which sets their backgrounds. The view opens in
		// select-feature mode.
		ViewUtils.findViewAndSetListen(contentView, ids, buttonListen);
		initWidth(contentView);
		tvHandPainted =  (TextView) contentView.findViewById(R.id.tv_hand_painted_download_offline);
		tvFeature =  (TextView) contentView.findViewById(R.id.tv_selected_feature_download_offline);
		setActionType(ACTION_TYPE_SELECT_FEATURE);
		return contentView;
	}
	private void initWidth(ViewGroup contentView) {
		mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
		ori = mConfiguration.orientation; //获取屏幕方向
		View ll_bottom_bar_download_offline = contentView.findViewById(R.id.ll_bottom_bar_download_offline);
		// Only landscape changes the layout, giving the bottom bar a fixed width from resources.
		// In portrait the inflated layout parameters stay in place.
		if(ori == Configuration.ORIENTATION_LANDSCAPE){
        	    int  bottomHeight = (int) contentView.getResources().getDimension(R.dimen.landscape_clearmap_width);
        		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bottomHeight, LinearLayout.LayoutParams.WRAP_CONTENT);
        		ll_bottom_bar_download_offline.setLayoutParams(params);
    		}
	}
	/**
	 * Wraps the selection in a temporary task with id 0 that is never added to the manager. The
	 * loop task runs on the same pool it is handed, one thread per available processor, and
	 * reports batches of hit tiles to a DeleteListen built around the caller's listener.
	 */
	public void deleteOfflineMap( String sourceKey,   TileSchema tileSchema, IGeometry geometry,int[] levels,  IDeleteListen  l) {
		MzOfflineDownloadTask deleteTask = createDeleteTask(sourceKey,tileSchema, geometry, levels);
		final int poolSize = Runtime.getRuntime().availableProcessors();
	     ThreadPoolExecutor executorService = new ThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.MILLISECONDS, new CustomBlockingQueue());
	     executorService.setThreadFactory(new MzThreadFactory("遍历删除的瓦片", 10));
	     LoopTileTask loopTask = new LoopTileTask(deleteTask, executorService,new DeleteListen(l));
	     executorService.execute(loopTask);

	}
	private MzOfflineDownloadTask createDeleteTask(String sourceKey,TileSchema tileSchema, IGeometry geometry, int[] levels) {
		// Only sourceKey, levels, schema and geometry carry meaning for the deletion walk; names,
		// URL and directory are left empty.
		return new MzOfflineDownloadTask(0L, "", "", sourceKey,"", levels, tileSchema, geometry, 0L,1L, 0);
	}
	/**
	 * Maps each hit tile to its file under the offline path and deletes it, then reports finish or
	 * pause and prunes empty directories.
	 */
	private class DeleteListen extends LoopTileTask.LoopListen{
		private final IDeleteListen deleteListen ;
		private final String baseFormatStr;
		private final String tileDir;
		public DeleteListen(IDeleteListen deleteListen) {
            this.deleteListen = deleteListen;
            tileDir = MapzoneConfig.getInstance().getOfflineMapPath()
            		+ sourceKey + File.separator;
            baseFormatStr = "/x%dy%d/x%dy%d.mzt";
		}

		@Override
		public void onHitTiles(List<TileIndex> tileList) {
			// After cancel, each later batch is skipped whole, so tiles already deleted stay
			// deleted and the rest stay on disk.
			if (isPauseDelete) {
				return;
			}
			for (TileIndex tile : tileList) {
				int x = tile.x;
				int y = tile.y;
				// tiles are grouped into directories of 128 x 128 tiles
				String formatStr = tile.level + baseFormatStr;
				// For example, level 15 with x=300 and y=130 gives "15/x2y1/x44y2.mzt", since
				// 300/128=2, 300%128=44, 130/128=1 and 130%128=2. The result of File.delete is
				// ignored, so tiles that were never downloaded are skipped without error.
				String tilePath = tileDir + String.format(formatStr, x / 128, y / 128, x % 128, y % 128);
				File tileFile = new File(tilePath);
				tileFile.delete();
			}
		}

		@Override
		public void onBeforeRun() {

		}

		@Override
		public boolean onLoopFinish(long taskId) {
			// The listener runs before directory pruning, and its finish handler only posts work
			// to the UI thread, so the two can overlap.
			if (deleteListen != null) {
				if (isPauseDelete) {
					deleteListen.onDeletePause();
				} else {
					deleteListen.onDeleteFinish();
				}
			}
			deleteEmptyDir(new File(tileDir));
			return false;
		}
		
	}
	/**
	 * Deletes directories bottom-up when they hold nothing but empty directories. A plain file
	 * returns false, so any directory containing a file is kept, along with all its parents. A
	 * null listing is treated as empty.
	 */
	private boolean deleteEmptyDir(File file) {
		if (!file.isDirectory()) {
			return false;
		}
		File[] files = file.listFiles();
		if (files == null || files.length == 0) {
			file.delete();
			return true;
		}else {
			boolean isDelete = true;
			for (File childFile: files) {
				if (!deleteEmptyDir(childFile)) {
					isDelete = false;
				}
			}
			if (isDelete) {
				file.delete();
			}
			return isDelete;
		}
	}

	/**
	 * Written by the refDownload worker thread before its deletion starts and read by download
	 * afterwards, so the redownload covers the same levels that were cleared.
	 */
	int[] levels;
	 /**
	  * Callbacks arrive from pool threads, so implementations must move UI work onto the main
	  * thread themselves.
	  */
	 public interface IDeleteListen {
		 public void onDeleteTile(long tileIndex, long tileCount);
		 void onDeleteFinish();
		 void onDeletePause();
	 }
	 private void refDownload() {
			if (actionType == ACTION_TYPE_HAND_PAINTED) {
				sketchFinish();
			}
			// Validation and confirmation match clearOfflineMap; only the message texts and the
			// action taken after deletion differ.
			final IGeometry selectGeometry = downloadOfflineLayer.getSelectGeometry();
			if (selectGeometry == null) {
				String  alertMsg  = actionType == ACTION_TYPE_HAND_PAINTED ? "请绘制要重新下载的离线影像的区域" : "请选择要重新下载的离线影像";
				Toast.makeText(context, alertMsg, Toast.LENGTH_LONG).show();
				return;
			}
			if (actionType == ACTION_TYPE_HAND_PAINTED) {
				ArrayList<MzOfflineDownloadTask> insertTask = getDeleteGeometryInsertTask(selectGeometry);
				if (insertTask.isEmpty()) {
					Toast.makeText(context, "绘制的的区域没有下载的离线影像", Toast.LENGTH_LONG).show();
					return;
				}
			}
			
			final TileSchema schema = getDeleteTileSchema(sourceKey);
			if (schema != null) {
				String  desMsg  = actionType == ACTION_TYPE_HAND_PAINTED ? "确定重新下载绘制图形内的离线影像" : "确定重新下载选择的图形内的离线影像";
				AlertDialogs.getInstance().showDialog(context, "删除", desMsg, "取消", "确定", new AlertDialogs.DialogOnClickListener() {
					
					@Override
					public void onClickListener(View v, Dialog dialog) {
						TextView tv=(TextView)v;
						if(tv.getText().toString().equals("确定")){
							// Same progress and cancel handling as showDeleteDialog, but the
							// finish handler below does not clear the selection, because download
							// reads it again.
							isPauseDelete = false;
							final ProgressDialog progressDialog = new ProgressDialog(context);
							progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							progressDialog.setCancelable(false);
							progressDialog.setCanceledOnTouchOutside(false);
							progressDialog.setTitle("删除");
							progressDialog.setMessage("正在删除离线影像中……");
							progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
					            @Override
					            public void onClick(DialogInterface dialog, int which) {
					                Button btnCancel = progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
					                if (btnCancel.getText().toString().equalsIgnoreCase("取消")) {
					                    isPauseDelete = true;
					                }
					            }
					        });
							progressDialog.show();
							
							final IDeleteListen deleteListen = new IDeleteListen() {
					            @Override
					            public void onDeleteTile(long currentT, long total) {

					            }

					            @Override
					            public void onDeleteFinish() {
					                ((Activity) context).runOnUiThread(new Runnable() {
					                    @Override
					                    public void run() {
					                        ArrayList<MzOfflineDownloadTask> deleteTasks = getDeleteGeometryInsertTask(selectGeometry);
					                        for (MzOfflineDownloadTask task : deleteTasks) {
					                            downloadOfflineLayer.removeIGeometry(task.getGeometry());
					                        }
					                        for (MzOfflineDownloadTask task : deleteTasks) {
					                           if( SpatialAnylize.IsContains(selectGeometry, task.getGeometry())){
					                               MzOfflineTaskManager.getInstance().deleteTask(task);
					                           }else{
					                                IGeometry geometry = SpatialAnylize.Difference(task.getGeometry(), selectGeometry);
					                                task.updateGeometry(geometry);
					                                downloadOfflineLayer.addIGeometry(geometry);
					                           }
					                        }
					                        // Runs after the task geometries are trimmed, so the
					                        // new task starts from the same selection geometry and
					                        // the shared levels field.
					                        download();
					                        progressDialog.cancel();
					                    }
					                });
					            }

					            @Override
					            public void onDeletePause() {

					            }
					        };

				            new Thread(new Runnable() {

				                @Override
				                public void run() {
				                    try {
				                        // Stored in the field rather than a local variable so that
				                        // download, called later on the UI thread, can reuse these
				                        // levels.
				                        levels = getDeleteLevels(selectGeometry);
				                        deleteOfflineMap(sourceKey, schema, selectGeometry, levels, deleteListen);
				                    } catch (Exception e) {
				                        e.printStackTrace();
				                    }
				                }
				            }).start();
						}
						dialog.dismiss();
					}
				});
			}
	 }
	  /**
	   * Uses the selection still set by refDownload, because that path never clears it. One task
	   * is built for each visible web tile layer of this source, and the last one is queued and
	   * started. If no such layer is visible it returns without closing the view.
	   */
	  private void download(){
		  IGeometry geometry = downloadOfflineLayer.getSelectGeometry();
				ArrayList<MzOfflineDownloadTask> taskList = getAllTask(levels ,geometry);
				if(taskList.size()==0){
					return;
				}
				MzOfflineDownloadTask task =null;
				if (taskList.size() == 1) {
					 task = taskList.get(0);
					downloadTask(task);
				}else {
					 task = taskList.get(taskList.size() -1);
					downloadTask(task);
				}
		  close();
	  }

	private void downloadTask(MzOfflineDownloadTask task) {
		MzOfflineTaskManager.getInstance().addTask(task);
		// The task is registered with the manager first; the service is then started with only the
		// task's id.
		MzOfflineService.startDownload(context, task.getId());
	}
	/**
	 * Builds one task for each visible layer whose source key matches this view's, ignoring case.
	 * All of them share the same levels and geometry object.
	 */
	private ArrayList<MzOfflineDownloadTask> getAllTask(int[] levels, IGeometry geometry) {
		ArrayList<MzOfflineDownloadTask>taskList =new ArrayList<>();
		ArrayList<MzWebTileLayer> visibleLayer = getDownloadWebTileLayer();
		for (MzWebTileLayer mzWebTileLayer : visibleLayer) {
			if (!mzWebTileLayer.getSourceKey().equalsIgnoreCase(sourceKey)) {
				continue;
			}
			MzOfflineDownloadTask task = getOfflineDownloadTask(mzWebTileLayer ,levels ,geometry);
			taskList.add(task);
		}
		return taskList;
	}
	private ArrayList<MzWebTileLayer> getDownloadWebTileLayer() {
		ArrayList<MzWebTileLayer> visibleLayer = new ArrayList<>();
		List<MzWebTileLayer> webTileLayers = mapControl.getGeoMap().getWebTileLayers();
		for (MzWebTileLayer webTileLayer : webTileLayers) {
			if (webTileLayer.getLayerVisible()) {
				visibleLayer.add(webTileLayer);
			}
		}
		return visibleLayer;
	}
	/**
	 * With taskName set, a numeric suffix is added until the name is unused; for example, layer A
	 * with taskName T tries "A(T)", then "A(T1)", then "A(T2)". Otherwise the next index after the
	 * highest one among the layer source's tasks is used, so indexes 2 and 4 give 5.
	 */
	private String getDefaultTaskName(MzWebTileLayer webTileLayer){
		String layerName = webTileLayer.getName();
		if (!TextUtils.isEmpty(taskName)) {
			String tileTaskName = layerName + "("+taskName+")";
			int index = 0;
			while (hasSameTaskName(tileTaskName)) {
				index++;
				tileTaskName = layerName +"("+taskName+index+")" ;
			}
			return tileTaskName;
		}else {
			// This local sourceKey comes from the layer and hides the field of the same name.
			String sourceKey = webTileLayer.getSourceKey();
			ArrayList<MzOfflineDownloadTask> webTileLayerTasks = MzOfflineTaskManager.getInstance().getWebTileLayerTasks(sourceKey);
		 
			int index = 0;
			for (MzOfflineDownloadTask mzOfflineDownloadTask : webTileLayerTasks) {
				index = Math.max(index, mzOfflineDownloadTask.getIndex());
			}
			index++;
		    return layerName+"(任务"+Integer.toString(index)+")";
		}
	}
	/**
	 * The selection is passed through the polygon extraction helpers before the task is built; any
	 * geometry type other than polygon or multipolygon is used as it is.
	 */
	private MzOfflineDownloadTask getOfflineDownloadTask(MzWebTileLayer webTileLayer,int[] levels, IGeometry geometry) {
		String taskName = getDefaultTaskName(webTileLayer);
		TileSchema schema = webTileLayer.getTileSchema();
		TileLayerParameter tileParameter = webTileLayer.getTileLayerParameter();
		String url = tileParameter.getDataPath();
		// The tile directory joins the offline map path and the layer parameter's source key with
		// a separator.
		String tileDir = MapzoneConfig.getInstance().getOfflineMapPath() 
				      + File.separator + tileParameter.getSourceKey();
		
		GeometryType geoType = geometry.getGeometryType();
		switch (geoType) {
		case GeometryTypePolygon:
			GeometryUtils.extractPolygon(geometry, 152.87405654296876 , 5.0);
			break;
		case GeometryTypeMultiPolygon:
			GeometryUtils.extractMultiPolygon(geometry, 152.87405654296876,5.0);
			break;
		default:
			break;
		}
		MzOfflineDownloadTask task = new MzOfflineDownloadTask(taskName, url,
				tileParameter.getSourceKey(), tileDir, levels, schema, geometry);
		return task;
	}
	private boolean hasSameTaskName(String tileTaskName) {
		return MzOfflineTaskManager.getInstance().hasSameTaskName(tileTaskName);
	}
}
