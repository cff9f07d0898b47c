/*
 * Fetch outcome that reportAuthEvent stores under "ac_get_result" by its constant name.
 */
package app.auth;

public enum GetResultStatus {

	SUCCESS, FAIL;

}
