/*
 * Turns a TextView into a picker: attachDataSource stores the list and shows its first item, and a
 * tap opens a list dialog whose chosen entry replaces the text. The text is the only record of the
 * choice.
 */
package com.brivodex.wyx.ui.nicespinner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A text view that shows one item of a list; a tap opens the list and the chosen item becomes
 * its text.
 */
public class NiceSpinner extends TextView {
	private List<String> items = new ArrayList<String>();

	public NiceSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showList();
			}
		});
	}

	public void attachDataSource(List<String> dataset) {
		items = dataset;
		// An empty list leaves the view blank, and showList then opens nothing.
		setText(items.size() > 0 ? items.get(0) : "");
	}

	private void showList() {
		if (items.size() == 0) {
			return;
		}
		// Copied when the dialog opens, so the choices are the list's items at that moment.
		final String[] array = items.toArray(new String[items.size()]);
		new AlertDialog.Builder(getContext()).setItems(array, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setText(array[which]);
			}
		}).show();
	}
}
