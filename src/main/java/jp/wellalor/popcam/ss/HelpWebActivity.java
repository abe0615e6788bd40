/*
 * Shows the page named by the "URL" extra in a WebView, with a spinner dialog while each page
 * loads. Links are split three ways: mailto links go to a send intent, and URLs containing
 * google.com or android.com go to an external viewer. Anything else loads in the same WebView. The
 * back button only finishes the screen.
 */
package jp.wellalor.popcam.ss;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import jp.wellalor.popcam.ss.util.Util;

/**
 * Web表示画面
 * 
 */
public class HelpWebActivity extends Activity {

    /**
     * Created in onCreate and shared with the WebViewClient callbacks, which show it at each page
     * start and dismiss it at each page finish.
     */
    private ProgressDialog progress;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_webview);
        progress = new ProgressDialog(HelpWebActivity.this);
        progress.setMessage(getResources().getString(R.string.now_connecting));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);



        // HelpActivity puts the full address here, language query included, e.g.
        // ".../faq.php?la=fr".
        String urlStr = getIntent().getExtras().getString("URL");

        WebView webview = (WebView) findViewById(R.id.help_web_view);
        WebSettings webSettings = webview.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginsEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);

        // favorite.php以外ではアプリ独自のユーザーエージェントを設定
        if(urlStr.indexOf("favorite.php") == -1) {
                webSettings.setUserAgentString(Util.getUserAgent(this));
        }
        webview.loadUrl(urlStr);
        
        webview.setWebViewClient(new WebViewClient(){
            //ページ読み込み開始時に実行されるメソッド
            //progressDialog開始
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progress.show();
            }
            
            //リンクを押したときに実行されるメソッド
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The two intent branches return true, which tells the WebView not to load the URL
                // itself.
                if (url.startsWith("mailto:")) {
                    Uri uri = Uri.parse(url);
                    Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(i);
                } else if ((url.indexOf("google.com") != -1) || (url.indexOf("android.com") != -1)) {
                    Uri uri = Uri.parse(url);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                } else {
                    // The URL is loaded here explicitly, then the base WebViewClient result is
                    // returned.
                    view.loadUrl(url);
                    return super.shouldOverrideUrlLoading(view, url) ;
                }
                return true;
            }
            
            //ページロード完了のときに実行されるメソッド
            //progressDialog終了
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.dismiss();
            }
        });
        
        Button bkButton = (Button) findViewById(R.id.back_view);
        bkButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){                
                finish();
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Util.facebookAdPublish(HelpWebActivity.this);
    }
}
