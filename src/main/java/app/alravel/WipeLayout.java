/*
 * Makes a wipe ad draggable and enlarges it while it is touched. A touch-down records the start
 * point and calls setExpanded(true), which grows the layout by expandScale and shifts the wipe's n
 * and o. Each move adds the finger's delta to n and o. Release or cancel shrinks the layout again
 * and passes n and o through the wipe's adjustment methods. downX/downY, lastX/lastY and moved
 * carry the gesture state between events, and onDraw scales the canvas whenever expanded is true.
 */
package app.alravel;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.socdm.d.adgeneration.utils.DisplayUtils;
import com.socdm.d.adgeneration.wipe.ADGWipe;
import com.socdm.d.adgeneration.wipe.templates.WipeTemplate;

public final class WipeLayout extends LinearLayout {
   public boolean expanded;
   /**
    * Fixed at 1.05, a 5% enlargement; setExpanded uses it for the layout size and onDraw for the
    * canvas scale.
    */
   public final float expandScale;
   public int lastX;
   public int lastY;
   public boolean moved;
   public int downX;
   public int downY;
   /**
    * The distance in pixels the pointer must travel from the down point on either axis before the
    * gesture counts as a drag.
    */
   public final int touchSlop;
   public final ADGWipe wipe;

   public WipeLayout(ADGWipe wipe, Context context) {
      super(context);
      this.wipe = wipe;
      this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
      this.expandScale = 1.05F;
      this.setWillNotDraw(false);
   }

   /**
    * Rounds the enlarged width up. If c() returns 300, then 300 × 1.05 = 315 and the result is
    * 315; for 301 the product is 316.05, which rounds up to 317.
    */
   public final int getScaledWidth() {
      return (int)(float)Math.ceil(this.wipe.c() * this.expandScale);
   }

   // Enlarges the wipe while it is being touched and shifts its position so that it grows around its center.
   public final void setExpanded(boolean expanded) {
      this.expanded = expanded;
      ADGWipe wipe = this.wipe;
      WipeTemplate.Companion companion;
      if(expanded) {
         // Here c() minus the scaled width is negative, so n moves back by the width gained; with
         // c() = 300 it moves by −15. o shifts by the difference in template height in the same
         // way.
         wipe.n = wipe.n + (wipe.c() - this.getScaledWidth());
         companion = WipeTemplate.Companion;
         wipe.o = wipe.o + (companion.getTemplateHeight(wipe.c()) - companion.getTemplateHeight(this.getScaledWidth()));
         // Widths and heights are computed in the template's units and converted to pixels with
         // DisplayUtils.getPixels before they are written to the layout params.
         this.getLayoutParams().width = DisplayUtils.getPixels(this.getResources(), this.getScaledWidth());
         this.getLayoutParams().height = DisplayUtils.getPixels(this.getResources(), companion.getTemplateHeight(this.getScaledWidth()));
      } else {
         // This reverses the expand branch's shift exactly, so n and o return to their earlier
         // values as long as c() has not changed in between.
         wipe.n = wipe.n + (this.getScaledWidth() - wipe.c());
         companion = WipeTemplate.Companion;
         wipe.o = wipe.o + (companion.getTemplateHeight(this.getScaledWidth()) - companion.getTemplateHeight(wipe.c()));
         this.getLayoutParams().width = DisplayUtils.getPixels(this.getResources(), wipe.c());
         this.getLayoutParams().height = DisplayUtils.getPixels(this.getResources(), companion.getTemplateHeight(wipe.c()));
      }

      wipe.h();
   }

   @Override
   public final void onDraw(Canvas canvas) {
      float scale;
      if(this.expanded) {
         scale = this.expandScale;
      } else {
         scale = 1.0F;
      }

      // Scaling is applied from the canvas origin at the top left, matching the larger layout size
      // that setExpanded sets.
      canvas.scale(scale, scale);
      super.onDraw(canvas);
   }

   @Override
   public final boolean onInterceptTouchEvent(MotionEvent event) {
      // Raw screen coordinates are used because the layout itself moves under the finger;
      // view-relative coordinates would shift with each move.
      int x = (int)(float)Math.rint((double)event.getRawX());
      int y = (int)(float)Math.rint((double)event.getRawY());
      switch(event.getActionMasked()) {
      // Action 0 is ACTION_DOWN. It sets both the drag origin used for the slop check and the
      // previous point used for move deltas.
      case 0:
         this.downX = x;
         this.downY = y;
         this.lastX = x;
         this.lastY = y;
         this.setExpanded(true);
         break;
      case 1:
      // Actions 1 and 3 are ACTION_UP and ACTION_CANCEL. The coordinates are zeroed, the wipe is
      // shrunk, and n and o are then replaced by the results of the wipe's own adjustment calls
      // before h() runs.
      case 3:
         this.downY = 0;
         this.downX = 0;
         this.lastY = 0;
         this.lastX = 0;
         this.setExpanded(false);
         ADGWipe releasedWipe = this.wipe;
         releasedWipe.n = ADGWipe._access$getFixedPositionTouchUpWidth(releasedWipe, releasedWipe.n);
         releasedWipe.o = releasedWipe.a(releasedWipe.o);
         releasedWipe.h();
         // a drag consumes the gesture so that it is not taken as a click
         if(this.moved) {
            this.moved = false;
            return true;
         }
         break;
      case 2:
         // Action 2 is ACTION_MOVE. Once either distance reaches touchSlop, moved stays true until
         // release; with a slop of 16, a move of 10 px across and 16 px down sets it.
         int distanceX = Math.abs(x - this.downX);
         int distanceY = Math.abs(y - this.downY);
         if(!this.moved) {
            if(distanceX >= this.touchSlop || distanceY >= this.touchSlop) {
               this.moved = true;
            }
         }

         ADGWipe movedWipe = this.wipe;
         // The wipe follows the finger by the delta since the last event, even before the slop is
         // passed.
         movedWipe.n = movedWipe.n + (x - this.lastX);
         movedWipe.o = movedWipe.o + (y - this.lastY);
         this.lastX = x;
         this.lastY = y;
         movedWipe.h();
      }

      // In every case except a drag release, super's result is returned, so touches not claimed as
      // drags still reach the children.
      return super.onInterceptTouchEvent(event);
   }
}
