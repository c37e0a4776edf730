package app.reslist;

import android.widget.LinearLayout;
import android.widget.TextView;

/** レスリストアイテムの各部品を表すクラス。 */
public final class ResListItemViews {
	/** 表示種別。 */
	public int viewType;
	/** メッセージの行インデックス。 */
	public int messageIndex;
	/** ヘッダのLinearLayout。 */
	public LinearLayout headerLayout;
	/** 投稿者名のTextView。 */
	public TextView nameView;
	/** 投稿日時のTextView。 */
	public TextView dateView;
	/** メッセージ本文のLinearLayout。 */
	public LinearLayout messageLayout;
	/** アクション部のLinearLayout。 */
	public LinearLayout actionLayout;
	/** フッタのLinearLayout。 */
	public LinearLayout footerLayout;
}
