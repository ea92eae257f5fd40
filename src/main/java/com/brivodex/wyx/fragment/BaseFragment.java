/*
 * Gives subclasses user and usage fields read from SPUtils, a lazyLoad hook, a role tip dialog and
 * a contacts permission check. inituserInfo runs in onCreate and again in onVisible. onVisible
 * fires from setUserVisibleHint(true) and from each onResume while the hint is true, so the fields
 * are fresh before every lazyLoad. Per-user counters are stored under keys prefixed with guid.
 * updateCount writes them and then reads everything again. The result of the contacts request sets
 * wdrole.
 */
package com.brivodex.wyx.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brivodex.wyx.R;
import com.brivodex.wyx.utils.SPUtils;
import com.brivodex.wyx.utils.StringUtils;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;

/**
 * description：平台基础的Fragment，里面封装用户信息和懒加载
 * <br/>
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set to the host activity in onCreate; every SPUtils call in this class uses it.
     */
    protected Context mcontext;
    protected String username;
    protected String guid;
    protected String mobile;
    protected String token;
    protected String img;
    protected String qq;
    protected String create_time;
    protected boolean islogin = false;
    protected int isvalid = 0;
    protected int status = 0;
    protected int power_count = 0;
    protected int maxDevice = 0;
    protected int activeDevice = 0;


    protected String province;

    protected String city;

    protected int last_count = 0;

    /**
     * Holds a date string from StringUtils.getCurrentNYR; it is compared with today's string to
     * decide whether day_count carries over.
     */
    protected String last_time = "";

    /**
     * Counts for the current day only; set to 0 in memory when the stored date is another day.
     */
    protected int day_count = 0;

    protected int count = 0;
    protected int last_randcount = 0;

    protected int person_type = 0;
    protected String person_set;

    protected boolean wdrole = false;

    protected boolean isVisible;// fragment是否可见

    private NormalDialog roleDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mcontext = getActivity();
        inituserInfo();
    }

    /**
     * 可见性变化时，可见则刷新用户信息并懒加载
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back after super stores it, so onVisible runs for true and onInvisible
        // for false.
        if (getUserVisibleHint()) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    /**
     * 恢复时按当前可见状态处理
     */
    @Override
    public void onResume() {
        super.onResume();
        // Covers coming back without a hint change: a visible fragment refreshes and lazy-loads
        // again on each resume.
        if (getUserVisibleHint()) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    protected void onVisible() {
        inituserInfo();
        lazyLoad();
    }

    protected void onInvisible() {

    }

    protected abstract void lazyLoad();


    protected void inituserInfo() {
        username = SPUtils.get(mcontext, "username", "").toString();
        guid = SPUtils.get(mcontext, "guid", "").toString();
        mobile = SPUtils.get(mcontext, "mobile", "").toString();
        token = SPUtils.get(mcontext, "token", "").toString();
        img = SPUtils.get(mcontext, "img", "http://app.helpcenter.example/help/wyxphone/img/default_img.png").toString();
        isvalid = (int) SPUtils.get(mcontext, "isvalid", 0);
        status = (int) SPUtils.get(mcontext, "status", 0);
        power_count = (int) SPUtils.get(mcontext, "power_count", 0);
        islogin = (Boolean) SPUtils.get(mcontext, "islogin", false);
        maxDevice = (int) SPUtils.get(mcontext, "maxDevice", 0);
        activeDevice = (int) SPUtils.get(mcontext, "activeDevice", 0);
        province = SPUtils.get(mcontext, "province", "").toString();
        city = SPUtils.get(mcontext, "city", "").toString();
        // From here on, keys are prefixed with guid, so each stored guid reads its own counters
        // and settings.
        person_type = (int) SPUtils.get(mcontext, guid + "_person_type", 0);
        person_set = SPUtils.get(mcontext, guid + "_person_set", "").toString();
        // The person_set value read just above is always replaced. Codes 1 to 4 map to fixed
        // labels, and any other code, including the default 0, gives the not-set label.
        if (person_type == 1) {
            person_set = "区域";
        } else if (person_type == 2) {
            person_set = "靓号";
        } else if (person_type == 3) {
            person_set = "性别";
        } else if (person_type == 4) {
            person_set = "行业";
        } else {
            person_set = "暂未设置";
        }

        last_count = (int) SPUtils.get(mcontext, guid + "_last_count", 0);
        last_randcount = (int) SPUtils.get(mcontext, guid + "_last_randcount", 0);
        count = (int) SPUtils.get(mcontext, guid + "_count", 0);

        String today = StringUtils.getCurrentNYR();
        // Falls back to today when no date is stored, so a first run counts as the same day and
        // reads the stored day_count.
        last_time = (String) SPUtils.get(mcontext, guid + "_last_time", today);

        // Example: stored date yesterday with day_count 5. Today differs, so day_count is 0 in
        // memory; the stored 5 stays until updateCount writes 0 + num.
        if (last_time.equals(today)) {
            day_count = (int) SPUtils.get(mcontext, guid + "_day_count", 0);
        } else {
            day_count = 0;
        }

    }

    /**
     * 更新存储的信息
     *
     * @param num
     */
    protected void updateCount(int num) {
        String today = StringUtils.getCurrentNYR();

        SPUtils.put(mcontext, guid + "_last_randcount", num);
        // Adds num to the in-memory totals from the last inituserInfo call. For example, count 7
        // and num 3 store 10. After a day change day_count is already 0, so the new day starts at
        // num.
        SPUtils.put(mcontext, guid + "_count", count + num);
        SPUtils.put(mcontext, guid + "_day_count", day_count + num);

        // Stamps today so the next inituserInfo keeps the day_count just written.
        SPUtils.put(mcontext, guid + "_last_time", today);

        // Reads all fields again so count, day_count and last_randcount match what was just
        // stored.
        inituserInfo();
    }

    /**
     * 角色、权限提示
     *
     * @param mcontext
     */
    protected void roleDialogTips(Context mcontext) {
        // Dismisses an earlier dialog that is still showing before the field is replaced, so only
        // the newest dialog is referenced.
        if (roleDialog != null && roleDialog.isShowing()) roleDialog.dismiss();
        roleDialog = new NormalDialog(mcontext);
        roleDialog.content(getString(R.string.roletips))
                .style(NormalDialog.STYLE_ONE)
                .btnNum(1)
                .btnText("确定")
                .show();
        roleDialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                roleDialog.dismiss();
            }
        });
    }


    /**
     * The request code that onRequestPermissionsResult matches to recognise this contacts request.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    public void isContactsRole(Context context) {
        boolean role = false;
        // Below M no check runs and role stays false, so the request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWc = context.checkSelfPermission(Manifest.permission.WRITE_CONTACTS);
            int hasRc = context.checkSelfPermission(Manifest.permission.READ_CONTACTS);
            role = hasWc == PackageManager.PERMISSION_GRANTED && hasRc == PackageManager.PERMISSION_GRANTED;
        }
        if (!role) {

            requestPermissions(new String[]{
                            Manifest.permission.WRITE_CONTACTS,
                            Manifest.permission.READ_CONTACTS,},
                    REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Index 0 is WRITE_CONTACTS and index 1 is READ_CONTACTS, matching the request
                // order; wdrole is true only when both are granted.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    wdrole = true;
                } else wdrole = false;
                break;
            default:
                break;
        }
    }

}
