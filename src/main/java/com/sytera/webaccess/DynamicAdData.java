/*
 * Holds one ad slot's settings, filled through public fields, and obtains its bitmap. loadImage
 * runs the fetch on an AsyncTask, while forceLoadImage does the same steps on the calling thread.
 * Both first decode a file named after slotid from app storage, then download imgurl when nothing
 * decoded or the updated flag is set, and write the result back as a PNG.
 */
package com.sytera.webaccess;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DynamicAdData {

	public String slotid;
	public String imgurl;
	public Bitmap bm;

	private final Activity activity;
	public ImageView img;
	public String adurl;
	public int updatetime;
	public float x;
	public float y;
	public boolean hd;
	private boolean active = true;

	private boolean updated = false;

	public DynamicAdData(Activity a) {
		activity = a;
	}

	public boolean loaded = false;

	public void loadImage() {
		new ImageHolder().execute();
	}

	private class ImageHolder extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... args) {

			// The slot id is the cache file name, so each slot has one cached image.
			String fileName = slotid;

			boolean found = false;
			FileInputStream fis = null;
			try {
				fis = activity.openFileInput(fileName);
				final BufferedInputStream buf = new BufferedInputStream(fis);
				bm = BitmapFactory.decodeStream(buf);
				buf.close();
				found = bm != null;
				Log.v("DynamicAdData", "loaded");

				// With updated set, the cached bitmap is still assigned to bm, but the file is
				// deleted and the image is fetched again below.
				if (updated) {
					Log.v("DynamicAdData", "found but needs updating");
					activity.deleteFile(fileName);
				}
			} catch (final IOException e1) {

				// A missing file lands here and leaves found false, so the download runs.
				e1.printStackTrace();
			}

			if (!found || updated) {
				try {
					final URL url = new URL(imgurl);
					url.openConnection().setUseCaches(true);
					final InputStream in = url.openStream();
					// A failed decode leaves bm null, so compress throws and the broad catch logs
					// it, and nothing is cached.
					bm = BitmapFactory.decodeStream(in);
					in.close();
					final OutputStream fos = activity.openFileOutput(fileName,
							Context.MODE_WORLD_READABLE);
					bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();
					Log.v("DynamicAdData", "downloaded");

				} catch (final Exception e1) {
					e1.printStackTrace();
					Log.v("DynamicAdData", "error");
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	@Override
	public String toString() {
		return slotid + " target = " + adurl;
	}

	/**
	 * Runs the same steps as ImageHolder synchronously, blocking the caller during file and
	 * network I/O.
	 */
	public void forceLoadImage() {

		System.out.println("DynamicAdData loading");
		String fileName = slotid;

		boolean found = false;
		FileInputStream fis = null;
		try {
			fis = activity.openFileInput(fileName);
			final BufferedInputStream buf = new BufferedInputStream(fis);
			bm = BitmapFactory.decodeStream(buf);
			buf.close();
			found = bm != null;
			System.out.println("DynamicAdData loaded");

			if (updated) {
				System.out.println("DynamicAdData found but needs updating");
				activity.deleteFile(fileName);
			}
		} catch (final IOException e1) {

			e1.printStackTrace();
		}

		if (!found || updated) {
			try {
				final URL url = new URL(imgurl);
				url.openConnection().setUseCaches(true);
				final InputStream in = url.openStream();
				bm = BitmapFactory.decodeStream(in);
				in.close();
				final OutputStream fos = activity.openFileOutput(fileName,
						Context.MODE_WORLD_READABLE);
				bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				System.out.println("DynamicAdData downloaded");

			} catch (final Exception e1) {
				e1.printStackTrace();
				System.out.println("DynamicAdData error");
			}
		}

	}

	/**
	 * Set before loading to force a fresh download even when a cached file exists.
	 */
	public void setUpdated(boolean b) {
		updated = b;
	}

	public void setActive(boolean b) {
		active = b;
	}

	public boolean getActive() {
		return active;
	}

}
