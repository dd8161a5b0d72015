package com.dalvirio.book;

/** A book on the shelf: its title, its page file in assets, its shelf number and its cover. */
public class BookItem {
	private final String title;
	private final String path;
	private final String number;
	private final int coverId;

	public BookItem(String title, String path, String number, int coverId) {
		this.title = title;
		this.path = path;
		this.number = number;
		this.coverId = coverId;
	}

	public String getTitle() { return title; }

	public String getPath() { return path; }

	public int getCoverId() { return coverId; }
}
