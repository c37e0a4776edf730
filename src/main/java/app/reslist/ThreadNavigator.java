/*
 * Opens a post range, ID or filter view inside the current thread from a link path. navigateTo
 * pushes a NavigationState snapshot onto navigationStack, parses the path into lineCount,
 * threadKey, lastUrl and responseRanges, then posts DispatchTask 9. onLoadFinished posts
 * ThreadLoadRunnable or ListRefreshRunnable for the result. Depending on marker settings and saved
 * read counts, it may post one more ListRefreshRunnable.
 */
package app.reslist;

import android.widget.Toast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.boardlist.DispatchTask;

import ms.salt.en2ch2.Globals;
import ms.salt.en2ch2.R;
import ms.salt.en2ch2.reslist.ResListActivity;

/** 指定されたスレッドのパスを解析して表示を要求するクラス。  */
public final class ThreadNavigator {
	/** ResListActivityのインスタンス。 */
	public final ResListActivity activity;

	/**
	 * コンストラクタ。
	 *
	 * @param instance ResListActivityのインスタンス。
	 */
	public ThreadNavigator(final ResListActivity instance) {
		super();
		activity = instance;
	}

	/**
	 * I、R、Aの指定文字列を解析して、スレッドを表示する。
	 *
	 * @param path スレッドのパス。
	 */
	public void navigateTo(final String path) {
		// 開けない状態ならトーストを表示して終了する
		final ResListActivity instance = activity;
		// Navigation is refused while hideNgPosts is set, before anything is pushed, so the
		// history is unchanged.
		if (instance.hideNgPosts) {
			Toast.makeText(instance, instance.getString(R.string.cannotOpenThreadInIgnorePosts),
					Toast.LENGTH_LONG).show();
			return;
		}

		// 履歴push
		final NavigationState state = new NavigationState();
		final List list = instance.responseRanges;
		if (list == null) {
			state.resList = null;
		} else {
			// The ranges are cloned so later changes to the live list do not reach the saved
			// state. The cast requires responseRanges to be a CopyOnWriteArrayList.
			state.resList = (CopyOnWriteArrayList) ((CopyOnWriteArrayList) list).clone();
		}
		// navType is filled from lineCount, path from threadKey and filter from lastUrl.
		state.navType = instance.lineCount;
		state.path = instance.threadKey;
		state.filter = instance.lastUrl;
		state.scrollIndex = instance.listView.getFirstVisiblePosition();
		// getChildAt(0) requires at least one visible row. Its top is the pixel offset paired with
		// scrollIndex.
		state.scrollOffset = instance.listView.getChildAt(0).getTop();
		instance.navigationStack.push(state);
		instance.updateMenuState();

		// コマンドを解析
		int pos = path.indexOf("../I");
		// Example: "x/../Iabc" gives ID mode with threadKey and pendingNgId both "abc".
		if (pos >= 0) {
			// ID指定
			pos += 4;
			instance.lineCount = 2;
			instance.threadKey = path.substring(pos);
			instance.lastUrl = null;
			instance.responseRanges = null;
			instance.pendingNgId = instance.threadKey;
		} else {
			// The query is the text after the last slash, or the whole path when there is no
			// slash. For example, "../R10-20" parses ranges "10-20", "../Afoo" sets filter "foo",
			// and "../15" passes "15" to parseRanges with lineCount 0.
			pos = path.lastIndexOf('/');
			String query = path.substring(pos + 1, path.length());
			// パスやURLの末尾に付記されたRやAなどの種類・番号を取り出して解析
			String cmd = query.isEmpty() ? "" : query.substring(0, 1);
			// The comparison ignores case, so lowercase r and a select the same modes.
			if (cmd.equalsIgnoreCase("R")) {
				// レス範囲指定
				instance.lineCount = 1;
				query = query.substring(1);
				instance.threadKey = null;
				instance.lastUrl = null;
				instance.parseRanges(query);
			} else if (cmd.equalsIgnoreCase("A")) {
				// 絞込み表示
				instance.lineCount = 3;
				query = query.substring(1);
				instance.threadKey = null;
				instance.lastUrl = query;
				instance.responseRanges = null;
			} else {
				// そのほかは範囲表示
				instance.lineCount = 0;
				instance.threadKey = null;
				instance.lastUrl = null;
				instance.parseRanges(query);
			}
		}

		// スレッド表示リクエスト
		instance.runOnUiThread(new DispatchTask(9, this));
	}

	/**
	 * 読み込み終了後の処理。
	 *
	 * @param result 処理の結果 (0以上: 成功、負数: エラー)。
	 */
	public void onLoadFinished(final int result) {
		final ResListActivity instance = activity;
		if (result >= 0) {
			instance.runOnUiThread(new ThreadLoadRunnable(this, result, 0));
		} else {
			instance.runOnUiThread(new ListRefreshRunnable(this, 0));
		}

		// The extra runnable is skipped while isReloading or externalLaunch is set.
		if (instance.isReloading || instance.externalLaunch) {
			return;
		}
		if (Globals.showNewMarkers) {
			// With new markers shown, type 1 needs the cache to be ready and at least
			// savedReadCount - 1 posts; for example, 50 needs 49. Otherwise type 2 needs readCount
			// posts and a nonzero savedScrollTop.
			if (Globals.cacheReady && instance.savedReadCount > 0
					&& instance.postAdapter.allItems.size() >= instance.savedReadCount - 1) {
				instance.runOnUiThread(new ListRefreshRunnable(this, 1));
			}
		} else {
			if (instance.readCount > 0 && instance.savedScrollTop != 0
					&& instance.postAdapter.allItems.size() >= instance.readCount) {
				instance.runOnUiThread(new ListRefreshRunnable(this, 2));
			}
		}
	}
}
