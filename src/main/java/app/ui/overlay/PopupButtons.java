/*
 * Controls three button slots, leading, trailing and bottom, whose views are found by id under a
 * root view. Each setter switches a slot to a ButtonType by choosing which of that slot's views is
 * visible. The text and drawable helpers act on those views only when they are TextViews. One
 * click listener on the trailing and bottom views forwards to a MenuButtonListener, calling
 * onMainMenuClick for trailing views and onSubMenuClick for bottom views.
 */
package app.ui.overlay;

import android.view.View;
import android.widget.TextView;

import app.menu.MenuButtonListener;

import jp.co.solrodex.cmoatab.R;

import app.tracing.MethodTracer;

import app.util.AppLogger;

public class PopupButtons {
   /**
    * Stays null until setListener is called, and clicks arriving before then are ignored.
    */
   private MenuButtonListener listener = null;
   private View rootView = null;
   private View trailingIconView = null;
   private View trailingTextView = null;
   private View trailingCloseView = null;
   private View bottomTextView = null;
   private View bottomCloseView = null;
   private View leadingIconView = null;
   private View leadingTextView = null;
   private View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View clicked) {
         MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{clicked});
         if (PopupButtons.this.listener != null) {
            // Clicked views are matched by identity against the stored fields, so one handler
            // serves every view it is registered on.
            if (clicked != PopupButtons.this.trailingIconView && clicked != PopupButtons.this.trailingTextView && clicked != PopupButtons.this.trailingCloseView) {
               if (clicked != PopupButtons.this.bottomTextView && clicked != PopupButtons.this.bottomCloseView) {
                  // The leading icon branch only writes a log line and calls no listener method.
                  if (clicked == PopupButtons.this.leadingIconView) {
                     AppLogger.logVerbose("サンプルロゴボタンタップイベント禁止");
                  }
               } else {
                  AppLogger.logVerbose("サブメニューボタンタップイベント処理開始");
                  PopupButtons.this.listener.onSubMenuClick();
               }
            } else {
               AppLogger.logVerbose("メインメニューボタンタップイベント処理開始");
               PopupButtons.this.listener.onMainMenuClick();
            }
         }

      }
   };

   public PopupButtons(View view) {
      this.rootView = view;
      this.trailingIconView = view.findViewById(R.id.trailing_icon);
      this.trailingTextView = this.rootView.findViewById(R.id.trailing_text);
      this.trailingCloseView = this.rootView.findViewById(R.id.trailing_close);
      this.bottomTextView = this.rootView.findViewById(R.id.bottom_text);
      this.bottomCloseView = this.rootView.findViewById(R.id.bottom_close);
      this.leadingIconView = this.rootView.findViewById(R.id.leading_icon);
      this.leadingTextView = this.rootView.findViewById(R.id.leading_text);
      // Only the trailing and bottom views get the listener; the leading views are used for
      // visibility and text only. None of these lookups is null-checked, so the layout must
      // contain these ids.
      this.trailingIconView.setOnClickListener(this.clickListener);
      this.trailingTextView.setOnClickListener(this.clickListener);
      this.trailingCloseView.setOnClickListener(this.clickListener);
      this.bottomTextView.setOnClickListener(this.clickListener);
      this.bottomCloseView.setOnClickListener(this.clickListener);
   }

   /**
    * TYPE_CLOSE shows the text view just as TYPE_TEXT does, because the leading slot has no close
    * view of its own.
    */
   public void setLeadingType(PopupButtons.ButtonType type) {
      switch(type) {
      case TYPE_NONE:
         this.leadingIconView.setVisibility(8);
         this.leadingTextView.setVisibility(8);
         return;
      case TYPE_ICON:
         this.leadingIconView.setVisibility(0);
         this.leadingTextView.setVisibility(8);
         return;
      case TYPE_TEXT:
         this.leadingIconView.setVisibility(8);
         this.leadingTextView.setVisibility(0);
         return;
      case TYPE_CLOSE:
         this.leadingIconView.setVisibility(8);
         this.leadingTextView.setVisibility(0);
      default:
      }
   }

   /**
    * ICON, TEXT and CLOSE each leave exactly one of the three trailing views visible, while NONE
    * hides all three.
    */
   public void setTrailingType(PopupButtons.ButtonType type) {
      switch(type) {
      case TYPE_NONE:
         this.trailingIconView.setVisibility(8);
         this.trailingTextView.setVisibility(8);
         this.trailingCloseView.setVisibility(8);
         return;
      case TYPE_ICON:
         this.trailingIconView.setVisibility(0);
         this.trailingTextView.setVisibility(8);
         this.trailingCloseView.setVisibility(8);
         return;
      case TYPE_TEXT:
         this.trailingIconView.setVisibility(8);
         this.trailingTextView.setVisibility(0);
         this.trailingCloseView.setVisibility(8);
         return;
      case TYPE_CLOSE:
         this.trailingIconView.setVisibility(8);
         this.trailingTextView.setVisibility(8);
         this.trailingCloseView.setVisibility(0);
      default:
      }

   }

   /**
    * The bottom slot has no icon view, so TYPE_ICON hides both views, the same as TYPE_NONE.
    */
   public void setBottomType(PopupButtons.ButtonType type) {
      switch(type) {
      case TYPE_NONE:
      case TYPE_ICON:
         this.bottomTextView.setVisibility(8);
         this.bottomCloseView.setVisibility(8);
         return;
      case TYPE_TEXT:
         this.bottomTextView.setVisibility(0);
         this.bottomCloseView.setVisibility(8);
         return;
      case TYPE_CLOSE:
         this.bottomTextView.setVisibility(8);
         this.bottomCloseView.setVisibility(0);
      default:
      }

   }

   /**
    * Sets the slots in the order trailing, bottom, then leading, and always forces the leading
    * slot to TYPE_TEXT before its label is set from a string resource id.
    */
   public void showTextResource(PopupButtons.ButtonType trailingType, PopupButtons.ButtonType bottomType, int textRes) {
      if (this.rootView != null) {
         this.setTrailingType(trailingType);
         this.setBottomType(bottomType);
         this.setLeadingType(PopupButtons.ButtonType.TYPE_TEXT);
         View textView = this.leadingTextView;
         if (textView != null && textView instanceof TextView) {
            ((TextView)textView).setText(textRes);
         }
      }

   }

   /**
    * Same steps as showTextResource, but the leading label comes from a String instead of a
    * resource id.
    */
   public void showText(PopupButtons.ButtonType trailingType, PopupButtons.ButtonType bottomType, String text) {
      if (this.rootView != null) {
         this.setTrailingType(trailingType);
         this.setBottomType(bottomType);
         this.setLeadingType(PopupButtons.ButtonType.TYPE_TEXT);
         View textView = this.leadingTextView;
         if (textView != null && textView instanceof TextView) {
            ((TextView)textView).setText(text);
         }
      }

   }

   /**
    * Applies all three slot types in one call, in the same trailing, bottom, leading order used by
    * the show methods.
    */
   public void setTypes(PopupButtons.ButtonType trailingType, PopupButtons.ButtonType bottomType, PopupButtons.ButtonType leadingType) {
      if (this.rootView != null) {
         this.setTrailingType(trailingType);
         this.setBottomType(bottomType);
         this.setLeadingType(leadingType);
      }

   }

   /**
    * Passing null for all four sides removes every compound drawable from the trailing text view,
    * and the padding is reset to 0.
    */
   public void clearTrailingDrawable() {
      View view = this.trailingTextView;
      if (view instanceof TextView) {
         TextView textView = (TextView)view;
         textView.setCompoundDrawables(null, null, null, null);
         textView.setCompoundDrawablePadding(0);
      }

   }

   /**
    * Places the trailingIcon drawable on the left side of the trailing text at its intrinsic size,
    * with no gap between drawable and text.
    */
   public void setTrailingDrawable() {
      View view = this.trailingTextView;
      if (view instanceof TextView) {
         TextView textView = (TextView)view;
         textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.trailingIcon, 0, 0, 0);
         textView.setCompoundDrawablePadding(0);
      }

   }

   /**
    * Looks up leading_text again from rootView at call time instead of using the stored
    * leadingTextView field.
    */
   public void setLeadingText(String text) {
      View view = this.rootView.findViewById(R.id.leading_text);
      if (view != null && view instanceof TextView) {
         ((TextView)view).setText(text);
      }

   }

   /**
    * Changes only the label; visibility is still controlled by setTrailingType.
    */
   public void setTrailingText(int textRes) {
      View view = this.trailingTextView;
      if (view instanceof TextView) {
         ((TextView)view).setText(textRes);
      }

   }

   public void setListener(MenuButtonListener listener) {
      this.listener = listener;
   }

   /**
    * Changes only the bottom label; whether it shows depends on setBottomType choosing TYPE_TEXT.
    */
   public void setBottomText(int textRes) {
      View view = this.bottomTextView;
      if (view instanceof TextView) {
         ((TextView)view).setText(textRes);
      }

   }

   /**
    * Mirrors clearTrailingDrawable for the bottom text view.
    */
   public void clearBottomDrawable() {
      View view = this.bottomTextView;
      if (view instanceof TextView) {
         TextView textView = (TextView)view;
         textView.setCompoundDrawables(null, null, null, null);
         textView.setCompoundDrawablePadding(0);
      }

   }

   /**
    * Each slot setter turns one of these values into a set of visible views. Where a slot lacks
    * the matching view, the setter falls back as its comment describes.
    */
   public static enum ButtonType {
      TYPE_NONE,
      TYPE_ICON,
      TYPE_TEXT,
      TYPE_CLOSE;
   }
}
