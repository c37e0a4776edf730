/*
 * A TextView that turns touches into three listener callbacks: double tap, and horizontal flings
 * to the right or left that pass the Y coordinate where the fling ended. All three constructors
 * build one GestureDetector, and onTouchEvent hands each event to it first. TextView's own
 * handling runs only when the detector returns false. The listener may be set at any time, and
 * callbacks are skipped while it is null.
 */
package ms.salt.en2ch2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

// クラス宣言
public class GestureTextView extends TextView {

    // OnGestureListenerインターフェース
    public interface OnGestureListener {
        // ダブルタップ時
        public void onDoubleTap(MotionEvent e);
        // フリックで→に移動
        public void onFlingRight(int y);
        // フリックで←に移動
        public void onFlingLeft(int y);
    }

    // イベントリスナ
    OnGestureListener mOnGestureListener;

    // GestureDetectorを取得
    private GestureDetector mGestureDetector = null;

    // setOnGestureListener
    public void setOnGestureListener(OnGestureListener onGestureListener) {
        // Passing null is allowed and silences all callbacks.
        mOnGestureListener = onGestureListener;
    }

    // コンストラクタ
    public GestureTextView(Context context) {
        super(context);
        initGestureDetector(context);
    }

    public GestureTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector(context);
    }

    public GestureTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestureDetector(context);
    }

    // GestureDetectorを作成
    private void initGestureDetector(Context context) {
        // The guard keeps one detector per instance.
        if(mGestureDetector == null) {
            // インスタンス生成
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                // Overrideメソッド
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // イベントが発生したかを記録
                    boolean isEvent;
                    // flick距離のX座標
                    int deltaX = (int) (e2.getX() - e1.getX());
                    // イベントが発生した場合に呼び出し
                    if (Math.abs(deltaX) > 60 && Math.abs(velocityX) > Math.abs(velocityY)) {
                        // velocityXで移動
                        if (velocityX > 0) {
                            // フリックで→
                            if (mOnGestureListener != null) mOnGestureListener.onFlingRight((int) e2.getY());
                        } else {
                            // フリックで←
                            if (mOnGestureListener != null) mOnGestureListener.onFlingLeft((int) e2.getY());
                        }
                        // Reached only when X travel exceeds 60 and |velocityX| beats |velocityY|;
                        // direction follows the sign of velocityX, not deltaX. E.g. deltaX -80,
                        // velocityX -900, velocityY 300 calls onFlingLeft with e2's Y.
                        isEvent = true;
                    } else {
                        // Short or mostly vertical swipes are not consumed.
                        isEvent = false;
                    }
                    return isEvent;
                }
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (mOnGestureListener != null) mOnGestureListener.onDoubleTap(e);
                    // SimpleOnGestureListener returns false here, so a double tap also reaches
                    // TextView's default handling in onTouchEvent.
                    return super.onDoubleTap(e);
                }
            });
        }
    }

    // Overrideメソッド
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = mGestureDetector.onTouchEvent(event);
        // Events the detector did not consume still get TextView's default handling.
        if (!result) result = super.onTouchEvent(event);
        return result;
    }
}
