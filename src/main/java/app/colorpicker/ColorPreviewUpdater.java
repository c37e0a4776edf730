/*
 * Repaints the color settings preview from the activity's current color table. For type 0, run
 * first sets every swatch in activity.colorViews from the TaggedCounter map. It then walks the
 * binding's preview rows in a fixed order: backgrounds and a few text colors come from
 * getColorItems().getColor(key), other views go to k_2.n with a key, and the search, highlight and
 * post header titles get SpannableStrings whose spans take colors from further keys. Each color is
 * read when it is applied, so calling run again after the table changes brings every view listed
 * here up to date. It sets view properties, so Android requires it to run on the thread that
 * created those views.
 */
package app.colorpicker;

import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import androidx.fragment.app.k_2;

import java.util.HashMap;
import java.util.Map;

import databinding.ActivityColorSettingsBinding;
import kotlin.jvm.internal.Intrinsics;
import ms.salt.en2ch2.colorsettings.ColorSettingsActivity;

/**
 * Refreshes the color settings preview. Only type 0 paints anything, and then target must be a
 * ColorSettingsActivity. The branch of the other types (an androidx class merged in by the shrinker)
 * stands under src/unbuilt/java.
 */
public final class ColorPreviewUpdater implements Runnable {
    /**
     * Set once by the constructor and read only by run, where it picks the switch branch.
     */
    public final int type;
    /**
     * Kept as Object so each type can carry its own target. For type 0 run casts it to
     * ColorSettingsActivity; a null passes that cast and is rejected by the checkNotNullParameter
     * call after it.
     */
    public final Object target;

    /**
     * Stores both arguments unchecked, so a wrong type or target shows up only when run is called.
     */
    public ColorPreviewUpdater(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // The switch has a single case and no default, so for any other type run returns at once,
        // with no effect and no error.
        switch (type) {
            case 0: {
                // A target of another class throws ClassCastException here, before any view
                // changes.
                ColorSettingsActivity activity = (ColorSettingsActivity) target;
                int defaultMode = ColorSettingsActivity.DEFAULT_MODE;
                // Throws for a null target; up to this point nothing on screen has been touched.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Swatch loop: each entry maps a color key to the view that shows it. It reads
                // only colorViews and the color map, never binding, so it runs to the end even
                // when binding is null; the first check below then throws.
                for (Map.Entry<Integer, View> entry : activity.colorViews.entrySet()) {
                    int intValue = entry.getKey().intValue();
                    View value = entry.getValue();
                    // The int key is boxed back to an Integer for the HashMap lookup, so an entry
                    // stored under key 3 is found for intValue 3. A key with no entry gives null,
                    // which the next line handles.
                    TaggedCounter item = (TaggedCounter) ((HashMap) activity.getColorItems().colors).get(intValue);
                    // -65536 is 0xFFFF0000, opaque red in ARGB, shown on any swatch whose key has
                    // no TaggedCounter. For the same miss the click listener starts its dialog at
                    // 16777215, so the swatch and the dialog begin from different colors.
                    value.setBackgroundColor(item != null ? item.color : -65536);
                }
                ActivityColorSettingsBinding activityColorSettingsBinding = activity.binding;
                // Every view access below re-reads activity.binding and does this check. If
                // binding is null, Intrinsics.throwUninitializedPropertyAccessException throws UninitializedPropertyAccessException.
                // Painting stops partway, and the views already set keep their new colors.
                if (activityColorSettingsBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    // Not reached, because the call above always throws. It ends the branch, so
                    // the code after the if works with a non-null binding, and each later check
                    // ends the same way.
                    throw null;
                }
                // From here on every color goes through getColorItems().getColor, so a key missing
                // from the table gets whatever getColor returns, not the red fallback of the
                // swatch loop. Header block: the title background uses key 6 and the subtitle
                // background key 7. Each of those views is passed to k_2.n with key 1 right after
                // its background is set.
                activityColorSettingsBinding.headerTitle.setBackgroundColor(activity.getColorItems().getColor(6));
                ActivityColorSettingsBinding activityColorSettingsBinding2 = activity.binding;
                if (activityColorSettingsBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The k_2.n calls take getColor keys too, as text colors. They are
                // kept in the same order as the background calls next to them.
                k_2.n(activity, 1, activityColorSettingsBinding2.headerTitle);
                ActivityColorSettingsBinding activityColorSettingsBinding3 = activity.binding;
                if (activityColorSettingsBinding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityColorSettingsBinding3.headerSubtitle.setBackgroundColor(activity.getColorItems().getColor(7));
                ActivityColorSettingsBinding activityColorSettingsBinding4 = activity.binding;
                if (activityColorSettingsBinding4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 1, activityColorSettingsBinding4.headerSubtitle);
                ActivityColorSettingsBinding activityColorSettingsBinding5 = activity.binding;
                if (activityColorSettingsBinding5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // List block. Key 4 is the background of listItem and also of searchItem,
                // threadItem and readThreadItem below, so one change to key 4 repaints all four
                // rows. The title goes to k_2.n with key 1 and the info line with key 8.
                activityColorSettingsBinding5.listItem.setBackgroundColor(activity.getColorItems().getColor(4));
                ActivityColorSettingsBinding activityColorSettingsBinding6 = activity.binding;
                if (activityColorSettingsBinding6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 1, activityColorSettingsBinding6.listItemTitle);
                ActivityColorSettingsBinding activityColorSettingsBinding7 = activity.binding;
                if (activityColorSettingsBinding7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 8, activityColorSettingsBinding7.listItemInfo);
                ActivityColorSettingsBinding activityColorSettingsBinding8 = activity.binding;
                if (activityColorSettingsBinding8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Alternate list row: background key 5, shared with threadItemAlt and
                // highlightItem. Its title, info and extra lines go to k_2.n with keys 1, 8 and
                // 11, the same trio the alternate thread row uses.
                activityColorSettingsBinding8.listItemAlt.setBackgroundColor(activity.getColorItems().getColor(5));
                ActivityColorSettingsBinding activityColorSettingsBinding9 = activity.binding;
                if (activityColorSettingsBinding9 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 1, activityColorSettingsBinding9.listItemAltTitle);
                ActivityColorSettingsBinding activityColorSettingsBinding10 = activity.binding;
                if (activityColorSettingsBinding10 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 8, activityColorSettingsBinding10.listItemAltInfo);
                ActivityColorSettingsBinding activityColorSettingsBinding11 = activity.binding;
                if (activityColorSettingsBinding11 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 11, activityColorSettingsBinding11.listItemAltExtra);
                ActivityColorSettingsBinding activityColorSettingsBinding12 = activity.binding;
                if (activityColorSettingsBinding12 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Key 14 is the background of both dividers, this one and threadDivider.
                activityColorSettingsBinding12.listDivider.setBackgroundColor(activity.getColorItems().getColor(14));
                ActivityColorSettingsBinding activityColorSettingsBinding13 = activity.binding;
                if (activityColorSettingsBinding13 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Search row: background key 4 and the title through k_2.n with key 1. The
                // caption's text color is set straight from key 8 with setTextColor.
                activityColorSettingsBinding13.searchItem.setBackgroundColor(activity.getColorItems().getColor(4));
                ActivityColorSettingsBinding activityColorSettingsBinding14 = activity.binding;
                if (activityColorSettingsBinding14 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 1, activityColorSettingsBinding14.searchItemTitle);
                ActivityColorSettingsBinding activityColorSettingsBinding15 = activity.binding;
                if (activityColorSettingsBinding15 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityColorSettingsBinding15.searchItemCaption.setTextColor(activity.getColorItems().getColor(8));
                // The search sample marks its first four characters, indexes 0 to 3 since end
                // index 4 is exclusive, with a background from key 15 and a foreground from key
                // 16; the remaining characters carry no span. Flag 33 is
                // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge of the range
                // stays outside it. If the wording or length of this string changes, the end index
                // has to be checked against the new text.
                SpannableString spannableString = new SpannableString("検索結果のサンプル");
                spannableString.setSpan(new BackgroundColorSpan(activity.getColorItems().getColor(15)), 0, 4, 33);
                spannableString.setSpan(new ForegroundColorSpan(activity.getColorItems().getColor(16)), 0, 4, 33);
                ActivityColorSettingsBinding activityColorSettingsBinding16 = activity.binding;
                if (activityColorSettingsBinding16 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // setText replaces the title's text after k_2.n has already received this view.
                // The span colors travel with the string, so once this line runs the first four
                // characters show keys 15 and 16, whatever text color the view itself carries.
                activityColorSettingsBinding16.searchItemTitle.setText(spannableString);
                ActivityColorSettingsBinding activityColorSettingsBinding17 = activity.binding;
                if (activityColorSettingsBinding17 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Thread row: background key 4, then title, info and count go to k_2.n with keys
                // 1, 9 and 10.
                activityColorSettingsBinding17.threadItem.setBackgroundColor(activity.getColorItems().getColor(4));
                ActivityColorSettingsBinding activityColorSettingsBinding18 = activity.binding;
                if (activityColorSettingsBinding18 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 1, activityColorSettingsBinding18.threadItemTitle);
                ActivityColorSettingsBinding activityColorSettingsBinding19 = activity.binding;
                if (activityColorSettingsBinding19 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 9, activityColorSettingsBinding19.threadItemInfo);
                ActivityColorSettingsBinding activityColorSettingsBinding20 = activity.binding;
                if (activityColorSettingsBinding20 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 10, activityColorSettingsBinding20.threadItemCount);
                ActivityColorSettingsBinding activityColorSettingsBinding21 = activity.binding;
                if (activityColorSettingsBinding21 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Alternate thread row: background key 5, with title 1, info 8 and extra 11 as in
                // the alternate list row, plus a count with key 10. Its info key is 8, unlike the
                // 9 of the plain and read thread rows.
                activityColorSettingsBinding21.threadItemAlt.setBackgroundColor(activity.getColorItems().getColor(5));
                ActivityColorSettingsBinding activityColorSettingsBinding22 = activity.binding;
                if (activityColorSettingsBinding22 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 1, activityColorSettingsBinding22.threadItemAltTitle);
                ActivityColorSettingsBinding activityColorSettingsBinding23 = activity.binding;
                if (activityColorSettingsBinding23 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 8, activityColorSettingsBinding23.threadItemAltInfo);
                ActivityColorSettingsBinding activityColorSettingsBinding24 = activity.binding;
                if (activityColorSettingsBinding24 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 11, activityColorSettingsBinding24.threadItemAltExtra);
                ActivityColorSettingsBinding activityColorSettingsBinding25 = activity.binding;
                if (activityColorSettingsBinding25 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 10, activityColorSettingsBinding25.threadItemAltCount);
                ActivityColorSettingsBinding activityColorSettingsBinding26 = activity.binding;
                if (activityColorSettingsBinding26 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityColorSettingsBinding26.threadDivider.setBackgroundColor(activity.getColorItems().getColor(14));
                ActivityColorSettingsBinding activityColorSettingsBinding27 = activity.binding;
                if (activityColorSettingsBinding27 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Read-thread row: the same background 4, info 9 and count 10 as threadItem. Only
                // the title differs, going to k_2.n with key 3 instead of 1.
                activityColorSettingsBinding27.readThreadItem.setBackgroundColor(activity.getColorItems().getColor(4));
                ActivityColorSettingsBinding activityColorSettingsBinding28 = activity.binding;
                if (activityColorSettingsBinding28 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 3, activityColorSettingsBinding28.readThreadItemTitle);
                ActivityColorSettingsBinding activityColorSettingsBinding29 = activity.binding;
                if (activityColorSettingsBinding29 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 9, activityColorSettingsBinding29.readThreadItemInfo);
                ActivityColorSettingsBinding activityColorSettingsBinding30 = activity.binding;
                if (activityColorSettingsBinding30 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 10, activityColorSettingsBinding30.readThreadItemCount);
                ActivityColorSettingsBinding activityColorSettingsBinding31 = activity.binding;
                if (activityColorSettingsBinding31 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Highlight row: background key 5, with title key 1 and info key 9 through k_2.n.
                // The caption takes its text color straight from key 10, the key the thread counts
                // pass to k_2.n.
                activityColorSettingsBinding31.highlightItem.setBackgroundColor(activity.getColorItems().getColor(5));
                ActivityColorSettingsBinding activityColorSettingsBinding32 = activity.binding;
                if (activityColorSettingsBinding32 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 1, activityColorSettingsBinding32.highlightItemTitle);
                ActivityColorSettingsBinding activityColorSettingsBinding33 = activity.binding;
                if (activityColorSettingsBinding33 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 9, activityColorSettingsBinding33.highlightItemInfo);
                ActivityColorSettingsBinding activityColorSettingsBinding34 = activity.binding;
                if (activityColorSettingsBinding34 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityColorSettingsBinding34.highlightItemCaption.setTextColor(activity.getColorItems().getColor(10));
                // Highlight sample: both spans cover the first five characters, end index 5
                // exclusive, with background key 12 and foreground key 13. Flag 33 works as in the
                // search sample, and the rest of the text has no span.
                SpannableString spannableString2 = new SpannableString("ハイライトのサンプル");
                spannableString2.setSpan(new BackgroundColorSpan(activity.getColorItems().getColor(12)), 0, 5, 33);
                spannableString2.setSpan(new ForegroundColorSpan(activity.getColorItems().getColor(13)), 0, 5, 33);
                ActivityColorSettingsBinding activityColorSettingsBinding35 = activity.binding;
                if (activityColorSettingsBinding35 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Replaces the highlight title's text after k_2.n got this view, as with
                // searchItemTitle above.
                activityColorSettingsBinding35.highlightItemTitle.setText(spannableString2);
                ActivityColorSettingsBinding activityColorSettingsBinding36 = activity.binding;
                if (activityColorSettingsBinding36 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Seven post blocks follow: post, reply, own, replied, new, marked and selected.
                // In each, the header and then the body are first passed to k_2.n with key 20 and
                // then given a background. Every body takes key 21, and each header takes its own
                // key: 29 here, 30 reply, 31 own, 32 replied, 33 new, 34 marked, 35 selected.
                k_2.n(activity, 20, activityColorSettingsBinding36.postHeader);
                ActivityColorSettingsBinding activityColorSettingsBinding37 = activity.binding;
                if (activityColorSettingsBinding37 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityColorSettingsBinding37.postHeader.setBackgroundColor(activity.getColorItems().getColor(29));
                ActivityColorSettingsBinding activityColorSettingsBinding38 = activity.binding;
                if (activityColorSettingsBinding38 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 20, activityColorSettingsBinding38.postBody);
                ActivityColorSettingsBinding activityColorSettingsBinding39 = activity.binding;
                if (activityColorSettingsBinding39 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityColorSettingsBinding39.postBody.setBackgroundColor(activity.getColorItems().getColor(21));
                // Header sample, with exclusive end indexes: 0 to 4 is the number and colon, key
                // 22; 5 to 10 is the five characters after the first space, key 24; 11 to 17 is
                // the bracketed tag, key 27; 17 to 44 is a space plus the date and time, key 28;
                // 45 to 57 is the ID field, key 24 again. Index 44, the space before the ID, and
                // the trailing counter from 57 on stay uncolored. Any edit to this text shifts
                // these offsets, and a span end past the string's length makes setSpan throw.
                SpannableString spannableString3 = new SpannableString("123: 名無しさん [sage] 2019/01//23(水) 12:34:51.23 ID:AbCdEfGhO (1/3)");
                spannableString3.setSpan(new ForegroundColorSpan(activity.getColorItems().getColor(22)), 0, 4, 33);
                spannableString3.setSpan(new ForegroundColorSpan(activity.getColorItems().getColor(24)), 5, 10, 33);
                spannableString3.setSpan(new ForegroundColorSpan(activity.getColorItems().getColor(27)), 11, 17, 33);
                spannableString3.setSpan(new ForegroundColorSpan(activity.getColorItems().getColor(28)), 17, 44, 33);
                spannableString3.setSpan(new ForegroundColorSpan(activity.getColorItems().getColor(24)), 45, 57, 33);
                // Only the ID range is underlined. This span uses flag 0 rather than 33 but covers
                // the same range as the key-24 span just above.
                spannableString3.setSpan(new UnderlineSpan(), 45, 57, 0);
                ActivityColorSettingsBinding activityColorSettingsBinding40 = activity.binding;
                if (activityColorSettingsBinding40 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // This same spannableString3 object is passed here and to the own, replied, new,
                // marked and selected headers, so all six headers show the number in key 22. Only
                // replyPostHeader gets a different string.
                activityColorSettingsBinding40.postHeader.setText(spannableString3);
                ActivityColorSettingsBinding activityColorSettingsBinding41 = activity.binding;
                if (activityColorSettingsBinding41 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Reply block: the header background is key 30 and the body key 21, and both views
                // first go to k_2.n with key 20.
                k_2.n(activity, 20, activityColorSettingsBinding41.replyPostHeader);
                ActivityColorSettingsBinding activityColorSettingsBinding42 = activity.binding;
                if (activityColorSettingsBinding42 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityColorSettingsBinding42.replyPostHeader.setBackgroundColor(activity.getColorItems().getColor(30));
                ActivityColorSettingsBinding activityColorSettingsBinding43 = activity.binding;
                if (activityColorSettingsBinding43 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 20, activityColorSettingsBinding43.replyPostBody);
                ActivityColorSettingsBinding activityColorSettingsBinding44 = activity.binding;
                if (activityColorSettingsBinding44 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityColorSettingsBinding44.replyPostBody.setBackgroundColor(activity.getColorItems().getColor(21));
                // Reply header sample, with exclusive end indexes: 0 to 18 is the reply list
                // through its colon, counting the arrow as one character, key 23; 19 to 22 is the
                // number after it, key 25; 23 to 29 is the bracketed tag, key 27; 29 to 56 is a
                // space plus the date and time, key 28; 57 to 69 is the ID, key 24. The text
                // before the tag is twelve characters longer than in spannableString3, so each
                // later offset is 12 higher than its match there; the ID, for example, moves from
                // 45–57 to 57–69.
                SpannableString spannableString4 = new SpannableString("234 ⇠ 345,456,567: 123 [sage] 2019/01//23(水) 12:34:51.23 ID:AbCdEfGhO (2/3)");
                spannableString4.setSpan(new ForegroundColorSpan(activity.getColorItems().getColor(23)), 0, 18, 33);
                spannableString4.setSpan(new ForegroundColorSpan(activity.getColorItems().getColor(25)), 19, 22, 33);
                spannableString4.setSpan(new ForegroundColorSpan(activity.getColorItems().getColor(27)), 23, 29, 33);
                spannableString4.setSpan(new ForegroundColorSpan(activity.getColorItems().getColor(28)), 29, 56, 33);
                spannableString4.setSpan(new ForegroundColorSpan(activity.getColorItems().getColor(24)), 57, 69, 33);
                // Three ranges are underlined: the reply list, the number after it and the ID.
                // These are the same ranges as the key-23, key-25 and ID spans.
                spannableString4.setSpan(new UnderlineSpan(), 0, 18, 0);
                spannableString4.setSpan(new UnderlineSpan(), 19, 22, 0);
                spannableString4.setSpan(new UnderlineSpan(), 57, 69, 0);
                ActivityColorSettingsBinding activityColorSettingsBinding45 = activity.binding;
                if (activityColorSettingsBinding45 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Only replyPostHeader shows spannableString4.
                activityColorSettingsBinding45.replyPostHeader.setText(spannableString4);
                ActivityColorSettingsBinding activityColorSettingsBinding46 = activity.binding;
                if (activityColorSettingsBinding46 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The own, replied, new, marked and selected blocks repeat the post block's order.
                // Each passes the header to k_2.n with key 20, sets the header background, passes
                // the body to k_2.n with key 20, sets the body background to key 21, and then sets
                // the shared spannableString3 as header text. The own block uses header key 31.
                k_2.n(activity, 20, activityColorSettingsBinding46.ownPostHeader);
                ActivityColorSettingsBinding activityColorSettingsBinding47 = activity.binding;
                if (activityColorSettingsBinding47 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityColorSettingsBinding47.ownPostHeader.setBackgroundColor(activity.getColorItems().getColor(31));
                ActivityColorSettingsBinding activityColorSettingsBinding48 = activity.binding;
                if (activityColorSettingsBinding48 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 20, activityColorSettingsBinding48.ownPostBody);
                ActivityColorSettingsBinding activityColorSettingsBinding49 = activity.binding;
                if (activityColorSettingsBinding49 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityColorSettingsBinding49.ownPostBody.setBackgroundColor(activity.getColorItems().getColor(21));
                ActivityColorSettingsBinding activityColorSettingsBinding50 = activity.binding;
                if (activityColorSettingsBinding50 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityColorSettingsBinding50.ownPostHeader.setText(spannableString3);
                ActivityColorSettingsBinding activityColorSettingsBinding51 = activity.binding;
                if (activityColorSettingsBinding51 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 20, activityColorSettingsBinding51.repliedPostHeader);
                ActivityColorSettingsBinding activityColorSettingsBinding52 = activity.binding;
                if (activityColorSettingsBinding52 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityColorSettingsBinding52.repliedPostHeader.setBackgroundColor(activity.getColorItems().getColor(32));
                ActivityColorSettingsBinding activityColorSettingsBinding53 = activity.binding;
                if (activityColorSettingsBinding53 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 20, activityColorSettingsBinding53.repliedPostBody);
                ActivityColorSettingsBinding activityColorSettingsBinding54 = activity.binding;
                if (activityColorSettingsBinding54 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityColorSettingsBinding54.repliedPostBody.setBackgroundColor(activity.getColorItems().getColor(21));
                ActivityColorSettingsBinding activityColorSettingsBinding55 = activity.binding;
                if (activityColorSettingsBinding55 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityColorSettingsBinding55.repliedPostHeader.setText(spannableString3);
                ActivityColorSettingsBinding activityColorSettingsBinding56 = activity.binding;
                if (activityColorSettingsBinding56 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 20, activityColorSettingsBinding56.newPostHeader);
                ActivityColorSettingsBinding activityColorSettingsBinding57 = activity.binding;
                if (activityColorSettingsBinding57 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityColorSettingsBinding57.newPostHeader.setBackgroundColor(activity.getColorItems().getColor(33));
                ActivityColorSettingsBinding activityColorSettingsBinding58 = activity.binding;
                if (activityColorSettingsBinding58 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 20, activityColorSettingsBinding58.newPostBody);
                ActivityColorSettingsBinding activityColorSettingsBinding59 = activity.binding;
                if (activityColorSettingsBinding59 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityColorSettingsBinding59.newPostBody.setBackgroundColor(activity.getColorItems().getColor(21));
                ActivityColorSettingsBinding activityColorSettingsBinding60 = activity.binding;
                if (activityColorSettingsBinding60 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityColorSettingsBinding60.newPostHeader.setText(spannableString3);
                ActivityColorSettingsBinding activityColorSettingsBinding61 = activity.binding;
                if (activityColorSettingsBinding61 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 20, activityColorSettingsBinding61.markedPostHeader);
                ActivityColorSettingsBinding activityColorSettingsBinding62 = activity.binding;
                if (activityColorSettingsBinding62 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityColorSettingsBinding62.markedPostHeader.setBackgroundColor(activity.getColorItems().getColor(34));
                ActivityColorSettingsBinding activityColorSettingsBinding63 = activity.binding;
                if (activityColorSettingsBinding63 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 20, activityColorSettingsBinding63.markedPostBody);
                ActivityColorSettingsBinding activityColorSettingsBinding64 = activity.binding;
                if (activityColorSettingsBinding64 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityColorSettingsBinding64.markedPostBody.setBackgroundColor(activity.getColorItems().getColor(21));
                ActivityColorSettingsBinding activityColorSettingsBinding65 = activity.binding;
                if (activityColorSettingsBinding65 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityColorSettingsBinding65.markedPostHeader.setText(spannableString3);
                ActivityColorSettingsBinding activityColorSettingsBinding66 = activity.binding;
                if (activityColorSettingsBinding66 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 20, activityColorSettingsBinding66.selectedPostHeader);
                ActivityColorSettingsBinding activityColorSettingsBinding67 = activity.binding;
                if (activityColorSettingsBinding67 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityColorSettingsBinding67.selectedPostHeader.setBackgroundColor(activity.getColorItems().getColor(35));
                ActivityColorSettingsBinding activityColorSettingsBinding68 = activity.binding;
                if (activityColorSettingsBinding68 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                k_2.n(activity, 20, activityColorSettingsBinding68.selectedPostBody);
                ActivityColorSettingsBinding activityColorSettingsBinding69 = activity.binding;
                if (activityColorSettingsBinding69 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityColorSettingsBinding69.selectedPostBody.setBackgroundColor(activity.getColorItems().getColor(21));
                ActivityColorSettingsBinding activityColorSettingsBinding70 = activity.binding;
                if (activityColorSettingsBinding70 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // selectedPostHeader is the last view given spannableString3. Reaching the break
                // means every view above has been set, since a null binding at any step would
                // already have thrown.
                activityColorSettingsBinding70.selectedPostHeader.setText(spannableString3);
                break;
            }
        }
    }
}
