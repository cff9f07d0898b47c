/*
 * Turns an avatar-upload answer into the worker's reply: code 103000 becomes 102000 with the
 * returned avatar, any other code goes through reportResult, and nothing is sent without a request
 * bundle.
 */
package app.auth;

import android.os.Bundle;

final class AvatarCallback implements AuthCallback {
  private BusinessThread business;

  AvatarCallback(BusinessThread business) {
    this.business = business;
  }

  @Override
  public final void onResult(Bundle data) {
    int code = data.getInt("resultCode");
    if (103000 == code) {
      if (null == business.requestBundle) {
        return;
      }
      String avatar = data.getString("avatar");
      business.requestBundle.putInt("resultCode", 102000);
      business.requestBundle.putString("avatar", avatar);
      business.notifyCallback(business.requestBundle);
    } else {
      if (null == business.requestBundle) {
        return;
      }
      business.reportResult(code, null);
    }
  }

}
