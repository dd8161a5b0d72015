/*
 * Tests the contents tree under Robolectric. The tree lists what MessageManager holds, so each
 * test fills it first: played() builds the reader on traffic.html, replays the bridge calls
 * through Page and reloads MessageManager with the contents the bridge gathered, and open() then
 * builds the tree activity. MlReader3Activity.bookUrl, MessageManager's contents and
 * MlApp.currentPosition are static, so they carry over between tests unless reset. The @After
 * method puts currentPosition back to 0. The last test drives TreeNode directly on flat entries
 * made by levels().
 */
package com.taldabex.alr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvirio.book.BookBridge;
import com.telnedex.menge.book.R;

import app.license.MessageManager;
import toc.BookEntry;
import toc.BookNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MlReader3TreeContentTest {
	final Application app = RuntimeEnvironment.getApplication();

	/** The reader's page reports its contents, which the tree lists. */
	Page played() throws Exception {
		// A static field, so it must be set before the activity is built, and it stays set for
		// later tests.
		MlReader3Activity.bookUrl = "traffic.html";
		MlReader3Activity reader = Robolectric.buildActivity(MlReader3Activity.class, new Intent(app, MlReader3Activity.class)).setup().get();
		BookBridge android = new BookBridge(reader);
		Page page = new Page("traffic.html");
		// Replays every section and then every article, ending with setDocumentIsReady(true).
		page.play(android);
		MessageManager.reload(android.getContents());
		return page;
	}

	/** As BookActivity.openReader starts it. */
	MlReader3TreeContent open() {
		return Robolectric.buildActivity(MlReader3TreeContent.class,
				new Intent(app, MlReader3TreeContent.class).putExtra("COMM_LAST", true)).setup().get();
	}

	@Test
	public void listsTheBookContentsAndReturnsTheTappedEntry() throws Exception {
		Page page = played();
		MlReader3TreeContent tree = open();
		ListView list = tree.getListView();
		ListAdapter rows = list.getAdapter();
		// traffic.html has five chapters and six articles: entries on pages 1, 2, 2, 2, 3, 3, 3,
		// 4, 4, 4, 5. Collapsed, the list shows only the five chapters.
		assertEquals(5, rows.getCount());
		assertEquals(page.h1.get(1), ((TextView) rows.getView(1, null, list).findViewById(R.id.textFileList0)).getText().toString());
		// Tapping row 1's image opens the second chapter and inserts its two articles. The second
		// of these lands on row 3, which is h2 index 1.
		rows.getView(1, null, list).findViewById(R.id.imageFileList).performClick();
		assertEquals(7, rows.getCount());
		assertEquals(page.h2.get(1), ((TextView) rows.getView(3, null, list).findViewById(R.id.textFileList0)).getText().toString());
		// A second tap on the same image closes it again. The next tap opens the third chapter at
		// row 2, so rows 3 and 4 are its articles.
		rows.getView(1, null, list).findViewById(R.id.imageFileList).performClick();
		assertEquals(5, rows.getCount());
		rows.getView(2, null, list).findViewById(R.id.imageFileList).performClick();

		// Row 4 is the third chapter's second article. That is h2 index 3, on page 3, and tapping
		// it ends the activity with that id and position.
		shadowOf(list).performItemClick(4);
		assertTrue(tree.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(tree).getResultCode());
		assertEquals("subcontent3", shadowOf(tree).getResultIntent().getStringExtra("ID"));
		assertEquals(3, shadowOf(tree).getResultIntent().getIntExtra("POSITION", 0));
	}

	@Test
	public void opensAtTheEntryBeingRead() throws Exception {
		played();
		// entries start on pages 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5
		MlApp.currentPosition = 3;
		// Five chapter rows plus the third chapter's two articles.
		assertEquals("the third chapter opens at its last article", 7, open().getListView().getCount());

		ArrayList<BookNode> chapters = new ArrayList<>();
		// Twenty chapters with no articles, at positions 1 to 20. This makes the list too long to
		// fit, so it has to scroll.
		for (int i = 0; i < 20; i++) {
			chapters.add(new BookNode("chapter " + i, "content" + i));
			chapters.get(i).setPosition(i + 1);
		}
		MessageManager.reload(chapters);
		MlApp.currentPosition = 20;
		// Position 20 belongs to the twentieth chapter, which is row 19.
		assertEquals("the list scrolls to the last chapter", 19, open().getListView().getLastVisiblePosition());
	}

	@After
	public void readFromTheStart() {
		// Without this, a later test would open with a chapter already expanded.
		MlApp.currentPosition = 0;
	}

	/**
	 * Every entry has the same title and id, so TreeNode ids are simply the entries' indexes in
	 * this list.
	 */
	static ArrayList<BookEntry> levels(int... levels) {
		ArrayList<BookEntry> entries = new ArrayList<>();
		for (int level : levels) entries.add(BookEntry.create("t", level, 0, "id"));
		return entries;
	}

	@Test
	public void treeNestsByLevelAndListsOpenBranchesOnly() {
		// Levels 0, 1, 1, 0, 1, 2 give roots 0 and 3. Nodes 1 and 2 hang under 0, node 4 under 3,
		// and node 5 under 4.
		ArrayList<TreeNode> roots = TreeNode.buildTree(levels(0, 1, 1, 0, 1, 2));
		ArrayList<Integer> visible = new ArrayList<>();
		// The same list is reused and each call's result is compared whole, so collectVisibleIds
		// must clear it first.
		TreeNode.collectVisibleIds(roots, visible);
		assertEquals(Arrays.asList(0, 3), visible);
		// Opens 3 and 4, the ancestors of 5, but leaves 0 closed.
		TreeNode.expandPath(roots, 5);
		TreeNode.collectVisibleIds(roots, visible);
		assertEquals(Arrays.asList(0, 3, 4, 5), visible);
		// Node 5 has no children and reports 1, while the closed node 0, which has children,
		// reports 2.
		assertEquals(1, TreeNode.findNode(roots, 5).getState());
		assertEquals(2, TreeNode.findNode(roots, 0).getState());
		// Toggling the childless node gives false.
		assertFalse(TreeNode.findNode(roots, 5).toggle());
		TreeNode.expandAll(roots);
		TreeNode.collectVisibleIds(roots, visible);
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5), visible);
		// Toggling the open node 3 gives true and closes it, which hides 4 and 5 even though 4 is
		// still open.
		assertTrue(TreeNode.findNode(roots, 3).toggle());
		TreeNode.collectVisibleIds(roots, visible);
		assertEquals(Arrays.asList(0, 1, 2, 3), visible);
		TreeNode.collapseAll(roots);
		TreeNode.collectVisibleIds(roots, visible);
		assertEquals(Arrays.asList(0, 3), visible);
		// An id with no node gives null.
		assertNull(TreeNode.findNode(roots, 9));
	}
}
