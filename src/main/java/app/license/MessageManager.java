/*
 * Keeps one process-wide static list of table-of-contents entries and shows simple dialogs and
 * toasts. reload is the main path. It clears the list and flattens BookNode items and their direct
 * children into BookEntry objects via addMessage and add. normalize then shifts levels so the
 * smallest is 0 and cleans each title of embedded markup and control characters. Toast helpers
 * without a context argument use appContext, which must be set first.
 */
package app.license;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvirio.book.BookActivity;
import com.telnedex.menge.book.R;
import com.taldabex.alr.MlReader3Activity;

import toc.BookNode;
import toc.BookEntry;

import java.util.ArrayList;

public class MessageManager {
    /**
     * Null until the first add and again after clear, so getMessages can return null and
     * copyMessages then throws NullPointerException. Check hasMessages first.
     */
    private static ArrayList<BookEntry> messages;
    public static int messageLevel = 0;
    public static BookActivity bookActivity = null;
    public static MlReader3Activity mlReaderActivity = null;
    public static Context appContext;

    /**
     * Levels above 9 are capped at 9. Lower values are kept as given.
     */
    public static void add(BookEntry message) {
        if (messages == null) {
            messages = new ArrayList<BookEntry>();
        }
        if (message.level > 9) {
            message.level = 9;
        }
        messages.add(message);
    }

    /**
     * Null input is ignored and surrounding whitespace is trimmed. A title that is empty after
     * trimming adds nothing.
     */
    public static void addMessage(String message, int level, int position, String anchorId) {
        if (message != null) {
            message = message.trim();
            if (message.length() == 0) {
                return;
            }
            BookEntry entry = BookEntry.create(message, level, position, anchorId);
            add(entry);
        }
    }

    public static void clear() {
        if (messages != null) {
            messages.clear();
        }
        messages = null;
    }

    public static ArrayList<BookEntry> copyMessages() {
        return new ArrayList<BookEntry>(getMessages());
    }

    public final static ArrayList<BookEntry> getMessages() {
        return messages;
    }

    public final static boolean hasMessages() {
        return (messages != null && messages.size() > 0);
    }

    /**
     * With levels 2, 3 and 4 the minimum is 2, and they become 0, 1 and 2. The starting minimum of
     * 100 is above the cap of 9 that add applies.
     */
    public static void normalize() {
        if (messages == null) {
            return;
        }
        int min = 100;
        for (int c = 0; c < messages.size(); c++) {
            if (messages.get(c).level < min) {
                min = messages.get(c).level;
            }
        }
        if (min != 0) {
            for (int c = 0; c < messages.size(); c++) {
                messages.get(c).level -= min;
            }
        }

        int[] removeQueue = new int[messages.size()];

        StringBuilder text = new StringBuilder();
        for (int c = 0; c < messages.size(); c++) {
            BookEntry entry = messages.get(c);
            removeQueue[c] = entry.position;
            text.setLength(0);
            text.append(entry.title);

            {
                // remove embedded resources
                Integer flag = null;
                // Must run before the control-character pass below. The markers 0x1 to 0x4 are
                // under 0x20 and would otherwise be deleted alone, leaving the spans' text in place.
                for (int i = 0; i < text.length(); i++) {
                    // A 0x1 or 0x2 starts a span that is deleted up to and including the next 0x3
                    // or 0x4, or to the end of the text if none follows. Example: A, 0x2, x, y,
                    // 0x3, B leaves AB.
                    if ((text.charAt(i) == 0x2) ||
                            (text.charAt(i) == 0x1)
                            ) {
                        flag = 1;
                    }
                    while (flag != null && i < text.length()) {
                        if ((text.charAt(i) == 0x3) ||
                                (text.charAt(i) == 0x4)
                                ) {
                            flag = null;
                        }
                        text.deleteCharAt(i);
                        if (flag == null) {
                            // recheck the char now at i, which may open the next span
                            i--;
                        }
                    }
                }
            }

            {
                for (int i = 0; i < text.length(); i++) {
                    // The mask matches 0xE400 to 0xE7FF. Together with chars under 0x20, these
                    // become 0 and are deleted below.
                    if (((text.charAt(i) & 0xFC00) == 0xE400) || (text.charAt(i) < 0x20)) {
                        // replace embedded codes with 0
                        text.setCharAt(i, (char) 0);
                    } else if (text.charAt(i) == 0xA0) {
                        // Non-breaking spaces become plain spaces so the collapsing and trimming
                        // below treat them alike.
                        text.setCharAt(i, ' ');
                    }
                }
                // Zeros from the pass above and soft hyphens (0xAD) are deleted here. pos advances
                // only when nothing was removed.
                int pos = 0;
                while (pos < text.length()) {
                    if ((text.charAt(pos) == 00) || (text.charAt(pos) == 0xAD)) {
                        text.deleteCharAt(pos);
                    } else {
                        pos++;
                    }
                }
                // Runs of spaces shrink to one. Deleting at i shifts the next space into place, so
                // the while loop repeats until only one remains.
                for (int i = 0; i < text.length(); i++) {
                    while (
                            (text.charAt(i) == ' ') &&
                                    (i + 1 < text.length()) && (text.charAt(i + 1) == ' ')) {
                        text.deleteCharAt(i);
                    }
                }
                // Only plain spaces are trimmed at each end. Tabs and line breaks are below 0x20
                // and are already gone.
                for (;;) {
                    if (text.length() > 0 && text.charAt(0) == ' ') {
                        text.deleteCharAt(0);
                    } else {
                        break;
                    }
                }
                for (;;) {
                    if (text.length() > 0 && text.charAt(text.length() - 1) == ' ') {
                        text.deleteCharAt(text.length() - 1);
                    } else {
                        break;
                    }
                }
            }
            entry.title = text.toString();
        }
    }

    public static void reload(ArrayList<BookNode> nodes) {
        clear();
        addAll(nodes, true);
        normalize();
    }

    /**
     * Only nodes and their direct children are read, so deeper descendants are not added. Titles
     * pass through Html.fromHtml to drop tags and decode entities before addMessage.
     */
    public static void addAll(ArrayList<BookNode> nodes, boolean base) {
        if (nodes == null) {
            return;
        }

        for (int i = 0; i < nodes.size(); i++) {
            BookNode node = nodes.get(i);
            String s = Html.fromHtml(node.getTitle()).toString();
            addMessage(s, node.getLevel(), node.getPosition(), node.getAnchor());

            ArrayList<BookNode> subChilds = node.getChildren();
            if (subChilds.size() > 0) {
                for (int j = 0; j < subChilds.size(); j++) {
                    BookNode subChild = subChilds.get(j);
                    s = Html.fromHtml(subChild.getTitle()).toString();
                    addMessage(s, subChild.getLevel(), subChild.getPosition(), subChild.getAnchor());
                }
            }
        }
    }

    /**
     * The text sits in a ScrollView so long hints can scroll. The OK button has no listener, so
     * pressing it only closes the dialog.
     */
    public static void showDialog(String txt, Activity hostAct) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(hostAct);
        ScrollView sc = new ScrollView(hostAct);
        TextView tv = new TextView(hostAct);

        alertDialogBuilder.setTitle("Hint");

        tv.setText(txt);
        sc.addView(tv);

        alertDialogBuilder.setView(sc);
        alertDialogBuilder
                .setPositiveButton(R.string.ok_btn, null);
        alertDialogBuilder.show();
    }

    /**
     * The toast is centered, and setDuration replaces the LENGTH_LONG passed to makeText.
     */
    public static void showToast(Context act, String txt) {
        Toast toast = Toast.makeText(act, txt, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(800);
        toast.show();
    }
    /**
     * Relies on appContext having been assigned.
     */
    public static void showShortToast(String txt) {
        showToast(appContext, txt);
    }
    public static void showToastWithGravity(String txt, int gravity) {
        Toast toast = Toast.makeText(appContext, txt, Toast.LENGTH_LONG);
        toast.setGravity(gravity, 0, 0);
        toast.setDuration(800);
        toast.show();
    }
}
