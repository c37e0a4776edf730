/*
 * A single shared holder for one mutable Context field, which starts as null.
 */
package view;

import android.content.Context;

public final class ContextHolder {
	public static final ContextHolder INSTANCE = new ContextHolder();

	public Context context;
	
}
