/*
 * Downloads images over HTTP into Bitmaps or Drawables, and rescales bitmaps. Each download method
 * records its outcome in the static appBean.imageFound flag: true after a successful decode, false
 * on any exception, in which case it returns null. Callers can read the flag right after the call.
 * The two Bitmap loaders share one connection setup with a 10 s connect timeout and a 20 s read
 * timeout, and disconnect in a finally block.
 */
package com.synonex.chat.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.synonex.chat.appBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * use this class to get the bitmap from URL
 */

public class BitmapProvider {

	public static Bitmap getBitmapFromURL(String src) {
		HttpURLConnection connection = null;
		try {
			// Cleared first so that a failure anywhere below leaves it false, even if an earlier
			// call set it true.
			appBean.imageFound = false;
			URL url = new URL(src.trim().toString());
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;// 1 keeps the original size
			// decodeStream returns null for data that is not an image; the compress call below
			// then throws, and the catch returns null.
			Bitmap myBitmap = BitmapFactory.decodeStream(input, null, options);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			// Re-encodes the decoded image as PNG in memory and decodes it again, so the returned
			// Bitmap comes from the PNG bytes; PNG is lossless, so the quality value 75 has no
			// effect.
			myBitmap.compress(Bitmap.CompressFormat.PNG, 75, b);
			ByteArrayInputStream s = new ByteArrayInputStream(b.toByteArray());
			myBitmap = BitmapFactory.decodeStream(s);
			appBean.imageFound = true;

			return myBitmap;
		} catch (Exception e) {
			e.printStackTrace();
			appBean.imageFound = false;
			return null;
		} finally {
			try {
				connection.disconnect();
			} catch (Exception ep) {
				ep.printStackTrace();
			}
		}
	}

	/* load the image from the URL without recompressing it */
	public static Bitmap getBitmapFromURLUncompressed(String src,
			Context context) {
		HttpURLConnection connection = null;
		try {
			appBean.imageFound = false;
			URL url = new URL(src.trim().toString());
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			appBean.imageFound = true;

			return myBitmap;
		} catch (Exception e) {
			e.printStackTrace();
			appBean.imageFound = false;
			return null;
		} finally {
			try {
				connection.disconnect();
			} catch (Exception ep) {
				ep.printStackTrace();
			}
		}
	}

	public static Drawable LoadImageFromWebOperations(String url,
			Context context) {
		try {
			// getContent() is cast to InputStream, so content of another type throws
			// ClassCastException, which the catch turns into a null result.
			InputStream is = (InputStream) new URL(url).getContent();
			Drawable d = Drawable.createFromStream(is, "src name");
			appBean.imageFound = true;
			return d;
		} catch (Exception e) {
			appBean.imageFound = false;
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Height comes before width in the arguments. Each scale factor is target over source, e.g. a
	 * 200x100 bitmap with newHeight 50 and newWidth 100 gives 0.5 on both axes and a 100x50
	 * result; filter false means no bilinear smoothing.
	 */
	public static Bitmap getResizedBitmap(Bitmap bitmap, int newHeight,
			int newWidth) {

		int width = bitmap.getWidth();

		int height = bitmap.getHeight();

		float scaleWidth = ((float) newWidth) / width;

		float scaleHeight = ((float) newHeight) / height;

		// CREATE A MATRIX FOR THE MANIPULATION

		Matrix matrix = new Matrix();

		// RESIZE THE BIT MAP

		matrix.postScale(scaleWidth, scaleHeight);

		// RECREATE THE NEW BITMAP

		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, false);

		return resizedBitmap;

	}

}
