/*
 * Stacks a full-size ImageView and VideoView and shows only one, depending on whether the
 * attachment is a VideoBean. setData loads the content and onShow starts playback. destory stops
 * playback and marks the video released, so the next onShow sets its URI again before starting.
 * Photos ignore both calls.
 */
package main.com.mapzone_utils_camera.wiget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.bean.VideoBean;

/**
 * One page of the attachment viewer: a photo, or a video that plays while its page is shown.
 */
public class AdjunctView extends FrameLayout {
	private ImageView imageView;
	private VideoView videoView;
	private AbstractAdjunct adjunct;
	/**
	 * True after stopPlayback has freed the player, so the URI must be set again before playing.
	 */
	private boolean released;

	public AdjunctView(Context context) {
		super(context);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		videoView = new VideoView(context);
		videoView.setMediaController(new MediaController(context));
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	public void setData(AbstractAdjunct adjunct) {
		this.adjunct = adjunct;
		if (adjunct instanceof VideoBean) {
			imageView.setVisibility(View.GONE);
			videoView.setVisibility(View.VISIBLE);
			videoView.setVideoURI(Uri.parse(adjunct.getPath()));
			released = false;
		} else {
			videoView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at half width and height, a quarter of the pixels, which bounds memory; full
			// resolution is never loaded here.
			options.inSampleSize = 2;
			// A missing or unreadable file leaves the view empty, since decodeFile then returns
			// null.
			imageView.setImageBitmap(BitmapFactory.decodeFile(adjunct.getPath(), options));
		}
	}

	/**
	 * The page became the shown one: a video starts.
	 */
	public void onShow() {
		if (adjunct instanceof VideoBean) {
			if (released) {
				videoView.setVideoURI(Uri.parse(adjunct.getPath()));
				released = false;
			}
			// Calling start right after setting the URI is fine, since VideoView starts playing
			// once the file is prepared.
			videoView.start();
		}
	}

	/**
	 * The page was left: a video stops.
	 */
	public void destory() {
		if (adjunct instanceof VideoBean) {
			videoView.stopPlayback();
			released = true;
		}
	}
}
