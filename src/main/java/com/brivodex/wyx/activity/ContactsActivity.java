/*
 * Lists the contacts returned by ConstactUtils.getFuzzyQueryByName and lets the user delete all of
 * them at once. onCreate builds the views and, after a delay, runs contactsTask, which fills the
 * list behind the adapter and makes the clear button clickable. The clear button checks the
 * contacts permission on API 23 and later, then runs deleteTask, which deletes every listed
 * contact, resets the stored count and empties the list. Both tasks drive the same loading
 * overlay, progress bar, tip text and error view. Permission results are forwarded to
 * EasyPermissions, and the app settings dialog is offered when the permission is permanently
 * denied.
 */
package com.brivodex.wyx.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivodex.wyx.R;
import com.brivodex.wyx.adapters.ConstactsListViewAdapter;
import com.brivodex.wyx.model.Mobile;
import com.brivodex.wyx.utils.ConstactUtils;
import com.brivodex.wyx.utils.Constants;
import com.brivodex.wyx.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * handler, mcontext, guid, the title views and initTitle are used here but not declared here, so
 * they come from BaseAuthActivity; the EasyPermissions interfaces bring the clear button's
 * permission results back to this class.
 */
public class ContactsActivity extends BaseAuthActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    // 数据相关
    private contactsTask contactstask;

    //界面相关
    private ListView lv_constacts;
    /**
     * This list is shared by the adapter and both tasks. contactsTask appends to it and deleteTask
     * clears it, both in onPostExecute on the UI thread, followed by notifyDataSetChanged.
     */
    private ArrayList<Mobile> constactslist = new ArrayList<>();
    /**
     * Reads constactslist directly, so each change to that list is followed by
     * notifyDataSetChanged.
     */
    private ConstactsListViewAdapter mAdapter;

    private RelativeLayout rel_loading;
    private LinearLayout lin_error;
    private ProgressBar loading_progress_bar;
    private TextView loading_tip_txt;

    /**
     * Each task makes it unclickable in onPreExecute. It becomes clickable again after a
     * successful load or a failed delete.
     */
    private Button bt_clear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_constacts);
        initTitle();
        // initView must run before the delayed start, because both tasks use the views it looks
        // up.
        initView();

        // Loading waits 1000 ms after onCreate. onDestroy removes the pending start, and the task is
        // kept in contactstask so that onDestroy can cancel it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A still-running earlier load is cancelled before the reference is replaced, so
                // this field only ever tracks one task.
                if (contactstask != null && contactstask.getStatus() != AsyncTask.Status.FINISHED) {
                    contactstask.cancel(true);
                }
                contactstask = new contactsTask();
                contactstask.execute();
            }
        }, 1000);
    }

    @Override
    protected void updateTitle() {
        // Hides iv_user_head and shows the back button, whose clicks go to onClick through the
        // listener set below.
        iv_user_head.setVisibility(View.GONE);
        btnBack.setVisibility(View.VISIBLE);
        textHeadTitle.setText(getResources().getText(R.string.title_constacts));

        btnBack.setOnClickListener(this);
    }

    private void initView() {
        rel_loading = (RelativeLayout)findViewById(R.id.rel_loading);
        rel_loading.setVisibility(View.VISIBLE);

        loading_progress_bar = (ProgressBar) findViewById(R.id.loading_progress_bar);
        loading_tip_txt = (TextView)findViewById(R.id.loading_tip_txt);

        lin_error = (LinearLayout)findViewById(R.id.lin_error);
        lin_error.setVisibility(View.GONE);
        lin_error.setOnClickListener(this);

        lv_constacts = (ListView)findViewById(R.id.lv_constacts);
        // The adapter is given constactslist itself, the same object both tasks change.
        mAdapter = new ConstactsListViewAdapter(mcontext, constactslist);
        lv_constacts.setAdapter(mAdapter);

        bt_clear = (Button)findViewById(R.id.bt_clear);
        bt_clear.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.lin_error:
                // Retry from the error view starts a fresh contactsTask, which appends its results
                // to constactslist.
                contactsTask task = new contactsTask();
                task.execute();
                break;
            case R.id.bt_clear:
                // Runtime permission checks apply from API 23; on older versions the delete runs
                // without asking.
                if (Build.VERSION.SDK_INT >= 23){
                    if (!EasyPermissions.hasPermissions(mcontext, Constants.Per_CONTACTS)) {
                        // Uses request code 1. onPermissionsGranted does nothing, so after
                        // granting, the user has to press clear again to delete.
                        EasyPermissions.requestPermissions(this, "申请权限", 1, Constants.Per_CONTACTS);
                    }else{
                        // An empty list means nothing is left to delete: a toast and a tip are
                        // shown, the stored count for this guid is set to 0, and the button is
                        // disabled.
                        if (constactslist != null && constactslist.size() > 0) {
                            deleteTask task1 = new deleteTask();
                            task1.execute();
                        }else{
                            Toast.makeText(mcontext, "已无号码可删除！", Toast.LENGTH_SHORT).show();
                            loading_tip_txt.setText("已无号码可删除！");
                            SPUtils.put(mcontext, guid + "_count", 0);
                            bt_clear.setClickable(false);
                        }
                    }
                }else{
                    if (constactslist != null && constactslist.size() > 0) {
                        deleteTask task1 = new deleteTask();
                        task1.execute();
                    }else{
                        Toast.makeText(mcontext, "已无号码可删除！", Toast.LENGTH_SHORT).show();
                        loading_tip_txt.setText("已无号码可删除！");
                        SPUtils.put(mcontext, guid + "_count", 0);
                        bt_clear.setClickable(false);
                    }
                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so a late result
        // does not touch the views of a destroyed activity.
        if (contactstask != null && contactstask.getStatus() != AsyncTask.Status.FINISHED) {
            contactstask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Batch-deletes every entry in constactslist, then clears the list and the stored count. The
     * clear button stays unclickable afterwards; only contactsTask, or a failed delete, turns it
     * back on.
     */
    class deleteTask extends AsyncTask<Void, Integer, String>{
        @Override
        protected void onPreExecute() {
            rel_loading.setVisibility(View.VISIBLE);
            // Turning the button off first stops a second tap from starting another delete over
            // the same list.
            bt_clear.setClickable(false);
            lin_error.setVisibility(View.GONE);
            loading_progress_bar.setVisibility(View.VISIBLE);
            loading_tip_txt.setText(getResources().getString(R.string.clearing));
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays null on success; onPostExecute treats any value other than Constants.ERROR as
            // success.
            String result = null;
            try {
                //删除部分
                ConstactUtils.BatchDelContact(mcontext, constactslist);
                // Clearing only happens if BatchDelContact returns without throwing. If it throws,
                // the list and the stored count stay as they were and result becomes
                // Constants.ERROR. The list is cleared in onPostExecute.
                SPUtils.put(mcontext, guid + "_count", 0);
            } catch (Exception e) {
                e.printStackTrace();
                result = Constants.ERROR;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            loading_progress_bar.setVisibility(View.INVISIBLE);
            if (Constants.ERROR.equals(result)) {
                // Nothing was deleted: the contacts stay listed and can be cleared again.
                Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT).show();
                // Shows the unchanged count. For example, with 12 contacts still listed,
                // contacts_num is formatted with "12".
                loading_tip_txt.setText(String.format(getString(R.string.contacts_num), constactslist.size()+""));
                bt_clear.setClickable(true);
            } else {
                constactslist.clear();
                loading_tip_txt.setText(String.format(mcontext.getString(R.string.clear_ok)));
                mAdapter.notifyDataSetChanged();
                bt_clear.setClickable(false);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Appends the matches for the fixed argument "ss$" to constactslist. A failed query shows the
     * retry view instead of a count.
     */
    class contactsTask extends AsyncTask<Void, Integer, String> {
        /**
         * Written in doInBackground and read in onPostExecute. It stays null when the query
         * throws, which is why the error branch returns before addAll.
         */
        private ArrayList<Mobile> found;

        @Override
        protected void onPreExecute() {
            rel_loading.setVisibility(View.VISIBLE);
            bt_clear.setClickable(false);
            lin_error.setVisibility(View.GONE);
            loading_progress_bar.setVisibility(View.VISIBLE);
            loading_tip_txt.setText(getString(R.string.progress_loading_constacts));
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                    found = ConstactUtils.getFuzzyQueryByName(mcontext, "ss$");

            } catch (Exception e) {
                // Any exception becomes Constants.ERROR; a null return means success.
                return Constants.ERROR;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            loading_progress_bar.setVisibility(View.INVISIBLE);
            if (Constants.ERROR.equals(result)) {
                loading_tip_txt.setText("");
                lin_error.setVisibility(View.VISIBLE);
                super.onPostExecute(result);
                return;
            }
            // New results are appended to whatever is already listed, and the count shows the
            // list's total size: 5 rows already present plus 3 found shows 8.
            constactslist.addAll(found);
            loading_tip_txt.setText(String.format(getString(R.string.contacts_num), constactslist.size()+""));
            mAdapter.notifyDataSetChanged();
            bt_clear.setClickable(true);
            super.onPostExecute(result);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing this sends the outcome to onPermissionsGranted or onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode,@NonNull List<String> perms) {
        // The settings dialog appears only when the user has chosen not to be asked again; a plain
        // denial shows nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }
}
