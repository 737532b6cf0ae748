package com.ixtaren;

import android.os.StrictMode;

public class Http {
	// Lets requestHttpGet's blocking request run on the thread that builds the activity.
	public static void init() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(
				StrictMode.getThreadPolicy()).permitNetwork().build());
	}
}
