/*
 * Extends the web chrome client so a page can show a custom view, such as fullscreen video, over
 * the whole activity. onShowCustomView saves the current orientation, wraps the view in a
 * container added to the window's decor view, sets the fullscreen window flag and applies the
 * requested orientation. onHideCustomView undoes each of those steps and reports back through the
 * saved callback. mCustomView is set when a view is shown and cleared when it is hidden, and both
 * methods check it to decide what to do. The class also doubles the app cache quota when asked,
 * keeps the latest page title in mWebTitle, and answers file chooser requests by starting an image
 * picker from the activity.
 */
package com.lornerex.gamestrategy.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.gl.rsdsc.gamestrategy.R;
import com.qihoo.gamehome.ui.safawebview.SafeWebChromeClient;

public class FullscreenableChromeClient extends SafeWebChromeClient {
	protected Activity mActivity = null;
	private FrameLayout mContentView;
	private FrameLayout mFullscreenContainer;
	private int mOriginalOrientation;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	/**
	 * Non-null while a custom view is shown. While it is set, onShowCustomView declines a second
	 * view; while it is null, onHideCustomView does nothing.
	 */
	public View mCustomView;
	
	/**
	 * Holds the callback from the latest openFileChooser call; the picked result comes back to the
	 * activity under request code FILECHOOSER_RESULTCODE.
	 */
	public ValueCallback mUploadMessage;
    public static int FILECHOOSER_RESULTCODE = 10;
    public String mWebTitle;
	
	private FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	public FullscreenableChromeClient(Activity activity) {
		mActivity = activity;
	}

	@SuppressLint("NewApi")
	private void setFullscreen(boolean enabled) {
		Window win = mActivity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		if (enabled) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
			// When leaving fullscreen, the system UI is made visible on the custom view if one is
			// still attached, otherwise on mContentView.
			if (mCustomView != null)
				mCustomView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			else {
				mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}
		win.setAttributes(winParams);
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
	}
	
	@Override
	public void onReachedMaxAppCacheSize(long spaceNeeded, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        // 缓存上限设为所需空间的两倍
        quotaUpdater.updateQuota(spaceNeeded * 2);
    }
	
	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		// Only the latest title is kept; each new page overwrites it.
		mWebTitle = title;
	}
	
	@Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
		try {
			// Below Ice Cream Sandwich the call does nothing. Any exception while attaching the
			// view is caught and dropped.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
		        if (mCustomView != null)
		            callback.onCustomViewHidden();
		        else {
					// Saved so onHideCustomView can restore the orientation the activity had
					// before.
					mOriginalOrientation = mActivity.getRequestedOrientation();
			        FrameLayout decor = (FrameLayout)mActivity.getWindow().getDecorView();
			        mFullscreenContainer = new FullscreenContainer(this, mActivity);
			        mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
			        // The container goes into the decor view, above the whole content area, and
			        // fills it.
			        decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
			        mCustomView = view;
			        setFullscreen(true);
			        // Kept so onHideCustomView can tell the page the view is gone.
			        mCustomViewCallback = callback;
			        mActivity.setRequestedOrientation(requestedOrientation);
		        }
				
			}  
		} catch (Exception e) {
			
		}
	}
	
	@SuppressLint("NewApi")
    @Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// The two-argument platform callback asks for no particular orientation.
		onShowCustomView(view, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, callback);
	}
	
	@Override
    public void onHideCustomView() {
		// With no view shown there is nothing to undo, so a stray call is ignored.
		if (mCustomView != null) {
			// Runs while mCustomView is still set, so the visible system UI is applied to the
			// custom view. Clearing the field first would send it to mContentView instead.
			setFullscreen(false);
			FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
			decor.removeView(mFullscreenContainer);
			mFullscreenContainer = null;
			mCustomView = null;
			// The page is told only after the container is removed and the fields are cleared.
			mCustomViewCallback.onCustomViewHidden();
			mActivity.setRequestedOrientation(mOriginalOrientation);
		}
	}
	
	/**
	 * Each openFileChooser overload stores the callback and opens the same chooser, limited to
	 * image types, whatever acceptType or capture ask for. With no activity, nothing happens and
	 * the callback is not stored.
	 */
	public void openFileChooser(ValueCallback uploadMsg) {
        if (mActivity != null) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            mActivity.startActivityForResult(Intent.createChooser(i,
                    mActivity.getString(R.string.choose_bitmap)), FILECHOOSER_RESULTCODE);
        }
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        if (mActivity != null) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            mActivity.startActivityForResult(Intent.createChooser(i,
                    mActivity.getString(R.string.choose_bitmap)), FILECHOOSER_RESULTCODE);
        }
    }

    @Override
    public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
        if (mActivity != null) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            mActivity.startActivityForResult(Intent.createChooser(i,
                    mActivity.getString(R.string.choose_bitmap)), FILECHOOSER_RESULTCODE);
        }
    }
}
