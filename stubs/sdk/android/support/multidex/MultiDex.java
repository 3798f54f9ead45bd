// Stand-in for the Android MultiDex support library: the JVM host loads every class from the
// classpath, so there are no secondary dex files to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

	private MultiDex() {
	}

	public static void install(Context context) {
	}
}
