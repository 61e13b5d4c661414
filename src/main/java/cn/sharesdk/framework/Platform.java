// Stand-in for the share SDK's Platform (the SDK is not available): a share target and its parameters.
package cn.sharesdk.framework;

public abstract class Platform {
	public static class ShareParams {
	}
}
