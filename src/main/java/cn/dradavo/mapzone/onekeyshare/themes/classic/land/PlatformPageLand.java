/*
 * Landscape variant of PlatformPage: onCreate requests landscape orientation before running the
 * base setup, and the adapter factory returns the landscape adapter.
 */
package cn.dradavo.mapzone.onekeyshare.themes.classic.land;

import cn.dradavo.mapzone.onekeyshare.OnekeyShareThemeImpl;
import cn.dradavo.mapzone.onekeyshare.themes.classic.PlatformPage;
import cn.dradavo.mapzone.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageLand extends PlatformPage {
	public PlatformPageLand(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	public void onCreate() {
		requestLandscapeOrientation();
		super.onCreate();
	}

	/**
	 * The adapter is built with this page and the given platform list.
	 */
	protected PlatformPageAdapter newAdapter(ArrayList<Object> platformList) {
		return new PlatformPageAdapterLand(this, platformList);
	}
}
