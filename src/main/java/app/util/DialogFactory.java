/*
 * Builds the app's option dialogs as DialogFragment subclasses, choosing the subclass from an int
 * "Type" in an arguments Bundle. Each fragment reads the same Bundle: "DialogId" indexes
 * DialogType.values() and is passed to setItem, "Cancelable" sets cancelability, and keys such as
 * "Title", "Message", "ButtonIds", "ButtonItems", "Thumbnail" and "ThumbnailText" fill the
 * content. AlertDialogFragment builds a framework AlertDialog and routes button presses through
 * the inherited buttonClickListener. The other fragments return a plain Dialog and build their
 * content in onCreateView, tagging clickable views so the inherited itemClickListener can tell
 * them apart. Those fragments then set the window width in onActivityCreated to 80% of one screen
 * side.
 */
package app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.cleanup.FileUtils;
import jp.co.solrodex.cmoatab.R;
import app.ui.widget.OptionDialogFragment;
import jp.co.solrodex.cmoatab.CmoaApplication;
import jp.co.solrodex.cmoatab.activity.base.DialogType;
import jp.co.solrodex.cmoatab.exception.ExceptionBase;

/**
 * Declared abstract so it cannot be instantiated; it only holds the static factory and the seven
 * nested fragment classes it can return.
 */
public abstract class DialogFactory {

	/**
	 * Each branch creates one fragment class, attaches the caller's Bundle unchanged as its
	 * arguments, and attaches the listener. Type 21 gives TextList, 10 ButtonList, 17 ButtonGrid,
	 * 16 Confirm, 18 Guide and 19 Choice; every other value gives AlertDialogFragment. A null
	 * listener is skipped rather than passed to setListener.
	 */
	public static DialogFragment create(Bundle args, OptionDialogFragment.OptionDialogListener listener) {
		OptionDialogFragment fragment = null;
		// A Bundle with no "Type" key yields 1, which matches no branch and so produces an
		// AlertDialogFragment.
		int dialogType = args.getInt("Type", 1);
		if (dialogType == 21) {
			fragment = new TextListDialogFragment();
			fragment.setArguments(args);
			if (listener != null) {
				fragment.setListener(listener);
			}
			return fragment;
		} else if (dialogType == 10) {
			fragment = new ButtonListDialogFragment();
			fragment.setArguments(args);
			if (listener != null) {
				fragment.setListener(listener);
			}
			return fragment;
		} else if (dialogType == 17) {
			fragment = new ButtonGridDialogFragment();
			fragment.setArguments(args);
			if (listener != null) {
				fragment.setListener(listener);
			}
			return fragment;
		} else if (dialogType == 16) {
			fragment = new ConfirmDialogFragment();
			fragment.setArguments(args);
			if (listener != null) {
				fragment.setListener(listener);
			}
			return fragment;
		} else if (dialogType == 18) {
			fragment = new GuideDialogFragment();
			fragment.setArguments(args);
			if (listener != null) {
				fragment.setListener(listener);
			}
			return fragment;
		} else if (dialogType == 19) {
			fragment = new ChoiceDialogFragment();
			fragment.setArguments(args);
			if (listener != null) {
				fragment.setListener(listener);
			}
			return fragment;
		} else {
			fragment = new AlertDialogFragment();
			fragment.setArguments(args);
			if (listener != null) {
				fragment.setListener(listener);
			}
			return fragment;
		}
	}

	/**
	 * Wraps a framework AlertDialog whose buttons, list or custom view depend on getDialogType().
	 * It uses the inherited buttonClickListener for every button and shows the soft keyboard for
	 * the text-entry variant.
	 */
	public static class AlertDialogFragment extends OptionDialogFragment {
		@Override
		public void onShow(DialogInterface dialog) {

			// This runs as the dialog's show listener, which onCreateDialog registers only for
			// type 9. The null check skips the keyboard request when no edit text exists.
			if (this.getEditText() != null) {
				AppUtils.toggleSoftInput(getActivity(), this.getEditText(),
						true);
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The superclass dialog is built but discarded; this method returns its own Dialog or
			// AlertDialog instead.
			super.onCreateDialog(savedInstanceState);

			Bundle args = getArguments();
			// "DialogId" is used as an ordinal into DialogType.values(). It must lie between 0 and
			// values().length - 1 or the lookup throws; a missing key selects the first constant.
			int iSequenceNumber = args.getInt("DialogId", 0);
			DialogType[] dtArray = DialogType.values();

			setItem(dtArray[iSequenceNumber]);

			// The switch below uses this value, not the "Type" key that create() read to choose
			// the class.
			int dialogType = getDialogType();
			// Defaults to cancelable when the key is absent.
			setCancelable(args.getBoolean("Cancelable", true));

			String title = args.getString("Title");
			String message = args.getString("Message");
			String shelfName = args.getString("ShelfName");
			// With no "ChoiceId" this is 0, so the type-11 list starts with its first item
			// checked.
			int choiceId = args.getInt("ChoiceId");

			// Message-only dialog without title bar
			if (dialogType == 14) {
				// Type 14 skips the AlertDialog builder entirely. It returns an untitled plain
				// Dialog showing only the message layout, so "Title" and all buttons are ignored
				// for this type.
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				View v = inflater.inflate(
						R.layout.messageLayout, null);

				// A blank or null message leaves the layout's own text in place.
				if (AppUtils.isNotBlank(message)) {
					((TextView) v.findViewById(R.id.messageText))
							.setText(message);
				}
				dialog.setContentView(v);
				return dialog;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			// A blank title leaves the builder without a title, so no title area is shown.
			if (AppUtils.isNotBlank(title)) {
				builder.setTitle(title);
			}

			if (AppUtils.isNotBlank(message)) {
				// Messages with links are parsed with Html.fromHtml and shown in the link TextView
				// as the dialog's custom view. Types rejected by allowsHtmlMessage show the raw
				// string as a plain message instead, tags included.
				if (isLinkText(message) && this.allowsHtmlMessage(dialogType)) {
					Spanned spanned = Html.fromHtml(message);
					TextView textView = this.getLinkTextView();
					textView.setText(spanned);
					builder.setView(textView);
				} else {
					builder.setMessage(message);
				}
			}

			// Type 1 and any type not listed fall to default and get no buttons. Every button
			// shares buttonClickListener, which receives the standard positive or negative button
			// constant.
			switch (dialogType) {
			// A single OK button with no cancel option.
			case 2:
				builder.setPositiveButton(android.R.string.ok,
						this.buttonClickListener);
				break;

			// OK or Cancel
			case 3:
				builder.setPositiveButton(android.R.string.ok,
						this.buttonClickListener);
				builder.setNegativeButton(android.R.string.cancel,
						this.buttonClickListener);
				break;

			// Yes or Cancel
			case 4:
				builder.setPositiveButton(android.R.string.yes,
						this.buttonClickListener);
				builder.setNegativeButton(android.R.string.cancel,
						this.buttonClickListener);
				break;

			// Types 6, 7, 8 and 20 share one shape: a type-specific positive label plus the
			// platform Cancel button.
			case 6:
				builder.setPositiveButton(R.string.positiveButtonType6,
						this.buttonClickListener);
				builder.setNegativeButton(android.R.string.cancel,
						this.buttonClickListener);
				break;

			case 7:
				builder.setPositiveButton(R.string.positiveButtonType7,
						this.buttonClickListener);
				builder.setNegativeButton(android.R.string.cancel,
						this.buttonClickListener);
				break;

			case 8:
				builder.setPositiveButton(R.string.positiveButtonType8,
						this.buttonClickListener);
				builder.setNegativeButton(android.R.string.cancel,
						this.buttonClickListener);
				break;

			// Both labels are type-specific resources for type 15.
			case 15:
				builder.setPositiveButton(R.string.positiveButtonType15,
						this.buttonClickListener);
				builder.setNegativeButton(R.string.negativeButtonType15,
						this.buttonClickListener);
				break;

			case 20:
				builder.setPositiveButton(R.string.positiveButtonType20,
						this.buttonClickListener);
				builder.setNegativeButton(android.R.string.cancel,
						this.buttonClickListener);
				break;

			case 9:
				// Alert DialogにEditTextを表示する
				EditText editText1 = this.getEditText();
				// Single-line input prefilled with "ShelfName". The key must be present, because
				// its length() is read on the next line.
				editText1.setSingleLine();
				editText1.setText(shelfName);
				// Moves the caret to the end of the prefilled text; for "Manga" the selection
				// index is 5.
				editText1.setSelection(shelfName.length());
				// From here on, input is capped at 12 characters.
				editText1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
 						12) });
				// This is the same EditText that onShow later hands to the keyboard helper.
				builder.setView(this.getEditText());

				builder.setPositiveButton(android.R.string.ok,
						this.buttonClickListener);
				builder.setNegativeButton(android.R.string.cancel,
						this.buttonClickListener);
				break;

			// Single choice list
			case 11:
				// "ButtonIds" holds string resource ids that are resolved to labels here. If the
				// array is absent, no list is added and the dialog keeps only its title and
				// message.
				int[] buttonIds = args.getIntArray("ButtonIds");
				if (buttonIds != null) {
					String[] buttonItems = new String[buttonIds.length];
					for (int i = 0; i < buttonIds.length; i++) {
						buttonItems[i] = this.getString(buttonIds[i]);
					}
					// The choice callback goes to buttonClickListener with the tapped item's index
					// as the "which" argument.
					builder.setSingleChoiceItems(buttonItems, choiceId,
						this.buttonClickListener);
				}
				break;

			// Check box alert
			case 12:
				// Type 12 adds a checkbox with a custom drawable below the message, plus
				// Yes/Cancel buttons.
				View checkboxLayout = ((LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.checkboxLayout,
								null);
				CheckBox checkBox1 = (CheckBox) checkboxLayout
						.findViewById(R.id.checkBox);
				checkBox1
						.setButtonDrawable(R.drawable.checkbox);
				checkBox1
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// Each toggle pushes the checked state onto the fragment through
								// setLinkMode, so the fragment holds the current state while the
								// dialog is open.
								AlertDialogFragment.this.setLinkMode(isChecked);
							}
						});
				builder.setPositiveButton(android.R.string.yes,
						this.buttonClickListener);
				builder.setNegativeButton(android.R.string.cancel,
						this.buttonClickListener);
				builder.setView(checkboxLayout);
				break;

			// Check no box alert
			case 13:
				// Type 13 reuses the checkbox layout but hides the checkbox with GONE, so it takes
				// no space. The rest of that layout still becomes the dialog's view.
				View checkboxLayoutNoBox = ((LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.checkboxLayout,
								null);
				CheckBox checkBox2 = (CheckBox) checkboxLayoutNoBox
						.findViewById(R.id.checkBox);
				checkBox2.setVisibility(View.GONE);
				builder.setPositiveButton(android.R.string.yes,
						this.buttonClickListener);
				builder.setNegativeButton(android.R.string.cancel,
						this.buttonClickListener);
				builder.setView(checkboxLayoutNoBox);
				break;

			case 22:
				builder.setPositiveButton(R.string.positiveButtonType22,
						this.buttonClickListener);
				builder.setNegativeButton(R.string.negativeButtonType22,
						this.buttonClickListener);
				break;
				default:
					break;
			}

			AlertDialog alertDialog = builder.create();

			// The show listener is added only for the text-entry type, so the keyboard request
			// waits until the dialog has been shown.
			if (getDialogType() == 9) {
				alertDialog.setOnShowListener(this);
			}

			return alertDialog;
		}

		/**
		 * Returns false for types that must not render the HTML link view. Types 9, 12 and 13 set
		 * their own view in the switch, which would replace the link TextView; 11 shows a choice
		 * list; 1 and 15 are excluded as well.
		 */
		private boolean allowsHtmlMessage(int dialogType) {

			switch (dialogType) {
			case 1:
			case 9:
			case 15:
			case 11:
			case 12:
			case 13:
				return false;
				default:
					return true;
			}
		}
	}

	/**
	 * Builds an untitled dialog containing a vertical list. Row 0 is the title, each following row
	 * is a label from "ButtonIds", a divider goes before every button row, and the last button is
	 * bold. A thumbnail can be shown on the first button row.
	 */
	public static class ButtonListDialogFragment extends OptionDialogFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The no-title feature has to be requested before the fragment's view is placed in the
			// dialog, which happens after onCreateView returns.
			this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

			Context context = this.getActivity().getApplicationContext();
			Bundle args = this.getArguments();

			int iSequenceNumber = args.getInt("DialogId", 0);
			DialogType[] dtArray = DialogType.values();

			setItem(dtArray[iSequenceNumber]);

			// These are string resource ids. The array must be present, since its length drives
			// the loop.
			int[] buttonIds = args.getIntArray("ButtonIds");

			LinearLayout rootLayout = new LinearLayout(context);
			rootLayout.setOrientation(LinearLayout.VERTICAL);
			rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			String title = args.getString("Title");

			boolean singleLine = args.getBoolean("SingleLine", false);

			// The loop runs length + 1 times so row 0 can hold the title. With three ids it makes
			// four rows, and the clickable rows carry tags 0, 1 and 2.
			for (int i = 0; i < buttonIds.length + 1; i++) {
				View view = inflater.inflate(
						R.layout.itemLayout, null);

				if (i > 0) {
					// The tag is the zero-based index that itemClickListener reads back. The title
					// row gets no tag or listener, so tapping it does nothing.
					view.setTag(i - 1);
					view.setOnClickListener(this.itemClickListener);
				}

				TextView textView = (TextView) view
						.findViewById(R.id.textView);

				if (singleLine) {
					textView.setSingleLine();
					textView.setEllipsize(TextUtils.TruncateAt.END);
				}

				if (i == 0) {
					// タイトル部分の設定
					textView.setText(title);
					textView.setTextColor(AppUtils.getColorCompat(context, R.color.titleColor));

				} else if (i == 1) {
					// サムネの設定
					Bitmap thumbnail = args.getParcelable("Thumbnail");
					String thumText = args.getString("ThumbnailText");

					// The thumbnail container is made visible only when both the bitmap and a
					// non-blank caption are supplied; otherwise it keeps the layout's default
					// visibility.
					if (thumbnail != null && AppUtils.isNotBlank(thumText)) {
						view.findViewById(R.id.thumbnailContainer)
								.setVisibility(View.VISIBLE);
						((ImageView) view
								.findViewById(R.id.thumbnail))
								.setImageBitmap(thumbnail);
						((TextView) view
								.findViewById(R.id.thumbnailText))
								.setText(thumText);
					}

					// The divider is added before its row, so dividers sit between the title and
					// the first button and between buttons, with none after the last.
					rootLayout.addView(this.createDivider(context));

					textView.setText(buttonIds[i - 1]);
				} else if (i == buttonIds.length) {
					// Only the final row is bolded. With a single id, the i == 1 branch handles
					// that row, so it gets the thumbnail check but not bold text.
					rootLayout.addView(this.createDivider(context));

					textView.setText(buttonIds[i - 1]);
					textView.setTypeface(Typeface.DEFAULT_BOLD);

				} else {
					rootLayout.addView(this.createDivider(context));

					textView.setText(buttonIds[i - 1]);
				}

				rootLayout.addView(view);
			}

			return rootLayout;
		}

		/**
		 * Makes a full-width horizontal rule from the platform divider drawable, stretched with
		 * FIT_XY.
		 */
		private View createDivider(Context context) {
			ImageView dividerImageView = new ImageView(context);
			dividerImageView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			dividerImageView
					.setImageResource(android.R.drawable.divider_horizontal_bright);
			dividerImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			return dividerImageView;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Returns an empty Dialog; its content comes from onCreateView.
			Dialog dialog = new Dialog(this.getActivity());

			this.setCancelable(this.getArguments().getBoolean(
					"Cancelable", true));

			return dialog;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			Dialog dialog = this.getDialog();

			// The current window attributes are changed and then written back, so only the width
			// changes.
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

			int orientation = this.getResources().getConfiguration().orientation;

			// Landscape sizes the width from the screen height, other orientations from the screen
			// width. A screen width of 1080 gives (int)(1080 * 0.80f) = 864.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				params.width = (int) (CmoaApplication.getInstance().getScreenHeight() * 0.80f);
			} else {
				params.width = (int) (CmoaApplication.getInstance().getScreenWidth() * 0.80f);
			}

			dialog.getWindow().setAttributes(params);
			// Replaces the default window background with the app's dialog background after the
			// size is set.
			dialog.getWindow().setBackgroundDrawableResource(
					R.drawable.dialogBackground);
		}
	}

	/**
	 * Like ButtonListDialogFragment, except the button cells sit side by side. The title is one
	 * full-width row, then a single divider, then one horizontal row that holds every button.
	 */
	public static class ButtonGridDialogFragment extends OptionDialogFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

			Context context = this.getActivity().getApplicationContext();
			Bundle args = this.getArguments();

			int iSequenceNumber = args.getInt("DialogId", 0);
			DialogType[] dtArray = DialogType.values();

			setItem(dtArray[iSequenceNumber]);

			int[] buttonIds = args.getIntArray("ButtonIds");

			LinearLayout rootLayout = new LinearLayout(context);
			rootLayout.setOrientation(LinearLayout.VERTICAL);
			rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			String title = args.getString("Title");

			boolean singleLine = args.getBoolean("SingleLine", false);
			// Each button cell gets its own params object; this variable only holds the most
			// recent one.
			LinearLayout.LayoutParams param_of_singleLine = null;
			for (int i = 0; i < buttonIds.length + 1; i++) {
				View view = inflater.inflate(
						R.layout.itemLayout, null);

				if (i > 0) {
					view.setTag(i - 1);
					view.setOnClickListener(this.itemClickListener);
				}

				TextView textView = (TextView) view
						.findViewById(R.id.textView);

				if (singleLine) {
					textView.setSingleLine();
					textView.setEllipsize(TextUtils.TruncateAt.END);
				}

				if (i == 0) {
					// タイトル部分の設定
					textView.setText(title);
					textView.setTextColor(AppUtils.getColorCompat(context, R.color.titleColor));

					// Only the title is added straight to the vertical root. The button cells go
					// into the horizontal row that is appended at the end.
					rootLayout.addView(view);
				} else if (i == 1) {
					// サムネの設定
					Bitmap thumbnail = args.getParcelable("Thumbnail");
					String thumText = args.getString("ThumbnailText");

					if (thumbnail != null && AppUtils.isNotBlank(thumText)) {
						view.findViewById(R.id.thumbnailContainer)
								.setVisibility(View.VISIBLE);
						((ImageView) view
								.findViewById(R.id.thumbnail))
								.setImageBitmap(thumbnail);
						((TextView) view
								.findViewById(R.id.thumbnailText))
								.setText(thumText);
					}

					// Each cell starts 10 px wide with weight 1, so the leftover width is shared
					// equally and the cells end up about the same width. For example, three cells
					// in 800 px each get roughly 266 px.
					param_of_singleLine = new LinearLayout.LayoutParams(10,
							LayoutParams.WRAP_CONTENT, 1);
					view.setLayoutParams(param_of_singleLine);

					// This is the only divider in the grid. It is added while handling the first
					// button, so it sits between the title and the row of buttons.
					rootLayout.addView(this.createDivider(context));

					textView.setText(buttonIds[i - 1]);
					linearLayout.addView(view);
				} else if (i == buttonIds.length) {
					param_of_singleLine = new LinearLayout.LayoutParams(10,
							LayoutParams.WRAP_CONTENT, 1);
					view.setLayoutParams(param_of_singleLine);

					textView.setText(buttonIds[i - 1]);
					textView.setTypeface(Typeface.DEFAULT_BOLD);
					linearLayout.addView(view);
				} else {
					param_of_singleLine = new LinearLayout.LayoutParams(10,
							LayoutParams.WRAP_CONTENT, 1);
					view.setLayoutParams(param_of_singleLine);

					textView.setText(buttonIds[i - 1]);

					linearLayout.addView(view);
				}
			}

			// The button row is added last, below the title and the divider.
			rootLayout.addView(linearLayout);

			return rootLayout;
		}

		private View createDivider(Context context) {
			ImageView dividerImageView = new ImageView(context);
			dividerImageView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			dividerImageView
					.setImageResource(android.R.drawable.divider_horizontal_bright);
			dividerImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			return dividerImageView;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = new Dialog(this.getActivity());

			this.setCancelable(this.getArguments().getBoolean(
					"Cancelable", true));

			return dialog;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			Dialog dialog = this.getDialog();

			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

			int orientation = this.getResources().getConfiguration().orientation;

			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				params.width = (int) (CmoaApplication.getInstance().getScreenHeight() * 0.80f);
			} else {
				params.width = (int) (CmoaApplication.getInstance().getScreenWidth() * 0.80f);
			}

			dialog.getWindow().setAttributes(params);
			dialog.getWindow().setBackgroundDrawableResource(
					R.drawable.dialogBackground);
		}
	}

	/**
	 * Shows a fixed two-button layout with no title bar. Neither button carries text from the
	 * Bundle here, and each button is tagged with a standard DialogInterface button constant so
	 * itemClickListener can handle it like an alert button.
	 */
	public static class ConfirmDialogFragment extends OptionDialogFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

			Bundle args = this.getArguments();
			int iSequenceNumber = args.getInt("DialogId", 0);
			DialogType[] dtArray = DialogType.values();

			setItem(dtArray[iSequenceNumber]);

			// ConfirmDialogLayoutを取得
			View layout = inflater.inflate(
					R.layout.buttonsLayout, null);

			// 各ボタンを取得
			Button positiveButton = (Button) layout
					.findViewById(R.id.positiveButton);
			// The negativeButton view is stored in neutralButton and tagged BUTTON_NEGATIVE below.
			Button neutralButton = (Button) layout
					.findViewById(R.id.negativeButton);

			// positiveButtonに、それを識別するボタン番号をtagとしてセットする。
			positiveButton.setTag(DialogInterface.BUTTON_POSITIVE);
			positiveButton.setOnClickListener(this.itemClickListener);

			// negativeButtonに、それを識別するボタン番号をtagとしてセットする。
			neutralButton.setTag(DialogInterface.BUTTON_NEGATIVE);
			neutralButton.setOnClickListener(this.itemClickListener);

			return layout;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = new Dialog(this.getActivity());

			this.setCancelable(this.getArguments().getBoolean(
					"Cancelable", true));

			return dialog;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			Dialog dialog = this.getDialog();

			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

			int orientation = this.getResources().getConfiguration().orientation;

			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				params.width = (int) (CmoaApplication.getInstance().getScreenHeight() * 0.80f);
			} else {
				params.width = (int) (CmoaApplication.getInstance().getScreenWidth() * 0.80f);
			}

			dialog.getWindow().setAttributes(params);
			dialog.getWindow().setBackgroundDrawableResource(
					R.drawable.dialogBackground);
		}
	}

	/**
	 * Same list structure as ButtonListDialogFragment, but the labels come as literal strings in
	 * "ButtonItems" instead of resource ids. The title is left-aligned and padded, and no row is
	 * bolded.
	 */
	public static class TextListDialogFragment extends OptionDialogFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

			Context context = this.getActivity().getApplicationContext();
			Bundle args = this.getArguments();

			int iSequenceNumber = args.getInt("DialogId", 0);
			DialogType[] dtArray = DialogType.values();

			setItem(dtArray[iSequenceNumber]);

			// The array must be present, because its length drives the loop.
			String[] buttonItems = args.getStringArray("ButtonItems");

			LinearLayout rootLayout = new LinearLayout(context);
			rootLayout.setOrientation(LinearLayout.VERTICAL);
			rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			String title = args.getString("Title");

			boolean singleLine = args.getBoolean("SingleLine", false);

			for (int i = 0; i < buttonItems.length + 1; i++) {
				View view = inflater.inflate(
						R.layout.itemLayout, null);

				if (i > 0) {
					view.setTag(i - 1);
					view.setOnClickListener(this.itemClickListener);
				}

				TextView textView = (TextView) view
						.findViewById(R.id.textView);

				if (singleLine) {
					textView.setSingleLine();
					textView.setEllipsize(TextUtils.TruncateAt.END);
				}

				if (i == 0) {
					// タイトル部分の設定
					textView.setText(title);
					textView.setTextColor(context.getResources().getColor(R.color.titleColor));
					textView.setGravity(Gravity.LEFT);
					// Padding is given in raw pixels: 50 left and right, 10 top and bottom.
					textView.setPadding(50, 10, 50, 10);
				} else if (i == 1) {
					// サムネの設定
					Bitmap thumbnail = args.getParcelable("Thumbnail");
					String thumText = args.getString("ThumbnailText");

					if (thumbnail != null && AppUtils.isNotBlank(thumText))
					{
						view.findViewById(R.id.thumbnailContainer).setVisibility(View.VISIBLE);
						((ImageView) view.findViewById(R.id.thumbnail)).setImageBitmap(thumbnail);
						((TextView) view.findViewById(R.id.thumbnailText)).setText(thumText);
					}

					rootLayout.addView(this.createDivider(context));

					textView.setText(buttonItems[i - 1]);
				} else if (i == buttonItems.length) {
					rootLayout.addView(this.createDivider(context));

					textView.setText(buttonItems[i - 1]);
				} else {
					rootLayout.addView(this.createDivider(context));

					textView.setText(buttonItems[i - 1]);
				}

				rootLayout.addView(view);
			}

			return rootLayout;
		}

		private View createDivider(Context context) {
			ImageView dividerImageView = new ImageView(context);
			dividerImageView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			dividerImageView
					.setImageResource(android.R.drawable.divider_horizontal_bright);
			dividerImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			return dividerImageView;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = new Dialog(this.getActivity());

			this.setCancelable(this.getArguments().getBoolean(
					"Cancelable", true));

			return dialog;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			Dialog dialog = this.getDialog();

			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

			int orientation = this.getResources().getConfiguration().orientation;

			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				params.width = (int) (CmoaApplication.getInstance().getScreenHeight() * 0.80f);
			} else {
				params.width = (int) (CmoaApplication.getInstance().getScreenWidth() * 0.80f);
			}

			dialog.getWindow().setAttributes(params);
			dialog.getWindow().setBackgroundDrawableResource(
					R.drawable.dialogBackground);
		}
	}

	/**
	 * A list like ButtonListDialogFragment with a bold title. It also resizes its window when the
	 * configuration changes, deciding the orientation by comparing the screen width and height
	 * from the application instance rather than reading the configuration.
	 */
	public static class ChoiceDialogFragment extends OptionDialogFragment {

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);

			Dialog dialog = this.getDialog();

			WindowManager.LayoutParams params = dialog.getWindow()
					.getAttributes();

			// Whichever side is shorter drives the width. With a width of 1920 and a height of
			// 1080, the dialog becomes (int)(1080 * 0.80f) = 864 px wide.
			if (CmoaApplication.getInstance().getScreenWidth() > CmoaApplication
					.getInstance().getScreenHeight()) {
				params.width = (int) (CmoaApplication.getInstance()
						.getScreenHeight() * 0.80f);
			} else {
				params.width = (int) (CmoaApplication.getInstance()
						.getScreenWidth() * 0.80f);
			}

			// The background is reapplied along with the new width after each configuration
			// change.
			dialog.getWindow().setAttributes(params);
			dialog.getWindow().setBackgroundDrawableResource(
					R.drawable.dialogBackground);

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

			Context context = this.getActivity().getApplicationContext();
			Bundle args = this.getArguments();

			int iSequenceNumber = args.getInt("DialogId", 0);
			DialogType[] dtArray = DialogType.values();

			setItem(dtArray[iSequenceNumber]);

			int[] buttonIds = args.getIntArray("ButtonIds");

			LinearLayout rootLayout = new LinearLayout(context);
			rootLayout.setOrientation(LinearLayout.VERTICAL);
			rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			String title = args.getString("Title");

			boolean singleLine = args.getBoolean("SingleLine", false);

			for (int i = 0; i < buttonIds.length + 1; i++) {
				View view = inflater.inflate(
						R.layout.itemLayout, null);

				if (i > 0) {
					view.setTag(i - 1);
					view.setOnClickListener(this.itemClickListener);
				}

				TextView textView = (TextView) view
						.findViewById(R.id.textView);

				if (singleLine) {
					textView.setSingleLine();
					textView.setEllipsize(TextUtils.TruncateAt.END);
				}

				if (i == 0) {
					// タイトル部分の設定
					textView.setText(title);
					textView.setTextColor(AppUtils.getColorCompat(context, R.color.titleColor));
					// Unlike the other list fragments, the title here is also drawn bold.
					textView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);

				} else if (i == 1) {
					// サムネの設定
					Bitmap thumbnail = args.getParcelable("Thumbnail");
					String thumText = args.getString("ThumbnailText");

					if (thumbnail != null && AppUtils.isNotBlank(thumText)) {
						view.findViewById(R.id.thumbnailContainer)
								.setVisibility(View.VISIBLE);
						((ImageView) view
								.findViewById(R.id.thumbnail))
								.setImageBitmap(thumbnail);
						((TextView) view
								.findViewById(R.id.thumbnailText))
								.setText(thumText);
					}

					rootLayout.addView(this.createDivider(context));

					textView.setText(buttonIds[i - 1]);
				} else if (i == buttonIds.length) {
					rootLayout.addView(this.createDivider(context));

					textView.setText(buttonIds[i - 1]);
					textView.setTypeface(Typeface.DEFAULT_BOLD);

				} else {
					rootLayout.addView(this.createDivider(context));

					textView.setText(buttonIds[i - 1]);
				}

				rootLayout.addView(view);
			}

			return rootLayout;
		}

		private View createDivider(Context context) {
			ImageView dividerImageView = new ImageView(context);
			dividerImageView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			dividerImageView
					.setImageResource(android.R.drawable.divider_horizontal_bright);
			dividerImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			return dividerImageView;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = new Dialog(this.getActivity());

			this.setCancelable(this.getArguments().getBoolean(
					"Cancelable", true));

			return dialog;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			Dialog dialog = this.getDialog();

			WindowManager.LayoutParams params = dialog.getWindow()
					.getAttributes();

			// Uses the same shorter-side rule as onConfigurationChanged, so the first layout and
			// later rotations agree.
			if (CmoaApplication.getInstance().getScreenWidth() > CmoaApplication
					.getInstance().getScreenHeight()) {
				params.width = (int) (CmoaApplication.getInstance()
						.getScreenHeight() * 0.80f);
			} else {
				params.width = (int) (CmoaApplication.getInstance()
						.getScreenWidth() * 0.80f);
			}

			dialog.getWindow().setAttributes(params);
			dialog.getWindow().setBackgroundDrawableResource(
					R.drawable.dialogBackground);
		}

	}

	/**
	 * Shows guide text from the "guideline.txt" asset in a scroll view set to half the screen
	 * height, with previous and next image buttons. The scroll view is kept in a field so its
	 * height can be recomputed when the configuration changes.
	 */
	public static class GuideDialogFragment extends OptionDialogFragment {

		/**
		 * Stays null until onCreateView runs; onConfigurationChanged checks for that before using
		 * it.
		 */
		private ScrollView scrollView = null;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

			Bundle args = this.getArguments();
			int iSequenceNumber = args.getInt("DialogId", 0);
			DialogType[] dtArray = DialogType.values();

			setItem(dtArray[iSequenceNumber]);

			// ガイドダイアログのレイアウトを取得
			View layout = inflater.inflate(
					R.layout.guideLayout, null);

			// 前後のボタンを取得
			ImageView prevButton = (ImageView) layout
					.findViewById(R.id.prevButton);
			// Previous is tagged BUTTON_NEGATIVE and next BUTTON_POSITIVE, so itemClickListener
			// sees the same constants the alert dialogs use.
			prevButton.setOnClickListener(this.itemClickListener);
			prevButton.setTag(DialogInterface.BUTTON_NEGATIVE);

			ImageView nextButton = (ImageView) layout
					.findViewById(R.id.nextButton);
			nextButton.setOnClickListener(this.itemClickListener);
			nextButton.setTag(DialogInterface.BUTTON_POSITIVE);

			Context context = this.getActivity().getApplicationContext();

			// ガイドテキストのファイルからテキストを取得
			SpannableStringBuilder str = null;
			// If reading the asset fails, the error code is logged and str stays null, so the
			// guide text view is set to empty text.
			try {
				str = FileUtils.readAssetText(context, "guideline.txt");
			} catch (ExceptionBase e) {
				AppLogger.logError(e.getErrorCode());
			}

			// ガイドテキストのセット
			((TextView) layout.findViewById(R.id.guideText))
					.setText(str);

			// The scroll height is half the screen height when the view is first created; for a
			// height of 1920 that is 960 px.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, CmoaApplication.getInstance()
							.getScreenHeight() / 2);

             this.scrollView = ((ScrollView) layout.findViewById(R.id.guideScroll));

             this.scrollView.setLayoutParams(param);

			// Legacy devices get a different background resource for the next button.
			if (AppUtils.isLegacyDevice(this.getActivity()
					.getApplicationContext())) {
				((ImageView) layout.findViewById(R.id.nextButton))
						.setBackgroundResource(R.drawable.guideImageLegacy);
			} else {
				((ImageView) layout.findViewById(R.id.nextButton))
						.setBackgroundResource(R.drawable.guideImage);
			}

			return layout;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = new Dialog(this.getActivity());

			this.setCancelable(this.getArguments().getBoolean(
					"Cancelable", true));

			return dialog;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			Dialog dialog = this.getDialog();

			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

			int orientation = this.getResources().getConfiguration().orientation;

			// Same landscape rule as the list fragments: the width is 80% of the screen height in
			// landscape and 80% of the screen width otherwise.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				params.width = (int) (CmoaApplication.getInstance()
						.getScreenHeight() * 0.80f);
			} else {
				params.width = (int) (CmoaApplication.getInstance()
						.getScreenWidth() * 0.80f);
			}

			dialog.getWindow().setAttributes(params);
			dialog.getWindow().setBackgroundDrawableResource(
					R.drawable.dialogBackground);
		}

		 /**
		  * On a configuration change the scroll height is recomputed: half the screen height in
		  * portrait and half the screen width in any other orientation.
		  */
		 @Override
	        public void onConfigurationChanged(Configuration newConfig) {
	            super.onConfigurationChanged(newConfig);

	            LinearLayout.LayoutParams scrollParam;

	            int orientation = newConfig.orientation;

	            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
	                scrollParam = new LinearLayout.LayoutParams(
	                        LayoutParams.WRAP_CONTENT,
	                        CmoaApplication.getInstance().getScreenHeight() / 2);
	            } else {
	                scrollParam = new LinearLayout.LayoutParams(
	                        LayoutParams.WRAP_CONTENT, CmoaApplication
	                                .getInstance().getScreenWidth() / 2);
	            }

	            // A configuration change can arrive before onCreateView has set the field, so a
	            // null scroll view is skipped.
	            if (this.scrollView != null) {
	                this.scrollView.setLayoutParams(scrollParam);
	            }

	        }
	}
}
