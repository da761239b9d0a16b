/*
 * Shows one of three fixed HTML pages from the resource base URL in a WebView. The page is chosen
 * by the int extra "index": 1 for help, 2 for the use agreement and 3 for follow-us. The title bar
 * text comes from the "title" extra, the right button is hidden, and back simply finishes.
 */
package com.sd.wisdomcommercial.person;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.sd.wisdomcommercial.BaseActivity;
import com.sd.wisdomcommercial.R;

public class WebActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_protal_layout);
		initView();
	}

	private void initView() {
		// The index falls back to -1 when the extra is missing, and that value matches no case
		// below.
		int position  = getIntent().getIntExtra("index",-1);
		findViewById(R.id.title_back_layout).setOnClickListener(this);
		((TextView)findViewById(R.id.title_other_center_texteview)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.title_other_right_imagebutton).setVisibility(View.INVISIBLE);
		WebView web = (WebView) findViewById(R.id.content_webview);
		WebSettings setting = web.getSettings();
		 //设置围在窗口内观看 
		 setting.setSupportZoom(false);
		 setting.setBuiltInZoomControls(false);
		 setting.setUseWideViewPort(false);
		 setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		String uri = "" ;
		 String baseUrl = "http://shop.example:8092/resource";
		 Log.i("","msg "+" position " + position) ;
		 // Any index other than 1, 2 or 3 leaves uri as it was initialised, with no page path
		 // appended.
		 switch (position) {
		case 1:
			 // For example, index 2 builds baseUrl followed by "/appHtml/useAgreement.html".
			 uri =  new StringBuilder(baseUrl).append("/appHtml/help.html").toString();
			 
			break;
		case 2:
			 uri =  new StringBuilder(baseUrl).append("/appHtml/useAgreement.html").toString();
			
			break;
		case 3:
			 uri =  new StringBuilder(baseUrl).append("/appHtml/followUs.html").toString();
			break;
		}
		 Log.i("","msg ==  " + uri) ;
		 web.loadUrl(uri); 
	}

	@Override
	public void onClick(View v) {
		// Only the title-bar back area is registered with this listener.
		switch (v.getId()) {
		case R.id.title_back_layout:
			finish();
			break;
			
		}
	}
}
