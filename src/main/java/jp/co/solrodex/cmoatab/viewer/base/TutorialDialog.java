/*
 * Full-screen dialog that pages through three tutorial layouts in a ViewFlipper, driven by taps
 * and horizontal flings, with indicator images marking the current page. goNext, goPrev and
 * updatePageBtn share the single page index mIdxTutorial, and moving past the last page dismisses
 * the dialog. While the dialog shows, the host activity is locked to its current orientation; the
 * lock is released on dismiss, when a host that implements TutorialDismissListener is also
 * notified.
 */
package jp.co.solrodex.cmoatab.viewer.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;

import jp.co.solrodex.cmoatab.R;
import app.util.AppLogger;

import app.tracing.MethodTracer;

import jp.co.solrodex.cmoatab.viewer.binb.BinbViewerActivity;

public class TutorialDialog extends Dialog implements OnClickListener {

	private Context mContext;
	private ViewFlipper mViewFlipper;
	private int mIdxTutorial = 0;
	private final int TUTORIAL_MAX = 3;
	private TutorialDismissListener mClickListener;

	private Animation mInFromLeftAnimation;
	private Animation mInFromRightAnimation;
	private Animation mOutToLeftAnimation;
	private Animation mOutToRightAnimation;

	private GestureDetector mGestureDetector;

	interface TutorialDismissListener {
		public void onTutorialDismiss();
	}

	public TutorialDialog(Context context) {
		super(context, R.style.resIdAuxB);

		setContentView(R.layout.dialog_tutorial);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mContext = context;
		// The listener is only taken from the context itself, so a context that does not implement
		// the interface means nobody is notified on dismiss.
		if (context instanceof TutorialDismissListener) {
			mClickListener = (TutorialDismissListener) context;
		}
		mViewFlipper = (ViewFlipper) findViewById(R.id.tutorial_flipper);
		setAnimations(context);

		// The indicators get this listener, but onClick only reacts to the close button, so
		// tapping an indicator does nothing.
		findViewById(R.id.tutorial_indicator_3).setOnClickListener(this);
		findViewById(R.id.tutorial_indicator_2).setOnClickListener(this);
		findViewById(R.id.tutorial_indicator_1).setOnClickListener(this);
		findViewById(R.id.tutorial_close).setOnClickListener(this);
		mGestureDetector = new GestureDetector(new SwipeGestureListener());

		updatePageBtn();

		final ConstraintLayout t1 = findViewById(R.id.tutorial_layout_1);
		// Sizing is posted so it runs after layout, when each page's measured width and height are
		// known.
		t1.post(new Runnable() {
			@Override
			public void run() {
				setTutorialParams(t1);
			}
		});
		final ConstraintLayout t2 = findViewById(R.id.tutorial_layout_2);
		t2.post(new Runnable() {
			@Override
			public void run() {
				setTutorialParams(t2);
			}
		});
		final ConstraintLayout t3 = findViewById(R.id.tutorial_layout_3);
		t3.post(new Runnable() {
			@Override
			public void run() {
				setTutorialParams(t3);
			}
		});
	}

	/**
	 * Fits the page image inside the page while keeping its aspect ratio, filling the width when
	 * the image is relatively wider and the height otherwise. For example, a 400x800 image in a
	 * 1000x1000 page gives fw 0.5 and fh 1.0, so h is 1000 and w is 400*1000/800 = 500.
	 */
	private void setTutorialParams(View layout) {
		final ImageView t = layout.findViewById(R.id.tutorial_image);
		final int width = layout.getMeasuredWidth();
		final int height = layout.getMeasuredHeight();
		final Drawable drawable = t.getDrawable();
		if (drawable != null) {
			final int dw = drawable.getIntrinsicWidth();
			final int dh = drawable.getIntrinsicHeight();
			final float fw = 1f * dw / dh;
			final float fh = 1f * width / height;

			int w, h;
			if (fw > fh) {
				w = width;
				h = dh * w / dw;
			} else {
				h = height;
				w = dw * h / dh;
			}
			t.getLayoutParams().width = w;
			t.getLayoutParams().height = h;
			t.setLayoutParams(t.getLayoutParams());
		}
	}

	private void updatePageBtn() {
		final int[] ids = {
			R.id.tutorial_indicator_1, R.id.tutorial_indicator_2, R.id.tutorial_indicator_3,
		};
		for (int i=0; i<ids.length; i++) {
			ImageView i_btn = (ImageView)findViewById(ids[i]);
			// Only the indicator at the current index is marked selected.
			if (i == mIdxTutorial) {
				i_btn.setImageResource(R.drawable.indicator_selected);
			} else {
				i_btn.setImageResource(R.drawable.indicator_unselected);
			}
		}
	}

	private void goNext(boolean allowToClose) {
		// The index is raised before the bound check. With three pages, moving on from index 2
		// gives 3, which dismisses when allowToClose is true instead of flipping.
		mIdxTutorial++;
		if (mIdxTutorial >= TUTORIAL_MAX) {
			if (allowToClose) {
				dismiss();
			}
			return;
		}
		// Forward moves slide the new page in from the left, matching the left-to-right swipe that
		// triggers them in onFling.
		mViewFlipper.setInAnimation(mInFromLeftAnimation);
		mViewFlipper.setOutAnimation(mOutToRightAnimation);
		mViewFlipper.showNext();
		updatePageBtn();
	}

	private void goPrev() {
		if (mIdxTutorial <= 0) {
			return;
		}

		mIdxTutorial--;
		mViewFlipper.setInAnimation(mInFromRightAnimation);
		mViewFlipper.setOutAnimation(mOutToLeftAnimation);
		mViewFlipper.showPrevious();
		updatePageBtn();
	}

	/**
	 * @see Dialog#dismiss()
	 */
	@Override
	public void dismiss() {
		setFixedOrientation(false);
		if (mClickListener != null) {
			mClickListener.onTutorialDismiss();
		}
		super.dismiss();
	}

	@Override
	public void show() {
		setFixedOrientation(true);
		super.show();
	}

	@Override
	public void onClick(View v) {
		MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{v});
		if (v.getId() == R.id.tutorial_close) {
			dismiss();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch on the dialog goes to the gesture detector and is consumed, so taps and
		// flings anywhere drive paging.
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	class SwipeGestureListener extends SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			final float vx = Math.abs(velocityX);
			// A fling counts only when it is mostly horizontal and faster than 300 pixels per
			// second. For example, vx 500 with vy 200 passes, but vx 250 does not.
			if (vx <= Math.abs(velocityY) || vx <= 300) {
				return false;
			}
			if (e1.getX() < e2.getX()) {
				// swiped N->P
				goNext(true);
			} else {
				// swiped negative direction
				goPrev();
			}
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A single tap advances one page and closes the dialog after the last page.
			goNext(true);
			return true;
		}

	}

	protected void setAnimations(Context context) {
		mInFromRightAnimation = AnimationUtils.loadAnimation(context, R.anim.in_from_right);
		mInFromLeftAnimation = AnimationUtils.loadAnimation(context, R.anim.in_from_left);
		mOutToRightAnimation = AnimationUtils.loadAnimation(context, R.anim.out_to_right);
		mOutToLeftAnimation = AnimationUtils.loadAnimation(context, R.anim.out_to_left);
	}

	public void setFixedOrientation(Boolean fixed) {
		try {
			if (mContext instanceof Activity) {
				Activity activity = (Activity)mContext;
				// Locks to the current landscape or portrait orientation; any other configuration
				// value leaves the request unchanged.
				if (fixed) {
					// 仮に向き固定
					int or = mContext.getResources().getConfiguration().orientation;
					if (or == Configuration.ORIENTATION_LANDSCAPE) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else if (or == Configuration.ORIENTATION_PORTRAIT) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				} else {
					// On release, BinbViewerActivity returns to user-controlled rotation, and
					// other activities return to the unspecified default.
					if (mContext instanceof BinbViewerActivity) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
					} else {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					}
				}
			}
		} catch (Exception e) {
			AppLogger.logError(e.toString());
		}
	}

}
