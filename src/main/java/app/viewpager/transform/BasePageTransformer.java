/*
 * Template for ViewPager page animations. transformPage first resets the view to a neutral state,
 * then applies the subclass effect, then an optional extra hook. The reset clears rotation, scale,
 * pivots and vertical offset left by earlier frames, so each subclass starts from the same
 * baseline.
 */
package app.viewpager.transform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {
   @Override
   public void transformPage(View view, float position) {
      this.applyBaseTransform(view, position);
      this.applyPageTransform(view, position);
      this.applyExtraTransform(view, position);
   }

   public void applyBaseTransform(View view, float position) {
      int width = view.getWidth();
      view.setRotationX(0.0F);
      view.setRotationY(0.0F);
      view.setRotation(0.0F);
      view.setScaleX(1.0F);
      view.setScaleY(1.0F);
      view.setPivotX(0.0F);
      view.setPivotY(0.0F);
      view.setTranslationY(0.0F);
      float value;
      // When not stationary, the page is shifted back by its own scroll offset so it stays in
      // place. With width 1080 and position 0.5 this gives -540.
      if (this.isStationary()) {
         value = 0.0F;
      } else {
         value = (float)(-width) * position;
      }

      view.setTranslationX(value);
      // With fading on, pages one full page or more away get alpha 0 and every page in between is
      // opaque.
      if (this.isFadeEnabled()) {
         if (position <= -1.0F) {
            value = 0.0F;
         } else if (position >= 1.0F) {
            value = 0.0F;
         } else {
            value = 1.0F;
         }

         view.setAlpha(value);
      } else {
         view.setAlpha(1.0F);
      }

   }

   public void applyExtraTransform(View view, float position) {
   }

   public abstract void applyPageTransform(View view, float position);

   public boolean isFadeEnabled() {
      return true;
   }

   public abstract boolean isStationary();
}
