/*
 * Downloads a photo file from the configured server into the photo's local path.
 * getAdjunctByService checks three conditions in order, stopping at the first that fails:
 * downloads are enabled in AdjunctConfig, a network is available, and on a mobile network the user
 * has agreed once. downloadAdjunct wraps the work in a CommonTask. Its doingOperate builds the URL
 * with getUrl and fetches with downloadFile. Its resultOperate then either notifies the listener
 * or shows a dialog with the static errorMessage. The static fields are shared by every call:
 * startTime supplies the logged duration, and isAgreeDownload stays true once granted.
 */
package main.com.mapzone_utils_camera.util;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;

import com.lorvetec_utils_camera.R;
import com.draderio.mapzone.ansyctask.CommonTask;
import com.draderio.mapzone.ansyctask.CommonTaskListener;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.java.com.mz_map_adjunct.AdjunctConfig;
import main.java.com.mz_map_adjunct.AdjunctManager;

public class AdjunctNetWorkHelper {

	/**
	 * Set at the start of each getAdjunctByService call and read in resultOperate to log elapsed
	 * milliseconds.
	 */
	private static long startTime = 0;
	/**
	 * Written by downloadFile on a non-200 response or an IOException, and read when the failure
	 * dialog is built. It keeps only the latest failure's text.
	 */
	private static String errorMessage;

	// 是否同意在移动网络下下载照片
	private static boolean isAgreeDownload = false;

	/**
	 * 从服务端下载照片文件
	 *
	 * @param adjunct 照片文件
	 */
	public static void getAdjunctByService(final Context context, final AbstractAdjunct adjunct,
			final IDownloadListen downloadListen) {
		// Taken before the checks, so the logged time also includes any time spent waiting on the
		// mobile-network confirmation dialog.
		startTime = System.currentTimeMillis();

		if (!isAllowedDownloadAdjunct()) {
			showDialog(context, "照片文件不存在。");
			return;
		}

		if (!networkIsAvailable(context)) {
			showDialog(context, "该文件需要从服务器下载，请连接网络后再重试。");
			return;
		}

		// Only TYPE_MOBILE asks for confirmation; other network types download at once. After one
		// confirmation the flag is never reset here, so later downloads on mobile skip the dialog.
		if (getNetworkType(context) == ConnectivityManager.TYPE_MOBILE && !isAgreeDownload) {
			showNetDialog(context, adjunct, downloadListen);
			return;
		}

		downloadAdjunct(context, adjunct, downloadListen);
	}

	/**
	 * 判断当前是否允许下载文件
	 */
	private static boolean isAllowedDownloadAdjunct() {
		AdjunctConfig adjunctConfig = AdjunctManager.getInstance().getAdjunctConfig();
		// A missing config counts as "not allowed".
		return adjunctConfig != null && adjunctConfig.isAllowedDownloadAdjunct();
	}

	/**
	 * 显示提示对话框
	 *
	 * @param context 上下文
	 * @param message 消息内容
	 */
	private static void showDialog(Context context, String message) {
		// 创建并显示确认对话框
		AlertDialogs.DialogOnClickListener listen = new AlertDialogs.DialogOnClickListener() {

			@Override
			public void onClickListener(View v, Dialog dialog) {
				dialog.dismiss();
			}
		};
		String title = MapzoneConfig.getInstance().getAppName();
		AlertDialogs.getInstance().showCustomViewDialog(context, title, message, true, listen);

	}

	/**
	 * 显示是否在移动网络下载照片
	 *
	 * @param context  上下文
	 * @param adjunct  文件
	 * @param listener 文件下载结束监听器
	 */
	private static void showNetDialog(final Context context, final AbstractAdjunct adjunct,
			final IDownloadListen listener) {
		// 创建并显示确认对话框
		AlertDialogs.DialogOnClickListener listen = new AlertDialogs.DialogOnClickListener() {

			@Override
			public void onClickListener(View v, Dialog dialog) {
				// Only the dialog_sure button grants consent and starts the download; any other
				// button just closes the dialog.
				if (v.getId() == R.id.dialog_sure) {
					isAgreeDownload = true;
					downloadAdjunct(context, adjunct, listener);
				}
				dialog.dismiss();
			}
		};
		String title = MapzoneConfig.getInstance().getAppName();
		String message = "当前正在使用移动网络下载图片，确定继续下载吗？";
		AlertDialogs.getInstance().showCustomViewDialog(context, title, message, false, listen);

	}

	/**
	 * 下载文件
	 *
	 * @param context  上下文
	 * @param adjunct  文件
	 * @param listener 文件下载结束监听器
	 */
	private static void downloadAdjunct(final Context context, final AbstractAdjunct adjunct,
			final IDownloadListen listener) {
		CommonTask task = new CommonTask(context, "下载图片中……", new CommonTaskListener() {

			@Override
			public Object doingOperate() {
				AdjunctConfig adjunctConfig = AdjunctManager.getInstance().getAdjunctConfig();
				String fileUrl = getUrl(adjunctConfig, adjunct);
				String path = adjunct.getPath();
				return AdjunctNetWorkHelper.downloadFile(fileUrl, path);

			}

			@Override
			public boolean resultOperate(final Context context, Object result) {
				// The result is the Boolean returned by downloadFile. The listener is called only
				// on success; a failure shows a dialog instead.
				boolean isDownload = (Boolean) result;
				if (isDownload) {
					if (listener != null) {
						listener.onDownloadFinish(adjunct);
					}
				} else {
					showDialog(context, "文件下载失败。" + errorMessage);
				}
				long useTime = System.currentTimeMillis() - startTime;
				Log.i("TAG", "下载图片耗时：" + useTime);

				return false;
			}

			@Override
			public void resultCancel(Context context) {

			}
		});
		// 运行下载任务
		task.execute();
	}

	/**
	 * 获取请求地址
	 *
	 * @param adjunctConfig 文件配置信息
	 * @param adjunct       文件
	 */
	private static String getUrl(AdjunctConfig adjunctConfig, AbstractAdjunct adjunct) {
		String fileUrl = "http://" + adjunctConfig.getServiceAddress();
		String relativePath = adjunctConfig.getRelativePath().trim();
		if (!relativePath.isEmpty()) {
			if (!relativePath.startsWith("/")) {
				relativePath = "/" + relativePath;
			}
			if (relativePath.endsWith("/")) {
				relativePath = relativePath.substring(0, relativePath.length() - 1);
			}
			fileUrl = fileUrl + relativePath;
		}
		fileUrl = fileUrl + adjunct.getAdjunctPath() + File.separator + adjunct.getFileName();
		return fileUrl;
	}

	/**
	 * 下载文件
	 *
	 * @param strUrl 访问URL
	 * @param path   文件路径
	 * @return 返回true的话就是下载成功，返回false的话就是下载失败
	 */
	private static boolean downloadFile(String strUrl, String path) {
		boolean result = false;
		HttpURLConnection con = null;
		InputStream is = null;
		FileOutputStream fo = null;
		try {
			// 处理中文
			strUrl = tranformStyle(strUrl);
			URL url = new URL(strUrl);
			con = (HttpURLConnection) url.openConnection();
			con.setDoOutput(false);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setRequestMethod("GET"); // 设置请求的方式

			// Caps the connect time at 6000 ms. No read timeout is set here.
			con.setConnectTimeout(6000); // 设置请求超时时间
			// 设置请求的头
			con.setRequestProperty("Content-Type", "application/octet-stream");
			con.setRequestProperty("Connection", "Keep-Alive");

			con.connect();

			// Only 200 counts as success. Any other code records its code and message and returns
			// false; the finally block still disconnects.
			if (con.getResponseCode() == 200) {
				// 获取返回的数据
				is = con.getInputStream();
			} else {
				errorMessage = "错误代码（" + con.getResponseCode() + "）" + " : " + con.getResponseMessage();
				return false;
			}

			File file = new File(path);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			// Opened with append=false, so an existing local file is overwritten.
			fo = new FileOutputStream(new File(path), false);

			byte[] buffer = new byte[102400];
			int readBytes = 0;

			// Copies the body through a 100 KB buffer until read returns -1.
			while ((readBytes = is.read(buffer)) != -1) {
				fo.write(buffer, 0, readBytes);
				fo.flush();
			}
			fo.flush();
			result = true;

		} catch (IOException e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
		} finally {
			if (con != null) {
				con.disconnect();
			}
			try {
				if (is != null) {
					is.close();
				}
				if (fo != null) {
					fo.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The partial file is deleted only when the output stream was opened. A failure before
			// that point leaves any existing file at the path alone.
			if (!result && fo != null) {
				new File(path).delete();
			}
		}
		return result;
	}

	/**
	 * 获取网络类型
	 *
	 * @param context 上下文
	 * @return 网络类型
	 */
	private static int getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = manager.getActiveNetworkInfo();
		// Returns -1 when there is no active network or it is unavailable, so the TYPE_MOBILE
		// check fails in that case.
		return ni != null && ni.isAvailable() ? ni.getType() : -1;
	}

	/**
	 * 返回网络连接情况
	 *
	 * @param context 上下文
	 * @return 是否有网络
	 */
	private static boolean networkIsAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = manager.getActiveNetworkInfo();
		return ni != null && ni.isAvailable();
	}

	/**
	 * 转换请求参数（处理中文）
	 *
	 * @param s url
	 * @return 新的URL
	 * @throws UnsupportedEncodingException 异常
	 */
	public static String tranformStyle(String s) throws UnsupportedEncodingException {
		// Example: "a/图.jpg" becomes "a/%E5%9B%BE.jpg". The CJK character is UTF-8 percent-encoded
		// and the ASCII characters are copied as they are.
		char[] c = s.toCharArray();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < c.length; i++) {
			char d = c[i];
			if (isChinese(d)) {
				sb.append(URLEncoder.encode("" + d, "UTF-8"));
			} else {
				sb.append(c[i]);
			}
		}
		return sb.toString();
	}

	public static int getValue(char c) throws UnsupportedEncodingException {
		// Encodes the character as GBK, drops the '%' signs and reads the remaining hex digits as
		// one number; for example "%AB%CD" yields 0xABCD. A character that encodes to itself
		// returns 0, and any non-hex leftover such as "+" for a space also returns 0.
		String str = URLEncoder.encode("" + c, "GBK").replace("%", "");
		if (str.equals("" + c)) {
			return 0;
		}
		int value = 0;
		char[] ch = str.toCharArray();
		for (int i = 0; i < ch.length; i++) {
			try {
				value = value * 16 + Integer.parseInt("" + ch[i], 16);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return 0;
			}
		}
		return value;
	}

	/**
	 * 判断是否为中文字符
	 *
	 * @param c 字符
	 * @return true表示中文，false表示非中文
	 */
	public static boolean isChinese(char c) {
		// Besides CJK ideographs, the general punctuation, CJK symbol and full/half-width blocks
		// also count, so those characters are URL-encoded too.
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
				|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}

	/**
	 * Called only after a successful download, and receives the same adjunct that was passed in.
	 */
	public interface IDownloadListen {
		void onDownloadFinish(AbstractAdjunct adjunct);
	}
}
