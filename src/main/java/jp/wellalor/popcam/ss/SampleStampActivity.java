package jp.wellalor.popcam.ss;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import jp.wellalor.popcam.ss.data.DownloadData;
import jp.wellalor.popcam.ss.data.DownloadShopData;
import jp.wellalor.popcam.ss.db.DBHelper;
import jp.wellalor.popcam.ss.util.StrageControl;
import jp.wellalor.popcam.ss.util.Util;
import jp.wellalor.popcam.ss.util.XmlPullParse;

public class SampleStampActivity extends Activity {

	/**
	 * The locale query is appended to this page address, and in staging "mng." is inserted after
	 * the scheme.
	 */
	private final String BASE_URL = "http://sample.example/sample/";

	private final String XML_URL = "https://stamp-api.example/wapp/stamp/list";
	/**
	 * The download address gets "?id=" plus the shop id and "&uuid=" plus the device uuid appended
	 * in onPostExecute.
	 */
	private final String STAMP_URL = "https://stamp-api.example/wapp/stamp/download";
	private final String UUID_URL = "uuid=";

	/**
	 * The whole list is replaced by the parse result in doInBackground, not added to.
	 */
	private ArrayList<DownloadShopData> shopDataList = new ArrayList<DownloadShopData>();

	private ProgressDialog waitProgress;

	private WebView webView;

	/**
	 * Holds a value such as "?la=ja&uuid=" followed by the device uuid, and is appended to
	 * XML_URL.
	 */
	private String urlParam = "";

	private String LOCALE_SPANISH = "es";
	private String LOCALE_THAILAIND = "th";

	/**
	 * Set to -1 after any link other than these: 0 after loading a URL containing "dona", 1 after
	 * one containing "ootsuka".
	 */
	private int select = -1;

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.stamp_sample);

		waitProgress = new ProgressDialog(this);
		waitProgress.setMessage(getResources().getString(R.string.now_connecting));
		waitProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);


		String language = getResources().getConfiguration().locale.getLanguage();

		String xmlQuery = "";

		// Country "TW" is checked first, so a Taiwan locale gets zh-Hant even though its language
		// would otherwise fall to a zh-Hans branch. Unlisted languages fall back to "?la=en"; for
		// example ja_JP gives "?la=ja".
		if (getResources().getConfiguration().locale.getCountry().equals("TW") ||
				String.valueOf(Locale.TRADITIONAL_CHINESE).equals(language) ||
				String.valueOf(Locale.TAIWAN).equals(language)) {
			xmlQuery = "?la=zh-Hant";
		} else if (String.valueOf(Locale.SIMPLIFIED_CHINESE).equals(language)) {
			xmlQuery = "?la=zh-Hans";
		} else if (String.valueOf(Locale.CHINESE).equals(language)) {
			xmlQuery = "?la=zh-Hans";
		} else if (String.valueOf(Locale.JAPANESE).equals(language)) {
			xmlQuery = "?la=ja";
		} else if (String.valueOf(Locale.KOREAN).equals(language)) {
			xmlQuery = "?la=ko";
		} else if (String.valueOf(Locale.FRENCH).equals(language)) {
			xmlQuery = "?la=fr";
		} else if (String.valueOf(Locale.GERMAN).equals(language)) {
			xmlQuery = "?la=de";
		} else if (String.valueOf(LOCALE_SPANISH).equals(language)) {
			xmlQuery = "?la=es";
		} else if (String.valueOf(LOCALE_THAILAIND).equals(language)) {
			xmlQuery = "?la=th";
		} else {
			xmlQuery = "?la=en";
		}

		urlParam = xmlQuery + "&uuid=" + Util.getDeviceUuid(this);

		String url = BASE_URL + xmlQuery;

		// staging設定時はmng.付きのホストに接続する
		if (getResources().getString(R.string.connetct_app_status).equals("staging")) {
			url = url.replace("http://", "http://mng.");
		}

		webView = (WebView)findViewById(R.id.stamp_sample_web_view);
		WebSettings ws = webView.getSettings();
		ws.setBuiltInZoomControls(true); //ズーム
		ws.setPluginsEnabled(true); //プラグイン
		ws.setSaveFormData(true); //フォームデータ保存
		ws.setSavePassword(true); //パスワード保存
		ws.setDomStorageEnabled(true); //ドメインストレージ有効
		ws.setUseWideViewPort(true);

		webView.loadUrl(url);

		webView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// A spinner is shown for every page load and is dismissed again in onPageFinished.
				waitProgress.show();
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result;
				if (url.indexOf("shop://") != -1) {
					int position = url.indexOf("shop://id=");
					String id = url.substring(position).replace("shop://id=", "");

					// "##"付きのIDは直前に開いたページに応じた店舗IDに置き換える
					if (id.indexOf("##") != -1
							&& select == 0) {
						id = "00010034";
					} else if (id.indexOf("##") != -1
							&& select == 1){
						id = "00010036";
					}
					// Raised before the task runs; onResume clears it again.
					Util.directShopMove = true;
					new DirectShopMoveAncyncTask().execute(id);
					// Returning true tells the WebView this URL is handled and must not be loaded.
					result = true;
				} else {
					view.loadUrl(url);

					// "dona" is checked before "ootsuka", so a URL containing both gives 0.
					if (url.indexOf("dona") != -1) {
						select = 0;
					} else if (url.indexOf("ootsuka") != -1) {
						select = 1;
					} else {
						select = -1;
					}

					result = super.shouldOverrideUrlLoading(view, url);
				}

				return result;
			}
			/**
			 * ロード完了
			 * @params WebView view
			 * @params String url
			 */
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				waitProgress.dismiss();
			}
		});

		Button bkButton = (Button)findViewById(R.id.back_view);
		bkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	Util.facebookAdPublish(this);
    	// Clears the flag that was set when a shop link started a download.
    	Util.directShopMove = false;

		if(Util.gotoTopFlag) {
			finish();

		}
    }

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		// Back steps through the WebView history first, and only with no history left does it fall
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

    /**
     * 接続処理
     * @param url
     * @return InputStream
     * @throws MalformedURLException
     * @throws IOException
     * @throws URISyntaxException
     */
    private InputStream connectUrl(String url) throws MalformedURLException, IOException, URISyntaxException {
        //URL生成
        URL reqUrl = new URL(url);
        //コネクション取得
        HttpURLConnection urlCon = (HttpURLConnection)reqUrl.openConnection();
        //GETで通信
        urlCon.setRequestMethod("GET");
        urlCon.setRequestProperty("User-Agent", Util.getUserAgent(this));
        //接続
        urlCon.connect();
        //ストリームを取得
        InputStream stream = urlCon.getInputStream();
        // The caller owns the stream; doInBackground closes it in its finally block.
        return stream;
    }

	//直接店舗指定でのスタンプダウンロード処理
	class DirectShopMoveAncyncTask extends AsyncTask<String, Void, Void> {

		/**
		 * Set false by any caught exception; onPostExecute reads it on the UI thread to choose the
		 * error toast.
		 */
		private boolean connectFlg;

		@Override
		protected Void doInBackground(String... param) {
			InputStream input = null;
			String url = XML_URL + urlParam;
			connectFlg = true;

			try {
				// staging設定時はmng.付きのホストに接続する
				if (getResources().getString(R.string.connetct_app_status).equals("staging")) {
					// Same staging host rewrite as in onCreate, applied to the https address.
					url = url.replace("https://", "https://mng.");
				}
				XmlPullParse xml = new XmlPullParse();
				input = connectUrl(url);
				// param[0] is the shop id from the tapped link, passed to readXml.
				shopDataList = xml.readXml(input, param[0]);

			} catch (MalformedURLException e) {
				connectFlg = false;
				e.printStackTrace();
			} catch (IOException e) {
				connectFlg = false;
				e.printStackTrace();
			} catch (URISyntaxException e) {
				connectFlg = false;
				e.printStackTrace();
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if(!connectFlg) {
				Toast.makeText(getApplicationContext(), "Connect Error", Toast.LENGTH_SHORT).show();
			} else {

				// SDカードチェック
				if (!StrageControl.isSDCardExist()) {
					// sdカードが存在しません
					Toast.makeText(getApplicationContext(), R.string.no_sdcard_exist_stamp, Toast.LENGTH_SHORT).show();

				} else {

					// With no entries the activity finishes and returns early, skipping
					// super.onPostExecute.
					if(shopDataList.size() < 1) {
						SampleStampActivity.this.finish();
						return;
					}

					// Only the first entry is used, even if more are returned.
					DownloadShopData shopData = shopDataList.get(0);
					String zipUrl = STAMP_URL + "?id=" + shopData.getId() + "&uuid=" + Util.getDeviceUuid(SampleStampActivity.this);
					String stampImageUrl = shopData.getImage();

					Intent intent = new Intent(SampleStampActivity.this, DownloadStampActivity.class);
					intent.putExtra("zipUrl", zipUrl);
					intent.putExtra("imageUrl", stampImageUrl);
					intent.putExtra("id", shopData.getId());
					intent.putExtra("product_id", shopData.getProductId());
					if (getStampDownload(shopData).equals("stamp_buy")) {
						// When getStampDownload reports "stamp_buy", the price is sent as 0 and
						// not the listed price.
						intent.putExtra("price", 0);
					} else {
						intent.putExtra("price", shopData.getPrice());
					}

					startActivity(intent);
				}
			}
			// Every path that does not return early finishes here, after an error toast or after
			// starting the download screen.
			SampleStampActivity.this.finish();

			super.onPostExecute(result);
		}

		/**
		 * Looks in downloaded data for a matching shop id first and returns that record's name.
		 * Failing that, it checks purchase data for a matching product id and returns "stamp_buy"
		 * only when that record's name equals it. Otherwise it returns "NotDownloaded". For
		 * example, a product id found in the purchase data under another name still gives
		 * "NotDownloaded".
		 */
		private String getStampDownload(DownloadShopData shops) {
			DBHelper db = new DBHelper(getApplicationContext());
			ArrayList<DownloadData> buyList = db.selectBuyData();
			String result = "NotDownloaded";

			ArrayList<DownloadData> shopDwonList = db.selectData();
			for(DownloadData ds : shopDwonList) {
				if(ds.getId().equals(shops.getId())) {
					result = ds.getName();
					return result;
				}
			}
			for(DownloadData ds : buyList) {
				if(ds.getId().equals(shops.getProductId())) {
					if(ds.getName().equals("stamp_buy")) {
						result = ds.getName();
					}
					return result;
				}
			}
			return result;
		}
	}
}
