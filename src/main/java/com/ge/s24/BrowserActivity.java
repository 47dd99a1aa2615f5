/*
 * Shows the web portal inside the app with the user already logged in. onCreate POSTs the stored
 * login name and password as a form to the portal's login endpoint, optionally adding extras from
 * the calling intent. When an id extra is present, a WebViewClient catches the first navigation
 * after login and replaces it with a single POST to the base URL carrying the id and a check
 * value. getView builds a full-screen AdvancedWebView with a centred progress bar that the
 * listener callbacks show and hide, and download requests are passed to DownloadTask.
 */
package com.ge.s24;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ge.s24.util.AdvancedWebView;
import com.ge.s24.util.AutoLogout;
import com.ge.s24.util.DownloadTask;
import com.ge.s24.util.EncodeUtil;
import com.mc.framework.McApplication;
import com.mc.framework.util.Density;

public class BrowserActivity extends Activity implements AdvancedWebView.Listener { 
 
	/**
	 * Intent extra keys read in onCreate. The URL_PARAM value is appended raw to the form body, so
	 * it must already be key=value text; the id and organisation id are added under their own
	 * keys.
	 */
	public static final String URL_PARAM_ID_VALUE = "idValue";
	public static final String URL_PARAM_ORGA_ID_VALUE = "orgaIdValue";
	public static final String URL_PARAM = "urlParam";
	
	/**
	 * Form-field prefixes concatenated into the POST bodies in onCreate and in the navigation
	 * override.
	 */
	public static final String URL_PARAM_ENCODE_KEY = "e=";
	public static final String URL_PARAM_ID_KEY = "id=";	
	public static final String URL_PARAM_ADD = "&";	
	public static final String URL_PARAM_ORGA_ID_KEY = "orgaId=";
	public static final String URL_PARAM_USERNAME_KEY = "j_username=";
	public static final String URL_PARAM_PASSWORD_KEY = "j_password=";
	
    private AdvancedWebView webView;   
    
    private ProgressBar progressBar;
    
    /**
     * Guards the override so that only the first intercepted navigation is rewritten; later ones
     * load normally.
     */
    private boolean isLoginRequestSent = false;
    
    /**
     * Built when the activity instance is created; Uri.encode escapes '&' and '=' in the
     * credentials so they cannot split the form fields.
     */
    private String postData = URL_PARAM_USERNAME_KEY + Uri.encode(Application.getLoginUser()) + URL_PARAM_ADD + URL_PARAM_PASSWORD_KEY +  Uri.encode(McApplication.getLoginPass());
    /**
     * The login endpoint is the base URL plus the form-login path, so the base URL needs its
     * trailing separator.
     */
    private String url = Application.getBaseURL() + "j_spring_security_check";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getView assigns webView and progressBar, so it has to run before anything below uses
		// them.
		setContentView(getView());
		getActionBar().setTitle("");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		CookieManager cookieMgr = CookieManager.getInstance();
		cookieMgr.setAcceptCookie(true);
		// The WebView was just created by getView and has no URL yet, so the login POST is sent on
		// each onCreate.
		if(webView.getUrl() == null){
			final Intent callingIntent = this.getIntent();
			if(callingIntent.hasExtra(URL_PARAM)){
				postData += URL_PARAM_ADD + getIntent().getStringExtra(URL_PARAM); 
				if(callingIntent.hasExtra(URL_PARAM_ORGA_ID_VALUE)){
					// The organisation id is only sent when URL_PARAM is present.
					postData += URL_PARAM_ADD + URL_PARAM_ORGA_ID_KEY + getIntent().getStringExtra(URL_PARAM_ORGA_ID_VALUE); 
				}
				if(callingIntent.hasExtra(URL_PARAM_ID_VALUE)){
					// After the login POST, the first page navigation triggers a single POST to
					// the base URL. That POST carries the id and an "e=" value from EncodeUtil
					// over the id followed by the URL_PARAM extra. Returning true keeps the
					// WebView from continuing the original navigation.
					webView.setWebViewClient(new WebViewClient(){

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
							if(isLoginRequestSent){
								return false;
							}
							isLoginRequestSent = true;
							
							// The check value is EncodeUtil's result over the id text followed
							// directly by the URL_PARAM text; for example, id "17" and param "a=b"
							// give the input "17a=b".
							String urlPostData = postData + URL_PARAM_ADD + URL_PARAM_ID_KEY + callingIntent.getStringExtra(URL_PARAM_ID_VALUE) + URL_PARAM_ADD + URL_PARAM_ENCODE_KEY + EncodeUtil.getEncode(callingIntent.getStringExtra(URL_PARAM_ID_VALUE) + callingIntent.getStringExtra(URL_PARAM));
							webView.postUrl(Application.getBaseURL(), urlPostData.getBytes());
							
							return true;
						}
						
					});
				}
			}
			// Sent for every fresh page, with or without the extras appended above.
			webView.postUrl(url, postData.getBytes());
		}
    }
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The action-bar up button closes the activity rather than moving back through the web
		// history.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public View getView(){
		RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		webView = new AdvancedWebView(this);
		webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webView.setId(235243);
		webView.setListener(this, this);
		// Appends a marker to the WebView's default user agent string, keeping the default part
		// intact.
		webView.getSettings().setUserAgentString(this.webView.getSettings().getUserAgentString() + " ge_sales24_android");

		relativeLayout.addView(webView);
		
		progressBar = new ProgressBar(this);
		progressBar.setMax(100);
		progressBar.setIndeterminate(false);
		// The bar is 200dp wide, converted to pixels for the current density, and centred over the
		// WebView.
		RelativeLayout.LayoutParams progressBarLayout = new RelativeLayout.LayoutParams(Density.dpToPx(200), ViewGroup.LayoutParams.WRAP_CONTENT);
		progressBarLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(progressBarLayout);
		relativeLayout.addView(progressBar);
		
		return relativeLayout;
	}
 
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
	    super.onResume();
	    webView.onResume();
	}
 
	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		// Records the last-activity time through AutoLogout before the WebView is paused.
		AutoLogout.setLastActive();
	    webView.onPause();
	    super.onPause();
	}
 
	@Override
	protected void onDestroy() {
	    webView.onDestroy();
	    super.onDestroy();
	}
 
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);
	    webView.onActivityResult(requestCode, resultCode, intent);
	}
 
	@Override
	@SuppressLint("NewApi")
	public void onBackPressed() {
	    // The activity handles back itself only when the WebView reports that it did not consume
	    // the press.
	    if (!webView.onBackPressed()) { return; }
	    super.onBackPressed();
	}

	@SuppressLint("NewApi")
	@Override
	public void onPageStarted(String url, Bitmap favicon) {
		progressBar.setVisibility(View.VISIBLE);
	}

	@SuppressLint("NewApi")
	@Override
	public void onPageFinished(String url) {
		progressBar.setVisibility(View.GONE);
	}

	@SuppressLint("NewApi")
	@Override
	public void onPageError(int errorCode, String description, String failingUrl) {
		// Errors hide the bar as well, so a failed load does not leave it showing.
		progressBar.setVisibility(View.GONE);
	}

	@SuppressLint("NewApi")
	@Override
	public void onDownloadRequested(String url, String suggestedFilename, String contentDisposition, String mimeType, long contentLength) {
		String filename = "download";
		if(contentDisposition != null){
			// Takes the file name from the header: 'attachment; filename="report.pdf"' becomes
			// report.pdf. A header without filename= does not match and is kept whole as the name,
			// and a missing header leaves "download".
			filename = contentDisposition.replaceAll("^.*?filename=\"?([^\"]*)\"?;?$", "$1");
		}
		new DownloadTask(mimeType, filename, url);
	}

	@SuppressLint("NewApi")
	@Override
	public void onExternalPageRequest(String url) {
	}
	
	
}
