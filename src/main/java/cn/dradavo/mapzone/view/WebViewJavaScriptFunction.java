package cn.dradavo.mapzone.view;

/**
 * 用于 Webview 中的与 JAVA 的方法交互
 */
public interface WebViewJavaScriptFunction {

	/**
	 * Called from the page's JavaScript; only the tag string is passed.
	 */
	void onJsFunctionCalled(String tag);

}
