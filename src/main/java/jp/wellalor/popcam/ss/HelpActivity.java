/*
 * Help menu screen. It picks a language query from the device locale once in onCreate, then wires
 * buttons that open pages in HelpWebActivity, open SettingActivity, or finish. The how-to, FAQ and
 * privacy pages get that query appended, and they switch to a "mng." host when the
 * connetct_app_status string resource is "staging". The popular and company pages are passed as
 * fixed URLs with neither change.
 */
package jp.wellalor.popcam.ss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.Locale;

import jp.wellalor.popcam.ss.util.Util;

/**
 * ヘルプ画面
 * 
 */
public class HelpActivity extends Activity {
    
    /**
     * Filled in onCreate before any button can be pressed. Three click listeners read it when
     * building their URLs.
     */
    private String xmlQuery =  "";
    private String LOCALE_SPANISH = "es";
    private String LOCALE_THAILAIND = "th";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_main);
        
        // getLanguage gives only the language part of the locale, such as "zh" or "ja", without
        // the country.
        String lang = getResources().getConfiguration().locale.getLanguage();

        // Branches are checked in order and the first match wins. A TW country gives zh-Hant
        // before the language is looked at, so a zh_TW device gets "?la=zh-Hant". A zh_CN device
        // falls through to the CHINESE branch and gets "?la=zh-Hans". A language with no branch,
        // such as "pt", gets "?la=en".
        if ( getResources().getConfiguration().locale.getCountry().equals("TW") ||
             String.valueOf(Locale.TRADITIONAL_CHINESE).equals(lang) ||
             String.valueOf(Locale.TAIWAN).equals(lang)
                ) {
            //zh-Hant
            xmlQuery =  "?la=zh-Hant";
        } else if (String.valueOf(Locale.SIMPLIFIED_CHINESE).equals(lang)) {
            //zh-Hans
            xmlQuery =  "?la=zh-Hans";
        } else if (String.valueOf(Locale.CHINESE).equals(lang)) {
            //zh-Hans
            xmlQuery =  "?la=zh-Hans";
        } else if (String.valueOf(Locale.JAPANESE).equals(lang)) {
          //ja
            xmlQuery =  "?la=ja";
        } else if (String.valueOf(Locale.KOREAN).equals(lang)) {
          //ko
            xmlQuery =  "?la=ko";
        } else if (String.valueOf(Locale.FRENCH).equals(lang)) {
          //fr
            xmlQuery =  "?la=fr";
        } else if (String.valueOf(Locale.GERMAN).equals(lang)) {
          //de
            xmlQuery =  "?la=de";
        } else if (String.valueOf(LOCALE_SPANISH).equals(lang)) {
          //es
            xmlQuery =  "?la=es";
        } else if (String.valueOf(LOCALE_THAILAIND).equals(lang)) {
            //th
              xmlQuery =  "?la=th";
        } else {
            //en
            xmlQuery =  "?la=en";
        }
        
        Button howtode = (Button) findViewById(R.id.how_to_button);
        howtode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String urlStr ="http://photo-app.example/info/howto.php";
                String urlStatus = getResources().getString(R.string.connetct_app_status);
                if(urlStatus.equals("staging")){
                    urlStr = urlStr.replace("http://" , "http://mng.");
                }
                Intent intent = new Intent(HelpActivity.this, HelpWebActivity.class);
                intent.putExtra("URL", urlStr + xmlQuery);
                startActivity(intent);
            }
        });
        
        
        Button settings = (Button) findViewById(R.id.setting_button);
        settings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(HelpActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });
        
        
        Button question = (Button) findViewById(R.id.question_button);
        question.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String urlStr ="http://photo-app.example/info/faq.php";
                String urlStatus = getResources().getString(R.string.connetct_app_status);
                if(urlStatus.equals("staging")){
                    urlStr = urlStr.replace("http://" , "http://mng.");
                }
                Intent intent = new Intent(HelpActivity.this, HelpWebActivity.class);
                intent.putExtra("URL", urlStr + xmlQuery);
                startActivity(intent);
            }
        });
        
        
        Button popular = (Button) findViewById(R.id.popular_button);
        popular.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(HelpActivity.this, HelpWebActivity.class);
                // Passed as-is, without the language query or the staging host switch used by the
                // how-to, FAQ and policy buttons.
                intent.putExtra("URL", "http://app-studio.example/app/favorite.php");
                startActivity(intent);
            }
        });
        
        
        Button policy = (Button) findViewById(R.id.policy_button);
        policy.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                String urlStr ="http://photo-app.example/info/privacy_policy.php";
                String urlStatus = getResources().getString(R.string.connetct_app_status);
                if(urlStatus.equals("staging")){
                    urlStr = urlStr.replace("http://" , "http://mng.");
                }
                Intent intent = new Intent(HelpActivity.this, HelpWebActivity.class);
                intent.putExtra("URL", urlStr + xmlQuery);
                startActivity(intent);
            }
        });
        
        
        Button company = (Button) findViewById(R.id.company_button);
        company.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v){
              Intent intent = new Intent(HelpActivity.this, HelpWebActivity.class);
              intent.putExtra("URL", "http://app-studio.example/app/company.php");
              startActivity(intent);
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
        // Runs on every resume, including returns from the web and settings screens, not only
        // after creation.
        Util.facebookAdPublish(HelpActivity.this);
    }
}
