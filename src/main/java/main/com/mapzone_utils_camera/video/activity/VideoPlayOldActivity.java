/*
 * Plays one video file, passed in the launching Intent as a serialized VideoBean, on a SurfaceView
 * through a MediaPlayer that is built anew on every play that is not a resume. The surface
 * callback enables the play controls once the surface exists and stops the player when the surface
 * goes away, saving the position so that the next play() seeks back to it. While a player is
 * prepared, a Timer posts a message every 500 ms to mHandler, which copies the player's position
 * into the seek bar and time label on the main thread. Clicks pass through a debounce in
 * videoOnClick, and the delete action removes the file and its adjunct record and then broadcasts
 * the change. An orientation listener, enabled from onResume to onPause, rotates the detail and
 * delete views.
 */
package main.com.mapzone_utils_camera.video.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvetec_utils_camera.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import main.com.mapzone_utils_camera.bean.Rotatable;
import main.com.mapzone_utils_camera.bean.VideoBean;
import main.com.mapzone_utils_camera.photo.activity.CameraBaseActivity;
import main.com.mapzone_utils_camera.photo.activity.MPhotoShowActivity;
import main.com.mapzone_utils_camera.util.AlertDialogs;
import main.com.mapzone_utils_camera.util.CameraUtil;
import main.com.mapzone_utils_camera.util.Constances;
import main.java.com.mz_map_adjunct.AdjunctManager;
import main.java.com.mz_map_adjunct.Condition;

/**
 *
 * 视频播放
 *
 *
 *
 */
public class VideoPlayOldActivity extends CameraBaseActivity {

    /**
     * Intent extra key for the VideoBean to play; initView calls getDurationDescribe on it, so the
     * extra is expected to be present.
     */
    public static final String PLAY_VIDEO = "play_video";
    private SurfaceView sfv;
    private SurfaceHolder holder;
    /**
     * Playback offset in milliseconds applied in onPrepared; surfaceDestroyed saves it and
     * completion resets it to 0.
     */
    private int position = 0;
    private String path;
    private MediaPlayer player;
    private SeekBar sb;
    private ImageView preView;
    private ImageView preViewPlay;
    private VideoBean playVideo;
    private Timer timer;
    private TextView tvCurrenteTime, tvTotalTime;
    /**
     * True only between a pause() that took effect and the next play() or stop(); it makes play()
     * resume the existing player instead of rebuilding it.
     */
    private boolean isPause;
    private ImageButton btnPlay, btnPause;
    private View surfaceViewContainer;
    private int surfaceViewContainerWidth, surfaceViewContainerHeight;
    private int preViewWidth, preViewHeight;
    /**
     * When true, surfaceCreated starts playback as soon as the surface exists.
     */
    private boolean playPrepared;
    private TimerTask task;
    /**
     * Clicks that arrive within this many milliseconds of the last accepted click are dropped by
     * videoOnClick.
     */
    private static final int MIN_CLICK_DELAY_TIME = 130;
    private long lastClickTime = 0;

    /**
     * Views turned by the orientation listener.
     */
    private List<Rotatable> rotateViewList;
    private MyOrientationEventListener mOrientationListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play_main);
        initView();
        initRotateView();
    }



    /**
     * The views with these ids must implement Rotatable, or the casts throw ClassCastException;
     * the listener is only created here and starts receiving events in onResume.
     */
    private void initRotateView() {
        rotateViewList = new ArrayList<Rotatable>();
        Rotatable detailView = (Rotatable) findViewById(R.id.video_play_detail);
        Rotatable deleteView = (Rotatable) findViewById(R.id.video_play_delete);
        rotateViewList.add(detailView);
        rotateViewList.add(deleteView);
        mOrientationListener = new MyOrientationEventListener(this);
    }

    private void initView() {
        // With no extra, path becomes the empty string, and play() then finds no such file.
        playVideo = (VideoBean) getIntent().getSerializableExtra(PLAY_VIDEO);
        path = playVideo == null ? "" : playVideo.getPath();

        View btnBack = findViewById(R.id.camera_title_back);
        tvCurrenteTime = (TextView) findViewById(R.id.play_time);
        tvTotalTime = (TextView) findViewById(R.id.total_time);
        sfv = (SurfaceView) findViewById(R.id.surface_video_play);
        preView = (ImageView) findViewById(R.id.surface_video_preview);
        preViewPlay = (ImageView) findViewById(R.id.play_preview);
        surfaceViewContainer = findViewById(R.id.surface_video_container);
        sb = (SeekBar) findViewById(R.id.zoom_control);
        btnPlay = (ImageButton) findViewById(R.id.video_play_start);
        btnPause = (ImageButton) findViewById(R.id.video_play_pause);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTotalTime.setText(playVideo.getDurationDescribe());
        // Play controls stay disabled until surfaceCreated, because play() binds the player to the
        // holder through setDisplay.
        preViewPlay.setEnabled(false);
        btnPlay.setEnabled(false);
        holder = sfv.getHolder();
        // Older platform versions need the push-buffers type for MediaPlayer output; newer ones
        // ignore this call and set it automatically.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        surfaceViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeking only when the thumb is released avoids a seek for every progress step while
            // dragging; since onPrepared sets the bar's max to the duration in ms, progress maps
            // straight to a seekTo position.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (player != null) {
                    int time = seekBar.getProgress();
                    player.seekTo(time);
                    tvCurrenteTime.setText(VideoBean.getDurationDescribe(time));
                }
            }
        });
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                btnPlay.setEnabled(true);
                preViewPlay.setEnabled(true);
                // Surface is ready, so a pending playback can bind its display now.
                if(playPrepared){
                    play();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The player can no longer render once the surface is gone, so its position is
                // kept and it is released; the next play() builds a new one and seeks back.
                if (player != null) {
                    position = player.getCurrentPosition();
                    stop();
                }
            }
        });
    }

    /**
     * fit the surfaceview's size with the video
     */
    private void initSurfaceViewSize() {
        // getFrameAtTime with no argument returns a representative frame, whose size stands for
        // the video's size here.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        String path = playVideo.getPath();
        media.setDataSource(path);
        Bitmap preViewBitmap = media.getFrameAtTime();
        try {
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        preViewWidth = preViewBitmap.getWidth();
        preViewHeight = preViewBitmap.getHeight();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sfv.getLayoutParams();
        float scale = 1 ;
        // A frame that fits strictly inside the container keeps its native size; otherwise both
        // sides are divided by the larger ratio so it fits and keeps its aspect. Example:
        // container 1080x1920, frame 1920x1080 gives scaleX 1.778 and scaleY 0.5625, so scale
        // 1.778 and a 1080x607 view.
        if (surfaceViewContainerWidth > preViewWidth && surfaceViewContainerHeight > preViewHeight) {
            params.width = preViewWidth;
            params.height = preViewHeight;
        } else {
            float scaleX = preViewWidth * 1.0f / surfaceViewContainerWidth;
            float scaleY = preViewHeight * 1.0f / surfaceViewContainerHeight;
            scale = Math.max(scaleX, scaleY);
            params.width = (int) (preViewWidth / scale);
            params.height = (int) (preViewHeight / scale);
        }
        sfv.setLayoutParams(params);
        // The preview image is sized to the same box as the surface so the still frame sits where
        // the video will appear.
        FrameLayout.LayoutParams preViewParams = (FrameLayout.LayoutParams) preView.getLayoutParams();
        preViewParams.width = params.width;
        preViewParams.height = params.height;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // When the frame was scaled for layout, a transformed copy is shown and the original
        // bitmap, no longer held by any view, is recycled.
        if (scale > 1) {
            Bitmap newBitmap = Bitmap.createBitmap(preViewBitmap, 0, 0, preViewWidth, preViewHeight, matrix, false);
            preView.setImageBitmap(newBitmap);
            preViewBitmap.recycle();
        } else {
            preView.setImageBitmap(preViewBitmap);
        }
        preView.setLayoutParams(preViewParams);
        preView.setVisibility(View.VISIBLE);
    }

    /**
     * Click handler shared by the player buttons, dispatching on view id.
     */
    public void videoOnClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Debounce: with a click accepted at t=1000, a click at 1100 (gap 100) is dropped and one
        // at 1200 (gap 200) is accepted; only accepted clicks update lastClickTime.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            int id = v.getId();
            lastClickTime = currentTime;
            // The play button and the overlay on the preview both start or resume playback.
            if (id == R.id.video_play_start || id == R.id.play_preview) {
                play();
            } else if (id == R.id.video_play_pause) {
                // The overlay is shown again even when pause() finds nothing playing.
                preViewPlay.setVisibility(View.VISIBLE);
                pause();
            } else if (id == R.id.video_play_detail) {
                showDetailDialog();
            } else if (id == R.id.video_play_delete) {
                shwoDeleteDialog();
            }
        }
    }

    /**
     * show the detail about the video.
     */
    private void showDetailDialog() {
        View contentView = MPhotoShowActivity.createDetailDialog(this, playVideo);
        AlertDialogs.getInstance().showCustomViewDialog(this, "详情", contentView);
    }

    private void shwoDeleteDialog() {
        // Each dialog button lands here; only dialog_sure deletes, and every button dismisses the
        // dialog.
        AlertDialogs.getInstance().showCustomViewDialog(this, "删除", "是否删除视频？", false, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener(View v, Dialog dialog) {
                if (v.getId() == R.id.dialog_sure) {
                    deleteCurrentPic();
                }
                dialog.dismiss();
            }
        });
    }

    private void deleteCurrentPic() {
        // The file is removed if it is still there, then the adjunct records of type 1 with the
        // same file name are deleted.
        File f = new File(playVideo.getPath());
        if (f.exists()) {
            f.delete();
        }
        AdjunctManager.getInstance().deleteAdjuncts(new Condition.ConditionBuilder().setAdjunctType(1).setAdjunctName(f.getName()).getCondition());
        // The broadcast carries VIDEO_SHOW_BACK under ACTION_CODE so receivers registered for this
        // action hear of the deletion before the screen closes.
        Intent intent = new Intent("groupListen");
        intent.putExtra(Constances.ACTION_CODE, Constances.VIDEO_SHOW_BACK);
        sendBroadcast(intent);
        finish();
    }

    /**
     * 播放  暂停  重播 停止
     */
    private void play() {
        // The UI switches to the playing state before the outcome is known; the completion and
        // IOException paths switch it back.
        preView.setVisibility(View.GONE);
        preViewPlay.setVisibility(View.GONE);
        btnPlay.setVisibility(View.GONE);
        btnPause.setVisibility(View.VISIBLE);
        // Resume path: the paused player still holds its position, so it just restarts.
        if (isPause) {
            isPause = false;
            player.start();
        } else {
            File file = new File(path);
            if (!file.exists()) {
                Toast.makeText(this, "文件路径不存在", Toast.LENGTH_LONG).show();
            } else {
                try {
                    // Any earlier player and its polling timer are released first, so only one
                    // player and one timer exist at a time.
                    if (player != null) {
                        player.release();
                        player = null;
                        if (timer != null) {
                            timer.cancel();
                        }
                    }
                    player = new MediaPlayer();
                    player.setDataSource(path);
                    // Binds output to the surface, which is why the play controls wait for
                    // surfaceCreated.
                    player.setDisplay(holder);
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // On completion the controls return to the play state and position
                            // goes to 0, so the next play starts from the beginning; stop() then
                            // releases the player.
                            btnPlay.setVisibility(View.VISIBLE);
                            btnPause.setVisibility(View.GONE);
                            preViewPlay.setVisibility(View.VISIBLE);
                            tvCurrenteTime.setText("00:00");
                            position = 0;
                            stop();
                        }
                    });
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // The seek bar runs in milliseconds up to the duration, matching
                            // getCurrentPosition and seekTo.
                            sb.setMax(player.getDuration());
                            timer = new Timer();
                            task = new TimerTask() {
                                @Override
                                public void run() {
                                    // TimerTask runs on the timer's own thread, so the UI update
                                    // is handed to mHandler instead of touching views here.
                                    mHandler.sendEmptyMessage(1);
                                }
                            };
                            // First tick at once, then every 500 ms until stop() or a new play()
                            // cancels the timer.
                            timer.schedule(task, 0, 500);
                            sb.setProgress(position);
                            player.seekTo(position);
                            player.start();

                        }
                    });
                    // Returns at once; playback begins in onPrepared.
                    player.prepareAsync();


                } catch (IOException e) {
                    // setDataSource can throw IOException; the half-built player is released and
                    // the play controls are restored.
                    e.printStackTrace();
                    player.release();
                    player = null;
                    btnPlay.setVisibility(View.VISIBLE);
                    btnPause.setVisibility(View.GONE);
                    preViewPlay.setVisibility(View.VISIBLE);
                    Toast.makeText(this, "视频播放失败", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void pause() {
        // Does nothing unless a player exists and is playing, so isPause only becomes true when a
        // real pause took place.
        if (player != null && player.isPlaying()) {
            player.pause();
            isPause = true;
            btnPlay.setVisibility(View.VISIBLE);
            btnPause.setVisibility(View.GONE);
        }
    }

    /**
     * stop() leaves position as it is, so the new player built by play() seeks back to the saved
     * offset.
     */
    private void replay() {
        isPause = false;
        if (player != null) {
            stop();
            play();
        }
    }

    private void stop() {
        // Cleared before the null check, so a later play() always rebuilds instead of resuming.
        isPause = false;
        if (player != null) {
            sb.setProgress(0);
            player.stop();
            player.release();
            player = null;
            // Canceling stops future ticks; a message already queued reaches mHandler after player
            // is null and is skipped by its null check.
            if (timer != null) {
                timer.cancel();
            }
            btnPlay.setVisibility(View.VISIBLE);
            btnPause.setVisibility(View.GONE);
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so messages are handled there
     * and may touch views.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (player != null) {
                int time = player.getCurrentPosition();
                sb.setProgress(time);
                tvCurrenteTime.setText(VideoBean.getDurationDescribe(time));
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and timer if the surface callback has not already done so.
        stop();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // isPause lets the play button resume the same player; if the surface is destroyed later,
        // stop() clears it and the next play rebuilds from the saved position.
        pause();
        mOrientationListener.disable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mOrientationListener.enable();
    }

    //横竖屏
    private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    private class MyOrientationEventListener
            extends OrientationEventListener {
        private MyOrientationEventListener(Context context) {
            super(context);
        }
        @Override
        public void onOrientationChanged(int orientation) {
            // We keep the last known orientation. So if the user first orient
            // the camera then point the camera to floor or sky, we still have
            // the correct orientation.
            if (orientation == ORIENTATION_UNKNOWN) return;

            // mOrientation is updated before the checks below, so a skipped update still becomes
            // the baseline for the next change.
            int his = mOrientation;
            mOrientation = CameraUtil.roundOrientation(orientation, mOrientation);
            if (mOrientation != his) {
                // The rounded device orientation plus the display rotation gives the angle passed
                // to the views.
                int rotate = mOrientation + CameraUtil.getDisplayRotation(VideoPlayOldActivity.this);
                // For a sum of 180 or 540 the views are reset to 0 only if the previous value was
                // 90 or its remainder mod 90 is a multiple of 3; otherwise the update is skipped.
                // Example: his 0 gives 0 % 90 % 3 = 0, so rotate becomes 0, while his
                // ORIENTATION_UNKNOWN (-1) gives -1 and returns.
                if(rotate==180||rotate==540){
                    if(his==90||his%90%3==0){
                        rotate = 0;
                    }else{
                        return;
                    }
                }
                for (Rotatable rotatable : rotateViewList) {
                    // Every registered view gets the same angle, with true passed as the second
                    // argument.
                    rotatable.setOrientation(rotate, true);
                }
            }
        }
    }
}
