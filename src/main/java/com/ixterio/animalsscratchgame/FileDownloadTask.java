/*
 * Downloads a file on a background thread while showing a cancellable progress dialog, then hands
 * the saved file to DownloadedFileTask. The caller passes three strings to execute: the URL, a
 * destination path prefix, and a file name appended to that prefix. onPreExecute builds the
 * dialog, doInBackground streams the bytes and publishes a percentage, onProgressUpdate moves the
 * bar, and onPostExecute either starts the follow-up task or shows an error. The context must be a
 * MainActivity, since it is cast to one for error dialogs and to Activity as the dialog owner.
 */
package com.ixterio.animalsscratchgame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

class FileDownloadTask extends AsyncTask<String, String, String> {
	private Context context;
	/**
	 * code and pronunciationVersion are passed unchanged to DownloadedFileTask, and code also goes
	 * to the failure dialog.
	 */
	private int code;
	private byte pronunciationVersion;
	private MyProgressDialog progressDialog = null;
	/**
	 * Set from the second parameter when the download starts and forwarded with the result, so
	 * DownloadedFileTask receives the prefix as well as the full path.
	 */
	private String destinationPath = null;

	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private String downloadFile(String... param) {
		destinationPath = param[1];
		InputStream input = null;
		OutputStream output = null;
		try {
			URL url = new URL(param[0]);
			URLConnection connection = url.openConnection();
			connection.connect();
			// The size the server reports, used only as the divisor of the percentage below.
			long fileLength = connection.getContentLength();

			input = new BufferedInputStream(url.openStream(), 8192);
			output = new FileOutputStream(param[1] + param[2]);
			byte data[] = new byte[1024];
			
			long total = 0;
			int count;
			
			
			while ((count = input.read(data)) != -1) {
				// cancel(true) from the dialog sets this flag and the loop stops early; AsyncTask
				// then calls onCancelled instead of onPostExecute, so the returned path is not
				// passed on.
				if (this.isCancelled()) {
					break;
				}
				total += count;
				// Sends the percentage as a string to onProgressUpdate on the UI thread; for
				// example 51200 of 102400 bytes gives (51200*100)/102400 = 50. The product is
				// computed in long, so large files do not overflow before the division.
				publishProgress("" + (int) ((total * 100) / fileLength));
				output.write(data, 0, count);
			}

			output.flush();
			
			output.close();
			input.close();
			// The full saved path, prefix plus file name, becomes the task result for
			// onPostExecute.
			return param[1] + param[2];

		} catch (Exception e) {
			Log.e("Error: ", e.getMessage());
			// A failed read or write leaves the streams open.
			for (Closeable stream : new Closeable[]{output, input}) {
				try {
					if (stream != null)
						stream.close();
				} catch (IOException closeError) {
				}
			}
		}

		dismissProgressDialog();
		
		// Reached only after an exception; null makes handleResult show the failure dialog.
		return null;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////

	private void updateProgress(String... progress) {
		if(progressDialog != null) {
			// Progress strings always come from the integer percentage built in downloadFile, so
			// parseInt receives a whole number.
			progressDialog.setProgress(Integer.parseInt(progress[0]));
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private void handleResult(String result) {
		dismissProgressDialog();
		
		// A non-null path starts the next step with the file path and the destination prefix; null
		// means the download threw.
		if(result != null)
			new DownloadedFileTask(context, code, pronunciationVersion).execute(new String[]{result, destinationPath});
		else {
			((MainActivity)context).showErrorDialog(R.string.operationFailed, true, code);
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	
	private void dismissProgressDialog() {
		try {
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	public FileDownloadTask(Context ctx, int code, byte pronunciationVersion) {
		context = ctx;
		this.code = code;
		this.pronunciationVersion = pronunciationVersion;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected String doInBackground(String... parameter) {
		return downloadFile(parameter);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
    protected void onCancelled() {
    	super.onCancelled();
		// Runs on the UI thread after cancel(true); it closes the progress dialog and reports the
		// abort, passing false and 0 where a failure passes true and the task's code.
		dismissProgressDialog();
		((MainActivity)context).showErrorDialog(R.string.operationAborted, false, 0);
    }

	////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		progressDialog = new MyProgressDialog(context, R.style.MyAlertDialogStyle);
		progressDialog.setMessage(context.getString(R.string.fileDownloading));
		progressDialog.setIndeterminate(false);
		progressDialog.setMax(100);
		// Not cancelable, so Back does not close the dialog by itself; the key listener below
		// turns Back into a task cancel instead.
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					cancel(true);
				}
				// Returning false lets the dialog still handle the key in its normal way.
				return false; // ALWAYS RETURN FALSE
			}
		});

		// The Cancel button also cancels the task; the dialog is then closed by onCancelled.
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.buttonCancel), new Dialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cancel(true);
			}
		});

		progressDialog.setOwnerActivity((Activity)context);
		progressDialog.show();
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void onProgressUpdate(String... progress) {
		updateProgress(progress);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
}
