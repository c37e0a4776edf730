/*
 * Keeps direct references to the views of layout activity_color_settings, so callers look each one
 * up only once. inflate builds the view tree and hands its root to the constructor, which finds
 * every child by id. getRoot then gives the tree to setContentView. The fields hold the container
 * of colour rows plus preview samples: list rows, a search row, thread rows, a highlighted row,
 * and a header and body for each kind of post.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ms.salt.en2ch2.R;

/**
 * The views of layout activity_color_settings that ColorSettingsActivity and ColorPreviewUpdater use:
 * the preview of the screens' colours and the container of the colour rows.
 */
public final class ActivityColorSettingsBinding {
    /**
     * The constructor casts the inflated root to ScrollView, so the layout's top view must be a
     * ScrollView or construction throws ClassCastException.
     */
    public final ScrollView root;
    /**
     * ColorSettingsActivity.onCreate appends one row here per colour item, in ascending key order
     * because it walks a TreeMap copy of the colours.
     */
    public final LinearLayout colorItems;
    public final TextView headerTitle;
    public final TextView headerSubtitle;
    /**
     * Preview of a plain list row with its title and info texts; the alternate row below adds a
     * third, extra text.
     */
    public final LinearLayout listItem;
    public final TextView listItemTitle;
    public final TextView listItemInfo;
    public final View listDivider;
    public final LinearLayout listItemAlt;
    public final TextView listItemAltTitle;
    public final TextView listItemAltInfo;
    public final TextView listItemAltExtra;
    public final LinearLayout searchItem;
    public final TextView searchItemTitle;
    public final TextView searchItemCaption;
    /**
     * Thread-list previews: a normal row, an alternate row with an extra text, and a row for a
     * thread already read. Each has its own count text.
     */
    public final LinearLayout threadItem;
    public final TextView threadItemTitle;
    public final TextView threadItemInfo;
    public final TextView threadItemCount;
    public final View threadDivider;
    public final LinearLayout threadItemAlt;
    public final TextView threadItemAltTitle;
    public final TextView threadItemAltInfo;
    public final TextView threadItemAltExtra;
    public final TextView threadItemAltCount;
    public final LinearLayout readThreadItem;
    public final TextView readThreadItemTitle;
    public final TextView readThreadItemInfo;
    public final TextView readThreadItemCount;
    /**
     * Preview of a highlighted row, with a caption beside its title and info texts.
     */
    public final LinearLayout highlightItem;
    public final TextView highlightItemTitle;
    public final TextView highlightItemInfo;
    public final TextView highlightItemCaption;
    /**
     * A header and body pair for each kind of post. ColorSettingsActivity.setTextColor colours one
     * such TextView with the colour of a given key.
     */
    public final TextView postHeader;
    public final TextView postBody;
    public final TextView replyPostHeader;
    public final TextView replyPostBody;
    public final TextView ownPostHeader;
    public final TextView ownPostBody;
    public final TextView repliedPostHeader;
    public final TextView repliedPostBody;
    public final TextView newPostHeader;
    public final TextView newPostBody;
    public final TextView markedPostHeader;
    public final TextView markedPostBody;
    public final TextView selectedPostHeader;
    public final TextView selectedPostBody;

    /**
     * Each lookup searches the whole tree under root. An id that is missing from the layout leaves
     * its field null instead of failing here, so the error only shows when a caller first touches
     * that view.
     */
    public ActivityColorSettingsBinding(View root) {
        this.root = (ScrollView) root;
        this.colorItems = root.findViewById(R.id.color_items);
        this.headerTitle = root.findViewById(R.id.header_title);
        this.headerSubtitle = root.findViewById(R.id.header_subtitle);
        this.listItem = root.findViewById(R.id.list_item);
        this.listItemTitle = root.findViewById(R.id.list_item_title);
        this.listItemInfo = root.findViewById(R.id.list_item_info);
        this.listDivider = root.findViewById(R.id.list_divider);
        this.listItemAlt = root.findViewById(R.id.list_item_alt);
        this.listItemAltTitle = root.findViewById(R.id.list_item_alt_title);
        this.listItemAltInfo = root.findViewById(R.id.list_item_alt_info);
        this.listItemAltExtra = root.findViewById(R.id.list_item_alt_extra);
        this.searchItem = root.findViewById(R.id.search_item);
        this.searchItemTitle = root.findViewById(R.id.search_item_title);
        this.searchItemCaption = root.findViewById(R.id.search_item_caption);
        this.threadItem = root.findViewById(R.id.thread_item);
        this.threadItemTitle = root.findViewById(R.id.thread_item_title);
        this.threadItemInfo = root.findViewById(R.id.thread_item_info);
        this.threadItemCount = root.findViewById(R.id.thread_item_count);
        this.threadDivider = root.findViewById(R.id.thread_divider);
        this.threadItemAlt = root.findViewById(R.id.thread_item_alt);
        this.threadItemAltTitle = root.findViewById(R.id.thread_item_alt_title);
        this.threadItemAltInfo = root.findViewById(R.id.thread_item_alt_info);
        this.threadItemAltExtra = root.findViewById(R.id.thread_item_alt_extra);
        this.threadItemAltCount = root.findViewById(R.id.thread_item_alt_count);
        this.readThreadItem = root.findViewById(R.id.read_thread_item);
        this.readThreadItemTitle = root.findViewById(R.id.read_thread_item_title);
        this.readThreadItemInfo = root.findViewById(R.id.read_thread_item_info);
        this.readThreadItemCount = root.findViewById(R.id.read_thread_item_count);
        this.highlightItem = root.findViewById(R.id.highlight_item);
        this.highlightItemTitle = root.findViewById(R.id.highlight_item_title);
        this.highlightItemInfo = root.findViewById(R.id.highlight_item_info);
        this.highlightItemCaption = root.findViewById(R.id.highlight_item_caption);
        this.postHeader = root.findViewById(R.id.post_header);
        this.postBody = root.findViewById(R.id.post_body);
        this.replyPostHeader = root.findViewById(R.id.reply_post_header);
        this.replyPostBody = root.findViewById(R.id.reply_post_body);
        this.ownPostHeader = root.findViewById(R.id.own_post_header);
        this.ownPostBody = root.findViewById(R.id.own_post_body);
        this.repliedPostHeader = root.findViewById(R.id.replied_post_header);
        this.repliedPostBody = root.findViewById(R.id.replied_post_body);
        this.newPostHeader = root.findViewById(R.id.new_post_header);
        this.newPostBody = root.findViewById(R.id.new_post_body);
        this.markedPostHeader = root.findViewById(R.id.marked_post_header);
        this.markedPostBody = root.findViewById(R.id.marked_post_body);
        this.selectedPostHeader = root.findViewById(R.id.selected_post_header);
        this.selectedPostBody = root.findViewById(R.id.selected_post_body);
    }

    /**
     * The layout is inflated with no parent, so the tree is attached nowhere yet. The caller must
     * pass getRoot() to setContentView, as ColorSettingsActivity.onCreate does, before any view is
     * shown.
     */
    public static ActivityColorSettingsBinding inflate(LayoutInflater inflater) {
        return new ActivityColorSettingsBinding(inflater.inflate(R.layout.activity_color_settings, null));
    }

    /**
     * Returns the same ScrollView on every call, so repeated calls never build a new tree.
     */
    public View getRoot() {
        return root;
    }
}
