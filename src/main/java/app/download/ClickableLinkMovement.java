package app.download;

import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

public final class ClickableLinkMovement extends LinkMovementMethod {
    /**
     * Set by the owner; while it is null, no link is intercepted.
     */
    public LinkClickListener listener;

    @Override
    public final boolean onKeyDown(TextView textView, Spannable spannable, int i, KeyEvent keyEvent) {
        NoCopySpan.Concrete concrete = new NoCopySpan.Concrete();
        if ((i == 23 || i == 66) && keyEvent.getRepeatCount() == 0) {
            Layout layout = textView.getLayout();
            int totalPaddingTop = textView.getTotalPaddingTop();
            int totalPaddingBottom = textView.getTotalPaddingBottom();
            int scrollY = textView.getScrollY();
            int height = (textView.getHeight() + scrollY) - (totalPaddingTop + totalPaddingBottom);
            int lineForVertical = layout.getLineForVertical(scrollY);
            int lineForVertical2 = layout.getLineForVertical(height);
            int lineStart = layout.getLineStart(lineForVertical);
            int lineEnd = layout.getLineEnd(lineForVertical2);
            int selectionStart = Selection.getSelectionStart(spannable);
            int selectionEnd = Selection.getSelectionEnd(spannable);
            int min = Math.min(selectionStart, selectionEnd);
            int max = Math.max(selectionStart, selectionEnd);
            if (min < 0 && spannable.getSpanStart(concrete) >= 0) {
                max = spannable.length();
                min = max;
            }
            if (min > lineEnd) {
                max = Integer.MAX_VALUE;
                min = Integer.MAX_VALUE;
            }
            if (max < lineStart) {
                max = -1;
                min = -1;
            }
            if (min == max) {
                return false;
            }
            ClickableSpan[] clickableSpanArr = spannable.getSpans(min, max, ClickableSpan.class);
            if (clickableSpanArr.length != 1) {
                return false;
            }
            if (((URLSpan) clickableSpanArr[0]).getURL().contains("en2ch://..") && listener != null) {
                listener.onLinkClick(((URLSpan) clickableSpanArr[0]).getURL());
                return true;
            }
        }
        if (!super.onKeyDown(textView, spannable, i, keyEvent)) {
            return false;
        }
        return true;
    }

    @Override
    public final boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action == 1 || action == 0) {
            int x = ((int) motionEvent.getX()) - textView.getTotalPaddingLeft();
            int y = ((int) motionEvent.getY()) - textView.getTotalPaddingTop();
            int scrollX = x + textView.getScrollX();
            int scrollY = y + textView.getScrollY();
            Layout layout = textView.getLayout();
            int lineForVertical = layout.getLineForVertical(scrollY);
            int offsetForHorizontal = layout.getOffsetForHorizontal(lineForVertical, scrollX);
            int i = offsetForHorizontal - 1;
            int i2 = offsetForHorizontal + 1;
            ClickableSpan[] clickableSpanArr = spannable.getSpans(i, i2, ClickableSpan.class);
            if (!(clickableSpanArr.length == 0 || action != 1 || !((URLSpan) clickableSpanArr[0]).getURL().contains("en2ch://..") || listener == null)) {
                listener.onLinkClick(((URLSpan) clickableSpanArr[0]).getURL());
                return true;
            }
        }
        if (!super.onTouchEvent(textView, spannable, motionEvent)) {
            return false;
        }
        return true;
    }
}
