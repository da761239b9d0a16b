/*
 * Shows a fixed web page in a WebView, picked by a code in the "url" intent extra, and sets a
 * matching title. Codes "1", "2" and "3" each map to their own site and title, and any other value
 * loads a download page. The back area finishes the activity.
 */
package com.sd.wisdomcommercial.main;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.sd.wisdomcommercial.BaseActivity;
import com.sd.wisdomcommercial.R;

public class WebViewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_xml);
        // Must run before the code switch below, because that switch writes to title.
        initView();
        WebView webview = (WebView) findViewById(R.id.content_webview);
        WebSettings setting = webview.getSettings();

        // Disables zoom and wide-viewport scaling and lays the page out in a single column.
        setting.setSupportZoom(false);
        setting.setUseWideViewPort(false);
        setting.setBuiltInZoomControls(false);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        String url = getIntent().getStringExtra("url");
        String urlStr;
        // The extra is compared as a string, so "1" picks the first site and anything unmatched
        // goes to the default branch.
        if(url.equals("1")){
            urlStr = "http://www.cnbz.gov.cn/";
            title.setText("政务");
        }else if(url.equals("2")){
            urlStr = "http://egov.bzszw.gov.cn/10942/index.shtml";
            title.setText("民生");
        }else if(url.equals("3")){
            urlStr = "http://www.bz122.gov.cn/";
            title.setText("交通");
        }else{
            urlStr = "http://test.example:8080/download/";
            title.setText("下载地址");
        }

        // Loads the page inside the WebView.
        webview.loadUrl(urlStr);
    }

    private  TextView title;

    private void initView(){
        title = (TextView) findViewById(R.id.title_load_center_texteview);
        // 返回
        findViewById(R.id.title_load_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    
}
