/*
 * Wraps a connectivity broadcast receiver held in a single static slot: registerReceiver creates a
 * receiver that maps the active network to one of three observer calls, and unRegisterReceiver
 * removes it. Registering again replaces the slot, so only the latest receiver can later be
 * unregistered.
 */
package rendavik.cs.com.rendavik.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import rendavik.cs.com.rendavik.util.L;

/**
 * 网络状态监听：注册时即收到一次粘性广播，之后每次网络变化回调一次
 */
public class NetworkChange {

	private static final String TAG = "NetworkChange";

	private static BroadcastReceiver receiver;

	public interface NetStateChangeObserver {
		void onWifiConnect();

		void onMobileConnect();

		void onDisconnect();
	}

	public static void registerReceiver(Context context, final NetStateChangeObserver observer) {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
				// Connected networks that are neither wifi nor mobile, such as ethernet, trigger
				// no observer call.
				if (info == null || !info.isConnected()) {
					L.e(TAG, "网络断开");
					observer.onDisconnect();
				} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					L.e(TAG, "wifi已连接");
					observer.onWifiConnect();
				} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					L.e(TAG, "移动网络已连接");
					observer.onMobileConnect();
				}
			}
		};
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static void unRegisterReceiver(Context context) {
		if (receiver == null) {
			return;
		}
		try {
			context.unregisterReceiver(receiver);
			// Cleared only after a successful unregister, so a failed attempt leaves the receiver
			// available for a retry with the right context.
			receiver = null;
		} catch (IllegalArgumentException e) {
			// 该context没有注册过
			L.e(TAG, "unRegisterReceiver:" + e.getMessage());
		}
	}
}
