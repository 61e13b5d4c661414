package cn.dradavo.mapzone.onekeyshare.themes.classic;

import android.content.pm.ActivityInfo;

import java.util.ArrayList;

import cn.dradavo.mapzone.onekeyshare.OnekeyShareThemeImpl;

/**
 * Page of the classic theme that lists the theme's share targets; subclasses pick the orientation and the adapter.
 */
public abstract class PlatformPage {
	protected final OnekeyShareThemeImpl impl;
	protected int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	protected PlatformPageAdapter adapter;

	public PlatformPage(OnekeyShareThemeImpl impl) {
		this.impl = impl;
	}

	protected void requestLandscapeOrientation() {
		requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}

	protected void requestPortraitOrientation() {
		requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	public void onCreate() {
		adapter = newAdapter(impl.platformList);
	}

	protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> platformList);
}
