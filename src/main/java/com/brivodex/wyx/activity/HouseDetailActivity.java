package com.brivodex.wyx.activity;

/**
 * Named by UIHelper.showHouseDetailActivity, which nothing calls; it has no screen.
 */
public class HouseDetailActivity extends BaseFragmentActivity {
}
