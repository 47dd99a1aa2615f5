/*
 * Logs in with the app's stored credentials, then opens the web e-service card module for one
 * place in an embedded web view. onCreate builds the layout in code, posts the login form, and
 * installs a client that turns the first navigation after login into a POST of the module request.
 * Later navigation runs normally. Lifecycle and result callbacks are forwarded to the web view, a
 * centred progress bar follows page loads, and downloads go to DownloadTask.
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

public class EServicecardActivity extends Activity implements AdvancedWebView.Listener {

    private ProgressBar progressBar;
    private AdvancedWebView webView;
    /**
     * Set once the module POST is sent; from then on the web view loads URLs itself.
     */
    private boolean isLoginRequestSent = false;
    private static final String PARAMETER_ID = "id";

    public static final String PARAMETER_MODULE = "m";
    public static final String PARAMETER_HASH = "e";
    public static final String MODULE_NAME = "eservicecard";

    private Long placeGlobalId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getView must run first, since it creates the webView and progressBar used below.
        setContentView(getView());
        getActionBar().setTitle("");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        if(webView.getUrl() == null){

            // A missing extra gives 0, which is then sent as the id.
            placeGlobalId = getIntent().getLongExtra("place_global_id", 0);

            final String loginUrl = Application.getBaseURL()+"j_spring_security_check";
            // The credentials are URL-encoded so characters such as & or = cannot break the form
            // body.
            final String loginData = "j_username="+Uri.encode(Application.getLoginUser())+"&j_password="+Uri.encode(McApplication.getLoginPass());

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (isLoginRequestSent) {
                        return false;
                    }
                    isLoginRequestSent = true;
                    // For example, id 42 gives the hash input 42m=eservicecard and the body
                    // m=eservicecard&id=42&e= followed by the encoded hash.
                    String value = String.valueOf(placeGlobalId);
                    String text = value + PARAMETER_MODULE + "=" + MODULE_NAME;
                    String encode = EncodeUtil.getEncode(text);
                    String data = PARAMETER_MODULE + "=" + MODULE_NAME + "&" + PARAMETER_ID + "=" + value + "&" + PARAMETER_HASH + "=" + encode;
                    webView.postUrl(Application.getBaseURL(), data.getBytes());

                    // Returning true keeps the WebView from loading the original navigation, so
                    // only the module POST loads.
                    return true;
                }
            });

            // Starts the chain: the login POST goes first, and the first navigation it triggers
            // leads to the module POST.
            webView.postUrl(loginUrl, loginData.getBytes());
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The home button closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    public View getView(){
        RelativeLayout rl = new RelativeLayout(this);
        rl.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        webView = new AdvancedWebView(this);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setId(235243);
        webView.setListener(this, this);
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString()+" ge_sales24_android"); //add tag to the UserAgent
        rl.addView(webView);

        progressBar = new ProgressBar(this);
        // The bar is determinate with a maximum of 100; the page callbacks show and hide it.
        progressBar.setMax(100);
        progressBar.setIndeterminate(false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Density.dpToPx(200), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(layoutParams);
        rl.addView(progressBar);


        return rl;
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        // Records the time of last activity for auto logout before pausing.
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
        // The activity closes only when webView.onBackPressed returns true; otherwise the web view
        // has kept the back press.
        if (!webView.onBackPressed()) { return; }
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
    public void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // A null header falls back to the name download.
        String fileName = contentDisposition!=null?contentDisposition:"download";
        String pattern = "^.*?filename=\"?([^\"]*)\"?;?$";
        // Keeps only the filename value, so attachment; filename="report.pdf" becomes report.pdf;
        // a header without filename= is left whole.
        fileName = fileName.replaceAll(pattern, "$1");

        new DownloadTask(mimeType,fileName,url);
    }


    @Override
    public void onExternalPageRequest(String url) {
    }
}
