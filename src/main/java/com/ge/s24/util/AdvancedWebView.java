package com.ge.s24.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView with JavaScript and cookies switched on, a file chooser for upload fields and a
 * download hook. Page events and downloads go to a Listener. A WebViewClient set by the caller is
 * kept and called as well, so the Listener keeps working after setWebViewClient.
 */
public class AdvancedWebView extends WebView
{
	private static final int REQUEST_CODE_FILE_PICKER = 51426;

	public interface Listener
	{
		void onPageStarted(String url, Bitmap favicon);

		void onPageFinished(String url);

		void onPageError(int errorCode, String description, String failingUrl);

		void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);

		/**
		 * A link that the WebView cannot show itself (not http or https), e.g. mailto: or tel:.
		 */
		void onExternalPageRequest(String url);
	}

	private Activity activity;
	private Listener listener;
	private WebViewClient customWebViewClient;
	private ValueCallback<Uri[]> fileUploadCallback;

	public AdvancedWebView(Context context)
	{
		super(context);
		init();
	}

	public void setListener(Activity activity, Listener listener)
	{
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void setWebViewClient(WebViewClient client)
	{
		customWebViewClient = client;
	}

	private void init()
	{
		getSettings().setJavaScriptEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);

		super.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				if (listener != null)
				{
					listener.onPageStarted(url, favicon);
				}
				if (customWebViewClient != null)
				{
					customWebViewClient.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				if (listener != null)
				{
					listener.onPageFinished(url);
				}
				if (customWebViewClient != null)
				{
					customWebViewClient.onPageFinished(view, url);
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
			{
				if (listener != null && request.isForMainFrame())
				{
					listener.onPageError(error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
				}
				if (customWebViewClient != null)
				{
					customWebViewClient.onReceivedError(view, request, error);
				}
			}

			@Override
			@SuppressWarnings("deprecation")
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (!url.startsWith("http://") && !url.startsWith("https://"))
				{
					if (listener != null)
					{
						listener.onExternalPageRequest(url);
					}
					return true;
				}
				return customWebViewClient != null && customWebViewClient.shouldOverrideUrlLoading(view, url);
			}
		});

		setWebChromeClient(new WebChromeClient()
		{
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
			{
				if (activity == null)
				{
					return false;
				}
				// a chooser that was left open without a result gets an empty answer first
				if (fileUploadCallback != null)
				{
					fileUploadCallback.onReceiveValue(null);
				}
				fileUploadCallback = filePathCallback;
				activity.startActivityForResult(Intent.createChooser(fileChooserParams.createIntent(), null), REQUEST_CODE_FILE_PICKER);
				return true;
			}
		});

		setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength)
			{
				if (listener != null)
				{
					listener.onDownloadRequested(url, userAgent, contentDisposition, mimeType, contentLength);
				}
			}
		});
	}

	/**
	 * Hands the result of the file chooser to the upload field that asked for it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (requestCode == REQUEST_CODE_FILE_PICKER && fileUploadCallback != null)
		{
			fileUploadCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
			fileUploadCallback = null;
		}
	}

	/**
	 * Goes back in the page history when possible.
	 *
	 * @return false when the back press was used for the history, true when the activity may close
	 */
	public boolean onBackPressed()
	{
		if (canGoBack())
		{
			goBack();
			return false;
		}
		return true;
	}

	public void onDestroy()
	{
		if (getParent() instanceof ViewGroup)
		{
			((ViewGroup) getParent()).removeView(this);
		}
		removeAllViews();
		destroy();
	}
}
