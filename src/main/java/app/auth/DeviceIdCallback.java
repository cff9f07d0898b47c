/*
 * Copies a device-id answer into the worker's current request: code 103000 replies 102000 with
 * customerid, deviceid and deviceidtype, and other codes go through reportResult, which adds the
 * error text. Without a request bundle nothing is sent.
 */
package app.auth;

import android.os.Bundle;

final class DeviceIdCallback implements AuthCallback {
  private BusinessThread business;

  DeviceIdCallback(BusinessThread business) {
    this.business = business;
  }

  @Override
  public final void onResult(Bundle data) {
    int code = data.getInt("resultCode");
    if (103000 == code) {
      if (null == business.requestBundle) return;
      String customerid = data.getString("customerid");
      String deviceid = data.getString("deviceid");
      String deviceidtype = data.getString("deviceidtype");
      business.requestBundle.putInt("resultCode", 102000);
      business.requestBundle.putString("customerid", customerid);
      business.requestBundle.putString("deviceid", deviceid);
      business.requestBundle.putString("deviceidtype", deviceidtype);
      business.notifyCallback(business.requestBundle);
    } else {
      if (null == business.requestBundle) return;
      business.reportResult(code, null);
    }
  }
}
