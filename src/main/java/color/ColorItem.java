package color;

/**
 * Made by ImageViewerActivity's constructor, which keeps no reference to it; it holds nothing.
 */
public final class ColorItem {
}
