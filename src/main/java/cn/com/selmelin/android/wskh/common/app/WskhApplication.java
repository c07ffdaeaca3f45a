/*
 * Application startup that clears the default preferences, sends device details and the app
 * version as EasyHttpEngine headers, uploads crash logs on a background thread, and registers two
 * callbacks. The crash-log listener names each log file from Config.mobileNo, the device id, a
 * timestamp and appVersion, and adds appInfo to the log. The session-timeout handler sends the
 * user back to KhlcActivity. Both callbacks read fields filled in onCreate, so those fields must
 * be set before any crash or timeout happens.
 */
package cn.com.selmelin.android.wskh.common.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.app.util.CrashLogHandler;
import cn.com.selmelin.android.app.util.SessionTimeoutHandler;
import cn.com.selmelin.android.tools.config.ConfigPrefenceActivity;
import cn.com.selmelin.android.util.AnimationsUtil;
import cn.com.selmelin.android.util.EasyHttpEngine;
import cn.com.selmelin.android.util.LogUploalUtil;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WskhApplication extends InjectApplication {
	/**
	 * If the package lookup fails, this stays empty and appVersion stays null, so crash file names
	 * end in "_null" through string concatenation.
	 */
	private String appInfo = "";
	private String appVersion;

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(InjectApplication.getApplication());
		// All default preferences are wiped on each process start, before initConfig runs, so
		// values from a previous run are not kept.
		sp.edit().clear().commit();
		ConfigPrefenceActivity.initConfig();
        
		try {
			String phoneInfo = "Product: " + Build.PRODUCT; 
	        phoneInfo += ", CPU_ABI: " + Build.CPU_ABI;  
	        phoneInfo += ", TAGS: " + Build.TAGS;  
	        phoneInfo += ", VERSION_CODES.BASE: " + android.os.Build.VERSION_CODES.BASE;  
	        phoneInfo += ", MODEL: " + Build.MODEL;  
	        phoneInfo += ", SDK: " + Build.VERSION.SDK;  
	        phoneInfo += ", VERSION.RELEASE: " + Build.VERSION.RELEASE;  
	        phoneInfo += ", DEVICE: " + Build.DEVICE;  
	        phoneInfo += ", DISPLAY: " + Build.DISPLAY;  
	        phoneInfo += ", BRAND: " + Build.BRAND;  
	        phoneInfo += ", BOARD: " + Build.BOARD;  
	        phoneInfo += ", FINGERPRINT: " + Build.FINGERPRINT;  
	        phoneInfo += ", ID: " + Build.ID;  
	        phoneInfo += ", MANUFACTURER: " + Build.MANUFACTURER;  
	        phoneInfo += ", USER: " + Build.USER;
	        EasyHttpEngine.addHeader("phoneInfo", phoneInfo);
	        EasyHttpEngine.addHeader("appVersion", getPackageManager().getPackageInfo(getPackageName(), 0).versionName );
	        
			appInfo = "示例金融网上开户_" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		// The upload runs off the main thread so that onCreate does not wait on network I/O. It
		// sends whatever files are in the crash log folder at that moment.
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogUploalUtil.uploadLogFile("/wskh/mobile/log/upload", CrashLogHandler.getInstance().getLogFolder(), WskhApplication.this);
			}
		}).start();
		
		crashLogHandler.setLogListener(new CrashLogHandler.CrashLogListener() {
			
			private SimpleDateFormat fmt = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
			
			@Override
			public String getLogFileName(Throwable ex, Date date) {
				String result = null;
				try {
					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					// TextUtils.isEmpty treats both null and "" as empty, so the number prefix is
					// left out until Config.mobileNo is filled.
					if(TextUtils.isEmpty(Config.mobileNo)) {
						result = tm.getDeviceId() + "_" + fmt.format(date) + "_" + appVersion;
					} else {
						result = Config.mobileNo +"_" + tm.getDeviceId() + "_" + fmt.format(date) + "_" + appVersion;
					}
				} catch (Exception e) {
					LogUtils.d("无权限读取设备TelephonyManager信息", e);
					result = fmt.format(date);
				}
				return result;
			}
			
			@Override
			public Map<String, String> getExtendInfo() {
				Map<String, String> map = new HashMap<String, String>();
				
				map.put("appInfo", appInfo);
				return map;
			}

			@Override
			public void beforeHandlerException(CrashLogHandler logHandler,
					Thread thread, Throwable ex) {
			}

			@Override
			public void afterHandlerException(CrashLogHandler logHandler,
					File logFile) {
			}
		});
		
		setSessionTimeoutHandler(new SessionTimeoutHandler() {
			
			@Override
			public void handler(Context cotnext, String tip) {
				// The timeout may be reported off the main thread. Posting to the current activity
				// keeps the toast and the screen switch on the UI thread.
				getCurrentActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(getApplication(), R.string.txt_session_time, Toast.LENGTH_LONG).show();
						
						Intent intent = new Intent(getCurrentActivity(), KhlcActivity.class);
						AnimationsUtil.startAnimActivity(getCurrentActivity(), intent);
						// The activity that saw the timeout is closed after KhlcActivity starts,
						// so Back does not lead to it.
						AnimationsUtil.finishAnimActivity(getCurrentActivity());
					}
				});
			}
		});
		
	}
	
}
