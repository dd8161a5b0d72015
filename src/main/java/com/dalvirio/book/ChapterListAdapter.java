/*
 * Presents a two-level table of contents, one group per top-level BookNode with its direct
 * children as rows. loadData flattens each node into string maps (NAME, POS, LEVEL, ID) held in
 * groupData and childData, which the count and get methods read, while the view methods also look
 * up the original node in items by group index. Rows show the title in an asset font, a percentage
 * and a number derived from positions, and mark the entry whose position equals
 * MlApp.currentPosition.
 */
package com.dalvirio.book;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnedex.menge.book.R;
import com.taldabex.alr.MlApp;
import toc.BookNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChapterListAdapter extends BaseExpandableListAdapter {

	private int totalCount = -1;
	/**
	 * Divisor for the percentage on child rows; it starts at 0 and, being public, can be assigned
	 * from outside.
	 */
	public int totalCount2 = 0;

	private ArrayList<BookNode> items;
	private Activity activity;
	private Context context;

	/**
	 * Copy of MlApp.currentPosition taken once in the constructor; it gates both percentages and
	 * is the divisor on group rows, while highlighting compares against the live static value.
	 */
	private int currentPos = 0;
	
	private Typeface typeface;
	
	/**
	 * groupData.get(i) and childData.get(i) both describe items.get(i), so the three lists must
	 * stay in the same order.
	 */
	List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
    private LayoutInflater inflater;
    


	public ChapterListAdapter(Activity activity,
			ArrayList<BookNode> items) {
		this.activity = activity;
		this.context = activity;
		this.items = items;
		this.typeface = Typeface.createFromAsset(this.activity.getAssets(),"fonts/efonts.ttf");

		inflater = LayoutInflater.from(context);

		currentPos = MlApp.currentPosition;
		loadData(items, true);
	}

	/**
	 * Appends to groupData and childData without clearing them, so calling it again after the
	 * constructor adds a second copy of the groups after the first.
	 */
	public void loadData(ArrayList<BookNode> items, boolean first) {

	

		for(int i = 0; i < items.size(); i ++){
			
			BookNode x = items.get(i);
			HashMap<String, String> gData = new HashMap<String, String>();
			groupData.add(gData);
			// Html.fromHtml strips markup so NAME holds plain text, e.g. "<b>Intro</b>" is stored
			// as "Intro".
			gData.put("NAME", Html.fromHtml(x.getTitle()).toString());
			gData.put("POS", String.valueOf(x.getPosition()));
			gData.put("LEVEL", String.valueOf(x.getLevel()));
			gData.put("ID", String.valueOf(x.getAnchor()));
		    List<Map<String, String>> subgroup = new ArrayList<Map<String,String>>();
			ArrayList<BookNode> childItems = x.getChildren();
		    if(childItems.size() > 0) {
				for(int j = 0; j < childItems.size(); j ++) {
					
					HashMap<String, String> cData = new HashMap<String, String>();
					BookNode y = childItems.get(j);
					Spanned text = Html.fromHtml(y.getTitle());
					subgroup.add(cData);
					cData.put("NAME", text.toString());
					cData.put("POS", String.valueOf(y.getPosition()));
					cData.put("LEVEL", String.valueOf(y.getLevel()));
					cData.put("ID", String.valueOf(y.getAnchor()));
				}
		    }
		    else {
				// A node without children gets one child entry that repeats the node itself, so
				// every group has at least one child row.
				HashMap cData = new HashMap();
				subgroup.add(cData);
				cData.put("NAME", Html.fromHtml(x.getTitle()).toString());
				cData.put("POS", String.valueOf(x.getPosition()));
				cData.put("LEVEL", String.valueOf(x.getLevel()));
				cData.put("ID", x.getAnchor());
				
		    }
			childData.add(subgroup);
		}
		
	}

	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The cast holds because loadData only stores ArrayList instances in childData.
		ArrayList<Map<String, String>> chList =  (ArrayList<Map<String, String>>) childData.get(groupPosition);
		return chList.get(childPosition);
	}
	
	/**
	 * Caches a row's child views in its tag so recycled rows skip the findViewById lookups.
	 */
	static class ChapterViewHolder {
		public LinearLayout rowLayout, infoLayout;
		public ImageView icon;
		public TextView percentageText, titleText, numberText;
	} 


	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just the child's index within its group.
		return childPosition;
	}

	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		
		ChapterViewHolder viewHolder;

		// check the recycled view to see if we can re-use it
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.openfile_item, null, true);
			viewHolder = new ChapterViewHolder();
			viewHolder.rowLayout = (LinearLayout)convertView.findViewById(R.id.openfileitemLinearLayout1);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.textFileList0);
			viewHolder.percentageText = (TextView) convertView.findViewById(R.id.textFileList1);
			viewHolder.numberText = (TextView) convertView.findViewById(R.id.textFileList2);
			viewHolder.infoLayout = (LinearLayout)convertView.findViewById(R.id.linearLayout3);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.imageFileList);		
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChapterViewHolder) convertView.getTag();

			
		}
		
		Map<String, String> gData = (Map<String, String>) getChild(groupPosition, childPosition);
		int position = Integer.parseInt(gData.get("POS"));
		BookNode item = items.get(groupPosition);
		// Offset of the child inside its group, e.g. group POS 10 and child POS 13 give 3, shown
		// as 4 below; a leaf group's single copy gives 0, shown as 1.
		int number = position - item.getPosition();

		float density = MlApp.displayMetrics.density;
		// Fifteen density-independent pixels turned into raw pixels, e.g. density 2.0 gives 30.
		int paddingStart = (int)(15 * density);
		viewHolder.rowLayout.setPadding(paddingStart, 0, 2, 0);

		viewHolder.titleText.setText(gData.get("NAME"));
		viewHolder.titleText.setTypeface(typeface);
		viewHolder.titleText.setTextColor(Color.BLACK);
		
		int resId = 0;
		// The icon follows the parent group's level, not the child's: 2 shows plus, 3 shows minus,
		// anything else the menu icon.
		switch (item.getLevel()) {
		case 2:
			resId = R.drawable.plus;
			break;
		case 3:
			resId = R.drawable.minus;
			break;

		default:
			resId = R.drawable.menu_icon;
		}
		viewHolder.icon.setImageResource(resId);
		
		int flag = Paint.FAKE_BOLD_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG;
		// With highlighting enabled only underline marks the current entry; otherwise it is bold
		// and underlined.
		if (MlApp.highlightEnabled)
			flag = Paint.UNDERLINE_TEXT_FLAG;
		
		int paintFlags = viewHolder.titleText.getPaintFlags();
		// The flag is cleared first because a recycled view keeps the paint flags of the row it
		// showed before.
		paintFlags = paintFlags & ~flag;
		if (position == MlApp.currentPosition) {
			paintFlags = paintFlags | flag;
		}
		
		viewHolder.titleText.setPaintFlags(paintFlags);
		
		float per = 0;
		if (currentPos > 0)
		{
			// Position as a share of totalCount2, e.g. position 50 with totalCount2 200 gives
			// 25.0.
			per = position * 100f / totalCount2;
		}
		
		// Both strings pass a float percentage and a one-based number to the format resources,
		// e.g. position 49 is shown as 50.
		String percentage = String.format(MlApp.resources.getString(R.string.content_information1), per, position + 1);
		String numberStr = String.format(MlApp.resources.getString(R.string.content_information2), number + 1);
		

		viewHolder.percentageText.setText(percentage);
		viewHolder.numberText.setText(numberStr);
		
		return convertView;
		
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childData.get(groupPosition).size();
		
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		
		ChapterViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.openfile_item, null, true);
			viewHolder = new ChapterViewHolder();
			viewHolder.rowLayout = (LinearLayout)convertView.findViewById(R.id.openfileitemLinearLayout1);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.textFileList0);
			viewHolder.percentageText = (TextView) convertView.findViewById(R.id.textFileList1);
			viewHolder.numberText = (TextView) convertView.findViewById(R.id.textFileList2);
			viewHolder.infoLayout = (LinearLayout)convertView.findViewById(R.id.linearLayout3);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.imageFileList);		
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChapterViewHolder) convertView.getTag();

			
		}
		
		Map<String, String> gData = (Map<String, String>) getGroup(groupPosition);
		int position = Integer.parseInt(gData.get("POS"));
		BookNode item = items.get(groupPosition);
		// Groups number themselves by their own position, so number equals position here and the
		// displayed number is position plus one.
		int number = items.get(groupPosition).getPosition();

		float density = MlApp.displayMetrics.density;
		int paddingStart = (int)(15 * density);
		viewHolder.rowLayout.setPadding(paddingStart, 0, 2, 0);
        // This start padding of 36 is in raw pixels, unlike the density-scaled row padding.
        viewHolder.titleText.setPaddingRelative(36, 0, 0, 0);
		viewHolder.titleText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
		viewHolder.titleText.setTypeface(typeface);
		viewHolder.titleText.setTextColor(Color.BLACK);
		viewHolder.titleText.setText(gData.get("NAME"));
		viewHolder.icon.setTag(item.getLevel());
		viewHolder.icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Integer level = (Integer) v.getTag();
			}

			});
		
		
		int resId = 0;
		switch (item.getLevel()) {
		case 2:
			resId = R.drawable.plus;
			
			break;
		case 3:
			resId = R.drawable.minus;
			break;

		default:
			resId = R.drawable.dot;
		}
		viewHolder.icon.setImageResource(resId);
		// The icon is chosen by level but then hidden, so group rows show no icon.
		viewHolder.icon.setVisibility(View.GONE);
		
		int flag = Paint.FAKE_BOLD_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG;
		if (MlApp.highlightEnabled)
			flag = Paint.UNDERLINE_TEXT_FLAG;
		
		int paintFlags = viewHolder.titleText.getPaintFlags();
		paintFlags = paintFlags & ~flag;
		if (position == MlApp.currentPosition) {
			paintFlags = paintFlags | flag;
		}
		
		viewHolder.titleText.setPaintFlags(paintFlags);
		
		float per = 0;
		if (currentPos > 0)
		{
		 // Group percentage divides by the constructor's currentPos, e.g. position 30 with
		 // currentPos 120 gives 25.0, so the current entry itself reads 100.
		 per = position * 100f / (currentPos);		
		}
		String percentage = String.format(MlApp.resources.getString(R.string.content_information1), per, position + 1);
		String numberStr = String.format(MlApp.resources.getString(R.string.content_information2), number + 1);
		

		viewHolder.percentageText.setText(percentage);
		viewHolder.numberText.setText(numberStr);
		
		return convertView;
		
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
