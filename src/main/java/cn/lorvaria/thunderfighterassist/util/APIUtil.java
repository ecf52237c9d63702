/*
 * Reports whether the running device's SDK level is at least the given API number.
 */
package cn.lorvaria.thunderfighterassist.util;

import android.os.Build;

public class APIUtil {

	public static boolean isSupport(int apiVersionNo){
		return Build.VERSION.SDK_INT>=apiVersionNo;
	}
}
