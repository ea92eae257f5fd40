/*
 * Drives the message screens under Robolectric against the test server. A password change gives a
 * logged-in account a second notice, so the message list should hold two rows, newest first. A tap
 * on the older row opens its detail screen with the same text, today's date and a fixed title. A
 * push intent built by hand fills the notice screen from its alert extra.
 */
package com.brivodex.wyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivodex.wyx.activity.MsgActivity;
import com.brivodex.wyx.activity.MsgContentActivity;
import com.brivodex.wyx.jpush.NoticeActivity;
import com.brivodex.wyx.utils.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Messages and the push message. */
public class MsgTest extends AppTestBase {

	/**
	 * Reads a TextView's text by id; a different view type throws ClassCastException, and an id
	 * missing from the layout throws NullPointerException.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void noticesListAndOne() throws Exception {
		JSONObject user = loggedInUser();
		// Along with the registration notice, this gives the account exactly the two notices the
		// list is expected to show.
		post("changePassword", "token=" + user.getString("token") + "&oldPassword=123456&newPassword=654321");
		MsgActivity a = Robolectric.buildActivity(MsgActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.lv_msg);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Counts the rows the ListView has laid out, not the adapter count, so both rows
				// must fit the test screen.
				return lv.getChildCount() == 2;
			}
		});
		assertEquals(View.GONE, a.findViewById(R.id.rel_loading).getVisibility());
		String rows = texts(lv);
		// newest first
		assertTrue(rows, rows.startsWith("您的登录密码已修改。\n"));
		assertTrue(rows, rows.contains("注册成功，欢迎使用！您的用户编号是" + user.getString("guid") + "。\n"));

		// Position 1 is the older registration notice because the list is newest first.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(MsgContentActivity.class.getName(), open.getComponent().getClassName());
		MsgContentActivity c = Robolectric.buildActivity(MsgContentActivity.class, open).setup().get();
		assertEquals("注册成功，欢迎使用！您的用户编号是" + user.getString("guid") + "。", text(c, R.id.msg_content));
		// Only the date prefix is compared, since the time after the space depends on when the
		// notice was created.
		assertTrue(text(c, R.id.msg_createtime).startsWith("发布时间：" + StringUtils.getCurrentNYR() + " "));
		assertEquals("消息通知", text(c, R.id.textHeadTitle));
	}

	@Test
	public void pushMessageShowsAlert() throws Exception {
		Intent push = new Intent(app, NoticeActivity.class)
				.putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "微营销")
				.putExtra("cn.jpush.android.ALERT", "今日额度已更新");
		NoticeActivity a = Robolectric.buildActivity(NoticeActivity.class, push).setup().get();
		// Runs work the notice screen posted to the main looper before its views are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("今日额度已更新", text(a, R.id.msg_content));
		assertEquals(StringUtils.getCurrentNYR(), text(a, R.id.msg_createtime));
		assertEquals("消息", text(a, R.id.textHeadTitle));
	}
}
