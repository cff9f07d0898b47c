/*
 * Handles the network answer to the app-signature check started by command 2. On code 103000 it
 * runs checkAppSign on the returned encrypted package and signature; on a match it saves the app
 * entry once, then re-queues the request under its nextcommandid or reports 102000. A failed check
 * reports 102202, and any other code is passed through.
 */
package app.auth;

import android.content.Context;
import android.os.Bundle;

final class SignCheckCallback implements AuthCallback {
  private BusinessThread business;
  private String username;

  SignCheckCallback(BusinessThread business, String username) {
    this.business = business;
    this.username = username;
  }

  @Override
  public final void onResult(Bundle data) {
    int code = data.getInt("resultCode");
    if (103000 == code) {
      String epackage_f = data.getString("epackage");
      String esign_f = data.getString("esign");
      if (business.checkAppSign(epackage_f, esign_f)) {
        Context ctx = business.context;
        String username = this.username;
        String sourceid = data.getString("sourceid");
        String issipapp = data.getString("issipapp");
        // The constructor argument, which command 2 passes as the appid, is the config key; an
        // entry already present is kept, and a new one is saved as sourceid, issipapp, epackage,
        // esign joined by commas.
        String appInfo = SsoUtils.getEncryptedConfig(ctx, username, null);

        if (appInfo == null) {
          StringBuilder buf = new StringBuilder();
          buf.append(sourceid);
          buf.append(",");
          buf.append(issipapp);
          buf.append(",");
          buf.append(epackage_f);
          buf.append(",");
          buf.append(esign_f);
          SdkLog.info("appinfo save, " + buf.toString());
          SsoUtils.putEncryptedConfig(ctx, username, buf.toString());
        }
        String sdkVer = business.requestBundle.getString("sdkVersion");
        TrackPointLogger.getInstance(business.context).saveTrackPoint(String.valueOf(0)); // ok
        SdkLog.info("SSO online sign check success, sdkVersion: " + sdkVer);
        if(sdkVer != null && sdkVer.length()>0) {
          SdkLog.info("++++++++App Sign Check NEW VERSION starting next process");
          int nextId = business.requestBundle.getInt("nextcommandid");
          business.requestBundle.putInt("commandid", nextId);
          business.submit(business.requestBundle, business.callback);
        } else {
          SdkLog.info("++++++++App Sign Check OLD VERSION starting callback");
          business.reportResult(102000, null);
        }
      } else {
        business.reportResult(102202, null);
      }
    } else {
      business.reportResult(code, null);
    }
  }
}
