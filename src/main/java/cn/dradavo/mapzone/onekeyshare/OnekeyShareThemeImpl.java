package cn.dradavo.mapzone.onekeyshare;

import java.util.ArrayList;

/**
 * Theme of the one-key share panel: holds the share targets (platforms and customer logos) its pages list.
 */
public class OnekeyShareThemeImpl {
	public final ArrayList<Object> platformList = new ArrayList<Object>();
}
