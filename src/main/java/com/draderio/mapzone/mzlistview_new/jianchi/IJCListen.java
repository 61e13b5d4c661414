/*
 * Single-method callback that BaseJianChiActivity passes on to each JianChiFragment.
 */
package com.draderio.mapzone.mzlistview_new.jianchi;

import com.draderio.mapzone.data.core.DataRow;

public interface IJCListen {

	public void onCreateDataRow(DataRow dr);
}
