package app.reslist;

import java.util.concurrent.CopyOnWriteArrayList;

/** レス一覧の表示状態を履歴として保持するクラス。*/
public final class NavigationState {
	/** レス範囲のリストの複製。 */
	public CopyOnWriteArrayList resList;

	/** レス一覧の表示種別 (0:通常、1:レス範囲指定 R、2:ID指定 I、3:絞込み指定 A)。 */
	public int navType;
	/** ID指定の場合はID。 */
	public String path;
	/** 絞込み指定の場合は絞込みキーワード。 */
	public String filter;

	/** スクロール位置。 */
	public int scrollIndex;
	/** スクロール位置のオフセット (px単位)。 */
	public int scrollOffset;
}
