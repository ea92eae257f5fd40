package com.brivodex.wyx.ui.dialog;

/**
 * Receives the province and city confirmed in ProvincehPvDialog.
 */
public interface ProvinceCallBack {
	void onWhellFinish(String province, String city);
}
