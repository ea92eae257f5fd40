package com.brivodex.wyx.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivodex.wyx.R;
import com.brivodex.wyx.adapters.PhoneListViewAdapter;
import com.brivodex.wyx.db.dao.HistoryDao;
import com.brivodex.wyx.db.entity.History;
import com.brivodex.wyx.http.HttpClient;
import com.brivodex.wyx.http.HttpUtils;
import com.brivodex.wyx.model.Mobile;
import com.brivodex.wyx.ui.dialog.LoadingDialog;
import com.brivodex.wyx.utils.ConstactUtils;
import com.brivodex.wyx.utils.Constants;
import com.brivodex.wyx.utils.NameUtils;
import com.brivodex.wyx.utils.SPUtils;
import com.brivodex.wyx.utils.StringUtils;
import com.brivodex.wyx.utils.Utils;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ImportActivity extends BaseAuthActivity implements View.OnClickListener
        , EasyPermissions.PermissionCallbacks ,EasyPermissions.RationaleCallbacks {

    private ProgressBar loading_progress_bar;
    private TextView loading_tip_txt;
    private ListView lv_phone;
    private PhoneListViewAdapter mAdapter;
    private Button bt_import;
    private Button bt_weixin;
    private Button bt_zhifubao;
    private LinearLayout lin_app;

    private filterNumTask filtertask;

    private int type = 1;
    private boolean country = false;
    private ArrayList<Mobile> phonelist = new ArrayList<>();
    private ArrayList uploadlist = new ArrayList();
    private ArrayList<Mobile> nowxlist = new ArrayList<>();
    private boolean filter_status = false;
    private boolean import_status = false;

    private int success = 0;
    private int fail = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);

        this.type = this.getIntent().getIntExtra("type",1);

        initTitle();
        initView();
        if(filtertask != null && filtertask.getStatus() != AsyncTask.Status.FINISHED) {
            filtertask.cancel(true);
        }
        filtertask = new filterNumTask();
        filtertask.execute();

    }

    private void initView() {
        lv_phone = (ListView) this.findViewById(R.id.lv_phone);
        mAdapter = new PhoneListViewAdapter(this,phonelist);
        lv_phone.setAdapter(mAdapter);
        bt_import = (Button) this.findViewById(R.id.bt_import);
        bt_import.setOnClickListener(this);

        bt_weixin = (Button) this.findViewById(R.id.bt_weixin);
        bt_weixin.setOnClickListener(this);
        bt_zhifubao = (Button) this.findViewById(R.id.bt_zhifubao);
        bt_zhifubao.setOnClickListener(this);
        lin_app = (LinearLayout) this.findViewById(R.id.lin_app);

        loading_progress_bar = (ProgressBar) this.findViewById(R.id.loading_progress_bar);
        loading_tip_txt = (TextView) this.findViewById(R.id.loading_tip_txt);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBack:
                if(!import_status && !filter_status && (phonelist == null || phonelist.size()<=0) ) {
                    this.finish();
                } else {
                    exitTips();
                }
                break;
            case R.id.bt_import:

                if (Build.VERSION.SDK_INT >= 23) {
                    if(!EasyPermissions.hasPermissions(mcontext, Constants.Per_CONTACTS)) {
                        EasyPermissions.requestPermissions(this, "申请权限",
                                1, Constants.Per_CONTACTS);
                        return;
                    }
                }

                if(phonelist != null && phonelist.size()>0) {
                    new ImportNumTask().execute();
                } else {
                    Toast.makeText(mcontext,"无号码可导入",Toast.LENGTH_SHORT).show();
                    bt_import.setVisibility(View.GONE);
                }

                break;
            case R.id.bt_weixin:
                bt_import.setVisibility(View.VISIBLE);
                lin_app.setVisibility(View.GONE);


                Intent weixinIntent = new Intent();
                ComponentName weixinComponent = new ComponentName("com.tencent.mm"
                        ,"com.tencent.mm.ui.LauncherUI");
                weixinIntent.setAction("android.intent.action.MAIN");
                weixinIntent.addCategory("android.intent.category.LAUNCHER");
                weixinIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                weixinIntent.setComponent(weixinComponent);
                startActivity(weixinIntent);

                break;
            case R.id.bt_zhifubao:
                bt_import.setVisibility(View.VISIBLE);
                lin_app.setVisibility(View.GONE);

                Intent qqIntent = new Intent();
                ComponentName qqComponent = new ComponentName("com.tencent.mobileqq"
                        ,"com.tencent.mobileqq.activity.JumpActivity");
                qqIntent.setAction("android.intent.action.MAIN");
                qqIntent.addCategory("android.intent.category.LAUNCHER");
                qqIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                qqIntent.setComponent(qqComponent);
                startActivity(qqIntent);

                break;
            default:
                break;
        }
    }

    @Override
    protected void updateTitle() {
        iv_user_head.setVisibility(View.GONE);
        btnBack.setVisibility(View.VISIBLE);
        if(this.type == 1) {
            textHeadTitle.setText(this.getResources().getText(R.string.title_qydr));
        } else if(this.type == 2){
            textHeadTitle.setText(this.getResources().getText(R.string.title_hddr));
        } else if(this.type == 3){
            textHeadTitle.setText(this.getResources().getText(R.string.title_hydr));
        } else if(this.type == 4){
            textHeadTitle.setText(this.getResources().getText(R.string.title_lhdr));
        }
        btnBack.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
            if(filtertask != null && filtertask.getStatus() != AsyncTask.Status.FINISHED) {
                filtertask.cancel(true);
            }
            this.filter_status = false;

        super.onDestroy();
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if(!import_status && !filter_status && (phonelist == null || phonelist.size()<=0) ) {
                this.finish();
                return true;
            } else {
                exitTips();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitTips() {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        tipsDialog = new NormalDialog(mcontext);
        tipsDialog.content(this.getString(R.string.exittips)).style(NormalDialog.STYLE_TWO).btnNum(2)
                .btnText("取消", "确定")
                .show();

        tipsDialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                if(mactivity != null && !mactivity.isFinishing()) {
                    if (tipsDialog != null) {
                        tipsDialog.dismiss();
                    }
                }
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                if(mactivity != null && !mactivity.isFinishing()) {
                    if (tipsDialog != null) {
                        tipsDialog.dismiss();
                    }
                }
                finish();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if(EasyPermissions.somePermissionPermanentlyDenied(this, perms)){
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

    class ImportNumTask extends AsyncTask<Void, Integer, String> {
        // The numbers of this batch written so far; onPostExecute takes them off the list.
        private int tmp_success = 0;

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
            String resp = null;
            try {
                int batnum = 0;

                Random ran = new Random();
                if(phonelist.size() > 9) {
                    batnum = ran.nextInt(6) + 3;
                } else if(phonelist.size() > 0 && phonelist.size() <=9) {
                    batnum = phonelist.size();
                }
                List<Mobile> subList = phonelist.subList(0,batnum);
                if(subList != null && subList.size() > 0) {
                    for(int i=0;i<subList.size();i++) {
                        Mobile mobile = subList.get(i);
                        Long cid = ConstactUtils.insertToAndroid(mcontext,mobile);
                        if (cid > 0) {
                            success++;
                            tmp_success++;
                        } else {
                            updateCount(tmp_success);
                            return "NO_AUTH";
                        }
                    }
                    updateCount(tmp_success);
                }
                publishProgress(success,fail);
            } catch (Exception e) {
                if (e instanceof SecurityException) {
                    resp = "NO_AUTH";
                } else {
                    resp = "FAIL";
                }
            }

            return resp;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mAdapter.notifyDataSetChanged();
            String text = String.format(mcontext.getResources().getString(R.string.success_ing),""+values[0],""+values[1]);
            loading_tip_txt.setText(text);
        }

        @Override
        protected void onPostExecute(String resp) {
            try {
                super.onPostExecute(resp);
                bt_import.setClickable(true);
                phonelist.subList(0, tmp_success).clear();
                mAdapter.notifyDataSetChanged();

                if("FAIL".equals(resp)) {
                    Toast.makeText(mcontext,"获取号码错误",Toast.LENGTH_SHORT).show();
                } else if("NO_AUTH".equals(resp)) {
                    Toast.makeText(mcontext,"没有通讯录读写权限",Toast.LENGTH_SHORT).show();
                } else {
                    import_status = false;
                    mAdapter.notifyDataSetChanged();
                    String text = String.format(mcontext.getResources().getString(R.string.importtips),""+success);
                    Toast.makeText(mcontext,text,Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT).show();
            } finally {
                if(mactivity != null && !mactivity.isFinishing()) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }

        }
    }

    class filterNumTask extends AsyncTask<Void, Integer, String> {
        // How many numbers this task has put on the list.
        private int listed = 0;

        /**
         * Puts a fetched number at the top of the list on the UI thread, which the list view reads
         * it from, and tells the list view at once.
         */
        private void list(final Mobile mobile) {
            listed++;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    phonelist.add(0, mobile);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            filter_status = true;
            lv_phone.setVisibility(View.VISIBLE);
            bt_import.setClickable(false);
            bt_import.setBackgroundResource(R.drawable.btn_gray_selector);
            loading_progress_bar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            String resp = null;
            try {
                String posturl = "";
                String postparams = "";

                country = getIntent().getBooleanExtra("country",false);
                if(type == 1) {
                    String province = getIntent().getStringExtra("province");
                    String city = getIntent().getStringExtra("city");
                    String telcom = getIntent().getStringExtra("telcom");
                    posturl = Constants.getAreaTels;
                    postparams = HttpUtils.device2param(mcontext);
                    postparams += "&token="+token+"&province="+ URLEncoder.encode(province)
                            +"&city="+URLEncoder.encode(city) + "&telcom=" +URLEncoder.encode(telcom);
                } else if(type == 2) {
                    String telfoot = getIntent().getStringExtra("telfoot");
                    String telhead = getIntent().getStringExtra("telhead");
                    posturl = Constants.getNumPartTels;
                    postparams = HttpUtils.device2param(mcontext);
                    postparams += "&token="+token+"&telhead="+telhead+"&telfoot="+telfoot;
                } else if(type == 3) {
                    String industry_id = getIntent().getStringExtra("industry_id");
                    posturl = Constants.getIndustryTels;
                    postparams = HttpUtils.device2param(mcontext);
                    postparams += "&token="+token+"&industry_id="+URLEncoder.encode(industry_id);
                } else if(type == 4) {
                    String telhead = getIntent().getStringExtra("telhead");
                    posturl = Constants.GetCuteTels;
                    postparams = HttpUtils.device2param(mcontext);
                    postparams += "&token="+token+"&telhead="+telhead;
                }

                String doPost = HttpUtils.doPost(posturl,postparams);
                JSONObject jsonObject = JSONObject.parseObject(doPost);
                boolean result = jsonObject.getBoolean("result");
                if(!result) {
                    resp = jsonObject.getString("errMsg");
                } else {

                    SPUtils.put(mcontext,"power_count",jsonObject.getInteger("power_count"));

                    JSONArray json_data = jsonObject.getJSONArray("data");

                    if(type == 1 || type == 2) {
                        for(int i=0;i<json_data.size();i++) {
                            JSONObject json_Mobile = json_data.getJSONObject(i);
                            String str_mobile = json_Mobile.getString("num");
                            String prov = json_Mobile.getString("province");
                            String cit = json_Mobile.getString("city");
                            String telec = json_Mobile.getString("telecom");
                            if(!filter_status) {
                                return null;
                            }

                            boolean ifwx = true;
                            if(!is_foreign) {
                                ifwx = HttpUtils.checkWxMobile(str_mobile);
                            }

                            String name = NameUtils.getRandName();
                            if(country) {
                                str_mobile = "0086"+str_mobile;
                            }
                            Mobile mobile = new Mobile(str_mobile,name,prov,cit,telec,
                                    StringUtils.getCurrentDate(),"","");
                            if(ifwx) {
                                list(mobile);
                                uploadlist.add(str_mobile);

                            } else {
                                nowxlist.add(mobile);
                            }
                            publishProgress(i+1);
                            Thread.sleep(200);
                        }
                    } else if(type == 3) {
                        for(int i=0;i<json_data.size();i++) {
                            JSONObject json_Mobile = json_data.getJSONObject(i);
                            String name = "ss$"+json_Mobile.getString("name");
                            String str_mobile = json_Mobile.getString("tel");

                            if(country) {
                                str_mobile = "0086"+str_mobile;
                            }

                            Mobile mobile = new Mobile(str_mobile,name,"","","",
                                    StringUtils.getCurrentDate(),"","");
                            list(mobile);
                            publishProgress(i+1);
                            Thread.sleep(200);
                        }
                    } else if(type == 4) {
                        for(int i=0;i<json_data.size();i++) {
                            JSONObject json_Mobile = json_data.getJSONObject(i);
                            String str_mobile = json_Mobile.getString("num");
                            String prov = json_Mobile.getString("province");
                            String cit = json_Mobile.getString("city");
                            String telec = json_Mobile.getString("telecom");
                            String name = NameUtils.getRandName();

                            if(country) {
                                str_mobile = "0086"+str_mobile;
                            }

                            Mobile mobile = new Mobile(str_mobile,name,prov,cit,telec,
                                    StringUtils.getCurrentDate(),"","");
                            list(mobile);
                            uploadlist.add(str_mobile);
                            publishProgress(i+1);
                            Thread.sleep(200);
                        }
                    }

                    if(type == 1 || type == 2) {
                        List randomList = Utils.createRandomList(nowxlist,20);
                        for(int i=0;i<randomList.size();i++) {
                            list((Mobile)randomList.get(i));
                            publishProgress(i + 1);
                        }
                    }

                    /**
                     * 上传手机号
                     */
                    try {
                        if(!is_foreign) {
                            Map param = new HashMap<>();
                            param.put("token",token);
                            param.put("telinfo",JSONArray.toJSONString(uploadlist));
                            param.put("type",""+type);
                            HttpClient.updateTelInfo(param);
                        }

                        History history = new History(SPUtils.get(mcontext, "guid", "").toString(),listed,
                                StringUtils.getCurrentDate(),""+type);
                        new HistoryDao(mcontext).add(history);
                    } catch (Exception e) {

                    }

                }
            } catch (Exception e) {
                resp = Constants.ERROR;
            }

            return resp;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mAdapter.notifyDataSetChanged();
            String text = String.format(getResources().getString(R.string.filter_geting),""+values[0]);
            loading_tip_txt.setText(text);
        }

        @Override
        protected void onPostExecute(String resp) {
            super.onPostExecute(resp);
            try {
                filter_status = false;
                if(resp != null && !"".equals(resp)) {
                    Toast.makeText(mcontext,resp,Toast.LENGTH_SHORT).show();
                } else {
                    mAdapter.notifyDataSetChanged();
                    bt_import.setClickable(true);
                    bt_import.setBackgroundResource(R.drawable.btn_blue_selector);
                    loading_tip_txt.setText(String.format(getResources().getString(R.string.filter_sum),""+phonelist.size()));

                }
            } catch (Exception e) {
                Toast.makeText(mcontext, Constants.ERROR, Toast.LENGTH_SHORT).show();
            } finally {

                loading_progress_bar.setVisibility(View.INVISIBLE);
            }

        }
    }

}
