/*
 * Shows a push message: the alert text from the launching intent's extras goes into the content
 * view and the current date into the time view. The title bar's back button closes the screen.
 */
package com.brivodex.wyx.jpush;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivodex.wyx.R;
import com.brivodex.wyx.activity.BaseAuthActivity;
import com.brivodex.wyx.utils.StringUtils;

public class NoticeActivity extends BaseAuthActivity implements View.OnClickListener {

    private TextView msg_createtime;// 消息时间
    private TextView msg_content;// 内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msgcontent);
        initTitle();
        msg_content = (TextView) findViewById(R.id.msg_content);
        msg_createtime = (TextView) findViewById(R.id.msg_createtime);
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = getIntent().getExtras();
            // The push SDK delivers the alert text under this extra key.
            String msgContent = bundle.getString("cn.jpush.android.ALERT");
            msg_content.setText(msgContent);
            // The date is the moment this screen opens, not the time the message was sent.
            msg_createtime.setText(StringUtils.getCurrentNYR());
        }
    }

    @Override
    protected void updateTitle() {
        iv_user_head.setVisibility(View.GONE);
        btnBack.setVisibility(View.VISIBLE);
        textHeadTitle.setText(getResources().getText(R.string.title_msg));
        btnBack.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only the back button is handled; other clicks do nothing.
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }
}
