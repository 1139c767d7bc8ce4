package com.lornerex.gamestrategy;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lornerex.gamestrategy.b.DownloadManager;
import com.lornerex.gamestrategy.localgame.LocalGameManager;
import com.lornerex.gamestrategy.localgame.RedDotManager;
import com.lornerex.gamestrategy.otheractivity.SGiftActivity;
import com.lornerex.gamestrategy.webviewtabs.GiftsPageActivity;
import com.lornerex.gamestrategy.webviewtabs.GuessPageActivity;
import com.lornerex.gamestrategy.webviewtabs.HaosouActivity;
import com.lornerex.gamestrategy.webviewtabs.HomePageActivity;
import com.lornerex.gamestrategy.webviewtabs.StrategyPageActivity;
import com.gl.rsdsc.gamestrategy.R;
import com.qihoo.appstore.zhushouhelper.HelperManager;
import com.qihoo.core.SdkInitializer;
import com.qihoo.gamead.AdManager;
import com.qihoo.gamehome.service.GameDaemon;
import com.qihoo.gamehome.util.AppUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

@SuppressLint({ "ShowToast", "HandlerLeak", "NewApi" })
public class GSMainActivity extends TabActivity {

	/** 日志TAG. */
	private final String logTag = "GSMainActivity";

	/** TabHost. */
	TabHost tabHost;

	/** TabWidget. */
	private TabWidget tabWidget;

	/** Tab名字的资源ID. */
	private int[] tabNameIds = new int[] { R.string.tab_name_home_page,
			R.string.tab_name_guess, R.string.tab_name_strategy,
			R.string.tab_name_gifts, R.string.tab_name_haosou };

	/** 底部Tab的图标ID. */
	private int[] tabIconIds = new int[] { R.drawable.main_tab_home_page_icon,
			R.drawable.main_tab_guess_icon, R.drawable.main_tab_strategy_icon,
			R.drawable.main_tab_gifts_icon, R.drawable.main_tab_haosou_icon };

	/** 调用intent传参的key. */
	private final String loadUrlKey = "load_notification_url";

	/** 内存清理状态值. */
	boolean memoryCleaning = false;

	/** 红点TAG更新action. */
	private final String redDotAction = "RED_DOT_NUMBER_UPDATE";

	/** 小红点View. */
	View messageNumView = null;

	/** handler. */
	Handler handler = new MainHandler(this, Looper.getMainLooper());

	/** 更新红点广播. */
	private BroadcastReceiver tabReceiver = new TabChangeReceiver(this);

	/** 自定义Tab标题View. */
	private View createTabIndicator(int tabIndex) {
		if (tabIndex < 0 || tabIndex >= tabNameIds.length
				|| tabWidget == null) {
			return null;
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.activity_main_tab_item,
				tabWidget, false);
		TextView tv = (TextView) view.findViewById(R.id.tab_text);
		tv.setText(getString(tabNameIds[tabIndex]));
		ImageView iv = (ImageView) view.findViewById(R.id.tab_icon);
		iv.setImageResource(tabIconIds[tabIndex]);
		if (4 == tabIndex) {
			// 设置小红点
			messageNumView = view.findViewById(R.id.message_num);
		}
		return view;
	}

	private void addTab(int tabIndex, Class activity) {
		if (tabIndex < 0 || tabIndex >= tabNameIds.length
				|| tabHost == null) {
			return;
		}
		Intent intent = new Intent().setClass(this, activity);
		String name = getString(tabNameIds[tabIndex]);
		View view = createTabIndicator(tabIndex);
		TabHost.TabSpec ts = tabHost.newTabSpec(name).setIndicator(view)
				.setContent(intent);
		tabHost.addTab(ts);
	}

	private void startGiftActivity(String bbsUrl) {
		if (TextUtils.isEmpty(bbsUrl)) {
			return;
		}
		Intent intent = new Intent(this, SGiftActivity.class);
		intent.putExtra("bbs_url", bbsUrl);
		this.startActivity(intent);
	}

	static String apkName = "gameunion.apk";
	/** APK存放路径 */
	public static final String storageDir = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/gl/";

	final void copyAssetToStorage() throws IOException {

		String outpath = storageDir + apkName;
		OutputStream outputStream = new FileOutputStream(outpath);
		InputStream inputStream = null;
		try {
			inputStream = getAssets().open("gameunion_trunk.mp3");

			byte[] buffer = new byte[1024];
			int count = 0;
			while ((count = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, count);
			}
			outputStream.flush();
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
			outputStream.close();
		}
	}

	private void startMemoryClean() {
		if (!memoryCleaning) {
			MemoryCleanTask c = new MemoryCleanTask(this);
			new Thread(c).start();
		}
	}

	private void createShortcut() {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.icon_name));//快捷方式的标题
		shortcut.putExtra("duplicate", false);
		// 快捷方式的动作
		Uri uri=Uri.parse("http://portal.example/index.php?s=qch_np_gonglue_subfrom_portal");
		Intent shortcutIntent = new Intent(Intent.ACTION_VIEW,uri);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		Intent.ShortcutIconResource iconRef = 
		        Intent.ShortcutIconResource.fromContext(this, R.drawable.logo72);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRef);
		sendBroadcast(shortcut);
	}

	String getAuthorityForPermission(Context context, String permission) {
		if (permission == null) {
			return null;
		}
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> packInfos = packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (packInfos != null) {
			for (PackageInfo info : packInfos) {
				ProviderInfo[] providers = info.providers;
				if (providers != null) {
					for (ProviderInfo provider : providers) {
						if (permission.equals(provider.readPermission)) {
							return provider.authority;
						}
						if (permission.equals(provider.writePermission)) {
							return provider.authority;
						}
					}
				}
			}
		}
		return null;
	}

	protected void setupTabs() {
		tabHost = getTabHost();
		tabWidget = getTabWidget();

		addTab(0, HomePageActivity.class);
		addTab(1, GuessPageActivity.class);
		addTab(2, StrategyPageActivity.class);
		addTab(3, GiftsPageActivity.class);
		addTab(4, HaosouActivity.class);

		tabHost.setOnTabChangedListener(tabChangeListener);
		tabHost.setCurrentTab(0);
	}

	protected void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Uri uri = intent.getData();
		if (null == uri) {
			return;
		}
		String itUrl = uri.toString();
		// 1: 直接打开链接, 3: 下载
		int urlType = intent.getIntExtra("url_type", 1);
		if (3 == urlType) {
			DownloadManager.getInstance().startDownloadFromContext(this, itUrl, storageDir);
		} else if (1 == urlType) {
			Log.i(logTag, "itUrl:" + itUrl);
			startGiftActivity(itUrl);
		}
		Log.i(logTag, "urlType: " + urlType);
	}

	protected void onAfterSetup() {
		
	}

	public boolean hasShortcut(Context context, String name) {
		String authority = getAuthorityForPermission(this,
				"com.android.launcher.permission.READ_SETTINGS");
		if (authority == null || authority.isEmpty()) {
			return false;
		}
		String uriStr = "content://" + authority + "/favorites?notify=true";
		Uri contentUri = Uri.parse(uriStr);
		String[] projection = new String[] { "title", };
		Cursor c = context.getContentResolver().query(contentUri, null,
				projection[0] + "=?", new String[] { name }, null);

		if (c != null && c.moveToFirst()) {
			c.close();
			return true;
		}
		if (c != null) {
			c.close();
		}
		return false;
	}

	protected void createShortcutIfMissing() {
		String sname = getString(R.string.icon_name);
		if (!hasShortcut(this, sname)) {
			createShortcut();
		}
	}

	protected void scheduleDelayedTask() {
		handler.postDelayed(new DelayedTabTask(this),
				100L);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.main_tabhost);
		instance = this;
		
		handleIntent(getIntent());
		
		GameDaemon gameDaemon = new GameDaemon(this);
		gameDaemon.start();
		
		setupTabs();
		HelperManager.getInstance().init(this);
		startMemoryClean();
		createShortcutIfMissing();
		scheduleDelayedTask();
		AdManager.init(getApplicationContext());
		AdManager.setMode(2);
		SdkInitializer.init(getApplicationContext());
		LocalGameManager.getInstance().init(getApplicationContext());
		// 初始化红点
		RedDotManager.getInstance().init(getApplicationContext());
		RedDotManager.getInstance().start();
		IntentFilter filter = new IntentFilter("CHANGE_TO_SECOND_TAB");
		filter.addAction(redDotAction);
		registerReceiver(tabReceiver, filter);
		SdkInitializer.init(getApplicationContext());

		//如果未安装游戏空间，延迟执行任务
		if (!AppUtils.isPackageInstalled(this, "com.qihoo.gameunion")) {
			handler.postDelayed(new DelayedShortcutTask(this),  5000L);
		} else { //已经安装游戏空间则启动其服务
			Intent serviceIntent = new Intent("com.qihoo.gameunion.IAssistantService");
			startService(serviceIntent);
		}
	}
	
	@Override
	protected void onDestroy() {
		RedDotManager.getInstance().stop();
		unregisterReceiver(tabReceiver);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/** 当前实例. */
	public static GSMainActivity instance;

	/** Tab变更监听. */
	private TabHost.OnTabChangeListener tabChangeListener = new TabChangeListener(
			this);
}
