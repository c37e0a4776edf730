package app.reslist;

import android.widget.LinearLayout;
import android.widget.TextView;

/** レスリストアイテムの各部品を表すクラス。 */
public final class ResListItemViews {
	/** 表示中のリンク画像の数。 */
	public int linkCount;
	/** 表示中の本文画像の数。 */
	public int imageCount;
	/** 行全体のLinearLayout。 */
	public LinearLayout root;
	/** ヘッダのTextView。 */
	public TextView titleView;
	/** 本文のTextView。 */
	public TextView bodyView;
	/** リンク画像のLinearLayout。 */
	public LinearLayout linkRow;
	/** 本文画像のLinearLayout。 */
	public LinearLayout imageRow;
	/** 広告のLinearLayout。 */
	public LinearLayout adContainer;
}
