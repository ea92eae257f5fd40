// Stand-in for FlycoDialog's com.flyco.dialog.listener.OnBtnClickL (no registry serves FlycoDialog).
package com.flyco.dialog.listener;

public interface OnBtnClickL {
	void onBtnClick();
}
