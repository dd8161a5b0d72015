/*
 * Holds one heading of a table-of-contents tree: a title, an anchor, a numeric id, a parent id and
 * a mutable list of children. Children are added one at a time, and hasChildren and getChildCount
 * both read that list.
 */
package tree;

import java.util.ArrayList;

/** A header of a page as BookBridge.loadBook reads it: parent id -1 marks a root. */
public class TocNode {
	private String title;
	private String anchor;
	private int id;
	/**
	 * Starts at 0, not -1, so a node counts as a root only after setParentId(-1) is called.
	 */
	private int parentId;
	private final ArrayList<TocNode> children = new ArrayList<TocNode>();

	public String getTitle() { return title; }

	public void setTitle(String title) { this.title = title; }

	public String getAnchor() { return anchor; }

	public void setAnchor(String anchor) { this.anchor = anchor; }

	public int getId() { return id; }

	public void setId(int id) { this.id = id; }

	public int getParentId() { return parentId; }

	public void setParentId(int parentId) { this.parentId = parentId; }

	public ArrayList<TocNode> getChildren() { return children; }

	public void addChild(TocNode child) { children.add(child); }

	public boolean hasChildren() { return !children.isEmpty(); }

	public int getChildCount() { return children.size(); }

	public boolean isRoot() { return parentId == -1; }
}
