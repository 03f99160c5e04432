/*
 * Swings each page around its bottom-centre pivot as it scrolls, without cancelling the pager's
 * slide.
 */
package app.viewpager.transform;

import android.view.View;

public class RotateDownTransformer extends BasePageTransformer {

   @Override
   public void applyPageTransform(View view, float position) {
      float width = (float)view.getWidth();
      float height = (float)view.getHeight();
      view.setPivotX(0.5F * width);
      view.setPivotY(height);
      // This works out to 18.75 degrees per page of offset, so position 0.5 gives 9.375.
      view.setRotation(-15.0F * position * -1.25F);
   }

   @Override
   public boolean isStationary() {
      return true;
   }
}
