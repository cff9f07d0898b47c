/*
 * Builds the sorted list of payment channels to offer from a server JSON config. parseJson takes
 * either the main module merged with three third-party entries or the third-party module alone,
 * depending on the entrance type, and builds one PayType per entry. It keeps only available
 * entries not named by the two excluded charge types, records every entry's discount in
 * discountList, and sorts by order. The single-argument parseJson reads only the phonepay flags.
 */
package app.auth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayType implements Comparable {

	private String name;
	private boolean isaVa;
	private int order;
	private String discount;
	private boolean oneKeyPay;
	private boolean unionPay;
	/**
	 * Replaced by a new map on each list parse, so it holds only the last config parsed; it
	 * includes entries that were filtered out of the returned list.
	 */
	public static Map<String, String> discountList;

	public PayType() {
		super();
	}

	/**
	 * value is the entry's JSON text; isaVa and order are required, and a missing one rethrows
	 * JSONException unchecked; discount defaults to "1".
	 */
	public PayType(String key, String value) {
		try {
			this.name = key;
			JSONObject jsonObject = new JSONObject(value);
			this.isaVa = jsonObject.getBoolean("isaVa");
			this.order = jsonObject.getInt("order");
			this.discount = jsonObject.optString("discount", "1");
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	public static List<PayType> parseJson(String json, String huafeiConfChargeType, String miguConfChargeType) {
		return parseJson(json, huafeiConfChargeType, miguConfChargeType, 0);
	}

	public static List<PayType> parseJson(String json, String huafeiConfChargeType, String miguConfChargeType,
			int entracneType) {
		try {
			SdkLog.debug("huafei:" + huafeiConfChargeType);
			SdkLog.debug("migu:" + miguConfChargeType);
			JSONObject jsonObject = new JSONObject(json);
			JSONObject moduleJson;
			// Entrance type 0 copies the three third-party entries into the main module with their
			// order raised by 2; for example, alipay order 1 becomes 3 and sorts after a main
			// entry of order 2.
			if (entracneType == 0) {
				SdkLog.debugTagged("miguModule", "" + jsonObject.getString("miguModule"));
				SdkLog.debugTagged("thirdModule", "" + jsonObject.getString("thirdModule"));
				moduleJson = jsonObject.getJSONObject("miguModule");
				JSONObject aliPay = jsonObject.getJSONObject("thirdModule").getJSONObject("alipay");
				JSONObject wechatPay = jsonObject.getJSONObject("thirdModule").getJSONObject("wechatpay");
				JSONObject cmPay = jsonObject.getJSONObject("thirdModule").getJSONObject("cmpay");
				aliPay.put("order", 2 + aliPay.getInt("order"));
				wechatPay.put("order", 2 + wechatPay.getInt("order"));
				cmPay.put("order", 2 + cmPay.getInt("order"));

				// Entries are stored as strings, and the loop below reads each value with
				// getString and parses it again in the constructor.
				moduleJson.put("alipay", String.valueOf(aliPay).replaceAll("", ""));
				moduleJson.put("wechatpay", String.valueOf(wechatPay));
				moduleJson.put("cmpay", String.valueOf(cmPay));
			} else {
				// Any other entrance type offers the third-party module alone, with its orders
				// unchanged.
				moduleJson = jsonObject.getJSONObject("thirdModule");
			}
			SdkLog.debugTagged("jsonModule", String.valueOf(moduleJson));
			Iterator<?> keys = moduleJson.keys();
			List<PayType> tempPayTypeList = new ArrayList<PayType>();
			discountList = new HashMap<String, String>();
			while ((keys.hasNext())) {
				String key = (String) keys.next();
				PayType payType = new PayType(key, moduleJson.getString(key));

				// Entries named by either excluded charge type are left out even when available;
				// both arguments must be non-null because equals is called on them.
				if ((payType.isaVa) && (!huafeiConfChargeType.equals(payType.getName()))
						&& (!miguConfChargeType.equals(payType.getName()))) {
					tempPayTypeList.add(payType);
				}
				discountList.put(key, payType.discount);
			}
			// Collections.sort is stable, so entries with equal order keep the key iteration
			// order.
			Collections.sort(tempPayTypeList);
			SdkLog.debugTagged("排序结果", tempPayTypeList.toString());
			return tempPayTypeList;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Returns null when miguModule.phonepay or either flag is missing, because the JSONException
	 * is caught and only logged.
	 */
	public static PayType parseJson(String json) {
		PayType payType = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			jsonObject = jsonObject.getJSONObject("miguModule");
			jsonObject = jsonObject.getJSONObject("phonepay");
			SdkLog.debugTagged("phonepay is", jsonObject.toString());
			payType = new PayType();
			payType.setOneKeyPay(jsonObject.getBoolean("oneKeyPay"));
			payType.setUnionPay(jsonObject.getBoolean("unionPay"));
		} catch (JSONException e) {
			SdkLog.info("json error info is " + e.getMessage());
		}
		return payType;
	}

	@Override
	public final int compareTo(Object other) {
		int otherOrder = ((PayType) other).order;
		if (otherOrder == this.order) {
			return 0;
		}
		if (otherOrder < this.order) {
			return 1;
		}

		return -1;
	}

	public final String getDiscount() {
		return this.discount;
	}

	public final String getName() {
		return this.name;
	}

	public final int getOrder() {
		return this.order;
	}

	public final boolean isOneKeyPay() {
		return this.oneKeyPay;
	}

	public final boolean isUnionPay() {
		return unionPay;
	}

	public final boolean isaVa() {
		return this.isaVa;
	}

	public final void setDiscount(String discount) {
		this.discount = discount;
	}

	public final void setIsaVa(boolean isaVa) {
		this.isaVa = isaVa;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setOneKeyPay(boolean onekeyPay) {
		this.oneKeyPay = onekeyPay;
	}

	public final void setUnionPay(boolean unionPay) {
		this.unionPay = unionPay;
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder("PayTypeSortBean{");
		builder.append("name='").append(name).append('\'').append(", isaVa=").append(isaVa)
				.append(", order=").append(order).append(", discount=").append(discount).append('}');
		return builder.toString();
	}

	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
