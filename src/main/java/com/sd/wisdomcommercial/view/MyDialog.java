/*
 * Wraps an AlertDialog that shows a custom title, message and two buttons. The constructor builds
 * and shows the dialog at once. The setters then fill in text, and the listener chosen by the
 * caller runs only after the confirm button closes the dialog.
 */
package com.sd.wisdomcommercial.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sd.wisdomcommercial.R;

public class MyDialog {

	private TextView title;
	private TextView content;
	private Button cancle;
	private Button sure;
	private DialogOnClickListener listener;

	/* 防止在外部创建 */
	protected MyDialog(Context context) {
		initView(context);
	}

	private void initView(Context context) {
		final AlertDialog ad = new AlertDialog.Builder(context).create();
		// Shown before its window content is replaced, so the custom layout takes the place of the
		// one that show() sets up.
		ad.show();
		Window window = ad.getWindow();
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
		window.setContentView(view);
		title = (TextView) view.findViewById(R.id.dialog_title_textview);
		content = (TextView) view.findViewById(R.id.dialog_content_textview);
		cancle = (Button) view.findViewById(R.id.dialog_cancle_btn);
		sure = (Button) view.findViewById(R.id.dialog_sure_btn);
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
				// Needs setListener to have been called before the user taps confirm.
				listener.OnClick();
			}
		});

	}

	// 自定义监听器，来控制按下确定键
	interface DialogOnClickListener {
		public void OnClick();
	}

	// 设置监听，让调用者来控制事件
	public void setListener(DialogOnClickListener listener) {
		this.listener = listener;
	}

	// 设置标题
	public void setTitleText(String title) {
		this.title.setText(title);
	}

	// 设置内容
	public void setContentTxt(String content) {
		this.content.setText(content);
	}
}
