/*
 * Shares process-wide static state between screens: the selected photos and stamps, composited
 * image bytes, frame and edit flags, download and notice values, and the surface size. reset()
 * returns most of these fields to their defaults. The HTTP helpers each send a User-Agent built by
 * getUserAgent from getVersionNumber. When the connetct_app_status resource reads "staging", they
 * rewrite the host. connectUrlCookie also posts a device id from getDeviceUuid, which hashes
 * androidId or macAddress with md5. parseJson turns error-shaped JSON into FacebookError, and
 * getLanguageQuery maps the device locale to a "?la=" query.
 */
package jp.wellalor.popcam.ss.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.SurfaceHolder;

import com.facebook.android.FacebookError;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.wellalor.popcam.ss.R;
import jp.wellalor.popcam.ss.view.texture.GetPhotoData;
import jp.wellalor.popcam.ss.view.texture.GetStampData;
import jp.wellalor.popcam.ss.view.texture.PhotoTexurePackage;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ユーティリティー
 */
public class Util {

	/** transition branch: Google Play */
	public static final int TRANSITION_GOOGLE_PLAY = 0x0;

	/** transition branch: top page */
	public static final int TRANSITION_TOP_PAGE = 0x1;

	/** URL Google Play application URL */
	public static final String URL_GOOGLE_PLAY_APP = "market://details?id=jp.wellalor.ss.popcam";

	/** common intent key of GCM Receive data */
	public static final String INTENT_KEY_GCM_IMAGE = "intent_key_gcm_image";

	/** common intent key of GCM Receive data */
	public static final String INTENT_KEY_GCM_MESSAGE = "intent_key_gcm_message";

	/** common intent key of GCM Receive transiton branch data */
	public static final String INTENT_KEY_GCM_TRANSITON_BRANCH = "intent_key_gcm_transition_branch";

	/** common intent key of GCM Receive data */
	public static final String INTENT_KEY_MAIN_PAGE_INTENT = "intent_key_main_page_intent";

	/** スタンプショップ浮き画の表示判定のキー */
	public static final String STAMP_BUY = "stamp_buy";

	/** 写真の取得判定のキー */
	public static final String GET_PHOTO_JUDGE = "get_photo_judge";

	/** ダウンロード済みか否か */
	public static final String DOWNLOADED = "stamp_downloaded";

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	// 選択枠数
	public static int frameNumber = 0;
	// ペタペタ、枠2つ用フレームナンバー
	public static int frameSize = 1;
	// 合成後の画像（元編集画面用）
	public static byte[] effectBitmap = null;
	// サムネイル用画像
	public static byte[] thumnailEffectBitmap = null;
	// 編集有無フラグ
	public static boolean imageEdit = false;
	// 白枠有無フラグ
	public static boolean imageFrameWhite = false;
	// 枠の変更フラグ
	public static boolean windowFrameChange = false;
	// フィルターの上書き
	public static boolean overwriteFlg = false;
	// 削除
	public static boolean deleteActivityFlg = false;
	// 遷移有無
	public static boolean gotoTopFlag = false;
	// ダウンロード数指定用変数
	public static String downloadId = "";
	// バインド数
	public static int bindCount = 1;
	// SocialActivityの遷移先切り分けフラグ
	public static boolean socialGotoFlg = false;

	// 選択した写真データ
	public static ArrayList<PhotoTexurePackage> list = new ArrayList<PhotoTexurePackage>();
	// 選択したスタンプデータ
	public static ArrayList<GetStampData> stampList = new ArrayList<GetStampData>();
	// 写真のバイトデータ
	public static ArrayList<GetPhotoData> bytelist = new ArrayList<GetPhotoData>();
	/**
	 * reset() replaces this list with a new empty one.
	 */
	public static ArrayList<float[]> displayList = new ArrayList<float[]>();
	public static HashMap<String, String> frameMap = new HashMap<String, String>();
	/**
	 * reset() does not touch this map, so its entries survive a reset.
	 */
	public static HashMap<String, float[]> touchMap = new HashMap<String, float[]>();
	// 選択した写真
	public static byte[] getPhotoByteData = null;
	/**
	 * reset() leaves this value as it is, so a cut point set earlier stays after a reset.
	 */
	public static Point cutPoint = null;
	/**
	 * Starts at 1 and is not restored by reset(), so a changed scale carries over.
	 */
	public static float scaleEdit = 1f;
	// Surfaceにセットするバイト配列
	public static byte[] lineByte = null;
	// GLViewの大きさ
	public static float GLViewWidth = 0;
	/**
	 * Neither GL view dimension is cleared by reset(), and neither are width, height, format or
	 * holder.
	 */
	public static float GLViewHeight = 0;
	// 保存から設定するセルの座標
	public static ArrayList<Rect> frameImage = new ArrayList<Rect>();
	/**
	 * reset() does not clear this flag.
	 */
	public static boolean noDrawable = false;
	// 表示位置の調整のために使う値
	public static float metricsScale = 1f;
	// コントロールの切り替え
	public static int controllId = 0;
	// コントロールの状態
	public static boolean nowControll = true;
	// ダウンロードショップからの遷移フラグ
	public static boolean directShopMove = false;
	// ダウンロードショップからの遷移開封フラグ
	public static boolean downloadStampOpen = false;
	// ダウンロードショップからの開封時のtemp通信
	public static String downloadStampOpenId = null;
	// Notification用最初のバイトデータ
	public static byte[] firstDialogByteData = null;
	// Content-Dispositionから取得したファイル名
	public static String newInformationHeader = "";
	// 情報告知のURL
	public static String informationUrl = "";
	// ダウンロードファイル名
	public static String lodingFileName = "";
	// ダウンロード
	public static Uri lodingFileUri = null;
	// インストール判断
	public static int requestFile = 0;
	// 公式セレクトからの遷移フラグ
	public static boolean sonySelectMoveFlg = false;
	// 初回起動
	public static boolean firstMoveFlg = false;
	// 高解像度判定用フラグ
	public static boolean bigSize = false;
	// 画面の大きさ横
	public static int width;
	// 画面の大きさ縦
	public static int height;
	// 画面のフォーマット
	public static int format;
	// サーフェスホルダー
	public static SurfaceHolder holder;

	/**
	 * ユーティリティーでの静的なデータをリセットします。
	 */
	public static void reset() {
		// Collections are given new instances instead of being cleared. Code that kept a reference
		// to an old list still sees the old contents, so readers should fetch the field again
		// after a reset.
		frameNumber = 0;
		frameSize = 1;
		effectBitmap = null;
		thumnailEffectBitmap = null;
		imageEdit = false;
		imageFrameWhite = false;
		windowFrameChange = false;
		overwriteFlg = false;
		deleteActivityFlg = false;
		gotoTopFlag = false;
		downloadId = "";
		list = new ArrayList<PhotoTexurePackage>();
		stampList = new ArrayList<GetStampData>();
		displayList = new ArrayList<float[]>();
		frameMap = new HashMap<String, String>();
		bytelist = new ArrayList<GetPhotoData>();
		controllId = 0;
		directShopMove = false;
		downloadStampOpen = false;
		downloadStampOpenId = null;
		firstDialogByteData = null;
		newInformationHeader = "";
		informationUrl = "";
		lodingFileName = "";
		requestFile = 0;
		lodingFileUri = null;
		sonySelectMoveFlg = false;
		firstMoveFlg = false;
		bigSize = false;
	}

	/**
	 * 指定URLにGETで接続します。
	 *
	 * @param url
	 *            接続先URL
	 * @return 成功時はレスポンスのストリーム、それ以外はnull
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public static InputStream connectUrl(String url, Context ctx)
			throws MalformedURLException, IOException, URISyntaxException {
		String requestUrl = url;
		if (ctx.getResources().getString(R.string.connetct_app_status)
				.equals("staging")
				&& requestUrl.contains("https://")) {
			requestUrl = requestUrl.replace("https://", "https://mng.");
		}
		HttpURLConnection con = (HttpURLConnection) new URL(requestUrl)
				.openConnection();
		con.setRequestMethod("GET");
		// UserAgent設定
		con.setRequestProperty("User-Agent", getUserAgent(ctx));
		// Both the connect and read timeouts are 120000 ms, which is two minutes.
		con.setConnectTimeout(120000);
		con.setReadTimeout(120000);
		con.connect();
		InputStream in = null;
		int status = con.getResponseCode();
		// Any status other than 200, including other 2xx codes, disconnects and returns null; the
		// caller must null-check. On 200 the caller closes the stream.
		if (status == HttpStatus.SC_OK) {
			in = con.getInputStream();
		} else {
			con.disconnect();
		}
		return in;
	}

	/**
	 * 指定URLにPOSTで接続します。
	 *
	 * @param Url
	 *            接続先URL
	 * @return 成功時はレスポンスのエンティティ、それ以外はnull
	 * @throws URISyntaxException
	 * @throws IOException
	 * @throws MalformedURLException
	 */
	public static HttpEntity connectUrlPost(String Url, Context ctx,
			String[] paramName, String[] postParameter)
			throws MalformedURLException, IOException, URISyntaxException {
		// Uses the same staging host rewrite as connectUrl.
		String requestUrl = Url;
		if (ctx.getResources().getString(R.string.connetct_app_status)
				.equals("staging")) {
			requestUrl = requestUrl.replace("https://", "https://mng.");
		}
		HttpEntity responseStream = null;
		HttpParams httpParms = new BasicHttpParams();
		// Uses a two-minute connect timeout and a two-minute socket read timeout, matching
		// connectUrl.
		HttpConnectionParams.setConnectionTimeout(httpParms, 120 * 1000);
		HttpConnectionParams.setSoTimeout(httpParms, 120 * 1000);
		DefaultHttpClient client = new DefaultHttpClient(httpParms);
		HttpPost request = new HttpPost(requestUrl);
		request.setHeader("User-Agent", getUserAgent(ctx));

		// Names and values are paired by index. postParameter must be at least as long as
		// paramName or an ArrayIndexOutOfBoundsException is thrown, and extra values are ignored.
		// With paramName {"a","b"} and values {"1","2"}, the body becomes a=1&b=2.
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		for (int i = 0; i < paramName.length; i++) {
			nameValuePair.add(new BasicNameValuePair(paramName[i],
					postParameter[i]));
		}
		request.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
		// Each call creates its own client. On 200 the client is not shut down, so the returned
		// entity can still be read by the caller.
		HttpResponse response = client.execute(request);
		// Non-200 responses return null, and their connection is released.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			responseStream = response.getEntity();
		} else {
			client.getConnectionManager().shutdown();
		}
		return responseStream;
	}

	/**
	 * 指定URLにGETで接続し、お知らせ用のヘッダーを読み取ります。
	 *
	 * @param URL
	 *            接続先URL
	 * @return 成功時はレスポンスのエンティティ、それ以外はnull
	 * @throws URISyntaxException
	 * @throws IOException
	 * @throws MalformedURLException
	 */
	public static HttpEntity connectUrlWithHeader(String URL, Context ctx)
			throws MalformedURLException, IOException, URISyntaxException,
			NullPointerException {
		String requestUrl = URL;
		if (ctx.getResources().getString(R.string.connetct_app_status)
				.equals("staging")) {
			requestUrl = requestUrl.replace("https://", "https://mng.");
		}
		HttpEntity responseStream = null;
		HttpParams httpParms = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParms, 120 * 1000);
		HttpConnectionParams.setSoTimeout(httpParms, 120 * 1000);
		DefaultHttpClient client = new DefaultHttpClient(httpParms);
		HttpGet request = new HttpGet(requestUrl);

		request.setHeader("User-Agent", getUserAgent(ctx));
		HttpResponse response = client.execute(request);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			// Scans every response header. If a header name repeats, the last value wins. When a
			// header is absent, its static field keeps whatever value it held before this call.
			Header[] arrHeader = response.getAllHeaders();
			for (Header header : arrHeader) {
				if (header.getName().equals("Content-Disposition")) {
					newInformationHeader = header.getValue();
					// The static field stores a bare file name: a value of attachment;
					// filename="notice.png" becomes notice.png.
					newInformationHeader = newInformationHeader.replace(
							"attachment; filename=\"", "");
					newInformationHeader = newInformationHeader.replace("\"",
							"");
				}
				if (header.getName().equals("X-Comicfoto-Notice-URL")) {
					informationUrl = header.getValue();
					informationUrl = informationUrl.replace("[", "");
					informationUrl = informationUrl.replace("]", "");
				}
			}
			responseStream = response.getEntity();
		} else {
			client.getConnectionManager().shutdown();
		}
		return responseStream;
	}

	/**
	 * ダウンロードチケットのCookieを付けて指定URLにPOSTで接続します。
	 *
	 * @param URL
	 *            接続先URL
	 * @return 成功時はレスポンスのエンティティ、それ以外はnull
	 * @throws URISyntaxException
	 * @throws IOException
	 * @throws MalformedURLException
	 */
	public static HttpEntity connectUrlCookie(String URL, Context ctx,
			String ticketToken, String id) throws MalformedURLException,
			IOException, URISyntaxException {
		String requestUrl = URL;
		if (ctx.getResources().getString(R.string.connetct_app_status)
				.equals("staging")) {
			requestUrl = requestUrl.replace("https://", "https://mng.");
		}
		HttpEntity responseStream = null;
		// A fresh cookie store is attached to the context for this single request. The download
		// ticket is sent as a hand-written Cookie header and does not come from the store.
		CookieStore cookieStore = new BasicCookieStore();
		HttpContext httpContext = new BasicHttpContext();
		httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		HttpParams httpParms = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParms, 120 * 1000);
		HttpConnectionParams.setSoTimeout(httpParms, 120 * 1000);
		DefaultHttpClient client = new DefaultHttpClient(httpParms);
		HttpPost request = new HttpPost(requestUrl);
		request.setHeader("User-Agent", getUserAgent(ctx));
		request.setHeader("Cookie", "download_ticket=" + ticketToken);
		// POST body
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("id", id));
		// The uuid is the 32-character hex MD5 value from getDeviceUuid.
		nameValuePair.add(new BasicNameValuePair("uuid", getDeviceUuid(ctx)));
		request.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
		HttpResponse response = client.execute(request, httpContext);
		// On any status other than 200 the method releases the connection and returns null at
		// once.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			client.getConnectionManager().shutdown();
			return null;
		}
		responseStream = response.getEntity();
		return responseStream;
	}

    /**
     * Builds "<ua_name> <versionName> android", so a ua_name of "X" with version "1.2.0" gives "X
     * 1.2.0 android".
     */
    public static String getUserAgent(final Context context) {
        return context.getResources().getString(R.string.ua_name) + " "
            + getVersionNumber("", context) + " android";
    }

    /**
     * バージョン番号を取得します。
     *
     * @return バージョン番号
     */
    public static String getVersionNumber(final String header,
        final Context context) {
        String versionNumber = header;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            // Looks up this app's own package to read versionName.
            packageInfo = packageManager
                .getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // A null header becomes the text "null", so callers pass "" for no prefix.
            versionNumber = versionNumber + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, "0" is appended, so header "v" gives "v0".
            versionNumber = versionNumber + "0";
        }
        return versionNumber;
    }

    /**
     * デバイスに応じた固有のIDを取得する
     * @param ctx
     * @return ANDROID_ID、取得できない場合はMACアドレスのMD5値
     */
    public static String getDeviceUuid(final Context ctx) {
    	// Prefers ANDROID_ID and falls back to the Wi-Fi MAC address only when ANDROID_ID is null.
    	// Either value is hashed, so the result has the same hex format in both cases.
    	String androidId = androidId(ctx);
		if (androidId == null) {
			return md5(macAddress(ctx));
		}
		return md5(androidId);
    }
    /**
     *アンドロイドが生成したデバイス毎の固有値を取得
     */
    public static String androidId(final Context context) {
    	String androidId = Settings.Secure.getString(context.getContentResolver(),
    			Settings.Secure.ANDROID_ID);
    	return androidId;
    }
	/**
	 *WifiManagerが持つmacアドレスを取得
	 */
	public static String macAddress(final Context context) {
		// The MAC address is read from the current Wi-Fi connection info.
		WifiManager wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo = wManager.getConnectionInfo();
		String macAddress = wInfo.getMacAddress();
		return macAddress;
	}
	/**
	 * Returns the digest as 32 lowercase hex characters. The input is encoded with the platform
	 * default charset through getBytes. The empty string is returned only if MD5 is unavailable.
	 */
	public static String md5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(str.getBytes());
			// MD5値(ハッシュ値）
			byte[] messageDigest = digest.digest();
			// 各バイトを2桁の16進数文字列にする
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Pads bytes below 0x10 with a leading zero, so 0x0a becomes "0a" and not "a".
				// Each byte therefore takes exactly two characters.
				if ((messageDigest[i] & 0xff) < 0x10) {
					hexString.append("0" + Integer.toHexString((0xFF & messageDigest[i])));
				} else
					hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

    /**
     * Maps a response to a JSONObject, or throws FacebookError when it carries an error.
     */
    public static JSONObject parseJson(final String response)
            throws JSONException, FacebookError {
        // A bare "false" body is treated as a failed request.
        if (response.equals("false")) {
            throw new FacebookError("request failed");
        }

        String reponseObject = response;
        // A bare "true" body is wrapped as an object, which org.json accepts even with the
        // unquoted key, so callers always receive a JSONObject.
        if (response.equals("true")) {
            reponseObject = "{value : true}";
        }

        JSONObject json = new JSONObject(reponseObject);
        // errorがon(エラー時）に、エラーを検知してExceptionに詰める
        if (json.has("error")) {
            // Checks run in order: an "error" object is tested first and uses its message and type
            // with code 0. Then error_code and error_msg together, then error_code alone, then
            // error_msg, then error_reason.
            JSONObject error = json.getJSONObject("error");
            throw new FacebookError(error.getString("message"),
                error.getString("type"), 0);
        }
        if ((json.has("error_code")) && (json.has("error_msg"))) {
            // error_code is read as a string and parsed, so a non-numeric code throws
            // NumberFormatException.
            throw new FacebookError(json.getString("error_msg"), "", Integer
                .parseInt(json.getString("error_code")));
        }
        if (json.has("error_code")) {
            throw new FacebookError("request failed", "", Integer.parseInt(json
                .getString("error_code")));
        }
        if (json.has("error_msg")) {
            throw new FacebookError(json.getString("error_msg"));
        }
        if (json.has("error_reason")) {
            throw new FacebookError(json.getString("error_reason"));
        }
        return json;
    }

    /**
     * fb広告計測用（publishInstall関数）
     * staging用の場合のみ除外
     */
    public static void facebookAdPublish(final Context context) {
    	String APP_ID = "YOUR_FACEBOOK_APP_ID";
    	// Install publishing is skipped when the build reports "staging".
    	if(!context.getResources().getString(R.string.connetct_app_status).equals("staging")) {
    		com.facebook.Settings.publishInstallAsync(context, APP_ID);
    	}
    }

	/**
	 * 端末の言語に応じたサーバー用の言語パラメーターを取得します。
	 */
	public static String getLanguageQuery(final Context context) {
		// Only the language and the country are read from the current configuration locale.
		String language = context.getResources().getConfiguration().locale
				.getLanguage();
		String nation = context.getResources().getConfiguration().locale
				.getCountry();

		// The initial "?la=ja" is always overwritten, because every branch below assigns la.
		String la = "?la=ja";
		
		String LOCALE_SPANISH = "es";
		String LOCALE_THAILAIND = "th";
		
		// A TW country wins first, so zh_TW gives "?la=zh-Hant". The Locale constants are compared
		// through their string form against the bare language code, so zh_HK matches
		// Locale.CHINESE and gives "?la=zh-Hans".
		if (nation.equals("TW")
				|| String.valueOf(Locale.TRADITIONAL_CHINESE).equals(
						language)
				|| String.valueOf(Locale.TAIWAN).equals(language)) {

			la = "?la=zh-Hant";

		} else if (String.valueOf(Locale.SIMPLIFIED_CHINESE).equals(
				language)) {

			la = "?la=zh-Hans";

		} else if (String.valueOf(Locale.CHINESE).equals(language)) {

			la = "?la=zh-Hans";

		} else if (String.valueOf(Locale.JAPANESE).equals(language)) {

			la = "?la=ja";

		} else if (String.valueOf(Locale.KOREAN).equals(language)) {

			la = "?la=ko";

		} else if (String.valueOf(Locale.FRENCH).equals(language)) {

			la = "?la=fr";

		} else if (String.valueOf(Locale.GERMAN).equals(language)) {

			la = "?la=de";

		} else if (String.valueOf(LOCALE_SPANISH).equals(language)) {

			la = "?la=es";

		} else if (String.valueOf(LOCALE_THAILAIND).equals(language)) {

			la = "?la=th";

		} else {

			// Any language not listed falls back to English, so pt_BR gives "?la=en".
			la = "?la=en";

		}
		

		return la;
	}
}
