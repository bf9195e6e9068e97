package com.belrevo.lock.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

	public enum CropMode {
		CROP
	}

	/**
	 * Decodes the file at the largest sample size that still covers w×h; null when undecodable.
	 */
	public static Bitmap decodeSampledBitmap(String path, int w, int h, CropMode mode) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			return null;
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h)
			sample *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Scales the bitmap to cover w×h, then crops its centre to exactly w×h.
	 */
	public static Bitmap createScaledBitmap(Bitmap bitmap, int w, int h, CropMode mode) {
		float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		int sw = Math.max(w, Math.round(bitmap.getWidth() * scale));
		int sh = Math.max(h, Math.round(bitmap.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, sw, sh, true);
		return Bitmap.createBitmap(scaled, (sw - w) / 2, (sh - h) / 2, w, h);
	}
}
