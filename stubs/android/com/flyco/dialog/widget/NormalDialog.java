// Stand-in for FlycoDialog's com.flyco.dialog.widget.NormalDialog (no registry serves FlycoDialog).
// A plain Dialog built in code: a title, the content and one or two buttons, each calling its
// OnBtnClickL in order (a button without a listener just closes the dialog).
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;

public class NormalDialog extends Dialog {

	public static final int STYLE_ONE = 0;
	public static final int STYLE_TWO = 1;

	private String title = "温馨提示";
	private String content = "";
	private int style = STYLE_ONE;
	private int btnNum = 2;
	private String[] btnTexts = new String[0];
	private OnBtnClickL[] listeners = new OnBtnClickL[0];

	public NormalDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public NormalDialog title(String title) {
		this.title = title;
		return this;
	}

	public NormalDialog content(String content) {
		this.content = content;
		return this;
	}

	public NormalDialog style(int style) {
		this.style = style;
		return this;
	}

	public NormalDialog btnNum(int btnNum) {
		this.btnNum = btnNum;
		return this;
	}

	public NormalDialog btnText(String... btnTexts) {
		this.btnTexts = btnTexts;
		return this;
	}

	/** Listeners go to the buttons in order, left to right; they may be set after show(). */
	public void setOnBtnClickL(OnBtnClickL... listeners) {
		this.listeners = listeners;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		int gravity = style == STYLE_TWO ? Gravity.CENTER_HORIZONTAL : Gravity.START;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad / 2);

		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextSize(18);
		titleView.setTextColor(Color.BLACK);
		titleView.setGravity(gravity);
		root.addView(titleView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView contentView = new TextView(context);
		contentView.setText(content);
		contentView.setTextSize(15);
		contentView.setTextColor(Color.DKGRAY);
		contentView.setGravity(gravity);
		contentView.setPadding(0, pad, 0, pad);
		root.addView(contentView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		// Any btnNum other than 1 gives two buttons in this stub, while FlycoDialog accepts only 1
		// to 3 and can show a third, middle button.
		int count = btnNum == 1 ? 1 : 2;
		for (int i = 0; i < count; i++) {
			Button button = new Button(context);
			if (i < btnTexts.length) {
				button.setText(btnTexts[i]);
			} else {
				button.setText(count == 1 || i == 1 ? "确定" : "取消");
			}
			final int index = i;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (index < listeners.length && listeners[index] != null) {
						listeners[index].onBtnClick();
					} else {
						dismiss();
					}
				}
			});
			buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(buttons, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}
}
