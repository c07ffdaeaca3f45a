/*
 * Sorts the active connection into one of the five NETWORKTYPE codes. The checks run in order: no
 * usable connection, then Wi-Fi, then a mobile connection with a proxy set, then the mobile radio
 * subtype.
 */
package cn.com.selmelin.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {
	public static final int NETWORKTYPE_INVALID = 0;
	public static final int NETWORKTYPE_WAP = 1;
	public static final int NETWORKTYPE_2G = 2;
	public static final int NETWORKTYPE_3G = 3;
	public static final int NETWORKTYPE_WIFI = 4;

	/**
	 * 网络类型：0 无网络，1 WAP，2 2G，3 3G及以上，4 WIFI
	 */
	public static int getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No connectivity service, no active network, or a network that is not connected all give
		// NETWORKTYPE_INVALID.
		if (info == null || !info.isConnected()) {
			return NETWORKTYPE_INVALID;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORKTYPE_WIFI;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			// On a mobile connection, a non-empty default proxy host is taken as WAP, and this
			// check comes before the radio subtype.
			String proxy = android.net.Proxy.getDefaultHost();
			if (proxy != null && proxy.length() > 0) {
				return NETWORKTYPE_WAP;
			}
			// The five listed subtypes count as 2G. Every other subtype, including unknown, falls
			// to 3G.
			switch (info.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					return NETWORKTYPE_2G;
				default:
					return NETWORKTYPE_3G;
			}
		}
		// Any connected type other than Wi-Fi or mobile is also reported as 3G.
		return NETWORKTYPE_3G;
	}
}
