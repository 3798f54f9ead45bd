// Stand-in for the JPush client: no push service; the registration id is a stable one made from
// the package name.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void init(Context context) {
	}

	public static String getRegistrationID(Context context) {
		return "jpush-" + Integer.toHexString(context.getPackageName().hashCode());
	}
}
