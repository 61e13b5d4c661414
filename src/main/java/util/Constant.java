/*
 * Holds shared integer request codes and the string key for a scan-result intent extra.
 */
package util;

public class Constant {
    public static final int REQ_QR_CODE = 11002;
    public static final int REQ_PERM_CAMERA = 11003;
    public static final int REQ_PERM_EXTERNAL_STORAGE = 11004;

    // 扫描结果的Intent extra键
    public static final String INTENT_EXTRA_KEY_QR_SCAN = "qr_scan_result";
}
