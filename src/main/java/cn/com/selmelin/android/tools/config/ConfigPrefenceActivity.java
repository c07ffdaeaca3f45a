/*
 * Preference screen loaded from a resource, where every change reruns initConfig. initConfig
 * rebuilds the server base address and the error-detail flag from the default shared preferences.
 * The listener is registered in onCreate and removed in onDestroy, so the preferences stop
 * notifying a destroyed screen.
 */
package cn.com.selmelin.android.tools.config;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import cn.com.selmelin.android.R;
import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.util.EasyHttpEngine;

/**
 * 环境设置：协议、服务器地址、端口与错误提示，修改后立即生效
 */
public class ConfigPrefenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.config);
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		initConfig();
	}

	/**
	 * 从设置（未设置时取config_*默认值）得出服务器地址与错误提示开关
	 */
	public static void initConfig() {
		// Depends on the application instance having been created, since the context comes from
		// that static field.
		InjectApplication app = InjectApplication.getApplication();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
		String type = sp.getString("http_type", app.getString(R.string.config_http_type));
		String ip = sp.getString("ip", app.getString(R.string.config_ip));
		String port = sp.getString("port", app.getString(R.string.config_port));
		EasyHttpEngine.setServer(type + "://" + ip + ":" + port);
		String[] errorTip = app.getResources().getStringArray(R.array.error_tip_cn);
		// The flag is on only when the stored value equals the second array entry; an unset value
		// falls back to the first entry.
		ApkConfig.error_tip = errorTip[1].equals(sp.getString("error_tip", errorTip[0]));
	}
}
