/*
 * Lets the user choose between two full-screen viewer options, each shown as a row with a check
 * image. The row tags hold 0 or 1, and onClick turns the tag into a boolean, stores it through
 * AppPreferences.setFullscreen and calls fullscreenSelectChanged, which makes exactly one check
 * mark visible. onCreateView runs the same update with the stored value, so the marks match the
 * setting when the screen opens.
 */
package jp.co.solrodex.cmoatab.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.solrodex.cmoatab.R;

import app.tracing.MethodTracer;

import jp.co.solrodex.cmoatab.fragment.base.BaseFragment;

/**
 * 設定 ビューワーのFragment
 *
 */
public class SettingViewerFragment extends BaseFragment implements View.OnClickListener {

	/** 全画面表示しない */
	private ImageView mFullscreenNonDisplayChk;
	/** 全画面表示する */
	private ImageView mFullscreenDisplayChk;

	/** 設定値：全画面表示しない */
	private static final int FULLSCREEN_NON_DISPLAY = 0;
	/** 設定値：全画面表示する */
	private static final int FULLSCREEN_DISPLAY = 1;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so layout parameters on the root element are not applied.
		View view = inflater.inflate(R.layout.layoutSettingViewer, null);

		/* 全画面表示しない cell*/
		LinearLayout nonFullscreenCell = (LinearLayout)view.findViewById(R.id.resIdFullscreenNonDisplayRow);
		// The tag holds the option value that onClick reads back.
		nonFullscreenCell.setTag(FULLSCREEN_NON_DISPLAY);
		nonFullscreenCell.setOnClickListener(this);
		mFullscreenNonDisplayChk = (ImageView)view.findViewById(R.id.resIdFullscreenNonDisplayCheck);

		/* 全画面表示する cell */
		LinearLayout fullscreenCell = (LinearLayout) view.findViewById(R.id.resIdFullscreenDisplayRow);
		fullscreenCell.setTag(FULLSCREEN_DISPLAY);
		fullscreenCell.setOnClickListener(this);
		mFullscreenDisplayChk = (ImageView)view.findViewById(R.id.resIdFullscreenDisplayCheck);

		/* 現在の全画面表示有無設定を読み込む */
		boolean fullscreen = getSettingManager().isFullscreen(getContext());
		// Must run after both check views are assigned, because fullscreenSelectChanged
		// dereferences them.
		fullscreenSelectChanged(fullscreen);

		return view;
	}

	@Override
	protected void callBackApi(Message pMessage) {

	}

	@Override
	public void onClick(View view) {
		MethodTracer.trace("android.view.View$OnClickListener#onClick", new Object[]{view});

		// Only the two rows get this listener and both carry an Integer tag, so the cast holds.
		int type = (Integer)view.getTag();

		if( type == FULLSCREEN_NON_DISPLAY || type == FULLSCREEN_DISPLAY ){
			// Tag 1 gives true and tag 0 gives false; any other tag is skipped by the range check.
			boolean bFullscreen = true;
			if( type != FULLSCREEN_DISPLAY ){
				bFullscreen = false;
			}
			// The value is saved before the marks change, so the screen reflects the value just
			// written.
			getSettingManager().setFullscreen(getContext(), bFullscreen);
			fullscreenSelectChanged(bFullscreen);
		}
	}

	/**
	 * 全画面有無設定の選択変更
	 *
	 * @param aFullscreen
	 */
	private void fullscreenSelectChanged(boolean aFullscreen) {
		// INVISIBLE rather than GONE keeps the space of both check images, so the rows do not
		// shift.
		if (aFullscreen) {
			mFullscreenNonDisplayChk.setVisibility(View.INVISIBLE);
			mFullscreenDisplayChk.setVisibility(View.VISIBLE);
		} else {
			mFullscreenNonDisplayChk.setVisibility(View.VISIBLE);
			mFullscreenDisplayChk.setVisibility(View.INVISIBLE);
		}
	}
}
