package com.brivodex.wyx.ui.swipebacklayout;

import com.brivodex.wyx.activity.BaseFragmentActivity;

/**
 * Base of the login, register, forgot-password and header screens. Adds nothing to
 * BaseFragmentActivity.
 */
public class SwipeBackActivity extends BaseFragmentActivity {
}
