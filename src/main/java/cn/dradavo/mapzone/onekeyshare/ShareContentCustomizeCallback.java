/*
 * Single-method callback that receives a Platform together with its ShareParams object.
 */
package cn.dradavo.mapzone.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
