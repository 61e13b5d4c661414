/*
 * Portrait variant of PlatformPage: onCreate requests portrait orientation before running the base
 * setup, and the adapter factory returns the portrait adapter.
 */
package cn.dradavo.mapzone.onekeyshare.themes.classic.port;

import cn.dradavo.mapzone.onekeyshare.OnekeyShareThemeImpl;
import cn.dradavo.mapzone.onekeyshare.themes.classic.PlatformPage;
import cn.dradavo.mapzone.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPagePort extends PlatformPage {
	public PlatformPagePort(OnekeyShareThemeImpl impl) {
		super(impl);
	}
	
	public void onCreate() {
		requestPortraitOrientation();
		super.onCreate();
	}
	
	/**
	 * The adapter is built with this page and the given platform list.
	 */
	protected PlatformPageAdapter newAdapter(ArrayList<Object> platformList) {
		return new PlatformPageAdapterPort(this, platformList);
	}
}
