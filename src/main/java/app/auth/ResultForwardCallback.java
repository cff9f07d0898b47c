/*
 * Forwards an answer's code to the worker's reportResult, turning 103000 into 102000 and passing
 * other codes unchanged.
 */
package app.auth;

import android.os.Bundle;

final class ResultForwardCallback implements AuthCallback {
  private BusinessThread business;

  ResultForwardCallback(BusinessThread business) {
    this.business = business;
  }

  @Override
  public final void onResult(Bundle data) {
    int resultCode = data.getInt("resultCode");
    if (103000 == resultCode) {
      resultCode = 102000;
    }

    business.reportResult(resultCode, null);
  }
}
