/*
 * Runs the app's main WebView screen. onCreate inflates the layout, registers a status broadcast
 * receiver, opens the points store, binds views and listeners, then loads the configured HTML path
 * with device parameters appended. setViewState switches among the loading, finished and retry
 * panels. Depending on whether the WebView has history, it then shows either the back and right
 * icons with the footer bar or the start or download button. Helper classes in this package read
 * its package-private fields such as webView, startShown, footerBar and gameSize. Download clicks
 * go through startDownload, which awards a point before handing off to DownloadManager.
 */
package com.lornerex.gamestrategy.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.lornerex.gamestrategy.GSMainActivity;
import com.lornerex.gamestrategy.b.DownloadManager;
import com.lornerex.gamestrategy.manager.UpdateManager;
import com.lornerex.gamestrategy.storage.PointsStore;
import com.gl.rsdsc.gamestrategy.R;
import com.qihoo.gamehome.util.AppUtils;
import com.qihoo.gamehome.util.Logger;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

public class BaseWebViewActivity extends Activity {

    protected TextView titleView = null;
    public WebView webView = null;
    private View retryView = null;
    private View loadingLayout = null;
    private View loadingParent = null;
    public View backView = null;
    private View rightIcon = null;
    private Button footerDownloadButton = null;
    public View downloadButton;
    public View startButton;
    private View slideButton;
    FullscreenableChromeClient chromeClient = null;
    /**
     * Time of the first back press of a pending exit, in uptime milliseconds; zero or less means
     * no press is pending.
     */
    private float lastBackPressTime = 0;
    private PointsStore pointsStore;

    /**
     * Only read here: startBackgroundTask skips starting a GameInfoLoader while this is true.
     */
    boolean started = false;
    /**
     * Set true by setupDownloadButtons when the target game is installed and not cleared there;
     * while true, neither setViewState nor GameInfoUpdater shows the footer bar.
     */
    boolean startShown = false;
    /**
     * True when the top bar shows the start button instead of the download button; setViewState
     * uses it to choose between them when there is no history.
     */
    private boolean startMode = false;
    
    /**
     * When true, the right icon and the start and download buttons are kept hidden, and
     * setViewState leaves the top-bar views alone when there is no history.
     */
    private boolean downloadHidden = false;
    
    /**
     * Last URL passed to loadUrlWithLoading, without the device parameters.
     */
    String currentUrl = "";
    boolean pageLoadPending = false;

    /**
     * Game size in bytes; GameInfoUpdater shows it as whole megabytes, and zero keeps setViewState
     * from showing the footer bar.
     */
    long gameSize;
    View footerBar;
    
    protected String getAppName() {
        return this.getResources().getString(R.string.app_name);
    }
    
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    protected String getHtmlPath() {
        return this.getResources().getString(R.string.html_path);
    }

    private static final String TAG = "WebViewBaseActivity";

    public void hideDownloadButtons(boolean hide) {
        downloadHidden = hide;
    }

    protected void setTitle(String title) {
        if(!TextUtils.isEmpty(title) && titleView != null) {
            titleView.setText(title);
        }
    }

    final private Handler handler = new Handler();

    /**
     * Expects initViews to have run, since every view touched here must be non-null; an unknown
     * state value changes no panel but still updates the top bar.
     */
    public void setViewState(int viewState) {
        if(viewState == BaseWebViewActivity.LOADING) {
            setViewVisible(webView, false);
            setViewVisible(loadingParent, true);
            setViewVisible(loadingLayout, true);
            setViewVisible(retryView, false);
        } else if(viewState == BaseWebViewActivity.FINISHED) {
            setViewVisible(webView, true);
            setViewVisible(loadingParent, false);
            setViewVisible(loadingLayout, false);
            setViewVisible(retryView, false);
        } else if(viewState == BaseWebViewActivity.RETRY) {
            setViewVisible(webView, false);
            setViewVisible(loadingParent, true);
            setViewVisible(loadingLayout, false);
            setViewVisible(retryView, true);
        }

        // With history, the user is on an inner page: the back and right icons replace the slide,
        // download and start buttons, and the footer bar appears only if the game is not installed
        // and its size is known.
        if (webView.canGoBack()) {
            backView.setVisibility(View.VISIBLE);
            slideButton.setVisibility(View.GONE); 
            if(!downloadHidden) {
                rightIcon.setVisibility(View.VISIBLE);   
            }
            downloadButton.setVisibility(View.INVISIBLE);
            startButton.setVisibility(View.INVISIBLE);
            
            if(!startShown && 0 != gameSize) {
                footerBar.setVisibility(View.VISIBLE);
            }
        } else {
            // Without history, nothing changes while downloads are hidden, so the views keep
            // whatever state they were last given.
            if(!downloadHidden) {
                backView.setVisibility(View.GONE);
                rightIcon.setVisibility(View.GONE);
                if(startMode) {
                    downloadButton.setVisibility(View.INVISIBLE);
                    startButton.setVisibility(View.VISIBLE);        
                } else {
                    downloadButton.setVisibility(View.VISIBLE);  
                    startButton.setVisibility(View.INVISIBLE);        
                }       
                footerBar.setVisibility(View.GONE);
            }
        }
    }

    public void setViewVisible(View view, boolean visible){
        int visibility = visible? View.VISIBLE: View.GONE;
        view.setVisibility(visibility);
    }

    /**
     * Offline, only a toast is shown. Online, a point is awarded before DownloadManager starts the
     * download, so every accepted click counts even if the download later fails.
     */
    final void startDownload(Context context, String targetUrl, String abPath) {
        if(!com.lornerex.gamestrategy.c.AppUtils.isNetworkAvailable(this.getApplicationContext())) {
            Toast.makeText(this.getApplicationContext(), R.string.network_error_tip, Toast.LENGTH_SHORT).show();            
        } else {
            awardPoints();
            DownloadManager.getInstance().startDownloadFromContext(context, targetUrl, abPath);
            
        }
    }
    
    /**
     * Fetches the URL synchronously, decodes the stream into a Drawable and closes the stream; any
     * exception is printed and null is returned.
     */
    final Drawable loadDrawable(String url) {
        Drawable d = null;

        try {
            InputStream is = (InputStream) new URL(url).getContent();
            try {
                d = Drawable.createFromStream(is, "src name");
            } finally {
                is.close();
            }
        } catch (Exception e) {
            System.out.println("Exc=" + e);
        }

        return d;
    }

    /**
     * Appends device parameters with the right separator: "a.html" becomes "a.html?" plus the
     * parameters, and "a.html?x=1" becomes "a.html?x=1&" plus the parameters. A null URL loads
     * nothing.
     */
    private void loadUrlWithParams(String url) {
        if (url != null) {
            if (url.contains("?")) {
                url = url + "&" + AppUtils.getDeviceParams();
            } else {
                url = url + "?" + AppUtils.getDeviceParams();
            }
            webView.loadUrl(url);
        }
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it on webView; lookup or call
     * failures are logged, not thrown.
     */
    private void invokeWebViewMethod(String name) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
                Logger.warn("No such method: " + name, e.toString());
            } catch (IllegalAccessException e) {
                Logger.warn("Illegal Access: " + name, e.toString());
            } catch (InvocationTargetException e) {
                Logger.error("Invocation Target Exception: " + name, e.toString());
            }
        }
    }

    /**
     * View states accepted by setViewState.
     */
    public static final int LOADING = 1;
    public static final int FINISHED = 2;
    public static final int RETRY = 3;

    /**
     * Listens for broadcasts with the action "GameStrategy_MainActivity"; returns false only when
     * no receiver exists.
     */
    public boolean registerStatusReceiver() {
        if (receiver == null) {
            return false;
        }
        IntentFilter intentFilter = new IntentFilter("GameStrategy_MainActivity");
        this.registerReceiver(receiver, intentFilter);
    
        return true;
    }
    
    /**
     * Empty URLs are ignored. Local URLs never switch to the loading or retry panel, so an offline
     * local page only gets the toast.
     */
    public void loadUrlWithLoading(String url){
        if(TextUtils.isEmpty(url))
            return;
        currentUrl = url;
        Log.d(TAG, "[loadUrlWithLoading]" + url);
        if (!com.lornerex.gamestrategy.c.AppUtils.isNetworkAvailable(this)) {
            if(!com.lornerex.gamestrategy.c.AppUtils.isLocalUrl(url))
                setViewState(RETRY);
            Toast.makeText(this, R.string.network_error_tip, Toast.LENGTH_SHORT).show();
        } else {
            if(!TextUtils.isEmpty(url)) {
                Log.d(TAG, "[refreshView(ON_PAGE_START)]" + url);
                if(!com.lornerex.gamestrategy.c.AppUtils.isLocalUrl(url))
                    setViewState(LOADING);
                // Cleared before each load starts.
                pageLoadPending = false;
                loadUrlWithParams(currentUrl);
            }
        }
    }
    
    /**
     * Package name with dots replaced by underscores, cut to 64 characters.
     */
    public static String getPackageTag() {
        String tag = null;
        // Reads the package name through GSMainActivity.instance, so that field must be set before
        // this is called. Example: "a.b.c" becomes "a_b_c".
        String pkgName = GSMainActivity.instance.getPackageName();
        if (pkgName == null ) {
            tag = "null";
        } else {
            tag = pkgName.replaceAll("\\.", "_");
            if (tag.length() > 64) {
                tag = tag.substring(0, 64);
            }                   
        }
        return tag;
    }
    
    final void startBackgroundTask()  {
        if(!started) {
            // Starts a new loader on every call while started stays false.
            new GameInfoLoader(this).start();
        }
    }

    /**
     * Double-press-to-exit check that returns true when the press is consumed. The first press
     * records the time and shows a tip. A second press within 2000 ms resets the timer and returns
     * false so the activity finishes. A later press restarts the window.
     */
    private boolean handleExitPress() {
        if(lastBackPressTime <= 0) {
            lastBackPressTime = SystemClock.uptimeMillis();
            Toast.makeText(this, R.string.exit_tip, 2000).show();
            return true;
        } else {
            if(SystemClock.uptimeMillis() - lastBackPressTime <= 2000) {
                lastBackPressTime = 0;
                return false;
            } else {
                lastBackPressTime = SystemClock.uptimeMillis();
                Toast.makeText(this, R.string.exit_tip, 2000).show();
                return true;
            }
        }
    }

    public void unregisterStatusReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        
    }

    /**
     * Must run before awardPoints, which does nothing while the store is null.
     */
    void initPointsStore() {
        pointsStore = new PointsStore(this.getApplicationContext());
    }
    
    /**
     * Order matters: rightIcon and footerBar must be found before setupDownloadButtons reads them,
     * and initWebView creates the webView that setViewState needs.
     */
    void initViews() {
        this.titleView = (TextView) this.findViewById(R.id.title);
        this.slideButton = findViewById(R.id.slid_btn);
        this.footerBar = findViewById(R.id.footer_bar);
        loadingParent = this.findViewById(R.id.loadingparent);
        this.retryView = this.findViewById(R.id.RetryBtn);
        loadingLayout = findViewById(R.id.loadinglayout);
        backView = findViewById(R.id.back);
        rightIcon = findViewById(R.id.right_icon);
        
        View closeButton = findViewById(R.id.close_footer);
    
        closeButton.setOnClickListener(new CloseFooterClickListener(this));
        retryView.setOnClickListener(new RetryClickListener(this));
        backView.setOnClickListener(new BackClickListener(this));
        backView.setVisibility(View.GONE);
        rightIcon.setVisibility(View.GONE);
        rightIcon.setOnClickListener(new RightIconClickListener(this));
    
        setupDownloadButtons();
        initWebView();
    }

    /**
     * Called from initViews and again from onResume, so installing the game while the activity is
     * paused switches it to start mode. The start/download swap happens only while the right icon
     * is hidden, and startMode changes only in that case.
     */
    final void setupDownloadButtons() {
        footerDownloadButton = (Button)findViewById(R.id.download_btn_footer);
        downloadButton = findViewById(R.id.downloadBtn);
        startButton =  findViewById(R.id.startBtn);
    
        if (AppUtils.checkPackageInstalled(com.lornerex.gamestrategy.c.AppUtils.getCurPackageName(this))) {
            if(rightIcon.getVisibility() != View.VISIBLE) {
                startButton.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.INVISIBLE);
                startMode = true;
            }
            footerDownloadButton.setText(getString(R.string.down_game));
            
            StartGameClickListener startListener = new StartGameClickListener(this);
            startButton.setOnClickListener(startListener);
            startShown = true;
            footerBar.setVisibility(View.GONE);
        } else {
            footerDownloadButton.setText(getString(R.string.down_game));
            if(rightIcon.getVisibility() != View.VISIBLE) {
                startButton.setVisibility(View.INVISIBLE);
                downloadButton.setVisibility(View.VISIBLE);
                startMode = false;
            }
            DownloadClickListener downloadListener = new DownloadClickListener(this);
            downloadButton.setOnClickListener(downloadListener);
            footerDownloadButton.setOnClickListener(downloadListener);
        }
        
        // Applied last so hidden downloads win over the installed/not-installed choice above.
        if(downloadHidden) {
            downloadButton.setVisibility(View.INVISIBLE);
            startButton.setVisibility(View.INVISIBLE);
        }
        
    }

    protected void initContent() {
    }

    /**
     * Turns on JavaScript, DOM storage, database, app cache and plugins, and exposes
     * MyJavaScriptInterface to page scripts under the name "AndroidWebview".
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView(){
        webView = (WebView) this.findViewById(R.id.webview);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setDownloadListener(new WebDownloadListener(this));
        webView.addJavascriptInterface(new MyJavaScriptInterface(this), "AndroidWebview");

        webView.setWebViewClient(new GameWebViewClient(this));
        chromeClient =new FullscreenableChromeClient(this);
        webView.setWebChromeClient(chromeClient);

        webView.setOnKeyListener(new WebViewKeyListener(this));

    }

    /**
     * Increments the stored points counter for this device.
     */
    protected void awardPoints() {
        // The counter lives under the device hash plus "-points": a missing or empty value becomes
        // "1", and a stored "4" becomes "5".
        if(pointsStore != null) { 
            String key = AppUtils.getDeviceHash(this) + "-points";
            String v = pointsStore.getValue(key );
            long p = 1;
            if(!TextUtils.isEmpty(v)) {            
                p = Long.parseLong(v) + 1;
            }
            v = String.valueOf(p);
            pointsStore.putValue(key, v);
            Toast.makeText(getApplicationContext(), R.string.IntegralTips, Toast.LENGTH_LONG).show();
        } 
        
    }

    /**隐藏WebView 的缩放按钮*/
    public void hideZoomControl(View webView){
        try {

            Field field;
            field = WebView.class.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);

            ZoomButtonsController zoomController = new ZoomButtonsController(webView);
            zoomController.getZoomControls().setVisibility(View.GONE);

            try {
                field.set(webView, zoomController);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Passes the picked file back to the page, or null when the user cancelled or no intent
        // came back. It then clears mUploadMessage so the callback is used once.
        if(requestCode==FullscreenableChromeClient.FILECHOOSER_RESULTCODE)  
        {  
            if (null == chromeClient.mUploadMessage)  
                return;  
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null  
                    : intent.getData();  
            chromeClient.mUploadMessage.onReceiveValue(result);  
            chromeClient.mUploadMessage = null;  

        }  
    }
    @Override
    public void onBackPressed() {
        // Back first walks the WebView history; only on the first page does the exit double-press
        // apply.
        if(webView.canGoBack()) {
            webView.goBack();
        } else {         
            if(!handleExitPress()) {
                super.onBackPressed();
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Must come before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.webview);
        // Receiver, points store, views and webView must all exist before the first load, because
        // loadUrlWithLoading calls setViewState.
        registerStatusReceiver();
        initPointsStore();
        initViews();
        String url = getHtmlPath() ;
        initContent();
        loadUrlWithLoading(url);
        setTitle(getAppName());        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        unregisterStatusReceiver();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // While a full-screen custom view is shown, any key release closes it and is consumed.
        if (chromeClient != null && chromeClient.mCustomView != null ) {
            chromeClient.onHideCustomView();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if(item.getItemId() == R.id.check_update) {
            UpdateManager appUpdater = UpdateManager.getInstance(this );
            appUpdater.checkUpdate(this, true,false);        
        }
        if(item.getItemId() == R.id.exit) {
            this.finish();          
        }
        
        return true;
    }

    @Override
    protected void onPause() {
        // WebView pause and resume are invoked by name through reflection, so a missing method is
        // only logged.
        if (com.lornerex.gamestrategy.c.AppUtils.shouldHideCustomViewOnPause() && chromeClient != null && chromeClient.mCustomView != null) {
            chromeClient.onHideCustomView();
        }

        if ( webView!=null )
            invokeWebViewMethod( "onPause" );
        super.onPause();
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ( webView!=null )
            invokeWebViewMethod( "onResume" ); 
        // Re-checks whether the game is installed each time the activity returns.
        setupDownloadButtons();
    }

    /**
     * Created at construction, so it is non-null by the time onCreate registers it.
     */
    private BroadcastReceiver receiver = new StatusReceiver(this);

}
