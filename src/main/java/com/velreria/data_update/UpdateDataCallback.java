/*
 * Receives the folders, new config version and code after a successful update.
 */
package com.velreria.data_update;

public interface UpdateDataCallback {
    void onFinish(String mz_update_folder, String mz_data_folder, int newConfigVersion, int re);
}
