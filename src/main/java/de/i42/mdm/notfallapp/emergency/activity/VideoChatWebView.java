package de.i42.mdm.notfallapp.emergency.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import de.i42.mdm.notfallapp.emergency.R;
import de.i42.mdm.notfallapp.emergency.web.WebChromeClientEx;

/**
 * Shows the video chat link passed in the extra "extra_video_chat_link_key" in a WebView.
 * WebChromeClientEx grants the page's microphone and camera requests.
 */
public class VideoChatWebView extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chat_web_view);

        String link = getIntent().getStringExtra("extra_video_chat_link_key");

        webView = (WebView) findViewById(R.id.video_chat_web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClientEx(this));
        webView.loadUrl(link);
    }
}
