/*
 * Declares a final subclass of ViewState that adds no members of its own.
 */
package app.compat;

public final class CompatLoginTask extends ViewState {
}
