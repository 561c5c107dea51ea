/*
 * Shows the usage guide page in an embedded WebView with JavaScript enabled. The up arrow in the
 * action bar closes the screen.
 */
package net.melrazo.hitudan;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class manualActivity extends AppCompatActivity { //使い方

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);
        WebView myWebView = (WebView) findViewById(R.id.webView1);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to an
        // external browser.
        myWebView.setWebViewClient(new WebViewClient());

        //URLを指定
        myWebView.loadUrl("http://chatserver.example/koeda");

        //javascriptを有効にする
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retvalue=false;
        // Only the up arrow is handled here; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                retvalue=true;
                break;
            default:
                retvalue= super.onOptionsItemSelected(item);
        }
        return (retvalue);
    }
}
