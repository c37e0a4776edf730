/*
 * A single shared holder for two raw lists, pending and views, both initially empty.
 */
package view;

import java.util.ArrayList;

public final class ViewTracker {
    public static final ViewTracker INSTANCE = new ViewTracker();
    public final ArrayList pending = new ArrayList();
    public final ArrayList views = new ArrayList();
}
