package com.evlazo.android.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView of the widget portal. It adds:
 * <ul>
 * <li>file upload: a page's file input builds a GET_CONTENT intent for the types set with
 * setUploadableFileTypes and hands it to the listener, which starts it for a result; the result
 * comes back through onActivityResult;</li>
 * <li>load errors of the main page, reported to the listener with the WebViewClient.ERROR_* code
 * and the failing URL.</li>
 * </ul>
 * Links to the shown page's host stay inside the view, where the portal's JavaScript API is; links
 * to other hosts open in the browser. showsLoadedPage tells the JavaScript API whether the page
 * shown has the origin of the page that the app loaded, which a form or a redirect can leave.
 */
public class FokusOnWebview extends WebView {

	/**
	 * Request code of the file chooser intent.
	 */
	private static final int REQUEST_CODE_FILE_CHOOSER = 4711;

	public interface OnFokusOnWebViewListener {
		/**
		 * Start fileChooserIntent for a result with requestCode and pass the result to
		 * onActivityResult of this view.
		 */
		void fokusOnWebViewOpenFileChooser(int requestCode, Intent fileChooserIntent);

		/**
		 * The main page could not be loaded; errorCode is one of WebViewClient.ERROR_*.
		 */
		void fokusOnWebViewOnReceivedError(int errorCode, String failingUrl);
	}

	private OnFokusOnWebViewListener mListener;
	private String[] mUploadableFileTypes = new String[] { "*/*" };

	/**
	 * Pending file input, before Android 5.0.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Pending file input, from Android 5.0.
	 */
	private ValueCallback<Uri[]> mFilePathCallback;

	/**
	 * Origins of the last page the app loaded and of the page shown, read on the JavaBridge thread.
	 */
	private volatile String mLoadedOrigin;
	private volatile String mShownOrigin;

	public FokusOnWebview(Context context) {
		super(context);
		init();
	}

	public FokusOnWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FokusOnWebview(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setWebChromeClient(new FileChooserChromeClient());
		setWebViewClient(new ErrorReportingClient());
	}

	@Override
	public void loadUrl(String url) {
		if (!url.startsWith("javascript:")) {
			mLoadedOrigin = originOf(url);
			mShownOrigin = mLoadedOrigin;
		}
		super.loadUrl(url);
	}

	public boolean showsLoadedPage() {
		return mShownOrigin != null && mShownOrigin.equals(mLoadedOrigin);
	}

	private static String originOf(String url) {
		Uri uri = Uri.parse(url);
		return uri.getScheme() + "://" + uri.getAuthority();
	}

	public void setOnFokusWebViewListener(OnFokusOnWebViewListener listener) {
		mListener = listener;
	}

	public void removeOnFokusWebViewListener() {
		mListener = null;
	}

	/**
	 * MIME types offered for upload, separated by '|', for example "image/*|video/*".
	 */
	public void setUploadableFileTypes(String fileTypes) {
		mUploadableFileTypes = fileTypes.split("\\|");
	}

	/**
	 * Passes the chooser result to the waiting file input. Other request codes are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_FILE_CHOOSER) {
			return;
		}
		Uri result = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
		if (mFilePathCallback != null) {
			mFilePathCallback.onReceiveValue(result != null ? new Uri[] { result } : null);
			mFilePathCallback = null;
		}
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	private Intent createFileChooserIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		if (mUploadableFileTypes.length == 1) {
			intent.setType(mUploadableFileTypes[0]);
		} else {
			intent.setType("*/*");
			intent.putExtra(Intent.EXTRA_MIME_TYPES, mUploadableFileTypes);
		}
		return intent;
	}

	/**
	 * Cancels a file input that still waits for a result, so the page can open a new one.
	 */
	private void cancelPendingFileInput() {
		if (mFilePathCallback != null) {
			mFilePathCallback.onReceiveValue(null);
			mFilePathCallback = null;
		}
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
		}
	}

	private class FileChooserChromeClient extends WebChromeClient {

		// Called by the WebView before Android 5.0 (not part of the public API).
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			openFileChooser(uploadMsg, acceptType, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			cancelPendingFileInput();
			if (mListener == null) {
				uploadMsg.onReceiveValue(null);
				return;
			}
			mUploadMessage = uploadMsg;
			mListener.fokusOnWebViewOpenFileChooser(REQUEST_CODE_FILE_CHOOSER, createFileChooserIntent());
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
										 FileChooserParams fileChooserParams) {
			cancelPendingFileInput();
			if (mListener == null) {
				return false;
			}
			mFilePathCallback = filePathCallback;
			mListener.fokusOnWebViewOpenFileChooser(REQUEST_CODE_FILE_CHOOSER, createFileChooserIntent());
			return true;
		}
	}

	private class ErrorReportingClient extends WebViewClient {

		// Called for the main page only (newer WebViews route main-frame errors here).
		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (mListener != null) {
				mListener.fokusOnWebViewOnReceivedError(errorCode, failingUrl);
			}
		}

		// Called once a new main page, after its redirects, is shown
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mShownOrigin = originOf(url);
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			// With no page shown yet, the load is the portal's own
			if (view.getUrl() == null || TextUtils.equals(uri.getHost(), Uri.parse(view.getUrl()).getHost())) {
				return false;
			}
			try {
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e) {
				// No app on the device opens the link; the page stays.
			}
			return true;
		}
	}
}
