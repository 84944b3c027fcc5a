// Stand-in for LitePal: the application class that keeps the application context for the
// database code (LitePalApplication.getContext()).
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = this;
	}

	public static Context getContext() {
		if (sContext == null) {
			throw new IllegalStateException("The application must extend LitePalApplication");
		}
		return sContext;
	}
}
