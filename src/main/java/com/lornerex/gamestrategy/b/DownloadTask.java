package com.lornerex.gamestrategy.b;

import android.os.AsyncTask;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/** 断点续传下载，先写入saveFile.tmp，完成后改名为saveFile. */
class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
	private long offset;
	private final String url;
	private final String saveFile;
	private DownloadCallback callback;

	DownloadTask(long offset, String url, String saveFile) {
		this.offset = offset;
		this.url = url;
		this.saveFile = saveFile;
	}

	void setCallback(DownloadCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		File tmp = new File(saveFile + ".tmp");
		tmp.getParentFile().mkdirs();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Ask for the rest of the file only when bytes were already written.
			if (offset > 0) {
				connection.setRequestProperty("Range", "bytes=" + offset + "-");
			}
			int code = connection.getResponseCode();
			// 206 means the range was honored, 200 means a full body; any other code fails.
			if (code != HttpURLConnection.HTTP_PARTIAL) {
				if (code != HttpURLConnection.HTTP_OK) {
					return false;
				}
				// 服务器不支持断点，从头下载
				offset = 0;
			}
			// Example: offset 1000 plus content length 9000 gives total 10000; with offset 0 and
			// unknown length (-1) progress is never published.
			long total = offset + connection.getContentLength();
			InputStream in = connection.getInputStream();
			RandomAccessFile out = new RandomAccessFile(tmp, "rw");
			try {
				// Truncating to offset drops stale bytes past it, including everything when the
				// server restarted at 0.
				out.setLength(offset);
				out.seek(offset);
				byte[] buffer = new byte[8192];
				long done = offset;
				int percent = -1;
				int count;
				while (!isCancelled() && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					done += count;
					// Publish only when the whole percent changes; done 2500 of total 10000 gives
					// 25.
					if (total > 0 && done * 100 / total != percent) {
						percent = (int) (done * 100 / total);
						publishProgress(percent);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// Cancellation or a failed rename reports failure and leaves the .tmp file in place.
			return !isCancelled() && tmp.renameTo(new File(saveFile));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// setCallback must be called before the task runs, since both callbacks use it.
		callback.onProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (success) {
			callback.onFinished();
		} else {
			callback.onFailed();
		}
	}
}
