/*
 * Shows the stored guid, with a button that copies it to the clipboard and a link that opens
 * WebViewActivity on a purchase help page. guid comes from BaseFragment, which reads it in
 * onCreate before this view is built.
 */
package com.brivodex.wyx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brivodex.wyx.R;
import com.brivodex.wyx.activity.WebViewActivity;

public class GuidFragment extends BaseFragment implements View.OnClickListener {
    private TextView gobuy;
    private Button btnSure;

    private View root;
    private TextView tv_guid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the inflated view in root because initView looks up its children there after
        // onActivityCreated.
        return root = inflater.inflate(R.layout.fragment_guid, container, false);
    }

    @Override
    protected void lazyLoad() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        gobuy = (TextView) root.findViewById(R.id.gobuy);
        tv_guid = (TextView) root.findViewById(R.id.tv_guid);
        btnSure = (Button) root.findViewById(R.id.btnSure);
        btnSure.setOnClickListener(this);
        gobuy.setOnClickListener(this);
        // guid is already set by inituserInfo in onCreate, which runs before onActivityCreated.
        tv_guid.setText(guid.toString());
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.btnSure:
                // Uses android.text.ClipboardManager, whose setText stores the guid as plain text.
                ClipboardManager clip = (ClipboardManager) mcontext.getSystemService(mcontext.CLIPBOARD_SERVICE);
                clip.setText(guid);
                Toast.makeText(mcontext, "复制成功，请粘贴使用", Toast.LENGTH_SHORT).show();
                break;
            case R.id.gobuy:
                Intent intent = new Intent();
                intent.setClass(mcontext, WebViewActivity.class);
                // WebViewActivity receives the page title and address as the title and url extras.
                intent.putExtra("title", "预约购买");
                intent.putExtra("url", "http://app.helpcenter.example/help/wyxphone/buy.htm");
                startActivity(intent);
                break;

            default:
                break;
        }
    }


}
