// Stand-in for play-services-tasks' Task (not the real SDK): an already completed task; listeners are posted on the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
	private final boolean successful;
	private final T result;
	private final Exception exception;

	public Task(boolean successful, T result, Exception exception) {
		this.successful = successful;
		this.result = result;
		this.exception = exception;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public T getResult() {
		return result;
	}

	public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
		return this;
	}

	public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
		if (!successful) {
			new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(exception));
		}
		return this;
	}
}
