/*
 * Records and checks whether the user has signed the agreement. The flag is kept in encrypted
 * multi-process preferences, and a static copy caches it once it reads true.
 */
package cn.zendarel.miguhui.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

import elmero.util.cypher.CryptSharedPreferences;

public class MittUtil {
	private static final String NOTICE = "sign_notice";
	private static final String AGREEMENT = "sign_agreement";
	private static final String AGREEDATE = "sign_date"; 
	private static final String PREF_NAME = "cn.zendarel.miguhui.perf"; 
	/**
	 * Set only when the stored value is true, so a static cache never pins an unsigned answer.
	 */
	private static boolean bReadSignedAgreement = false;
	private static boolean bSignedAgreement = false;
	public static boolean isContractSigned(Context context){
		if (!bReadSignedAgreement) {
			bSignedAgreement = (CryptSharedPreferences.getSharedPreferences(context, PREF_NAME, Utils.getMODE_MULTI_PROCESS()).getBoolean(AGREEMENT, false));
			// Only cache once signed, so an unsigned state is re-read next time
			bReadSignedAgreement = bSignedAgreement;
		}
		return bSignedAgreement;
 	}
	public static void signContract(Context context){
		SharedPreferences.Editor editor = CryptSharedPreferences.getSharedPreferences(context, PREF_NAME, Utils.getMODE_MULTI_PROCESS()).edit() ;
		editor.putBoolean(AGREEMENT, true) ;
		// Saves the signing time as local time in the form year-month-day hour:minute:second
		// beside the flag.
		editor.putString(AGREEDATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())) ;
		// commit writes synchronously, so the flag is on disk before the cache is set.
		editor.commit() ;
		// The read flag stays as it was, so the next isContractSigned call may re-read the stored
		// true once and then cache it.
		bSignedAgreement = true;
	}
}
