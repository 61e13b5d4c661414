/*
 * Callback that takes a message key and returns a boolean.
 */
package cn.dradavo.mapzone.util;

public interface UpdateProgressListen {

    boolean showMessage(String key);
}
