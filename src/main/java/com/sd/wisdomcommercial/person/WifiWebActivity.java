/*
 * Shows a WebView that loads the Baidu home page, with a title back control that closes the
 * screen.
 */
package com.sd.wisdomcommercial.person;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sd.wisdomcommercial.BaseActivity;
import com.sd.wisdomcommercial.R;

/**
 * wifi的子界面
 */
public class WifiWebActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_web);
		findViewById(R.id.title_back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		WebView webView=(WebView) findViewById(R.id.wifi_webview);
		WebSettings setting = webView.getSettings();
		 setting.setSupportZoom(false);// 启用或禁用WebView拥有缩放功能。
		    // Zoom, the wide viewport and the built-in zoom controls are all turned off here.
		    setting.setUseWideViewPort(false);// 设置此属性，可任意比例缩放
		    setting.setBuiltInZoomControls(false);// 设置是否使用其内置的变焦机制，该机制结合屏幕缩放控件使用，
		// 默认是false，不使用内置变焦
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 支持内容重新布局
		String url = "http://www.baidu.com";
		webView.loadUrl(url);
	}
}
