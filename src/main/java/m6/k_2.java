/*
 * String helpers for case-insensitive equality that treats two nulls as equal, blank detection,
 * region and prefix matching, and replacing every occurrence of a substring. Non-null receivers
 * are enforced through Kotlin Intrinsics checks, which throw before any work is done. The
 * case-insensitive prefix check y delegates to the region matcher w. The replacer x repeatedly
 * searches with c_2.D and copies the text between hits into one StringBuilder.
 */
package m6;

import java.util.Collection;
import java.util.Iterator;

public abstract class k_2 extends j_2 {
    // Case-insensitive comparison where two nulls are equal
    public static boolean u(String str, String other) {
        return str == null ? other == null : str.equalsIgnoreCase(other);
    }

    // True when the string is empty or holds only whitespace characters
    public static final boolean v(String receiver) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "<this>");
        // An empty string skips the loop and falls through to the final true.
        if (receiver.length() != 0) {
            k6.a_2 indices = new k6.c_2(0, receiver.length() - 1, 1);
            if (!(indices instanceof Collection) || !((Collection) indices).isEmpty()) {
                Iterator it = indices.iterator();
                while (true) {
                    k6.b_2 intIterator = (k6.b_2) it;
                    if (!intIterator.c) {
                        return true;
                    }
                    char charAt = receiver.charAt(intIterator.nextInt());
                    // Both tests are needed: a no-break space passes isSpaceChar but fails
                    // isWhitespace, and still counts as blank here.
                    if (!Character.isWhitespace(charAt) && !Character.isSpaceChar(charAt)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Delegates to String.regionMatches, so a negative offset or a region running past either
     * string yields false rather than throwing.
     */
    public static final boolean w(int thisOffset, int otherOffset, int length, String thisRegionMatchesImpl, String other, boolean ignoreCase) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(thisRegionMatchesImpl, "<this>");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(other, "other");
        return !ignoreCase ? thisRegionMatchesImpl.regionMatches(thisOffset, other, otherOffset, length) : thisRegionMatchesImpl.regionMatches(ignoreCase, thisOffset, other, otherOffset, length);
    }

    // Replaces every occurrence of oldValue with newValue
    public static String x(String replace, String oldValue, String newValue) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(replace, "<this>");
        int indexOf = c_2.D(replace, oldValue, 0, false);
        // A negative search result means no match, so the input is returned unchanged.
        if (indexOf < 0) {
            return replace;
        }
        // The step is at least 1 so that an empty oldValue still advances the search instead of
        // matching the same index forever.
        int max = Math.max(oldValue.length(), 1);
        // The capacity is sized for a single replacement; a negative sum means int overflow and is
        // reported as OutOfMemoryError. Example: "aXbX" with X replaced by YY gives 4 - 1 + 2 = 5.
        int length = (replace.length() - oldValue.length()) + newValue.length();
        if (length < 0) {
            throw new OutOfMemoryError();
        }
        StringBuilder sb = new StringBuilder(length);
        int i = 0;
        do {
            sb.append((CharSequence) replace, i, indexOf);
            sb.append(newValue);
            i = indexOf + oldValue.length();
            // Only a match at the very end of the string, which is possible only with an empty
            // oldValue, gets here; stopping avoids searching past the end.
            if (indexOf >= replace.length()) {
                break;
            }
            // Tracing "aXbX": the hit at 1 appends "a" and "YY", then the search resumes from 2
            // and finds 3; a negative result after that ends the loop.
            indexOf = c_2.D(replace, oldValue, indexOf + max, false);
        } while (indexOf > 0);
        // Appends the tail after the last match, which is empty in the "aXbX" trace, giving
        // "aYYbYY".
        sb.append((CharSequence) replace, i, replace.length());
        String result = sb.toString();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
        return result;
    }

    // Checks whether the string starts with prefix at startIndex
    public static boolean y(int startIndex, String str, String prefix, boolean ignoreCase) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "<this>");
        // In the ignoreCase case, the whole prefix is compared against str starting at startIndex.
        return !ignoreCase ? str.startsWith(prefix, startIndex) : w(startIndex, 0, prefix.length(), str, prefix, ignoreCase);
    }

    /**
     * Case-sensitive only, and always from index 0.
     */
    public static boolean z(String str, String prefix) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "<this>");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(prefix, "prefix");
        return str.startsWith(prefix);
    }
}
