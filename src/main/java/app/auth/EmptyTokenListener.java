/*
 * A token listener that ignores every result, usable where a listener is required but no response
 * handling is wanted.
 */
package app.auth;

import com.cmcc.migusso.sdk.auth.TokenListener;

import org.json.JSONObject;

public final class EmptyTokenListener implements TokenListener {
	
	public EmptyTokenListener() {
		
	}

	@Override
	public void onGetTokenComplete(JSONObject result) {

	}
	
}
