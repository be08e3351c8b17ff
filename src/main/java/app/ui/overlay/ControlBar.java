/*
 * Binds seven buttons inside a root view to one shared click listener and reports clicks through a
 * Callback. Each button carries an Integer tag. The listener reads that tag to choose a callback
 * method, and item tags also drive updateSelection, which marks the matching button selected or
 * disabled. applyState chooses which buttons are visible for a numeric state. Clicks reach no one
 * until setCallback supplies a callback.
 */
package app.ui.overlay;

import android.view.View;

import jp.co.solrodex.cmoatab.R;

import app.tracing.MethodTracer;

public class ControlBar {
   private View container;
   private View pauseButton;
   private View stopButton;
   private View nextButton;
   private View muteButton;
   private View repeatButton;
   private View shuffleButton;
   private View volumeButton;
   private ControlBar.Callback callback;
   private View.OnClickListener clickListener;

   public ControlBar(View rootView) {
      this.container = null;
      this.pauseButton = null;
      this.stopButton = null;
      this.nextButton = null;
      this.muteButton = null;
      this.repeatButton = null;
      this.shuffleButton = null;
      this.volumeButton = null;
      this.callback = null;
      // Tags 3, 5, 6, 7, 9, 11 and 52 are the button tags set below: they update selection and
      // then go to onItemClicked. Tags 100 to 103 go to onModeClicked. Any other value, or a tag
      // that is not an Integer, is ignored.
      this.clickListener = new View.OnClickListener() {
         @Override
         public void onClick(View clicked) {
            MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{clicked});
            // Clicks are dropped silently while callback is null.
            if (ControlBar.this.callback != null && clicked.getTag() instanceof Integer) {
               int tag = (Integer)clicked.getTag();
               if (tag != 3 && tag != 9 && tag != 11 && tag != 52 && tag != 5 && tag != 6 && tag != 7) {
                  switch(tag) {
                  case 100:
                  case 101:
                  case 102:
                  case 103:
                     ControlBar.this.callback.onModeClicked(tag);
                  default:
                     return;
                  }
               } else {
                  // Selection changes before the callback runs. For example, a click on the button
                  // tagged 52 selects repeat and deselects pause, stop and next before
                  // onItemClicked(52) is called.
                  ControlBar.this.updateSelection(tag);
                  ControlBar.this.callback.onItemClicked(tag);
               }
            }
         }
      };
      this.container = rootView;
      this.pauseButton = rootView.findViewById(R.id.pause_button);
      this.stopButton = rootView.findViewById(R.id.stop_button);
      this.nextButton = rootView.findViewById(R.id.next_button);
      this.muteButton = rootView.findViewById(R.id.mute_button);
      this.repeatButton = rootView.findViewById(R.id.repeat_button);
      this.shuffleButton = rootView.findViewById(R.id.shuffle_button);
      this.volumeButton = rootView.findViewById(R.id.volume_button);
      // No findViewById result is null-checked, so the root view must contain all seven ids or
      // construction throws a NullPointerException.
      this.pauseButton.setOnClickListener(this.clickListener);
      this.stopButton.setOnClickListener(this.clickListener);
      this.nextButton.setOnClickListener(this.clickListener);
      this.muteButton.setOnClickListener(this.clickListener);
      this.repeatButton.setOnClickListener(this.clickListener);
      this.shuffleButton.setOnClickListener(this.clickListener);
      this.volumeButton.setOnClickListener(this.clickListener);
      // These values must match the ones tested in the click listener and in updateSelection.
      this.pauseButton.setTag(5);
      this.stopButton.setTag(6);
      this.nextButton.setTag(7);
      this.muteButton.setTag(3);
      this.repeatButton.setTag(52);
      this.shuffleButton.setTag(11);
      this.volumeButton.setTag(9);
   }

   /**
    * State 0 hides only the container; the children keep their own visibility. State 1 shows
    * pause, stop, next and volume and hides the rest. States 2 to 4 show the container with every
    * button hidden. State 5 shows volume, mute, repeat and shuffle and hides pause, stop and next.
    * Any other value changes nothing. The literals 0 and 8 are View.VISIBLE and View.GONE.
    */
   public void applyState(int state) {
      if (state != 0) {
         if (state != 1) {
            if (state != 2 && state != 3 && state != 4) {
               if (state == 5) {
                  this.container.setVisibility(0);
                  this.pauseButton.setVisibility(8);
                  this.stopButton.setVisibility(8);
                  this.nextButton.setVisibility(8);
                  this.volumeButton.setVisibility(0);
                  this.muteButton.setVisibility(0);
                  this.repeatButton.setVisibility(0);
                  this.shuffleButton.setVisibility(0);
               }
            } else {
               this.container.setVisibility(0);
               this.pauseButton.setVisibility(8);
               this.stopButton.setVisibility(8);
               this.nextButton.setVisibility(8);
               this.volumeButton.setVisibility(8);
               this.muteButton.setVisibility(8);
               this.repeatButton.setVisibility(8);
               this.shuffleButton.setVisibility(8);
            }
         } else {
            this.container.setVisibility(0);
            this.pauseButton.setVisibility(0);
            this.stopButton.setVisibility(0);
            this.nextButton.setVisibility(0);
            this.volumeButton.setVisibility(0);
            this.muteButton.setVisibility(8);
            this.repeatButton.setVisibility(8);
            this.shuffleButton.setVisibility(8);
         }
      } else {
         this.container.setVisibility(8);
      }
   }

   /**
    * Pause, stop, next and repeat mark the chosen item with setSelected, while mute, shuffle and
    * volume mark it by becoming disabled. Item 16 also selects pause. For example, item 11 selects
    * no button, disables shuffle and re-enables mute and volume.
    */
   public void updateSelection(int item) {
      if (this.container == null) {
         return;
      }

      boolean pauseSelected;
      if (item != 5 && item != 16) {
         pauseSelected = false;
      } else {
         pauseSelected = true;
      }

      this.pauseButton.setSelected(pauseSelected);
      this.stopButton.setSelected(item == 6);
      this.nextButton.setSelected(item == 7);
      this.repeatButton.setSelected(item == 52);
      this.muteButton.setEnabled(item != 3);
      this.shuffleButton.setEnabled(item != 11);
      this.volumeButton.setEnabled(item != 9);
   }

   public void setCallback(ControlBar.Callback callback) {
      this.callback = callback;
   }

   /**
    * onItemClicked receives one of the seven button tags, and onModeClicked receives a tag from
    * 100 to 103.
    */
   public interface Callback {
      void onItemClicked(int item);

      void onModeClicked(int mode);
   }
}
