/*
 * Holds three public int arrays of fixed values, each assigned once when the class is first
 * loaded; the abstract class has no other members.
 */
package app.download;

public abstract class AttrIds {
    public static final int[] styleableAttrs;
    public static final int[] themeAttrs;
    public static final int[] widgetAttrs;

    static {
        int[] ids = new int[]{2130903170};
        styleableAttrs = ids;
        ids = new int[]{2130903163, 2130903164, 2130903165, 2130903167, 2130903171, 2130903172, 2130903173};
        widgetAttrs = ids;
        themeAttrs = new int[]{2130903158, 2130903159, 2130903160, 2130903161, 2130903162, 2130903166, 2130903168, 2130903169};
    }
}
