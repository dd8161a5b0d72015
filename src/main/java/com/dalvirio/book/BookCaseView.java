package com.dalvirio.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.GridView;

import com.telnedex.menge.book.R;

public class BookCaseView extends GridView {

	private Bitmap background;
	private int tileWidth, tileHeight;

	boolean darkShelf = false;

	public BookCaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setFocusableInTouchMode(true);
		this.setClickable(false);

		this.setBackground(BitmapFactory.decodeResource(context.getResources(),
												   darkShelf ?
										  		R.drawable.shelf_single_dark:
												R.drawable.shelf_single));
		this.setFocusable(true);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		// This will make sure the tiling starts at the correct position inside
		// the GridView when it is scrolled
		int top = ( getChildCount() > 0 ) ? getChildAt(0).getTop() : 0;

		int left = 0;

		int tileW = tileWidth;
		int tileH = tileHeight;
		int w = getWidth();
		int h = getHeight();

		if ( background != null )
		{
			// Loop through all columns and rows of tiles and draw them
			for ( int x = left; x < w; x += tileW )
			{
				for ( int y = top; y < h; y += tileH )
					canvas.drawBitmap(background, x, y, null);

				// Fill the partial strip above the first row of tiles
				canvas.drawBitmap(background, new Rect(0, tileHeight - top, tileWidth, tileHeight), new Rect(x, 0, x + tileWidth, top), null);
			}
		}

		super.dispatchDraw(canvas);
	}

	public void setBackground(Bitmap bitmap) {
		background = bitmap;

		tileWidth = bitmap.getWidth();
		tileHeight = bitmap.getHeight();
	}
}
