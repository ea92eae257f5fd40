/*
 * Shows the history rows stored for the current user. onCreate builds the list view and, after a
 * 1000 ms delay, starts historyTask. historyTask reads rows through HistoryDao.listByUserName on a
 * background thread, then adds them to the adapter's list and hides the loading overlay on the UI
 * thread. onDestroy cancels a task that is still running.
 */
package com.brivodex.wyx.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brivodex.wyx.R;
import com.brivodex.wyx.adapters.HistoryListViewAdapter;
import com.brivodex.wyx.db.dao.HistoryDao;
import com.brivodex.wyx.db.entity.History;
import com.brivodex.wyx.utils.SPUtils;

import java.util.ArrayList;

public class HistoryActivity extends BaseAuthActivity implements View.OnClickListener{
    //界面相关
    private ListView lv_history;
    /**
     * The adapter receives this same list, so rows added in onPostExecute appear after
     * notifyDataSetChanged.
     */
    private ArrayList<History> histories = new ArrayList<>();
    private HistoryListViewAdapter mAdapter;
    private historyTask historytask;
    private RelativeLayout rel_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        initTitle();
        initView();

        // The local query starts 1000 ms after onCreate; onDestroy removes the pending start, and
        // the task is kept so onDestroy can cancel it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //上来先获取本地缓存到sqlite的数据信息
                if (historytask != null && historytask.getStatus() != AsyncTask.Status.FINISHED) {
                    historytask.cancel(true);
                }
                historytask = new historyTask();
                historytask.execute();
            }
        }, 1000);
    }

    @Override
    protected void updateTitle() {
        iv_user_head.setVisibility(View.GONE);
        btnBack.setVisibility(View.VISIBLE);
        textHeadTitle.setText(getResources().getText(R.string.title_history));

        btnBack.setOnClickListener(this);
    }

    private void initView() {
        rel_loading = (RelativeLayout)findViewById(R.id.rel_loading);
        rel_loading.setVisibility(View.VISIBLE);
        lv_history = (ListView)findViewById(R.id.lv_history);
        mAdapter = new HistoryListViewAdapter(mcontext, histories);
        lv_history.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.btnBack:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling makes AsyncTask skip onPostExecute, so no view of a destroyed activity is
        // touched.
        if (historytask != null && historytask.getStatus() != AsyncTask.Status.FINISHED) {
            historytask.cancel(true);
        }
        super.onDestroy();
    }

    class historyTask extends AsyncTask<Void, Integer, String> {
        /**
         * Set in doInBackground and read in onPostExecute.
         */
        private ArrayList<History> list;

        @Override
        protected void onPreExecute() {
            rel_loading.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Looks up rows for the value stored under the "guid" preference. The cast requires
            // listByUserName to return an ArrayList, and the database read happens off the UI
            // thread.
            list = (ArrayList<History>) new HistoryDao(mcontext).listByUserName(SPUtils.get(mcontext, "guid", "").toString());
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null or empty result leaves histories empty, and the overlay is still hidden. The
            // rows are added here, on the UI thread that the list view reads them from.
            if(list != null && list.size() > 0){
                histories.addAll(list);
            }
            rel_loading.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }
}
