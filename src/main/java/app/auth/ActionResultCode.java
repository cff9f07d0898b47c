/*
 * Outcome of an auth action; reportAuthEvent records it by its constant name.
 */
package app.auth;

public enum ActionResultCode {

	SUCCESS, FAIL;

}
