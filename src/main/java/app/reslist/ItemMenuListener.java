/*
 * Handles the choice made in a post's menu. Positions 0 to 4 are fixed actions: two reply-screen
 * modes, copying to the clipboard, sharing with a thread link, and a word picker that feeds a
 * search dialog. From position 5 the entries are first the titles list, then the urls list, then a
 * report entry. The offset field is the number of title entries and count is the number of url
 * entries, so both are needed to tell which list a position falls in.
 */
package app.reslist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.widget.Toast;

import java.util.concurrent.CopyOnWriteArrayList;

import app.download.BbsUtils;
import ms.salt.en2ch2.reslist.ResListActivity;

public final class ItemMenuListener implements DialogInterface.OnClickListener {
    public final ResListActivity activity;
    /**
     * Position of the post in the adapter. It is looked up again on each click instead of holding
     * the post itself.
     */
    public final int index;
    /**
     * Appended to the thread's read link when sharing. When it is null the bare link is used.
     */
    public final String text;
    public final int offset;
    public final int count;
    public final CopyOnWriteArrayList urls;
    public final CopyOnWriteArrayList titles;

    public ItemMenuListener(ResListActivity activity, int index, String text, int offset, int count, CopyOnWriteArrayList urls, CopyOnWriteArrayList titles) {
        this.activity = activity;
        this.index = index;
        this.text = text;
        this.offset = offset;
        this.count = count;
        this.urls = urls;
        this.titles = titles;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        // Fetched once before the switch. Cases 2, 3 and 4 and the report branch read it.
        Post target = this.activity.postAdapter.getItemAt(this.index);
        switch(which) {
            case 0:
                this.activity.openPostScreen(this.index, 1);
                return;
            case 1:
                this.activity.openPostScreen(this.index, 2);
                return;
            case 2: {
                // Header and body joined by a newline. The same string is both copied and shown as
                // the toast text.
                String share = target.headerText.toString() + "\n" + target.displayText.toString();
                ClipboardManager cm = (ClipboardManager)this.activity.getSystemService("clipboard");
                cm.setText(share);
                Toast.makeText(this.activity, share, 0).show();
                return;
            }
            case 3: {
                // The link is the board's read URL for this thread, with text appended as a suffix
                // when present.
                String link = BbsUtils.buildReadUrl(this.activity.boardUrl, this.activity.threadId);
                if (this.text != null) {
                    link = link + this.text;
                }

                // Falls back to the window title and stores it on the activity, so later shares
                // reuse it.
                if (this.activity.title == null) {
                    this.activity.title = this.activity.getTitle().toString();
                }

                String postTitle = BbsUtils.stripLeadingMarkers(this.activity.title);
                // The shared text is laid out as link, stripped title, blank line, header, blank
                // line, body.
                BbsUtils.shareText(this.activity, link + "\n" + postTitle + "\n\n" + target.headerText.toString() + "\n\n" + target.displayText.toString());
                return;
            }
            case 4: {
                // split takes a regex. A single space splits on spaces, and runs of spaces yield
                // empty pieces, which the length check below skips.
                String splitRegex = " ";
                String postText = target.displayText.toString();
                CopyOnWriteArrayList pwh = new CopyOnWriteArrayList<>();
                String[] dwh = postText.split(splitRegex);
                int dwhCount = dwh.length;

                // Split each word wherever the Unicode block changes, skipping single punctuation or particles
                for (int k = 0; k < dwhCount; ++k) {
                    String dictw = dwh[k];
                    int dwhKey = dictw.length();
                    if (dwhKey > 0) {
                        // Walks the word and cuts a piece each time a character's Unicode block
                        // differs from the one before it. For example, "abcあい" gives "abc" and
                        // "あい".
                        int lastIndex = 0;
                        Character.UnicodeBlock lastChar = Character.UnicodeBlock.of(dictw.charAt(lastIndex));

                        for (int i = lastIndex + 1; i < dwhKey; ++i) {
                            Character.UnicodeBlock newChar = Character.UnicodeBlock.of(dictw.charAt(i));
                            if (newChar != lastChar) {
                                String w = dictw.substring(lastIndex, i);
                                int wkey = w.length();
                                // Pieces longer than one character are always kept. A single
                                // character is kept only when it is absent from the
                                // excluded-character string.
                                if (wkey != 0) {
                                    if (wkey > 1 || !"\n !@#$%^&*()_+|~-=\\`{}[]:\";'<>?,./\u3000\u3001\u3002\uff5b\uff5d\u300c\u300d\u300e\u300f\uff08\uff09\u3010\u3011\uff3b\uff3d\u201c\u201d\u2018'\u2019\uff5e\u309b\u309c^'\u2605\u25a0\u25a1\u25c6\u25c7\uff1a\u304c\u306f\u306e\u306b\u3068\uff06\uff0b\uff0d\uff0a\uff0f\uff1f\uff01\uff1c\uff1e".contains(w)) {
                                        pwh.add(w);
                                    }
                                }

                                lastIndex = i;
                                lastChar = newChar;
                            }
                        }

                        // lastIndex is always below the word length here, so the tail after the
                        // last block change is always considered, with the same one-character
                        // filter.
                        if (lastIndex != dwhKey) {
                            String w = dictw.substring(lastIndex);
                            int wkey = w.length();
                            if (wkey != 0) {
                                if (wkey > 1 || !"\n !@#$%^&*()_+|~-=\\`{}[]:\";'<>?,./\u3000\u3001\u3002\uff5b\uff5d\u300c\u300d\u300e\u300f\uff08\uff09\u3010\u3011\uff3b\uff3d\u201c\u201d\u2018'\u2019\uff5e\u309b\u309c^'\u2605\u25a0\u25a1\u25c6\u25c7\uff1a\u304c\u306f\u306e\u306b\u3068\uff06\uff0b\uff0d\uff0a\uff0f\uff1f\uff01\uff1c\uff1e".contains(w)) {
                                    pwh.add(w);
                                }
                            }
                        }
                    }
                }

                CharSequence[] picker = (CharSequence[]) pwh.toArray(new CharSequence[pwh.size()]);
                // Starts with every item unchecked. CheckedItemListener writes into this same
                // array, so the Search handler sees the user's ticks.
                boolean[] defaultCheck = new boolean[picker.length];

                // Skipped while the activity is finishing, so that no dialog is attached to a
                // closing window.
                if (!this.activity.isFinishing()) {
                    (new AlertDialog.Builder(this.activity)).setMultiChoiceItems(picker, defaultCheck, new CheckedItemListener(defaultCheck)).setPositiveButton("Search", new com.socdm.adgeneration.DialogClickListener(this, defaultCheck, picker, 1)).setNegativeButton("Cancel", new DialogClickListener(3)).show();
                }
                return;
            }
            default: {
                // titlesEnd is the first position after the title entries: the 5 fixed items plus
                // offset titles. With offset 2 and count 3, positions 5 and 6 are titles, 7 to 9
                // are urls, and 10 onward is the report entry.
                int titlesEnd = this.offset + 5;
                if (which >= this.count + titlesEnd) {
                    // 47 is '/'. The board is the last path segment of boardUrl, or empty when
                    // there is no slash.
                    int lastSlash = this.activity.boardUrl.lastIndexOf(47);
                    String board = lastSlash >= 0 ? this.activity.boardUrl.substring(lastSlash + 1) : "";
                    String boardKey = this.activity.threadId;
                    int postNum = target.number;
                    // Opens the report form in a viewer, with the board, the thread id and the
                    // post number as query parameters.
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse("https://talk.jp/inapp/reportform?board=" + board
                                    + "&thread=" + boardKey + "&comment=" + postNum));
                    this.activity.startActivity(intent);
                    return;
                }
                if (which >= titlesEnd) {
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse((String)this.urls.get(which - (this.offset + 5))));
                    this.activity.startActivity(intent);
                    return;
                }
                // Positions 0 to 4 were handled by the cases above, so this check only guards the
                // title range, where which minus 5 indexes the titles list.
                if (which >= 5) {
                    this.activity.dispListener.navigateTo((String)this.titles.get(which - 5));
                }
            }
        }

    }
}
