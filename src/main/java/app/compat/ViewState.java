package app.compat;

/** The superclass of CompatLoginTask, which uses none of its members. */
public class ViewState {
}
