/*
 * Feeds a list of twelve books, each built in the constructor from the same index in three
 * parallel arrays of title, cover drawable and page name. Each row inflates the bookcase_row
 * layout, shows the book's cover and sets its title in a font loaded from the app's assets.
 */
package com.dalvirio.book;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnedex.menge.book.R;

import java.util.ArrayList;

public class BookcaseAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Filled only in the constructor and never changed afterwards, so getCount always returns
	 * twelve.
	 */
	private ArrayList<BookItem> items = new ArrayList<BookItem>();
	
	/**
	 * Entry i here lines up with coverIds[i] and pageFiles[i]; all three arrays hold twelve
	 * entries.
	 */
	private String[] titles = {
		"\u12E8\u121B\u123D\u12A8\u122D\u12A8\u122D \u1205\u130D",
		"\u12E8\u1274\u12AD\u1292\u12AD \u130D\u1295\u12DB\u1264",
		"\u12E8\u121B\u123D\u12A8\u122D\u12A8\u122D \u1235\u1290-\u1263\u1205\u122A",
		"\u12E8\u1309\u12DE \u1218\u1228\u1303",
		"\u12E8\u121B\u123D\u12A8\u122D\u12A8\u122D \u1235\u120D\u1275",
		
		"\u12E8\u1235\u122B \u120B\u12ED \u12F0\u1205\u1295\u1290\u1275",
		"\u12E8\u1270\u1233\u134D\u122A \u12A0\u12EB\u12EB\u12DD",
		"\u12E8\u12F0\u1228\u1245 \u132D\u1290\u1275 \u12A0\u12EB\u12EB\u12DD",
		"\u12E8\u1348\u1233\u123D \u132D\u1290\u1275 \u12A0\u12EB\u12EB\u12DD",
		"\u12E8\u121E\u1270\u122D \u1233\u12ED\u12AD\u120D \u12A0\u1290\u12F3\u12F5",
		"\u1348\u1270\u1293\u12C8\u127D",
		"\u12A0\u1235\u1270\u12EB\u12EB\u1275 \u1218\u1235\u132B"
	};
	
	private Integer[] coverIds = { 
			R.drawable.rule_cover,
			R.drawable.tech_cover,
			R.drawable.psycho_cover,
			R.drawable.info_cover,
			R.drawable.skill_cover,
			R.drawable.driving_safety,
			R.drawable.public_cover,
			R.drawable.dry_cover,
			R.drawable.liquid_cargo,
			R.drawable.motor_cover,
			R.drawable.exams,
			R.drawable.feedback};

	String[] pageFiles = {
			"traffic.html",
			"technic1.html",
			"psycho.html",
			"driving-info.html",
			"driving-skill.html",
			
			"driving-safety.html",
			"passanger.html",
			"dry-cargo.html",
			"liquid-cargo.html",
			"motor-cycle.html",
			"exam",
			"about"
			};

	BitmapDrawable defaultCover;

	public BookcaseAdapter(Context context) {
		this.context = context;

		this.defaultCover = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.unknown_cover));

		// Runs coverIds.length times, so titles and pageFiles must be at least that long or this
		// throws ArrayIndexOutOfBoundsException; the third argument is the one-based index as
		// text, e.g. index 0 gives "1" and index 11 gives "12".
		for (int i = 0; i < coverIds.length; ++i)
			items.add(new BookItem(titles[i], pageFiles[i], String.valueOf(i + 1), coverIds[i]));
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		BookItem item = (BookItem) getItem(position);
		// Reuses the recycled row when the list passes one and inflates a new one only otherwise;
		// parent supplies layout params, but false keeps the row from being attached here.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.bookcase_row, parent, false);
		}
		// Stores the row index on the view, overwriting any index left from the row's previous
		// use.
		view.setTag(new Integer(position));

		ImageView imageView = (ImageView) view.findViewById(R.id.bookCover);
		imageView.setImageDrawable(defaultCover);
		// Replaces the default cover set just above with the book's own drawable.
		imageView.setImageResource(item.getCoverId());

		// The font is read from assets again on every call, once for each row shown.
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/efonts.ttf");
		TextView title = (TextView) view.findViewById(R.id.bookLabel);
		title.setText(item.getTitle());
		title.setTypeface(typeface);

		return view;
	}
}
