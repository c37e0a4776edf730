/*
 * Background thread that replaces the adapter's allItems with the list ResListAdapter.buildTree
 * returns for the current allItems.
 */
package app.reslist;

/**
 * 全レスのリストを作り直すスレッド.
 */
public final class ListUpdateThread extends Thread {
    /** ResListAdapterのインスタンス。 */
    public final ResListAdapter loader;

    /**
     * コンストラクタ。
     *
     * @param instance ResListAdapterのインスタンス。
     */
	public ListUpdateThread(final ResListAdapter instance) {
		super();
		loader = instance;
	}

	/**
	 * 全レスのリストを更新する。
	 */
	@Override
	public final synchronized void run() {
		final ResListAdapter instance = loader;
		// run is synchronized on this thread object only, so two ListUpdateThread instances can
		// still rebuild the same adapter at the same time.
		instance.allItems = ResListAdapter.buildTree(instance, instance.allItems);
	}
}
