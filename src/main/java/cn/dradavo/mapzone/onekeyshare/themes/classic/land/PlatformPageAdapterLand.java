/*
 * Landscape adapter of the platform page. It only hands the page and its list of platforms to
 * PlatformPageAdapter and adds no behaviour of its own.
 */
package cn.dradavo.mapzone.onekeyshare.themes.classic.land;

import java.util.ArrayList;

import cn.dradavo.mapzone.onekeyshare.themes.classic.PlatformPage;
import cn.dradavo.mapzone.onekeyshare.themes.classic.PlatformPageAdapter;

/**
 * Adapter of the landscape platform page.
 */
public class PlatformPageAdapterLand extends PlatformPageAdapter {
	public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> platformList) {
		super(page, platformList);
	}
}
