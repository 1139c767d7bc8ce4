package com.lornerex.gamestrategy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.lornerex.gamestrategy.webview.FullscreenableChromeClient;
import com.lornerex.gamestrategy.webview.MyJavaScriptInterface;
import com.gl.rsdsc.gamestrategy.R;
import com.qihoo.gamehome.util.AppUtils;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleStrategyWebviewActivity extends Activity {
	/** 日志TAG. */
	private final String logTag = "SimpleStrategyWebviewActivity";

	protected WebView webView = null;
	private View retryButton = null;

	private View loadingView = null;
	private View loadingParent = null;
	private View backButton = null;
	private TextView titleView = null;

	public int uploadRequestCode = FullscreenableChromeClient.FILECHOOSER_RESULTCODE;
	private float scale = 0.0F;
	private FullscreenableChromeClient chromeClient = null;

	private void parseParams(Intent intent) {
		final String params = intent.getStringExtra("params");
		if (!TextUtils.isEmpty(params)) {
			try {
				Log.i(logTag, params);
				JSONObject object = new JSONObject(params);
				boolean orientation = object.optBoolean("screen_orientation");
				object = new JSONObject(object.optString("params"));
				String loadUrl = object.optString("url");
				String functionCode = object.optString("function_code");
				Log.i(logTag, "screen_orientation: " + orientation + " url: "
						+ loadUrl + " functionCode: " + functionCode);
				if (!TextUtils.isEmpty(loadUrl)) {
					loadPage(loadUrl);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private void initExtras() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题

		this.getHtmlPath();
		setContentView(R.layout.simplewebview);
		titleView = (TextView) findViewById(R.id.title);

		loadingParent = findViewById(R.id.loadingparent);

		retryButton = findViewById(R.id.RetryBtn);
		loadingView = findViewById(R.id.loadinglayout);
		webView = (WebView) findViewById(R.id.webview);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		parseParams(this.getIntent());
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings
				.setJavaScriptCanOpenWindowsAutomatically(true);

		webView.setDownloadListener(new DownloadListener(this));
		webView.addJavascriptInterface(new MyJavaScriptInterface(this),
				"AndroidWebview");
		WebViewClient webClient = new WebClient(this);
		webView.setWebViewClient(webClient);

		chromeClient = new FullscreenableChromeClient(this);
		webView.setWebChromeClient(chromeClient);

		backButton = findViewById(R.id.backimg);

		backButton.setOnClickListener(new BackClickListener(this));
		webView.setOnKeyListener(new KeyListener(this));

		setupListeners();

		initExtras();
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	protected String getHtmlPath() {
		return this.getResources().getString(R.string.html_path);
	}

	public void setViewState(int status) {
		if (status == 1) {
			setVisible(webView, true);
			setVisible(loadingParent, false);
			setVisible(loadingView, false);
			setVisible(retryButton, false);
		} else if (status == 2) {
			setVisible(webView, true);
			setVisible(loadingParent, false);
			setVisible(loadingView, false);
			setVisible(retryButton, false);
		} else if (status == 3) {
			setVisible(webView, false);
			setVisible(loadingParent, true);
			setVisible(loadingView, false);
			setVisible(retryButton, true);
		}
	}

	public void setVisible(View view, boolean visible) {
		if (visible) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void loadPage(String loadUrl) {
		if (null != loadUrl) {
			String deviceParams = AppUtils.getDeviceParams();
			if (loadUrl.contains("?")) {
				loadUrl += "&" + deviceParams;
			} else {
				loadUrl += "?" + deviceParams;
			}
			webView.loadUrl(loadUrl);
		}
	}

	void setupListeners() {
	}

	String getSafePackageName() {
		String str = getPackageName();
		if (str == null) {
			str = "null";
		} else {
			str = str.replaceAll("\\.", "_");
			if (str.length() > 64) {
				str = str.substring(0, 64);
			}
		}
		return str;
	}

	public void hideZoomControl(View webview) {
		try {
			Field field = WebView.class
					.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController zoomController = new ZoomButtonsController(
					webview);
			zoomController.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(webview, zoomController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			return;
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			return;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == uploadRequestCode) {
			if (null != chromeClient && null != chromeClient.mUploadMessage) {
				Uri result = data == null || resultCode != RESULT_OK ? null
						: data.getData();
				chromeClient.mUploadMessage.onReceiveValue(result);
				chromeClient.mUploadMessage = null;
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
