/*
 * Worker thread that rebuilds each post's text in a ResListAdapter, then marks posts whose header
 * ID appears more than once. It rebinds from startIndex to the end and then from startIndex - 1
 * back to 0, so rows at the requested position are done first. It next counts IDs over all posts
 * and adds an (n/max) suffix to repeated ones. Last, it posts DispatchTask 12 to the UI thread
 * through the adapter's resHandler.
 */
package app.reslist;

import java.util.HashMap;

import app.boardlist.DispatchTask;

/**
 * 重複ID検索をするワーカースレッド.
 */
public final class DuplicateIdMarker extends Thread {
	/** ResListAdapterのインスタンス。 */
	public final ResListAdapter loader;
	/** 最初に処理を開始する行位置。 */
	public int startIndex;
	/** キャンセルフラグ。 */
	public volatile boolean cancelled;

	/**
	 * コンストラクタ。
	 *
	 * @param instance ResListAdapterのインスタンス。
	 * @param position 最初に処理を開始する行位置。
	 */
	public DuplicateIdMarker(final ResListAdapter instance, final int position) {
		super();
		loader = instance;
		startIndex = position;
	}

	/**
	 * 処理を実行する。
	 */
	@Override
	public final void run() {
		final ResListAdapter instance = loader;
		final int len = instance.allItems.size();
		if (len > 0) {
			// startIndexからレス数の間に収まるようにする
			if (startIndex >= len - 1) {
				startIndex = len - 1;
			}
			if (startIndex < 0) {
				startIndex = 0;
			}

			// 開始位置から最後まで行データの内容を作り直す
			for (int idx = startIndex; idx < len; ++idx) {
				// Yielding between posts lets other threads run during a long rebuild.
				Thread.yield();
				// Cancellation only ends the rebind loops. The duplicate ID pass and the UI
				// dispatch below still run.
				if (cancelled) {
					break;
				}
				final Post item = (Post) instance.allItems.get(idx);
				instance.bindItemText(item);
			}

			// 開始位置より前も内容を作り直す
			if (startIndex >= 1 && len >= 1) {
				for (int idx = startIndex - 1; idx >= 0; --idx) {
					Thread.yield();
					if (cancelled) {
						break;
					}
					final Post item = (Post) instance.allItems.get(idx);
					instance.bindItemText(item);
				}
			}

			// 重複IDについてカッコをつける
			// for文でi=0から順に調べてIDを取り出し、重複しているか否かをHashMapで調べる
			// 重複していれば「ID:xxxx (1/2)」のようにカッコ書きをする
			{
				// IDごとの登場回数を数える
				final HashMap duplicateIdMap = new HashMap();
				// The key is the header text after "ID:" up to the next "BE:" or the end. For
				// example, "x ID:abc BE:1" gives "abc " with its trailing space, and headers
				// without "ID:" are not counted.
				for (int idx = 0; idx < len; ++idx) {
					final Post postItem = (Post) instance.allItems.get(idx);
					final String text = postItem.header;
					int pos = text.indexOf("ID:");
					int posEnd;
					if (pos >= 0) {
						posEnd = text.indexOf("BE:", pos);
						if (posEnd < 0) {
							posEnd = text.length();
						}
					} else {
						posEnd = -1;
					}

					if (posEnd >= 0) {
						pos += 3;
						final String key = text.substring(pos, posEnd);
						int count;
						if (duplicateIdMap.containsKey(key)) {
							// 登場済みのIDについては参照数をインクリメントする
							count = ((Integer) duplicateIdMap.get(key)).intValue() + 1;
						} else {
							// 初出
							count = 1;
						}
						duplicateIdMap.put(key, Integer.valueOf(count));
					}
				}

				// (1/2) 形式でIDに参照数をつける
				final HashMap refIdMap = new HashMap();
				for (int idx = 0; idx < len; ++idx) {
					final Post postItem = (Post) instance.allItems.get(idx);
					final String text = postItem.header;
					int pos = text.indexOf("ID:");
					int posEnd;
					if (pos >= 0) {
						posEnd = text.indexOf("BE:", pos);
						if (posEnd < 0) {
							posEnd = text.length();
						}
					} else {
						posEnd = -1;
					}

					if (posEnd >= 0) {
						pos += 3;
						final String key = text.substring(pos, posEnd);
						if (duplicateIdMap.containsKey(key)) {
							// 重複IDが登場するレスを指定
							final int max = ((Integer) duplicateIdMap.get(key)).intValue();
							// Only IDs seen more than once get a suffix. For example, an ID in
							// three posts gets (1/3), (2/3) and (3/3) in list order.
							if (max > 1) {
								int ref;
								if (refIdMap.containsKey(key)) {
									// 参照数をインクリメント
									ref = ((Integer) refIdMap.get(key)).intValue() + 1;
								} else {
									// 参照数の初期値
									ref = 1;
								}
								// 参照数を保存
								refIdMap.put(key, Integer.valueOf(ref));

								// ヘッダに参照数を付加する
								final String s1 = text.substring(0, posEnd);
								// Example: for "x ID:abc BE:1", s1 is "x ID:abc " and s2 is
								// "BE:1", giving "x ID:abc  (1/2) BE:1". Without BE, "x ID:abc"
								// becomes "x ID:abc (1/2)".
								final String s2 = text.substring(posEnd);
								// …ID:??? (1/2) BEとなる
								if (s2.length() > 0) {
									postItem.header = s1 + " (" + ref + "/" + max + ") " + s2;
								} else {
									postItem.header = s1 + " (" + ref + "/" + max + ")";
								}
								// headerText is rebuilt from the changed header so it shows the suffix.
								postItem.headerText = instance.formatBody(postItem.header);
							}
						}
					}
				}
			}

			// UIスレッドに処理を依頼する
			final BidCallback holder = instance.resHandler;
			// When resHandler is null the headers are changed but no UI refresh is requested.
			if (holder != null) {
				holder.activity.runOnUiThread(new DispatchTask(12, holder));
			}
		}
	}
}
