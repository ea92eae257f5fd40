/*
 * Shows the numbers from one server-side record, named by the "yun_id" extra, and writes them into
 * the device contacts in small batches, one batch per press of the import button. initData fetches
 * the record through HttpClient.yunDetail, fills phonelist, stores a History row and enables the
 * button. ImportNumTask then inserts one batch off the UI thread and reports it to the server.
 * Back on the UI thread, it drops the written numbers from phonelist. The fields success and fail
 * add up across batches, and import_status marks a running task, so leaving the screen asks for
 * confirmation first.
 */
package com.brivodex.wyx.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivodex.wyx.R;
import com.brivodex.wyx.adapters.PhoneListViewAdapter;
import com.brivodex.wyx.db.dao.HistoryDao;
import com.brivodex.wyx.db.entity.History;
import com.brivodex.wyx.http.HttpClient;
import com.brivodex.wyx.http.HttpResponseHandler;
import com.brivodex.wyx.http.HttpUtils;
import com.brivodex.wyx.model.Mobile;
import com.brivodex.wyx.ui.dialog.LoadingDialog;
import com.brivodex.wyx.utils.AppUtils;
import com.brivodex.wyx.utils.ConstactUtils;
import com.brivodex.wyx.utils.Constants;
import com.brivodex.wyx.utils.SPUtils;
import com.brivodex.wyx.utils.StringUtils;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Request;

public class YunImportActivity extends BaseAuthActivity implements View.OnClickListener {

    private Button bt_import;
    private RelativeLayout rel_loading, rel_import, rel_step2;
    private ProgressBar loading_progress_bar;
    private TextView loading_tip_txt;
    private ListView lv_phone;
    private LinearLayout lin_error;
    private PhoneListViewAdapter mAdapter;

    /**
     * Shared with mAdapter, so removing an imported batch from it (on the UI thread, in
     * ImportNumTask.onPostExecute) also removes those rows from the list view.
     */
    private ArrayList phonelist = new ArrayList<>();
    private boolean country = false;
    private boolean import_status = false;
    private boolean filtertask_status = false;
    /**
     * Running totals over every batch this screen runs. They are only ever incremented, so the
     * toast after a batch shows the total so far, not that batch's own count.
     */
    private int success = 0, fail = 0;
    /**
     * Replaced in initData by the intent extra and sent with every request. getStringExtra gives
     * null if the caller set no extra.
     */
    private String yun_id = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yunimport);
        initTitle();
        initView();

        // The first fetch runs 500 ms after onCreate, posted through the handler inherited from
        // the base class.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 500);
    }

    @Override
    protected void updateTitle() {
        //标题
        iv_user_head.setVisibility(View.GONE);
        btnBack.setVisibility(View.VISIBLE);
        textHeadTitle.setText(getResources().getText(R.string.title_myyun));
        btnBack.setOnClickListener(this);
    }

    private void initView() {

        rel_loading = (RelativeLayout) findViewById(R.id.rel_loading);
        rel_loading.setVisibility(View.VISIBLE);

        lv_phone = (ListView) findViewById(R.id.lv_phone);
        mAdapter = new PhoneListViewAdapter(mcontext, phonelist);
        lv_phone.setAdapter(mAdapter);

        rel_import = (RelativeLayout) findViewById(R.id.rel_import);
        rel_import.setVisibility(View.GONE);
        bt_import = (Button) findViewById(R.id.bt_import);
        bt_import.setOnClickListener(this);
        rel_step2 = (RelativeLayout) findViewById(R.id.rel_step2);
        rel_step2.setVisibility(View.GONE);
        rel_loading = (RelativeLayout) findViewById(R.id.rel_loading);
        loading_progress_bar = (ProgressBar) findViewById(R.id.loading_progress_bar);
        loading_tip_txt = (TextView) findViewById(R.id.loading_tip_txt);
        rel_loading.setVisibility(View.GONE);
        lin_error = (LinearLayout) findViewById(R.id.lin_error);
        lin_error.setVisibility(View.GONE);
        lin_error.setOnClickListener(this);

        // Read from preferences under a per-user key: the current guid followed by "_country".
        country = (boolean) SPUtils.get(mcontext, guid + "_country", false);
    }

    /**
     * Also the retry path from the error panel. It shows the list and import panels, locks the
     * import button until a reply arrives, then asks the server for this record's numbers and
     * appends them to phonelist.
     */
    private void initData() {
        rel_step2.setVisibility(View.VISIBLE);
        rel_import.setVisibility(View.VISIBLE);
        rel_loading.setVisibility(View.VISIBLE);
        lv_phone.setVisibility(View.VISIBLE);
        lin_error.setVisibility(View.GONE);
        bt_import.setClickable(false);
        loading_progress_bar.setVisibility(View.VISIBLE);

        yun_id = getIntent().getStringExtra("yun_id");

        Map param = new HashMap<>();
        param.put("token", token);
        param.put("yun_id", yun_id);
        param = HttpUtils.device2param(param, mcontext);

        HttpClient.yunDetail(param, new HttpResponseHandler() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject jsonObject = JSON.parseObject(body);
                    // getBoolean returns a Boolean. A missing "result" unboxes to a
                    // NullPointerException, which lands in the catch below and shows the error
                    // panel.
                    if (jsonObject.getBoolean("result")) {
                        JSONArray json_data = jsonObject.getJSONArray("data");
                        if (json_data != null && json_data.size() > 0) {
                            for (int i = 0; i < json_data.size(); i++) {
                                JSONObject json_Mobile = json_data.getJSONObject(i);
                                String name = json_Mobile.getString("name");
                                String tel = json_Mobile.getString("tel");
                                // Entries whose tel is the empty string are skipped. Each kept
                                // entry becomes a Mobile carrying today's date, with empty strings
                                // for the other constructor arguments.
                                if (!"".equals(tel)) {
                                    Mobile mobile = new Mobile(tel, name, "", "", "", StringUtils.getCurrentDate(), "", "");
                                    phonelist.add(mobile);
                                }
                            }
                            // One History row per fetch that returned data, counting the list size
                            // at this point under the stored guid. A failure to store it is
                            // swallowed, so the list still shows.
                            try {
                                History history = new History(SPUtils.get(mcontext, "guid", "").toString(), phonelist.size(), StringUtils.getCurrentDate(), getResources().getString(R.string.title_yundr));
                                HistoryDao historyDao = new HistoryDao(mcontext);
                                historyDao.add(history);
                            } catch (Exception e) {
                            }

                        } else {
                            Toast.makeText(mcontext, mcontext.getResources().getString(R.string.norecards), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mcontext, jsonObject.getString("errMsg"), Toast.LENGTH_SHORT).show();
                    }

                    // Reached for every parsed reply, including result false or an empty data
                    // array. The button is enabled either way, and the tip shows the count, for
                    // example 0 for an empty record; onClick then refuses the import.
                    mAdapter.notifyDataSetChanged();
                    bt_import.setClickable(true);
                    bt_import.setBackgroundResource(R.drawable.btn_blue_selector);
                    lin_error.setVisibility(View.GONE);
                    rel_import.setVisibility(View.VISIBLE);
                    rel_loading.setVisibility(View.VISIBLE);
                    loading_tip_txt.setText(String.format(getResources().getString(R.string.get_sum), phonelist.size() + ""));
                } catch (Exception e) {
                    rel_import.setVisibility(View.GONE);
                    rel_loading.setVisibility(View.GONE);
                    lin_error.setVisibility(View.VISIBLE);
                    Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT).show();
                } finally {
                    // In finally, so the spinner goes away on both the success and the error path.
                    loading_progress_bar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT).show();
                rel_import.setVisibility(View.GONE);
                rel_loading.setVisibility(View.GONE);
                lin_error.setVisibility(View.VISIBLE);
                Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT).show();
                loading_progress_bar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.bt_import://写入通讯录
                // Each press imports one batch. The contacts permission check in AppUtils comes
                // first; without permission, roleDialogTips is shown instead.
                if (phonelist != null && phonelist.size() > 0) {
                    if (AppUtils.isContactsRole(mcontext)) {
                        new ImportNumTask().execute();
                    } else {
                        roleDialogTips(mcontext);
                    }
                } else {
                    Toast.makeText(mcontext, "无号码可导入", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lin_error:
                initData();
                break;
            case R.id.btnBack:
                // Leaving needs confirmation while a batch runs or while any unimported number
                // remains. Otherwise the screen closes at once.
                if (import_status || filtertask_status || (phonelist != null && phonelist.size() > 0)) {
                    exitTips();
                } else {
                    finish();
                }
                break;
        }
    }

    //导入一批号码到通讯录
    class ImportNumTask extends AsyncTask<Void, Integer, String> {
        // The numbers of this batch written so far; onPostExecute takes them off the list.
        private int tmp_success = 0;

        /**
         * Marks the import as running, locks the button so a second task cannot start, and shows a
         * progress dialog held in the inherited dialog field. onPostExecute undoes all three.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            import_status = true;
            bt_import.setClickable(false);
            dialog = new LoadingDialog(mcontext);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setTitle("正在导入...");
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {

                // Batch size depends on the list size. With more than 9 numbers it is a random 3
                // to 8, since nextInt(6) gives 0 to 5, plus 3. With 1 to 9 numbers it is the whole
                // list, so 5 numbers make one batch of 5. With none it stays 0 and nothing is
                // written.
                int batnum = 0;
                Random ran = new Random();
                if (phonelist.size() > 9) {
                    batnum = ran.nextInt(6) + 3;
                } else {
                    if (phonelist.size() > 0 && phonelist.size() <= 9) {
                        batnum = phonelist.size();
                    }
                }
                List<Mobile> subList = phonelist.subList(0, batnum); // 本批号码，写入后在 onPostExecute 中从列表移除

                if (subList != null && subList.size() > 0) {
                    for (int i = 0; i < subList.size(); i++) {
                        Mobile mobile = subList.get(i);
                        Long cid = ConstactUtils.insertToAndroid(mcontext, mobile);
                        // A non-positive id counts as a failure and ends the batch at once; the
                        // numbers written before it are counted and still leave the list.
                        if (cid > 0) {
                            success++;
                            tmp_success++;
                        } else {
                            fail++;
                            // updateCount gets this batch's count so far before the early return.
                            // That return skips both the server report and the progress update.
                            updateCount(tmp_success);
                            return "NO_AUTH";
                        }
                    }

                    updateCount(tmp_success);

                    // The server report comes after the local inserts, and its errors are ignored,
                    // so the batch leaves the list whether or not the report went through.
                    try {
                        Map param = new HashMap<>();
                        param.put("token", token);
                        param.put("yun_id", yun_id);
                        param.put("tels", StringUtils.listToString(subList));
                        HttpClient.updateYunInfo(HttpUtils.device2param(param, mcontext));
                    } catch (Exception e) {
                    }
                }

                // Reached when the whole batch was written or the batch was empty. It passes the
                // running totals, for example 12 written and 1 failed after several batches.
                publishProgress(success, fail);
            } catch (Exception e) {
                // A SecurityException, for example from the contacts insert, is reported as
                // missing permission, and any other error as FAIL. Numbers already counted in
                // tmp_success still leave the list.
                if (e instanceof SecurityException) {
                    return "NO_AUTH";
                }
                return "FAIL";
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread, with values[0] as success and values[1] as fail.
            mAdapter.notifyDataSetChanged();
            String percent = String.format(mcontext.getResources().getString(R.string.success_ing), values[0] + "", values[1] + "");
            loading_tip_txt.setText(percent);
        }

        @Override
        protected void onPostExecute(String resp) {
            try {
                super.onPostExecute(resp);
                import_status = false;
                bt_import.setClickable(true);
                // Clearing the subList view removes the first tmp_success rows from phonelist
                // itself. Those are the numbers this batch wrote, because writing starts at index
                // 0 and stops at the first failure.
                phonelist.subList(0, tmp_success).clear();
                mAdapter.notifyDataSetChanged();

                // A null result means the batch finished, and the toast then shows the running
                // success total.
                if ("FAIL".equals(resp)) {
                    Toast.makeText(mcontext, "获取号码错误", Toast.LENGTH_SHORT).show();
                } else if ("NO_AUTH".equals(resp)) {
                    Toast.makeText(mcontext, "没有通讯录读写权限", Toast.LENGTH_SHORT).show();
                } else {
                    String tips = String.format(mcontext.getResources().getString(R.string.importtips), success + "");
                    Toast.makeText(mcontext, tips, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT).show();
            } finally {
                // The dialog is dismissed only while the activity is alive, since the task can
                // finish after the screen has closed.
                if (mactivity != null && !mactivity.isFinishing() && dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // The back key goes through the same check as btnBack and is consumed by returning true.
        // Other keys go to the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (import_status || filtertask_status || (phonelist != null && phonelist.size() > 0)) {
                exitTips();
            } else {
                finish();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Closes any confirmation dialog already showing and builds a new one. The first button,
     * cancel, only closes it; the second closes it and finishes the activity.
     */
    private void exitTips() {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        tipsDialog = new NormalDialog(mcontext);
        tipsDialog.content("确定停止本次导入？").style(NormalDialog.STYLE_TWO).btnNum(2).btnText("取消", "确定").show();
        tipsDialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                if (mactivity != null && !mactivity.isFinishing() && tipsDialog != null) {
                    tipsDialog.dismiss();
                }
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                if (mactivity != null && !mactivity.isFinishing() && tipsDialog != null) {
                    tipsDialog.dismiss();
                }
                finish();
            }
        });
    }

}
