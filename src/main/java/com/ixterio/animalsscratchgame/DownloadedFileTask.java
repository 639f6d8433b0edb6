package com.ixterio.animalsscratchgame;

import android.content.Context;
import android.os.AsyncTask;

import com.medio.catchexception.CatchException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Params are the downloaded pack (a zip) and the destination directory. The spoken names are
 * unpacked into a folder named as the language, where AudioPlayer reads them, and the pack is
 * removed. context must be a MainActivity; pronunciationVersion is the pack version stored for
 * the language.
 */
class DownloadedFileTask extends AsyncTask<String, Void, Boolean> {
	private Context context;
	private int code;
	private byte pronunciationVersion;

	public DownloadedFileTask(Context ctx, int code, byte pronunciationVersion) {
		context = ctx;
		this.code = code;
		this.pronunciationVersion = pronunciationVersion;
	}

	@Override
	protected Boolean doInBackground(String... param) {
		File pack = new File(param[0]);
		File languageDir = new File(param[1], ((BaseActivity) context).mLang);
		int unpacked = 0;

		try (ZipInputStream input = new ZipInputStream(new FileInputStream(pack))) {
			languageDir.mkdirs();
			byte[] data = new byte[8192];
			ZipEntry entry;
			while ((entry = input.getNextEntry()) != null) {
				if (entry.isDirectory())
					continue;
				// Only the file name is kept, so an entry can't write outside the folder.
				try (OutputStream output = new FileOutputStream(new File(languageDir, new File(entry.getName()).getName()))) {
					int count;
					while ((count = input.read(data)) != -1)
						output.write(data, 0, count);
				}
				unpacked++;
			}
		} catch (IOException e) {
			CatchException.logException(e);
			unpacked = 0;
		} finally {
			pack.delete();
		}
		return unpacked > 0;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		MainActivity activity = (MainActivity) context;
		if (result) {
			activity.setPronunStatusSharedPreferences(pronunciationVersion);
			if (code == BaseActivity.SHOW_TALK_OPTIONS_DLG)
				activity.showTalkOptionDialog();
		} else {
			activity.showErrorDialog(R.string.operationFailed, true, code);
		}
	}
}
