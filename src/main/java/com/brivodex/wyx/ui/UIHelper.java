/*
 * Gathers static helpers for short toasts, opening screens and gating features on the stored
 * account state. Each auth method first calls inituserInfo, which reloads the profile and per-user
 * counters from SPUtils into the static fields. It then either returns true or sends the user to
 * the login screen, a bind-phone dialog, an activation dialog or ActiveActivity. Activating from
 * that dialog posts the token and device data through HttpClient, and on success it replaces the
 * stored user info with the server's data. The static fields are shared by all callers.
 */
package com.brivodex.wyx.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivodex.wyx.R;
import com.brivodex.wyx.activity.ActiveActivity;
import com.brivodex.wyx.activity.AreaImportActivity;
import com.brivodex.wyx.activity.BindMobileActivity;
import com.brivodex.wyx.activity.HouseDetailActivity;
import com.brivodex.wyx.activity.MainActivity;
import com.brivodex.wyx.activity.RegisterActivity;
import com.brivodex.wyx.activity.WxloginActivity;
import com.brivodex.wyx.http.HttpClient;
import com.brivodex.wyx.http.HttpResponseHandler;
import com.brivodex.wyx.http.HttpUtils;
import com.brivodex.wyx.ui.dialog.LoadingDialog;
import com.brivodex.wyx.utils.Constants;
import com.brivodex.wyx.utils.SPUtils;
import com.brivodex.wyx.utils.StringUtils;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class UIHelper {

    public static final String TAG = "UIHelper";
    public static final int REQUEST_CODE = 1;
    public static final int RESULT_OK = 0;

    /**
     * Snapshot of the stored profile, overwritten on every auth call; between calls it can lag
     * behind what SPUtils holds, for example after a successful activation.
     */
    protected static String mobile;
    protected static String username;
    protected static String create_time;
    protected static String guid;
    protected static String token;
    protected static String qq;
    protected static String img;
    protected static boolean islogin=false;

    /**
     * Numeric flags and counters; inituserInfo passes 0 as the default for each of these keys.
     */
    protected static int isvalid = 0;
    protected static int status = 0;
    protected static int power_count = 0;
    protected static int maxDevice = 0;
    protected static int activeDevice = 0;
    protected static int last_count = 0;
    protected static String last_time = "";
    protected static int day_count = 0;
    protected static int count = 0;
    protected static int isBindMobile = 0;


    /**
     * Does nothing when the context or message is null, so callers may pass a server message that
     * might be missing.
     */
    public static void ToastMessage(Context cont, String msg) {
        if (cont != null && msg != null) {
            Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Treats msg as a string resource id; zero or negative values are ignored.
     */
    public static void ToastMessage(Context cont, int msg) {
        if (cont != null && msg > 0) {
            Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * time is handed to Toast as its duration, e.g. Toast.LENGTH_LONG.
     */
    public static void ToastMessage(Context cont, String msg, int time) {
        if (cont != null && msg != null) {
            Toast.makeText(cont, msg, time).show();
        }
    }






    public static void showHome(Activity context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    public static void showLogin(Context context) {
        Intent intent = new Intent(context, WxloginActivity.class);
        context.startActivity(intent);
    }

    public static void showRegister(Activity context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    public static void showHouseDetailActivity(Activity context) {
        Intent intent = new Intent(context, HouseDetailActivity.class);
        context.startActivity(intent);
    }

    public static void showAreaImportActivity(Activity context) {
        Intent intent = new Intent(context, AreaImportActivity.class);
        context.startActivity(intent);
    }

    /**
     * Checks in order: logged in, phone number stored, account valid (isvalid == 1). When the
     * account is not valid and a slot is free, e.g. maxDevice 3 and activeDevice 2, it offers the
     * activation dialog; with 3 of 3 used it opens ActiveActivity. It returns true only when every
     * check passes, so false means the user was redirected or prompted and the caller should stop.
     */
    public static boolean authSys(Context context) {
        boolean flag = false;
        inituserInfo(context);
        if (!islogin) {
            Intent intent = new Intent(context, WxloginActivity.class);
            context.startActivity(intent);
        }else if ("".equals(mobile)) {
            bindTips(context);
        }else if (isvalid != 1) {
            if (maxDevice > activeDevice) {
                activeTips(context);
            }else {
                Intent intent = new Intent(context, ActiveActivity.class);
                context.startActivity(intent);
            }
        }else if (isBindMobile == 1&&"".equals(mobile)) {
            bindTips(context);
        }else {
            flag = true;
        }
        return flag;
    }

    /**
     * Requires only the stored login flag; phone binding and activation are not checked.
     */
    public static boolean authlogin(Context context) {
        boolean flag = false;
        inituserInfo(context);
        if (!islogin) {
            Intent intent = new Intent(context, WxloginActivity.class);
            context.startActivity(intent);
        }else {
            flag = true;
        }
        return flag;
    }

    /**
     * Does not check login and shows no dialog; it returns false only when the account is not
     * valid and no slot is free. With both counts at 0, 0 >= 0 holds and ActiveActivity opens.
     * With 1 of 2 used, it returns true even though the account is not valid.
     */
    public static boolean authActive(Context context) {
        boolean flag = true;
        inituserInfo(context);
        if (isvalid != 1) {
            if (activeDevice >= maxDevice) {
                Intent intent = new Intent(context, ActiveActivity.class);
                context.startActivity(intent);
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Must run before any static field is read. The casts require the stored values to have been
     * saved as Integer, Boolean or String; any other type throws ClassCastException.
     */
    protected static void inituserInfo(Context mcontext) {
        username = SPUtils.get(mcontext, "username", "").toString();
        guid = SPUtils.get(mcontext, "guid", "").toString();
        mobile = SPUtils.get(mcontext, "mobile", "").toString();
        token = SPUtils.get(mcontext, "token", "").toString();
        img = SPUtils.get(mcontext, "img", "").toString();
        isvalid = (Integer) SPUtils.get(mcontext, "isvalid", 0);
        status = (Integer) SPUtils.get(mcontext, "status", 0);
        power_count = (Integer) SPUtils.get(mcontext, "power_count", 0);

        islogin = (Boolean) SPUtils.get(mcontext, "islogin", false);
        maxDevice = (Integer) SPUtils.get(mcontext, "maxDevice", 0);
        activeDevice = (Integer) SPUtils.get(mcontext, "activeDevice", 0);
        // Per-user counters are keyed by guid, e.g. guid g1 reads g1_count and g1_last_count.
        last_count = (Integer) SPUtils.get(mcontext, guid + "_last_count", 0);
        count = (Integer) SPUtils.get(mcontext, guid + "_count", 0);
        String today = StringUtils.getCurrentNYR();
        last_time = (String) SPUtils.get(mcontext, guid + "_last_time", "");
        // The daily count carries over only on the same date; if last_time is from another day,
        // day_count reads as 0, but the stored value is left unchanged. A match needs last_time to
        // have been written in the format that getCurrentNYR returns.
        if (last_time.equals(today)) {
            day_count = (Integer) SPUtils.get(mcontext, guid + "_day_count", 0);
        }else {
            day_count = 0;
        }
        isBindMobile = (Integer) SPUtils.get(mcontext, "isBindMobile", 0);
    }

    /**
     * Shows a two-button prompt; the first button only closes it, the second closes it and opens
     * BindMobileActivity.
     */
    private static void bindTips(final Context mcontext) {
        final NormalDialog bindMobileDialog = new NormalDialog(mcontext);
        if (bindMobileDialog != null && bindMobileDialog.isShowing()) {
            bindMobileDialog.dismiss();
        }
        bindMobileDialog.content(mcontext.getString(R.string.bingtips))
                .style(NormalDialog.STYLE_TWO)
                .btnNum(2)
                .btnText("暂不绑定", "立即绑定")
                .show();
        bindMobileDialog.setOnBtnClickL(new OnBtnClickL() {
                                            @Override
                                            public void onBtnClick() {
                                                bindMobileDialog.dismiss();
                                            }
                                        }, new OnBtnClickL() {
                                            @Override
                                            public void onBtnClick() {
                                                bindMobileDialog.dismiss();
                                                Intent intent = new Intent(mcontext, BindMobileActivity.class);
                                                mcontext.startActivity(intent);
                                            }
                                        }
        );
    }

    /**
     * Uses the same two-button pattern as bindTips; the second button starts the activation
     * request.
     */
    private static void activeTips(final Context mcontext) {
        final NormalDialog dialog = new NormalDialog(mcontext);
        dialog.content(mcontext.getResources().getString(R.string.activetips))
                .style(NormalDialog.STYLE_TWO)
                .btnNum(2)
                .title("温馨提示")
                .btnText("稍后再说", "立即激活")
                .show();
        dialog.setOnBtnClickL(new OnBtnClickL() {
                                  @Override
                                  public void onBtnClick() {
                                      dialog.dismiss();
                                  }
                              }, new OnBtnClickL() {
                                  @Override
                                  public void onBtnClick() {
                                      dialog.dismiss();
                                      activeDevice(mcontext);
                                  }
                              }
        );

    }

    /**
     * Shows a loading dialog while the activation request runs; every callback path dismisses it.
     */
    private static void activeDevice(final Context mcontext) {
        final LoadingDialog dialog = new LoadingDialog(mcontext);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(mcontext.getString(R.string.doing));
        dialog.show();

        Map param = new HashMap();
        param.put("token", token);
        // param is replaced by the map that device2param returns, so that return value is what
        // gets sent.
        param = HttpUtils.device2param(param, mcontext);
        HttpClient.useractive(param, new HttpResponseHandler() {

            @Override
            public void onSuccess(String content) {

                try {
                    JSONObject object = JSON.parseObject(content);
                    // A missing result field makes getBoolean return null; unboxing it throws,
                    // which lands in the catch and shows the error toast.
                    if (object.getBoolean("result")) {
                        // Clearing before writing drops any stored key that the new data object
                        // lacks.
                        SPUtils.clearuserinfo(mcontext);
                        JSONObject json_user = object.getJSONObject("data");
                        // The refreshed values reach the static fields only on the next
                        // inituserInfo call.
                        SPUtils.putuserinfo(mcontext, json_user);

                        Toast.makeText(mcontext, Constants.SUCCESS, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mcontext, object.getString("errMsg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT).show();
                } finally {
                    // finally dismisses the dialog after a success, an error message or a parse
                    // failure alike.
                    dialog.dismiss();
                }

            }

            @Override
            public void onFailure(Request request, IOException e) {
                // 默认关闭提示框
                dialog.dismiss();
                // 默认提示网络错误
                Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT).show();
            }

        });

    }
}
