// Replacement for the com.medio catchexception library (not served by any registry): logs a caught exception.
package com.medio.catchexception;

import android.util.Log;

public class CatchException {

	public static void logException(Exception e) {
		Log.e("CatchException", String.valueOf(e.getMessage()), e);
	}
}
