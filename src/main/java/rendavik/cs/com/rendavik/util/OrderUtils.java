/*
 * Queries the server for this device's orders and forwards each newly paid one once to several ad
 * SDK purchase loggers. Both public entry points run the same queryOrder. The set of already
 * reported order ids is kept as a comma-joined string in shared preferences and updated after each
 * report, so a later query skips them.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.content.Context;

import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.http.CSHttpRequestAsyTask;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单查询：把本设备已支付且未上报过的订单作为付费上报给各广告SDK
 */
public class OrderUtils {

	private static final String TAG = "OrderUtils";

	/** 已上报的订单号，逗号分隔 */
	private static final String KEY_REPORTED = "reported_order_ids";

	/** 启动时查询订单 */
	public static void initOrderQuery(Context context, String gameId, String channel) {
		queryOrder(context, gameId, channel);
	}

	/** 充值结果补偿 */
	public static void payOrderQeury(Activity activity, String gameId, String channel) {
		queryOrder(activity, gameId, channel);
	}

	private static void queryOrder(final Context context, String gameId, String channel) {
		Map<String, Object> params = new HashMap<>();
		params.put("game_id", gameId);
		params.put("referer", channel);
		params.put("uuid", DeviceUuidUtil.getInstance(context).getDeviceUuid());

		CSHttpRequestAsyTask.newInstance().doPost(Constants.URL_ORDER_QUERY, params, new CSMasterHttpCallBack() {
			@Override
			public void onResponse(String response) {
				L.e(TAG, "订单查询：" + response);
				try {
					JSONObject json = new JSONObject(response);
					// An empty reply from a failed request makes the JSONObject constructor throw,
					// which lands in the catch below like any malformed response.
					if (json.getInt("status") != 1) {
						return;
					}
					JSONArray orders = json.getJSONArray("data");
					String reported = (String) SharedPreferenceUtil.getPreference(context, KEY_REPORTED, "");
					// An empty stored string splits into one empty entry, which matches only an
					// empty order_id.
					Set<String> ids = new HashSet<>(Arrays.asList(reported.split(",")));
					for (int i = 0; i < orders.length(); i++) {
						JSONObject order = orders.getJSONObject(i);
						String orderId = order.getString("order_id");
						if (!"1".equals(order.optString("pay_status")) || ids.contains(orderId)) {
							continue;
						}
						// Money is truncated to whole units: "12.90" becomes 12.
						int money = (int) Double.parseDouble(order.getString("money"));
						ToutiaoSDKUtils.collectToutiaoPurchase(orderId, money);
						KuaishouSDKUtil.logPurchase(money);
						GDTSDKUtil.logPurchase(context, money);
						GismSDKUtil.logPurchase(money);
						BaiduDataUtils.onBaiduSdkPurchase(money);
						ids.add(orderId);
						reported = reported.isEmpty() ? orderId : reported + "," + orderId;
						// Saving inside the loop records each order as soon as it is logged, so an
						// exception on a later order keeps earlier ones marked.
						SharedPreferenceUtil.savePreference(context, KEY_REPORTED, reported);
					}
				} catch (Exception e) {
					L.e(TAG, "订单查询结果无法解析：" + e);
				}
			}

			@Override
			public void onCancel() {
			}
		});
	}
}
