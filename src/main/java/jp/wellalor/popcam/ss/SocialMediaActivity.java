/*
 * Lets the user write a message and share the image at the "image_path" intent extra to Twitter,
 * Facebook or both. Checking a service's box starts its sign-in. For Twitter, a request token
 * feeds a WebView dialog, which trades the callback's verifier for tokens stored in
 * "Twitter_seting". For Facebook, the SDK session is opened and publish permissions are requested
 * through one shared status callback. The OK button starts one upload per checked box, each
 * raising a volatile flag it clears when done; a watcher task waits for both flags to drop and, if
 * either send succeeded, closes the dialogs, shows a toast and finishes.
 */
package jp.wellalor.popcam.ss;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import jp.wellalor.popcam.ss.util.Util;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;

public class SocialMediaActivity extends Activity {
	
	private Bundle bundle;
	/**
	 * Message text captured when OK is pressed; both the Facebook upload and TweetAncyncTask read
	 * it, so it must be set before either starts.
	 */
	private String editString;
	private TweetAncyncTask tweetTask ;
	private ProgressDialog twitterSendDialog;
	private CheckBox twitterButton;
	private CheckBox faceBookButton;
	private ProgressDialog facebookSendDialog;
	private Handler handler;
	/**
	 * Set by connectTwitter and read later by SocialDialog, its token task and onActivityResult to
	 * exchange the verifier; a null requestToken means the token fetch failed.
	 */
	private Twitter twitter = null;
	private RequestToken requestToken = null;
	private String twitterStatus ;

	private String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	private final List<String> PERMISSIONS = Arrays.asList("publish_actions", "user_photos");
	public final String PERM_PUBLIC_STREAM = "publish_stream";
	public final String PERM_OFFLINE_ACCESS = "offline_access";
	public final String PREF_KEY = "facebook_setting";
	public final String SUB_KEY_ACCESS_TOKEN = "access_token";
    public final String SUB_KEY_ACCESS_TOKEN_EXPIRES = "access_token_expires";
	public final String PARAM_MESSAGE = "message";
	public final String PARAM_ACCESS_TOKEN = "access_token";
	public final String PICTURE_PARAM = "picture";
	/**
	 * Created by facebookConnect and filled by sendMessageFacebook, so facebookConnect has to have
	 * run before any Facebook send.
	 */
	public  Bundle facebookBundle = null;
	/**
	 * Records whose sign-in is in progress so onActivityResult knows whether to hand the result to
	 * the Facebook session or to the Twitter token exchange.
	 */
	private SocialMedia nowTouch = SocialMedia.NONE;

	private String currentPath = "";
	/**
	 * Becomes the prefilled text once the hashtag resource is appended in onCreate; the touch
	 * listener strips the "MESSAGE " part on first touch.
	 */
	private String firstMessage = "MESSAGE ";
	private boolean firstFocus = true;
	private Toast toast;
	private boolean twitterSendComplete = false;
	private boolean facebookSendComplete = false;
	/**
	 * Volatile because ConnectCheckAncyncTask polls these from its own thread while the tweet
	 * thread and the Facebook callback clear them.
	 */
	private volatile boolean twitterSendFlg = false;
	private volatile boolean facebookSendFlg = false;
	private Toast failToast;
    Session.StatusCallback statusCallback = new SessionStatusCallback();
	private boolean cancel = false;
    
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_media_write_view);
		bundle = savedInstanceState;
		twitterSendDialog = new ProgressDialog(SocialMediaActivity.this);
		twitterSendDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		twitterSendDialog.setMessage(getResources().getString(R.string.send_social));
		// The activity must be started with extras holding the image path; a missing extras bundle
		// fails here.
		currentPath = getIntent().getExtras().getString("image_path");
		handler = new Handler();
		// Appended once per creation, giving the "MESSAGE " prefix plus hashtag that the touch
		// listener matches exactly.
		firstMessage += getResources().getString(R.string.hash_tag);
		final EditText edit = (EditText)findViewById(R.id.contribution_edit);
		edit.setInputType(InputType.TYPE_CLASS_TEXT);
		edit.setText(firstMessage);
		
		edit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EditText edit = (EditText) v;
				// On the first press only, the prefilled text "MESSAGE " + hashtag becomes a space
				// + hashtag; returning false lets the EditText still take focus and place the
				// cursor.
				if(event.getAction() == MotionEvent.ACTION_DOWN && firstFocus){
					edit.setText(edit.getText().toString().replace(firstMessage, " "+(SocialMediaActivity.this.getResources().getString(R.string.hash_tag))));
					firstFocus = false;
				}
				return false;
			}
			
		});
		
		Button backButton = (Button)findViewById(R.id.back_view);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		twitterButton = (CheckBox) findViewById(R.id.social_media_button1);
		twitterButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean flg) {
				// Only checking starts a sign-in; unchecking, including the programmatic unchecks
				// elsewhere, does nothing here. The Twitter check runs in an AsyncTask because it
				// may fetch a request token over the network.
				if (flg) {
					nowTouch = SocialMedia.TWITTER;
					new TwitterConnectAncyncTask().execute();
				}
			}
		});

		faceBookButton = (CheckBox) findViewById(R.id.social_media_button2);
		faceBookButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean flg) {
				if (flg) {
					nowTouch = SocialMedia.FACEBOOK;
					// Uses the bundle from onCreate, so a session saved by onSaveInstanceState can
					// be restored.
					facebookConnect(savedInstanceState);
				}
			}
		});

		
		Button okButton = (Button) findViewById(R.id.social_media_contribution_ok);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editString = edit.getText().toString();
				if (!twitterButton.isChecked() && !faceBookButton.isChecked()) {
					Toast.makeText(getApplicationContext(),R.string.no_select_social,Toast.LENGTH_SHORT).show();
				}else{
					// Both flags are cleared before any upload starts so the watcher never sees a
					// stale value from an earlier send; the watcher is started last, after each
					// checked upload has raised its flag.
					twitterSendFlg = false;
					facebookSendFlg = false;
					if (faceBookButton.isChecked()){
						facebookSendFlg = true;
						sendMessageFacebook();
					}
					if (twitterButton.isChecked()) {
						twitterSendDialog.show();
						twitterSendFlg = true;
						tweetTask = new TweetAncyncTask();
						tweetTask.execute();
					}
					new ConnectCheckAncyncTask().execute();
				}
			}

		});
		
		Button settingButton = (Button)findViewById(R.id.setting_button);
		settingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SocialMediaActivity.this,SettingActivity.class);
				startActivity(intent);
			}
		});

	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only successful results are handled. A Facebook result finishes the session's login or
		// permission flow; a Twitter result trades the returned verifier for tokens and stores
		// status "available", which isConnected tests. A TwitterException leaves the stored status
		// untouched.
		if (resultCode == RESULT_OK) {
			if (nowTouch == SocialMedia.FACEBOOK){
				Session.getActiveSession().onActivityResult(this, requestCode,resultCode, intent);
			}else if (nowTouch == SocialMedia.TWITTER){
				try {
					AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, intent.getExtras().getString("oauth_verifier"));
					SharedPreferences pref = getSharedPreferences("Twitter_seting",MODE_PRIVATE );
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("oauth_token", accessToken.getToken());
					editor.putString("oauth_token_secret",accessToken.getTokenSecret());
					editor.putString("status", "available");
					editor.commit();
				} catch (TwitterException e) {}
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		Util.facebookAdPublish(this);
		Session session = Session.getActiveSession();
		// A session that exists but is not open, for example after the login screen was left,
		// unchecks the Facebook box so it does not look connected.
		if (session != null && (!session.isOpened()) && faceBookButton != null) {
			faceBookButton.setChecked(false);
		}

	}
	@Override
	protected void onPause() {
		// Persists both box states under "Social_check" each time the activity pauses.
		SharedPreferences pref = getSharedPreferences("Social_check",MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("twitter", twitterButton.isChecked());
		editor.putBoolean("facebook", faceBookButton.isChecked());
		editor.commit();
		super.onPause();
	}
	
	/**
	 * The view argument is not read; ConnectCheckAncyncTask passes a fresh View only to satisfy
	 * the signature.
	 */
	public void onTop(View view){
		Util.socialGotoFlg = true;
		Util.windowFrameChange = false;
		finish();
	}
	

   
	@Override
	public void onStart() {
		super.onStart();
		if (Session.getActiveSession() != null) {
			// The status callback is attached only while the activity is started and removed again
			// in onStop.
			Session.getActiveSession().addCallback(statusCallback);
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().removeCallback(statusCallback);
		}

	}


	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Session session = Session.getActiveSession();
        // Lets facebookConnect restore this session from the saved bundle after the activity is
        // recreated.
        Session.saveSession(session, outState);
    }
    
	
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state,Exception exception) {
                // An open session becomes the active one and then asks for any missing publish
                // permissions; otherwise the OPENED_TOKEN_UPDATED state starts a Facebook upload.
                if (session.isOpened()) {
                	Session.setActiveSession(session);
                	preparePublish();
                } else if (state == SessionState.OPENED_TOKEN_UPDATED){
                	sendMessageFacebook();
                }
        }
    }

	/**
	 * Expects an active session to exist; facebookConnect sets one before calling. A closed
	 * session cannot be reopened, so it is replaced by a new one before openForRead.
	 */
	private void onClickLogin() {
		Session session = Session.getActiveSession();
		if (!session.isOpened()) {
			if (session.isClosed()) {
				session = new Session(this);
				Session.setActiveSession(session);
			}
			session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
		} else {
			Session.openActiveSession(this, true, statusCallback);
		}
	}
	
	
	/**
	 * Runs on the TwitterConnectAncyncTask background thread; only when the stored status is not
	 * "available" does it build a fresh client and request token. Exceptions are dropped, leaving
	 * requestToken as connectTwitter set it.
	 */
	private void twitterToken(){
		SharedPreferences pref = getSharedPreferences("Twitter_seting",MODE_PRIVATE);
		twitterStatus = pref.getString("status", "");
		// トークン取得済みかどうかチェック
		if (!isConnected(twitterStatus)) {
			try {
				connectTwitter();
			} catch (TwitterException e) {}
		} 
	}

	private void connectTwitter() throws TwitterException {
		
		// Runs on a background thread, so the uncheck is posted to the main thread;
		// AccessTokenConnectAsyncTask checks the box again once sign-in succeeds.
		handler.post(new Runnable() {
			@Override
			public void run() {
				twitterButton.setChecked(false);
			}
		});

		ConfigurationBuilder confbuilder = new ConfigurationBuilder();
		confbuilder.setOAuthConsumerKey(CONSUMER_KEY).setOAuthConsumerSecret(CONSUMER_SECRET);
		Configuration conf = confbuilder.build();
		
		twitter = new TwitterFactory(conf).getInstance();
		final String CALLBACK_URL = "myapp://oauth";
		try {
			// On failure requestToken is set to null, which TwitterConnectAncyncTask.onPostExecute
			// reads to show a connection error instead of the sign-in dialog.
			requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
		} catch (TwitterException e) {
			requestToken = null;
			e.printStackTrace();
		}
	}

	/**
	 * Uploads the current image with a caption through twitter4j's ImageUpload using the stored
	 * tokens, an 80-second connection timeout and three retries.
	 */
	public void tweet(String mainTEXT) throws TwitterException {
		SharedPreferences pref = getSharedPreferences("Twitter_seting",MODE_PRIVATE);
		String oauthToken = pref.getString("oauth_token", "");
		String oauthTokenSecret = pref.getString("oauth_token_secret", "");

		ConfigurationBuilder confbuilder = new ConfigurationBuilder();
		confbuilder.setOAuthAccessToken(oauthToken).setOAuthAccessTokenSecret(oauthTokenSecret)
				.setOAuthConsumerKey(CONSUMER_KEY).setOAuthConsumerSecret(CONSUMER_SECRET)
				.setHttpConnectionTimeout(80000).setHttpRetryCount(3);
		Configuration conf = confbuilder.build();

		ImageUpload imageUpload = new ImageUploadFactory(conf).getInstance();
		imageUpload.upload(new File(currentPath) ,mainTEXT);
	}

	private final boolean isConnected(String twitterStatus) {
		return (twitterStatus != null && twitterStatus.equals("available"));
	}
	
	

	/**
	 * Only when no session is active does it restore or create one, open it at once if a cached
	 * token was loaded, and store its access token in "Facebook_seting". Login is started whenever
	 * the session is not open, and facebookBundle is always recreated.
	 */
	public void facebookConnect(Bundle savedInstanceState){
		SharedPreferences pref = getSharedPreferences("Facebook_seting", MODE_PRIVATE);
		Session session = Session.getActiveSession();
        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
            }
            if (session == null) {
                session = new Session(this);
            }

        	Session.setActiveSession(session);
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
            }
        	SharedPreferences.Editor editor = pref.edit();
    		editor.putString("facebook_token",session.getAccessToken());
    		editor.commit();
        }
        if (!session.isOpened()) {
        	onClickLogin();
        }
    	facebookBundle = new Bundle();
	}
	
	
	/**
	 * Makes the given box the only checked one; checking it fires its listener and so starts that
	 * service's sign-in.
	 */
	public void checkButton(CheckBox checkBox){
		twitterButton.setChecked(false);
		faceBookButton.setChecked(false);
		checkBox.setChecked(true);
	}

	
    private  boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        // Both permissions must be granted; either one alone counts as missing.
        return session != null && session.getPermissions().contains("publish_actions") && session.getPermissions().contains("user_photos");
    }
 
    private void preparePublish() {
        Session session = Session.getActiveSession();
        // The request uses code 100, and SUPPRESS_SSO makes the SDK show its web login dialog
        // instead of the native app; the result returns through onActivityResult while nowTouch is
        // FACEBOOK.
        if (session != null && !hasPublishPermission()){
            Session.NewPermissionsRequest reauthRequest = new Session.NewPermissionsRequest(this, PERMISSIONS)
                .setRequestCode(100)
                .setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
            session.requestNewPublishPermissions(reauthRequest);
        }
    }
	
    /**
     * Shows a cancelable progress dialog, loads the image into a bitmap and posts it as a photo
     * with the message as caption. Requires an active session and a prior facebookConnect.
     */
    private void sendMessageFacebook(){
		Session session = Session.getActiveSession();
		toast = Toast.makeText(getApplicationContext(),R.string.complete_social, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER,0,0);
	    failToast = Toast.makeText(getApplicationContext(),R.string.fail_social, Toast.LENGTH_SHORT);
	    facebookSendFlg = true;
		facebookSendDialog = ProgressDialog.show(SocialMediaActivity.this,"",getString(R.string.send_social), true, true );
		facebookBundle.putString(PARAM_MESSAGE, editString);
		facebookBundle.putString(PARAM_ACCESS_TOKEN,session.getAccessToken());
	    // The path is turned into a file URI string so MediaStore can open it through the
	    // ContentResolver; if loading fails, bitmap stays null and the error is only printed.
	    File file = new File("file://" + currentPath);
	    
	    Bundle facebookPhotoBundle = new Bundle();
	    Uri photoUri = Uri.parse(file.getPath());
	    ContentResolver cr = getContentResolver();
	    Bitmap bitmap = null;
	    try {
	        bitmap = MediaStore.Images.Media.getBitmap(cr, photoUri);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    facebookPhotoBundle.putString("message", editString);
	    facebookPhotoBundle.putParcelable("picture", bitmap);
	     
	    
	    // The callback clears facebookSendFlg first so the watcher can stop waiting; success sets
	    // facebookSendComplete, and any error goes to errorAction.
	    Request requests = Request.newUploadPhotoRequest(session,bitmap, new Request.Callback() {
	        @Override
	        public void onCompleted(Response response) {
		        facebookSendFlg = false;
	            FacebookRequestError error = response.getError();
	            if (error == null) {
	            	facebookSendComplete = true;
	            } else {
	                errorAction();
	            }
	        }
	    });
	    Bundle parameters = requests.getParameters();
	    // The caption is added to the upload request's own parameters under "message".
	    parameters.putString("message", editString);
	    RequestAsyncTask task = new RequestAsyncTask(requests);
	    task.execute();
   }
    
    
    /**
     * Shows the failure toast, then on the main thread clears keep-screen-on and unchecks the
     * Facebook box; facebookSendComplete is left as it was.
     */
    private void errorAction(){
        failToast.show();
		handler.post(new Runnable() {
			@Override
			public void run() {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				faceBookButton.setChecked(false);
			}
		});
		facebookSendDialog.dismiss();
    }
    
	
	class ConnectCheckAncyncTask extends AsyncTask<Void, Void, Void> {
		// Waits until both the Facebook and the Twitter send have finished
		protected Void doInBackground(Void... arg0) { 
			while(facebookSendFlg || twitterSendFlg){ }
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs only if at least one send succeeded; if both failed, each path has already
			// shown its own failure toast. For example, a Twitter success with a Facebook error
			// still shows the success toast and leaves through onTop.
			if (facebookSendComplete || twitterSendComplete) {
				if (facebookSendDialog != null) {
					facebookSendDialog.dismiss();
				}
				twitterSendDialog.dismiss();
				twitterButton.setChecked(false);
				faceBookButton.setChecked(false);
				Toast toast = Toast.makeText(getApplicationContext(),R.string.complete_social, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER,0,0);
				toast.show();
				onTop(new View(getApplicationContext()));
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Values held in nowTouch to tell which service's sign-in is under way.
	 */
	enum SocialMedia {

		NONE,
		TWITTER,
		FACEBOOK,
		FLICKR,
		THUMBLR,

	}


	/**
	 * Dialog that shows the Twitter authorization page for requestToken in a WebView, with a
	 * spinner while each page loads.
	 */
	class SocialDialog extends Dialog{

		private ProgressDialog mSpinner;
		public SocialDialog(Context context) {
			super(context);
			mSpinner = new ProgressDialog(getContext());
			mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mSpinner.setMessage("Loading...");

		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			FrameLayout mContent = new FrameLayout(getContext());
			WebView mWebView = new WebView(getContext());
			mWebView.setVerticalScrollBarEnabled(false);
			mWebView.setHorizontalScrollBarEnabled(false);
			mWebView.setLayoutParams(FILL);
			// Needs a non-null requestToken; TwitterConnectAncyncTask shows this dialog only after
			// checking that.
			mWebView.loadUrl(requestToken.getAuthorizationURL());
	        mWebView.getSettings().setSavePassword(false);
			mWebView.setWebViewClient(new WebViewClient() {
	            @Override
	            public void onPageStarted(WebView view, String url, Bitmap favicon) {
	                super.onPageStarted(view, url, favicon);
	                mSpinner.show();
	            }
	           
	            @Override
				public void onPageFinished(WebView view, String url) {
	                super.onPageFinished(view, url);
	                mSpinner.dismiss();
					final String CALLBACK_URL = "myapp://oauth";
					if (url != null && url.startsWith(CALLBACK_URL)) {
						String[] urlParameters = url.split("\\?")[1].split("&");
						String oauthToken = "";
						String oauthVerifier = "";

						for (int i = 0; i < urlParameters.length; i++)
							if (urlParameters[i].startsWith("oauth_token"))
								oauthToken = urlParameters[i].split("=")[1];
						for (int i = 0; i < urlParameters.length; i++)
							if (urlParameters[i].startsWith("oauth_verifier"))
								oauthVerifier = urlParameters[i].split("=")[1];

						// Resolves to the activity's intent, since Dialog has no getIntent; the
						// exchange itself only uses the verifier passed to the task.
						Intent intent = getIntent();
						intent.putExtra("oauth_token", oauthToken);
						intent.putExtra("oauth_verifier", oauthVerifier);
						new AccessTokenConnectAsyncTask().execute(oauthVerifier);
					}
				}
	            });

			mWebView.requestFocus();
			mContent.addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		}


		
		/**
		 * Trades the verifier for an access token off the main thread, then stores it on the main
		 * thread.
		 */
		class AccessTokenConnectAsyncTask extends AsyncTask<String, Void, Boolean> {
			private AccessToken accessToken = null;
			@Override
			protected Boolean doInBackground(String... params) {
				boolean res = false;
				try {
					accessToken = twitter.getOAuthAccessToken(requestToken,params[0]);
					res = true;
				} catch (TwitterException e) {
					e.printStackTrace();
				}
				return res;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					SharedPreferences pref = getSharedPreferences("Twitter_seting",MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("oauth_token", accessToken.getToken());
					editor.putString("oauth_token_secret",accessToken.getTokenSecret());
					editor.putString("status", "available");
					editor.commit();
					// Checking the box fires its listener again, which starts
					// TwitterConnectAncyncTask; with status now "available" that task opens no
					// dialog.
					twitterButton.setChecked(true);
				}
				// Runs whether or not the exchange worked, so nowTouch is reset and the dialog
				// closes in both cases.
				nowTouch = SocialMedia.NONE;
				dismiss();
			}
		}

	}
	
	/**
	 * Does the token check in the background, then rereads the stored status on the main thread to
	 * decide between the sign-in dialog and an error toast.
	 */
	class TwitterConnectAncyncTask extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... arg0) { 
			twitterToken();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			SharedPreferences pref = getSharedPreferences("Twitter_seting",MODE_PRIVATE);
			twitterStatus = pref.getString("status", "");
			// トークン取得済みかどうかチェック
			if (!isConnected(twitterStatus)) {
				// A request token that could not be fetched (no network, say) leaves no sign-in page.
				if (requestToken == null) {
					Toast.makeText(getApplicationContext(), R.string.connect_error, Toast.LENGTH_SHORT).show();
				} else {
					new SocialDialog(SocialMediaActivity.this).show();
				}
			}
		}
	}
	
	/**
	 * Posts editString with the image as one status using the stored tokens; both outcomes clear
	 * twitterSendFlg so the watcher can proceed.
	 */
	class TweetAncyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Reset at the start of each run so a cancel from an earlier task does not hide
				// this run's result toast.
				cancel = false;
				SharedPreferences pref = getSharedPreferences("Twitter_seting", MODE_PRIVATE);
				String oauthToken = pref.getString("oauth_token", "");
				String oauthTokenSecret = pref.getString("oauth_token_secret",  "");

				Twitter twitter = new TwitterFactory().getInstance();
				twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
				twitter.setOAuthAccessToken(new AccessToken(oauthToken,oauthTokenSecret));
				StatusUpdate status = new StatusUpdate(editString);
				status.setMedia(new File(currentPath));
				twitter.updateStatus(status);
				twitterSendComplete = true;
				twitterSendFlg = false;
			} catch (TwitterException e) {
				// When the exception code equals "0", stored tokens and status are cleared, so
				// isConnected fails and the next check of the box runs sign-in again.
				if (e.getExceptionCode().equals("0")) {
					SharedPreferences sp = getSharedPreferences("Twitter_seting",MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("oauth_token", "");
					edit.putString("oauth_token_secret", "");
					edit.putString("status", "");
					edit.commit();
				}
				twitterSendComplete = false;
				twitterSendFlg = false;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel = true;
			twitterSendDialog.dismiss();
			tweetTask = new TweetAncyncTask();
		}

		@Override
		protected void onPostExecute(Void result) {
			SharedPreferences pref = getSharedPreferences("Social_check",MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			// When not cancelled, a failed tweet shows the failure toast; the progress dialog
			// closes either way.
			if (!cancel) {
				if (!twitterSendComplete) {
					Toast.makeText(getApplicationContext(),R.string.fail_social, Toast.LENGTH_SHORT).show();
				}
				twitterSendDialog.dismiss();
				editor.commit();
			}
			super.onPostExecute(result);
		}
	}
}
