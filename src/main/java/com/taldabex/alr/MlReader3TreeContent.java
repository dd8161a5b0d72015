/*
 * Shows the book's table of contents as an expandable list and returns the chosen entry to the
 * caller. A reload, triggered by a "COMM_LAST" intent extra, copies the entries from
 * MessageManager and builds TreeNode items from them. It then calls expandPath for the entry at
 * the current reading position and fills visibleIndexes with the ids of the rows to show.
 * ContentAdapter draws one row per id in visibleIndexes, and its icon taps pass node ids to
 * handleCommand, which toggles a node and refreshes the list. Tapping a row sets RESULT_OK with
 * the entry's ID and POSITION and finishes.
 */
package com.taldabex.alr;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnedex.menge.book.R;

import app.license.MessageManager;
import toc.BookEntry;

import java.util.ArrayList;

public class MlReader3TreeContent extends ListActivity {
	private ArrayList<BookEntry> 	entries;
	private ArrayList<Integer> 		visibleIndexes;
	private ContentAdapter 			adapter;
	private ArrayList<TreeNode> 	items;
	/**
	 * Book length read from MlApp at reload, used for the percentages and for the length of the
	 * last row.
	 */
	private int 					totalLength;
	/**
	 * Id of the highlighted entry; getView indexes entries with node ids, so those ids are never
	 * negative and the -1 set in the constructor matches no row until a reload.
	 */
	private int 					selectedIndex;
	
	/**
	 * Row views are looked up once and kept in the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
        public LinearLayout backLayout;
        public TextView titleText;
        public LinearLayout container;
        public TextView pageText;
		public TextView sizeText;

		public ImageView icon;
	}
	public MlReader3TreeContent(){
		selectedIndex = -1;
		adapter = null;
		entries = null;
		visibleIndexes = null;
		totalLength = 0;
		items = null;
	}
	/**
	 * getCount reads the outer visibleIndexes directly, and that list stays null until a reload
	 * builds it.
	 */
	public class ContentAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private final MlReader3TreeContent outer; 
		public ContentAdapter(MlReader3TreeContent outer) {
			super();
			this.outer = outer;
			mInflater = LayoutInflater.from(outer);
		}
		@Override
		public int  getCount() {
			return visibleIndexes.size();
		}
		@Override
		public Object  getItem(int position) {
			// Maps a list position to its TreeNode through the id stored at that position in
			// visibleIndexes.
			return TreeNode.findNode(items,visibleIndexes.get(position));
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			int pageLength;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.book_item, null,true);
				holder = new ViewHolder();
				holder.backLayout = (LinearLayout)convertView.findViewById(R.id.layoutBack);
				holder.titleText = (TextView)convertView.findViewById(R.id.textFileList0);
				holder.sizeText = (TextView)convertView.findViewById(R.id.textFileList1);
				holder.pageText = (TextView)convertView.findViewById(R.id.textFileList2);
				holder.container = (LinearLayout)convertView.findViewById(R.id.linearLayout3);
				holder.icon = (ImageView)convertView.findViewById(R.id.imageFileList);
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();

			// node.id is the index into entries, which supplies the title, level and start
			// position.
			TreeNode node = (TreeNode) getItem(position);
			BookEntry currEntry = entries.get(node.id);
			// Length of this entry runs up to the next visible entry, or to the end of the book
			if (position < getCount() - 1)
				pageLength = entries.get(((TreeNode) getItem(position + 1)).id).position - currEntry.position;
			else pageLength = totalLength - currEntry.position;

			// The indent grows with the entry level by (int)(15*density) pixels per level; density
			// 2.0 and level 3 give 30*3 = 90 px of left padding.
			holder.backLayout.setPadding((int)(15*MlApp.displayMetrics.density)*currEntry.level,0,2,0);
			holder.titleText.setText(currEntry.title);
			// The node id is kept on the icon's tag so the click listener can read which node to
			// pass to handleCommand.
			holder.icon.setTag(new Integer(node.id));
			holder.icon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Integer i = (Integer)v.getTag();
			        if (i != null) {
			        	outer.handleCommand(i);
			            Log.i( "ImageView",v.getTag().toString() );
			        }
				}
			});
			// State 2 shows the plus icon and state 3 the minus icon; any other state shows the
			// book icon.
			switch (node.getState()) {
				default: holder.icon.setImageResource(R.drawable.book); break;
				case 2: holder.icon.setImageResource(R.drawable.plus); break;
				case 3: holder.icon.setImageResource(R.drawable.minus); break;
			}
			// Underline is cleared in both modes, and bold too when highlighting is off, so a
			// recycled row loses its previous entry's selection look before the check below adds
			// it back.
			int flag = holder.titleText.getPaintFlags();
			if (MlApp.highlightEnabled) {
				flag = (flag & ~Paint.UNDERLINE_TEXT_FLAG);
			}
			else {
				flag = (flag & ~Paint.UNDERLINE_TEXT_FLAG);
				flag = (flag & ~Paint.FAKE_BOLD_TEXT_FLAG);
			}
			if (node.id == selectedIndex) {
				if (MlApp.highlightEnabled) {
					flag = flag | Paint.UNDERLINE_TEXT_FLAG;
				}
				else { 
					flag = flag | Paint.UNDERLINE_TEXT_FLAG; 
					flag = flag | Paint.FAKE_BOLD_TEXT_FLAG;
				}
			}
			holder.titleText.setPaintFlags(flag);
			// Shows the percent through the book and a one-based start, e.g. position 250 of 1000
			// gives 25.0 and 251; a zero totalLength shows 0 instead of dividing by zero.
			String positionInfo = String.format(MlApp.resources.getString(R.string.content_information1),
					(totalLength > 0 ?  (100.0f * currEntry.position / totalLength) : 0f),
					currEntry.position+1);
			// Shown one higher than pageLength, e.g. an entry at 100 followed by a visible entry
			// at 160 shows 61.
			String pageInfo =  String.format(MlApp.resources.getString(R.string.content_information2),  pageLength + 1);
			holder.sizeText.setText(positionInfo);
			holder.pageText.setText(pageInfo);
			return convertView;
		}
	}
	
	// -2 collapses all, -3 expands all, -1 reloads the contents, any other value toggles that node
	private void handleCommand(int command) {
		if (command == -2) {
			TreeNode.collapseAll(items);
		} 
		else if (command == -3) {
			TreeNode.expandAll(items);
		} 
		else if (command == -1) {

			entries = MessageManager.copyMessages();
			visibleIndexes = new ArrayList<Integer>();

			totalLength = MlApp.instance.getTotalLength();
			// Starts by selecting the last entry, or 0 for an empty list; the scan below may move
			// the selection back.
			selectedIndex = entries.size();
			selectedIndex = selectedIndex > 0 ? (selectedIndex - 1) : selectedIndex;
			items = TreeNode.buildTree(entries);
			int curpos = MlApp.currentPosition;
			TreeNode.expandPath(items, selectedIndex);
			TreeNode.collectVisibleIds(items, visibleIndexes);
			setListAdapter(adapter);
			int i2 = 0;
			for (i2 = 0; i2 < visibleIndexes.size(); i2++) {
				if (visibleIndexes.get(i2) == selectedIndex) {
					getListView().setSelection(i2);
				}
			}
			// The first entry that starts past the current reading position moves the selection
			// to the entry before it.
			for (i2 = 0; i2 < entries.size(); i2++) {
				if (entries.get(i2).position > curpos) {
					// E.g. entries at positions 0, 100 and 200 with curpos 150: the first start
					// past 150 is index 2, so index 1 is selected. If no entry starts past curpos,
					// the last entry stays selected.
					selectedIndex = (i2 > 0) ? (i2 - 1) : 0;
	                TreeNode.expandPath(items, selectedIndex);
	                TreeNode.collectVisibleIds(items, visibleIndexes);
	                setListAdapter(adapter);
	                i2 = 0;
	            	for (i2 = 0; i2 < visibleIndexes.size(); i2++) {
	            		if (visibleIndexes.get(i2) == selectedIndex) 
	            		{getListView().setSelection(i2);}
	            	}
	            	break;
				}
        	}
			// The reload has already attached the adapter and set the selection, so it skips the
			// refresh below, which serves the other commands.
			return;
		} else {
			// A false result from toggle ends the command without refreshing the list.
			if (!TreeNode.findNode(items, command).toggle())
				return;
		}
		// Recomputes the visible ids after collapsing, expanding or toggling, then notifies the
		// adapter so the rows are redrawn.
		TreeNode.collectVisibleIds(items, visibleIndexes);
		adapter.notifyDataSetChanged();
	}

	private void handleIntentExtras(Intent intent) {
	    try {
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // getBoolean returns false when the key is missing, so only an explicit true
                    // triggers a reload.
                    Boolean commLast = extras.getBoolean("COMM_LAST");
                    if (commLast != null) {
                        if (commLast) handleCommand(-1);
                    }
                }
                // The extra is removed after being read, so the same intent object no longer asks
                // for a reload.
                intent.removeExtra("COMM_LAST");
            }
        } catch (Exception e){e.printStackTrace();}
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    return false;
	}
	  @Override
	    public void onNewIntent(Intent intent) {
	        super.onNewIntent(intent);
	        handleIntentExtras(intent);  
	    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.openfile);
		getListView().setBackgroundColor(Color.WHITE);
		getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		// The adapter is created here but attached only by the reload command, which runs when an
		// intent with "COMM_LAST" arrives, at start or through onNewIntent.
		adapter = new ContentAdapter(this);
		handleIntentExtras(getIntent());
	}
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		return true;
	}


    /**
     * Does the same as the icon listener in getView: the tag holds a node id that is passed to
     * handleCommand.
     */
    public void onImageClick(View v) {
		
        Integer i = (Integer)v.getTag();
        if (i != null) {
        	handleCommand(i);
            Log.i( "ImageView", v.getTag().toString());
        }
    }
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter maps the list position to a node whose id picks the entry; the entry's id
		// and position go back to the caller as extras.
		BookEntry currEntry = entries.get(((TreeNode) adapter.getItem(position)).id);
		Intent intent = new Intent();
		intent.putExtra("ID", currEntry.id);
		intent.putExtra("POSITION", currEntry.position);
		setResult(RESULT_OK, intent);
		finish();
	}
	@Override
	public void onResume() {
		super.onResume();

	}	
}
