/*
 * Opens a server module in a full-screen web view for one place. It first posts the login user and
 * password to j_spring_security_check. The first URL the web view then tries to load is
 * intercepted, and a single post of module name, place id and a hash goes to the base URL. A
 * centred progress bar shows while pages load. Lifecycle, result and back events are passed on to
 * the web view, and downloads go to DownloadTask.
 */
package com.ge.s24;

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

public class PlaceDeliveryTrackingActivity extends Activity implements AdvancedWebView.Listener {
	public static final String PARAMETER_HASH = "e";
	public static final String PARAMETER_MODULE = "m";
	private static final String PARAMETER_ID = "id";
	public static final String MODULE_NAME = "placedeliverytracking"; 
	
	private ProgressBar progressBar;
	private AdvancedWebView webView;
	/**
	 * Read from the place_id intent extra, defaulting to 0.
	 */
	private Long placeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getView());
		getActionBar().setTitle("");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		
		if (webView.getUrl() != null)
			return;
		
		placeId = getIntent().getLongExtra("place_id", 0);
		String url = Application.getBaseURL() + "j_spring_security_check";
		String postData = "j_username=" + Uri.encode(Application.getLoginUser()) + "&j_password=" + Uri.encode(McApplication.getLoginPass());

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the first URL loading after login triggers the module post; later
				// navigation returns false, so the web view loads it normally.
				if (isLoginRequestSent)
					return false;
				isLoginRequestSent = true;
				String data = "";
				// For place 42 the hash input is "42m=placedeliverytracking".
				String hash = EncodeUtil.getEncode(String.valueOf(placeId) + PARAMETER_MODULE + "=" + MODULE_NAME);
				
				data += PARAMETER_MODULE + "=" + MODULE_NAME;
				data += '&' + PARAMETER_ID + "=" + placeId;
				data += '&' + PARAMETER_HASH + "=" + hash;
				
				// For place 42 the body is "m=placedeliverytracking&id=42&e=" followed by the
				// hash.
				webView.postUrl(Application.getBaseURL(), data.getBytes());
				return true;
			}
		});

		webView.computeScroll();
		webView.cancelLongPress();

		// This login post starts the flow; the page load that follows reaches
		// shouldOverrideUrlLoading above.
		webView.postUrl(url, postData.getBytes());
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Set by the first intercepted URL, so the module post is sent at most once per activity
	 * instance.
	 */
	private boolean isLoginRequestSent = false;
	/**
	 * Builds the layout and assigns webView and progressBar. onCreate must call it, through
	 * setContentView, before using either field.
	 */
	public View getView() {
		RelativeLayout relativeLayout = new RelativeLayout(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(params);
		webView = new AdvancedWebView(this);

		// Create WebView
		RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(webParams);
		webView.setId(235243);
		webView.setListener(this, this);
		// A marker is appended to the web view's default user agent.
		webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " ge_sales24_android");
		relativeLayout.addView(webView);

		progressBar = new ProgressBar(this);
		progressBar.setMax(100);
		progressBar.setIndeterminate(false);
		// 200 dp wide and centred over the web view.
		RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams(Density.dpToPx(200), ViewGroup.LayoutParams.WRAP_CONTENT);
		pParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(pParams);
		relativeLayout.addView(progressBar);
		return relativeLayout;
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	protected void onPause() {
		// The last-active time is recorded on every pause.
		AutoLogout.setLastActive();
		webView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		webView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		webView.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// The activity finishes only when webView.onBackPressed() returns true.
		if (!webView.onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onPageStarted(String url, Bitmap favicon) {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(String url) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onPageError(int errorCode, String description, String failingUrl) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onDownloadRequested(String url, String suggestedFilename, String contentDisposition, String mimeType, long contentLength) {
		String filename = "download";
		if (contentDisposition != null) {
			// For attachment; filename="report.pdf" this yields report.pdf. If the pattern does
			// not match, replaceAll returns the whole header as the file name, and a null header
			// keeps "download".
			filename = contentDisposition.replaceAll("^.*?filename=\"?([^\"]*)\"?;?$", "$1");
		}

		// The task gets the mime type, file name and URL; the created object is not kept.
		new DownloadTask(mimeType, filename, url);
	}

	@Override
	public void onExternalPageRequest(String url) {
	}
}
