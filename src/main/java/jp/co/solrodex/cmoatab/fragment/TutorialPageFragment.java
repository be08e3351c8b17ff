/*
 * Shows one tutorial image whose portrait and landscape drawable ids come from the fragment
 * arguments, and updateImage decides which of the two to display.
 */
package jp.co.solrodex.cmoatab.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.co.solrodex.cmoatab.R;
import app.util.AppUtils;

import jp.co.solrodex.cmoatab.fragment.base.BaseFragment;

/**
 * チュートリアルの各イメージ用Fragment
 * 
 */
public class TutorialPageFragment extends BaseFragment {

	/** チュートリアル画像 */
	private ImageView mImageView = null;
	/** Res ID */
	private int mPortRes = 0;
	private int mLandRes = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments must be set; a missing key reads as 0, which for the landscape id means no
		// landscape image.
		Bundle bundle = getArguments();
		mPortRes = bundle.getInt("res_id_port");
		mLandRes = bundle.getInt("res_id_land");

		View view = inflater.inflate(R.layout.layoutTutorialPage, null);

		mImageView = (ImageView)view.findViewById(R.id.resIdTutorialImage);

		updateImage();

		return view;
	}

	@Override
	protected void callBackApi(Message pMessage) {
	}

	/**
	 * 画像表示
	 */
	public void updateImage() {
		// Does nothing until onCreateView has found the image view, so callers may invoke it
		// early.
		if( mImageView != null ){
			// Portrait is used on the primary edition or when no landscape id was given; for
			// example, a landscape id of 0 always shows portrait.
			if(  AppUtils.isPrimaryEdition() || mLandRes == 0 ){
				mImageView.setImageResource(mPortRes);
			}else{
				mImageView.setImageResource(mLandRes);
			}
		}
	}
}
