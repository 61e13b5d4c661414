package cn.dradavo.mapzone.onekeyshare.themes.classic;

import java.util.ArrayList;

/**
 * Adapter of a platform page: the share targets it shows, in the page's order.
 */
public abstract class PlatformPageAdapter {
	protected final PlatformPage page;
	protected final ArrayList<Object> platformList;

	public PlatformPageAdapter(PlatformPage page, ArrayList<Object> platformList) {
		this.page = page;
		this.platformList = platformList;
	}
}
