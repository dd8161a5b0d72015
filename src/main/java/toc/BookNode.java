package toc;

import java.util.ArrayList;

/**
 * One entry of a book's table of contents: a title, the id of the page element to scroll to, its
 * tree level and page position, and its children.
 */
public class BookNode {
	private final String title;
	private String anchor;
	private int level = 0;
	private int position = 0;
	private boolean loadable = false;
	private boolean hasChildren = false;
	private boolean expandable = false;
	private final ArrayList<BookNode> children = new ArrayList<BookNode>();

	public BookNode(String title, String anchor) {
		this.title = title;
		this.anchor = anchor;
	}

	public String getTitle() { return title; }

	/** The id of the element the page scrolls to; setTargetId replaces the one given at creation. */
	public String getAnchor() { return anchor; }

	public void setTargetId(String id) { this.anchor = id; }

	public int getLevel() { return level; }

	public void setLevel(int level) { this.level = level; }

	public int getPosition() { return position; }

	public void setPosition(int position) { this.position = position; }

	public void setLoadable(boolean loadable) { this.loadable = loadable; }

	public boolean hasChildren() { return hasChildren; }

	public void setHasChildren(boolean hasChildren) { this.hasChildren = hasChildren; }

	public void setExpandable(boolean expandable) { this.expandable = expandable; }

	public ArrayList<BookNode> getChildren() { return children; }

	public void addChild(BookNode child) { children.add(child); }
}
