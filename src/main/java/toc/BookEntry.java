package toc;

/** One flat line of a table of contents: its text, tree level, page position and element id. */
public class BookEntry {
	public String title;
	public int level;
	public int position;
	public String id;

	public static BookEntry create(String title, int level, int position, String id) {
		BookEntry entry = new BookEntry();
		entry.title = title;
		entry.level = level;
		entry.position = position;
		entry.id = id;
		return entry;
	}
}
