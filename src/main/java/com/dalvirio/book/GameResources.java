/*
 * Builds tinted bitmaps once per process and caches them, with the screen size, in static fields.
 * Both loaders return at once when the shared loaded flag is set, so whichever runs first decides
 * what questionBackground holds and the other does nothing. loaded becomes true even when decoding
 * throws, because the exception is swallowed, which leaves the bitmaps null with no retry.
 */
package com.dalvirio.book;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.DisplayMetrics;
import android.util.Log;

import com.telnedex.menge.book.R;

public class GameResources {

	public static boolean loaded = false;

	public static int screenWidth;
	public static int screenHeight;

	public static Bitmap questionBackground;
	public static Bitmap shelfBitmap;

	public static void loadResources(Context context) {
		if (loaded) {
			return;
		}
		Log.d("GameRes.loadResources()", "Loading resources...");

		Resources res = context.getResources();

		DisplayMetrics metrics = res.getDisplayMetrics();
		GameResources.screenWidth = metrics.widthPixels;
		GameResources.screenHeight = metrics.heightPixels;

		try {
			Bitmap baseBitmap = BitmapFactory.decodeResource(res, R.drawable.question_background);
			// Canvas draws only into a mutable bitmap, so the decoded image is copied onto a new
			// ARGB_8888 bitmap of the same size.
			GameResources.questionBackground = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(),
					Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(GameResources.questionBackground);
			canvas.drawBitmap(baseBitmap, 0, 0, null);
			// Multiplying by opaque green zeroes red and blue and keeps green and alpha, e.g.
			// pixel (200, 100, 50) becomes (0, 100, 0).
			canvas.drawColor(Color.GREEN, PorterDuff.Mode.MULTIPLY);

			baseBitmap = BitmapFactory.decodeResource(res, R.drawable.shelf_single);
			GameResources.shelfBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(),
					Bitmap.Config.ARGB_8888);

			canvas = new Canvas(GameResources.shelfBitmap);
			canvas.drawBitmap(baseBitmap, 0, 0, null);
			// DST_OVER puts the black behind the shelf, so only its transparent pixels turn black.
			canvas.drawColor(Color.BLACK, PorterDuff.Mode.DST_OVER);

		} catch (Exception e) {
		}

		loaded = true;
	}

	/**
	 * Same green tint as loadResources but for a caller-chosen drawable, written to
	 * questionBackground; shelfBitmap is left untouched.
	 */
	public static void loadResource(Context context, int resourceId) {
		if (loaded) {
			return;
		}
		Log.d("GameRes.loadResources()", "Loading resources...");

		Resources res = context.getResources();

		DisplayMetrics metrics = res.getDisplayMetrics();
		GameResources.screenWidth = metrics.widthPixels;
		GameResources.screenHeight = metrics.heightPixels;

		try {
			Bitmap baseBitmap = BitmapFactory.decodeResource(res, resourceId);
			GameResources.questionBackground = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(),
					Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(GameResources.questionBackground);
			canvas.drawBitmap(baseBitmap, 0, 0, null);
			canvas.drawColor(Color.GREEN, PorterDuff.Mode.MULTIPLY);

		} catch (Exception e) {
		}

		loaded = true;
	}

}
