package com.taldabex.alr;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnedex.menge.book.R;

import java.util.ArrayList;

import toc.BookNode;
import toc.BookEntry;

public class FileListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private int selectedIndex = -1;
    public Typeface typeface;
    private ListView listView;
    private ArrayList<Integer> visibleIds = null;
    public ArrayList<BookEntry> items = null;
    public boolean showingProgress = false;
    private ArrayList<BookEntry> contentList = null;
    private ArrayList<TreeNode> treeNodes = null;
    public int offset = 0;
    private int totalLength = 0;
    protected final StringBuilder buffer = new StringBuilder(256);

    static class ViewHolder {
        public LinearLayout rowLayout;
        public ImageView iconView;
        public TextView titleView;
        public TextView infoView;
        public TextView pageView;
        public LinearLayout iconLayout;
    }

    public FileListAdapter(MlReader3Activity context, ListView listView) {
        this.inflater = LayoutInflater.from(context.getApplicationContext());
        this.listView = listView;
        this.typeface = Typeface.createFromAsset(MlApp.readerActivity.getAssets(), "fonts/efonts.ttf");

        clearItems();
        loadContents(context, true);
        normalizeText();
        rebuild(-1);
    }

    static void reloadAt(FileListAdapter adapter, int position) {
        adapter.rebuild(position);
    }

    // mode: -1 = expand to the current position, -2 = collapse all, -3 = expand all, otherwise toggle that entry
    private void rebuild(int mode) {
        this.items = fetchItems();
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.visibleIds = mode >= 0 ? this.visibleIds : new ArrayList<>();
        this.totalLength = MlApp.totalLength;
        this.selectedIndex = mode >= 0 ? this.selectedIndex : this.items.size();

        ArrayList<TreeNode> tree = mode >= 0 ? this.treeNodes : TreeNode.buildTree(items);
        this.treeNodes = tree;

        int currentPosition = MlApp.currentPosition;
        if (mode == -2) {
            TreeNode.collapseAll(tree);
            TreeNode.collectVisibleIds(treeNodes, visibleIds);
        } else if (mode == -3) {
            TreeNode.expandAll(tree);
            TreeNode.collectVisibleIds(treeNodes, visibleIds);
        } else if (mode == -1) {
            int count = this.selectedIndex;
            if (count > 0) {
                this.selectedIndex = count - 1;
            }
            if (currentPosition <= 0) {
                currentPosition++;
            }
            this.selectedIndex = currentPosition;
            TreeNode.expandPath(tree, currentPosition);
            TreeNode.collectVisibleIds(treeNodes, visibleIds);
            this.listView.setAdapter(this);

            for (int idx = 0; idx < this.visibleIds.size(); idx++) {
                if (this.visibleIds.get(idx).intValue() == this.selectedIndex) {
                    this.listView.setSelection(idx);
                }
            }
        } else {
            TreeNode found = TreeNode.findNode(tree, mode);
            if (!found.toggle()) {
                return;
            }
            TreeNode.collectVisibleIds(treeNodes, visibleIds);
        }

        notifyDataSetChanged();
    }

    private void loadContents(MlReader3Activity context, boolean force) {

        if (MlApp.readerActivity.jsBridge != null) {

            ArrayList<BookNode> contentNodes = context.jsBridge.getContents();
            for (int i = 0; i < contentNodes.size(); i++) {
                BookNode node = contentNodes.get(i);

                addEntry(Html.fromHtml(node.getTitle()).toString(), node.getLevel(), node.getPosition(), node.getAnchor());
                ArrayList<BookNode> subNodes = node.getChildren();

                if (subNodes.size() > 0) {
                    for (int j = 0; j < subNodes.size(); j++) {
                        BookNode subNode = subNodes.get(j);
                        String text = Html.fromHtml(subNode.getTitle()).toString();
                        int level = subNode.getLevel();
                        if (level < node.getLevel()) {
                            level = node.getLevel();
                        }
                        addEntry(text, level, subNode.getPosition(), subNode.getAnchor());
                    }
                }
            }
        }
    }

    public void addItem(BookEntry item) {
        if (this.contentList == null) {
            this.contentList = new ArrayList<BookEntry>();
        }

        if (item.level > 9) {
            item.level = 9;
        }

        this.contentList.add(item);
    }

    public void addEntry(String name, int level, int index, String detail) {
        if (name != null) {
            String trimmed = name.trim();
            if (trimmed.length() != 0) {
                addItem(BookEntry.create(trimmed, level, index, detail));
            }
        }
    }

    public void clearItems() {
        if (this.contentList != null) {
            this.contentList.clear();
        }
        this.contentList = null;
    }

    public ArrayList<BookEntry> fetchItems() {
        try {
            return getItems();
        } catch (Throwable ignored) {
            return null;
        }
    }

    public final ArrayList<BookEntry> getItems() {
        return this.contentList;
    }

    // Low four bits of mode: 1 = current label, 2 = app name, 3 = chapter title, 4 = chapter title with page counter
    public String formatLabel(int position, int pageSize, int mode) {
        int flags = mode & 0xF;

        loop:
        while (true) {
            switch (flags) {
                case 0:
                default:
                    return MlReader3Activity.loadingLabel;
                case 1:
                    if (MlReader3Activity.loadingLabel != null) {
                        return MlReader3Activity.loadingLabel;
                    }
                    break loop;
                case 2:
                    return "Menge";
                case 3:
                case 4:
                    if (this.contentList == null) {
                        break loop;
                    }

                    StringBuilder sb = new StringBuilder();
                    int pageNumber = position / pageSize;

                    int chapterStart;
                    int chapterEnd;
                    while (true) {
                        for (int i = 0; i < this.contentList.size(); i++) {
                            if (this.contentList.get(i).position > position) {
                                int chapter = i > 0 ? i - 1 : i;

                                if (flags == 4) {
                                    chapterStart = this.contentList.get(chapter).position / pageSize;
                                    chapterEnd = (chapter >= this.contentList.size() - 1) ? MlApp.currentPosition : this.contentList.get(chapter + 1).position;
                                    chapterEnd /= pageSize;

                                    String pageCounter = String.format("[%d/%d] ", pageNumber - chapterStart + 1, chapterEnd - chapterStart + 1);
                                    sb.append(pageCounter);
                                }

                                return sb.append(this.contentList.get(chapter).title).toString();
                            }
                        }

                        if (this.contentList.size() <= 0) {
                            break loop;
                        }

                        if (this.contentList.get(this.contentList.size() - 1).position > position) {
                            break loop;
                        }

                        if (flags == 4) {
                            chapterStart = this.contentList.get(this.contentList.size() - 1).position / pageSize;
                            chapterEnd = this.totalLength / pageSize;
                            String pageCounter = String.format("[%d/%d] ", pageNumber - chapterStart + 1, chapterEnd - chapterStart + 1);
                            sb.append(pageCounter);
                        }

                        return sb.append(this.contentList.get(this.contentList.size() - 1).title).toString();
                    }
            }
        }
        return MlReader3Activity.loadingLabel;
    }

    @Override
    public int getCount() {
        return this.visibleIds.size();
    }

    @Override
    public Object getItem(int position) {
        return TreeNode.findNode(this.treeNodes, this.visibleIds.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.openfile_item, null, true);
            holder = new ViewHolder();
            holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.openfileitemLinearLayout1);
            holder.titleView = (TextView) convertView.findViewById(R.id.textFileList0);
            holder.infoView = (TextView) convertView.findViewById(R.id.textFileList1);
            holder.pageView = (TextView) convertView.findViewById(R.id.textFileList2);
            holder.iconLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout3);
            holder.iconView = (ImageView) convertView.findViewById(R.id.imageFileList);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TreeNode node = (TreeNode) getItem(position);
        BookEntry entry = this.items.get(node.id);
        
        int nextOffset = position < getCount() - 1 
            ? this.items.get(((TreeNode) getItem(position + 1)).id).position 
            : this.totalLength;
        int pageCount = nextOffset - entry.position;

        int padding = (int)(MlApp.displayMetrics.density * 15.0F);
        holder.rowLayout.setPadding(entry.level * padding, 0, 2, 0);
        holder.titleView.setText(entry.title);
        holder.titleView.setTypeface(this.typeface);
        holder.titleView.setTextColor(Color.BLACK);
        holder.iconView.setTag(new Integer(node.id));
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer tag = (Integer) v.getTag();
                if (tag != null) {
                    FileListAdapter.reloadAt(FileListAdapter.this, tag);
                    Log.i("ImageView", v.getTag().toString());
                }
            }
        });

        tintIcon(holder.iconView, Color.BLUE);
        int state = node.getState();
        if (state == 2) {
            holder.iconView.setImageResource(R.drawable.plus);
        } else if (state == 3) {
            holder.iconView.setImageResource(R.drawable.minus);
        } else {
            holder.iconView.setImageResource(R.drawable.menu_icon);
        }

        int underlineFlag = MlApp.highlightEnabled ? Paint.UNDERLINE_TEXT_FLAG : (Paint.UNDERLINE_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        int currentFlags = holder.titleView.getPaintFlags();
        int newFlags = currentFlags & ~underlineFlag;
        if (node.id == this.selectedIndex) {
            newFlags |= underlineFlag;
        }
        holder.titleView.setPaintFlags(newFlags);

        String infoFormat = MlApp.resources.getString(R.string.content_information1);
        float percentage = this.totalLength > 0 ? (100.0F * entry.position / this.totalLength) : 0.0F;
        String info = String.format(infoFormat, percentage, entry.position + 1);
        
        int percentInt = (int) percentage;
        if (percentInt > 0 && percentInt <= 100) {
            this.showingProgress = true;
        }
        
        String pageFormat = MlApp.resources.getString(R.string.content_information2);
        String pageInfo = String.format(pageFormat, pageCount + 1);

        holder.infoView.setText(info);
        holder.pageView.setText(pageInfo);
        return convertView;
    }

    public void normalizeText() {
        if (this.contentList == null) {
            return;
        }

        int minLevel = 100;
        for (int i = 0; i < this.contentList.size(); i++) {
            if (this.contentList.get(i).level < minLevel) {
                minLevel = this.contentList.get(i).level;
            }
        }

        if (minLevel != 0) {
            for (int i = 0; i < this.contentList.size(); i++) {
                this.contentList.get(i).level = this.contentList.get(i).level - minLevel;
            }
        }

        int[] offsets = new int[this.contentList.size()];
        int pos;
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < this.contentList.size(); i++) {
            BookEntry entry = this.contentList.get(i);
            offsets[i] = entry.position;
            sb.setLength(0);
            sb.append(entry.title);

            // Drop everything from a \u0001/\u0002 marker up to and including the next \u0003/\u0004 marker
            boolean inBrackets = false;
            for (pos = 0; pos < sb.length(); pos++) {
                char ch = sb.charAt(pos);
                if (ch == 2 || ch == 1) {
                    inBrackets = true;
                }

                for (; inBrackets && pos < sb.length(); sb = sb.deleteCharAt(pos)) {
                    ch = sb.charAt(pos);
                    if (ch == 3 || ch == 4) {
                        inBrackets = false;
                    }
                }
            }

            // Mark control and private-use characters for removal, turn no-break spaces into spaces
            for (pos = 0; pos < sb.length(); pos++) {
                char ch = sb.charAt(pos);
                if ((0xfc00 & ch) == 58368 || ch < ' ') {
                    sb.setCharAt(pos, '\0');
                } else if (ch == 160) {
                    sb.setCharAt(pos, ' ');
                }
            }

            pos = 0;
            while (pos < sb.length()) {
                char ch = sb.charAt(pos);
                if (ch == 0 || ch == 173) {
                    sb = sb.deleteCharAt(pos);
                } else {
                    pos++;
                }
            }

            for (pos = 0; pos < sb.length(); pos++) {
                while (sb.charAt(pos) == ' ' && pos + 1 < sb.length() && sb.charAt(pos + 1) == ' ') {
                    sb = sb.deleteCharAt(pos);
                }
            }

            while (sb.length() > 0 && sb.charAt(0) == ' ') {
                sb = sb.deleteCharAt(0);
            }

            while (sb.length() > 0 && sb.charAt(sb.length() - 1) == ' ') {
                sb = sb.deleteCharAt(sb.length() - 1);
            }

            entry.title = sb.toString();
        }
    }

    public void tintIcon(ImageView icon, int color) {
        if (icon == null) {
            return;
        }

        PorterDuff.Mode mode;
        if (MlApp.highlightEnabled) {
            int loadCount = MlApp.getLoadCount();
            if (loadCount == 3 || loadCount == 4 || loadCount == 6 || loadCount == 7 || loadCount == 8 || loadCount == 10) {
                return;
            }
            mode = PorterDuff.Mode.MULTIPLY;
        } else {
            if (MlApp.sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                icon.clearColorFilter();
                return;
            }
            mode = PorterDuff.Mode.SRC_ATOP;
            color = Color.RED;
        }
        icon.setColorFilter(color, mode);
    }
}
