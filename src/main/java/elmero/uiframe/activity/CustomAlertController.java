/*
 * Builds and wires the window content of an alert dialog. AlertParams collects the title, message,
 * icons, buttons, list items and custom view, and its apply() copies whatever is set into a
 * CustomAlertController. When items, a cursor or an adapter are given, apply() also builds a
 * RecycleListView and its adapter. installContent() must run after that, because it reads the
 * stored fields to inflate the layout, hide empty panels, centre a lone button and attach the
 * list. A button click sends that button's stored Message, then a dismiss message, to
 * ButtonHandler, which calls the listener or dismisses the dialog.
 */
package elmero.uiframe.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import elmero.uiframe.R;

public class CustomAlertController {
	private final Context context;
	/**
	 * Package-visible so the list click listeners built in AlertParams.apply can pass this dialog
	 * to callbacks and dismiss it.
	 */
	final DialogInterface dialog;
	private final Window window;
	private CharSequence title;
	private CharSequence message;
	private ListView listView;
	private View customView;
	private View customTitleView;
	private Button positiveButton;
	private CharSequence positiveButtonText;
	private Message positiveButtonMessage;
	private Button negativeButton;
	private CharSequence negativeButtonText;
	private Message negativeButtonMessage;
	private Button neutralButton;
	private CharSequence neutralButtonText;
	private Message neutralButtonMessage;
	private ScrollView scrollView;
	/**
	 * -1 means unset; installContent hides the title icon only for an explicit 0, so -1 with no
	 * drawable leaves the icon view as the layout defines it.
	 */
	private int iconId = -1;
	private Drawable iconDrawable;
	private int viewSpacingLeft;
	private int viewSpacingTop;
	private int viewSpacingRight;
	private int viewSpacingBottom;
	private boolean viewSpacingSpecified = false;
	private Handler handler;
	private TextView titleView;
	private TextView messageView;
	private ListAdapter listAdapter;
	/**
	 * Row to pre-check and scroll to; installContent acts on it only when it is 0 or more.
	 */
	private int checkedItem = -1;
	/**
	 * -1 means unset; only a positive id is shown.
	 */
	private int messageIconId = -1;
	private Drawable messageIconDrawable;
	private ImageView messageIconView;
	private ImageView iconView;

	/**
	 * Runs button listeners and dismissals on the looper thread it was created on; it holds the
	 * dialog only weakly, so a listener can receive null once the dialog is gone.
	 */
	static final class ButtonHandler extends Handler {
		private WeakReference<DialogInterface> dialogRef;

		public ButtonHandler(DialogInterface dialog) {
			this.dialogRef = new WeakReference<DialogInterface>(dialog);
		}

		@Override
		public final void handleMessage(Message msg) {
			// Listener messages carry the button constant (a negative DialogInterface value) in
			// what and the OnClickListener in obj; dismiss messages use what 1 with the dialog in
			// obj, so the two kinds never collide.
			switch (msg.what) {
			case DialogInterface.BUTTON_POSITIVE:
			case DialogInterface.BUTTON_NEGATIVE:
			case DialogInterface.BUTTON_NEUTRAL:
				((DialogInterface.OnClickListener) msg.obj).onClick(this.dialogRef.get(), msg.what);
				break;
			case 1:
				((DialogInterface) msg.obj).dismiss();
				break;
			}
		}
	}

	public CustomAlertController(Context context, DialogInterface dialog, Window window) {
		this.context = context;
		this.dialog = dialog;
		this.window = window;
		// The no-argument Handler constructor binds to the current thread's Looper, so the
		// controller must be created on a thread that has one.
		this.handler = new ButtonHandler(dialog);
	}

	/** True if the view or any of its descendants accepts text input. */
	private static boolean containsTextEditor(View view) {
		if (view.onCheckIsTextEditor())
			return true;
		if (!(view instanceof ViewGroup))
			return false;
		ViewGroup group = (ViewGroup) view;
		// Children are checked from last to first, and the search stops at the first match.
		for (int i = group.getChildCount(); i > 0;) {
			i--;
			if (containsTextEditor(group.getChildAt(i)))
				return true;
		}
		return false;
	}

	/**
	 * Call once, after the setters or AlertParams.apply, and before anything else adds window
	 * content, because requestFeature is only allowed before setContentView.
	 */
	public void installContent() {
		this.window.requestFeature(Window.FEATURE_NO_TITLE);
		// Keep the input method from showing unless the custom view takes text input
		if (this.customView == null || !containsTextEditor(this.customView)) {
			this.window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
		this.window.setContentView(R.layout.uif_custom_alert_dialogv5);
		boolean hasButtons=false;
		LinearLayout contentPanel = (LinearLayout) this.window.findViewById(R.id.contentPanel);
		// Kept so onKeyDown and onKeyUp can pass keys to it; it is made unfocusable so focus goes
		// to buttons or list rows instead.
		this.scrollView = ((ScrollView) this.window.findViewById(R.id.scrollView));
		this.scrollView.setFocusable(false);
		this.messageIconView = ((ImageView) this.window.findViewById(R.id.messageIcon));
		// A drawable takes precedence over a resource id; the id must be positive, and with
		// neither the icon is hidden.
		if (this.messageIconDrawable != null) {
			this.messageIconView.setImageDrawable(this.messageIconDrawable);
			this.messageIconView.setVisibility(View.VISIBLE);
		} else if (this.messageIconId > 0) {
			this.messageIconView.setImageResource(this.messageIconId);
			this.messageIconView.setVisibility(View.VISIBLE);
		} else {
			this.messageIconView.setVisibility(View.GONE);
		}
		this.messageView = ((TextView) this.window.findViewById(R.id.message));
		if (this.messageView != null) {
			if (this.message != null) {
				this.messageView.setText(this.message);
			} else {
				// With no message, a list replaces the whole scroll view and the content panel
				// gets height 0 with weight 1, so the list fills the space left; with no list
				// either, the panel is hidden.
				this.messageView.setVisibility(View.GONE);
				this.scrollView.removeView(this.messageView);
				if (this.listView != null) {
					contentPanel.removeView(this.window.findViewById(R.id.scrollView));
					contentPanel.addView(this.listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					contentPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
				} else {
					contentPanel.setVisibility(View.GONE);
				}
			}
		}
		// In this layout the positive button uses id button2 and the negative uses button1.
		this.positiveButton = ((Button) this.window.findViewById(R.id.button2));
		this.negativeButton = ((Button) this.window.findViewById(R.id.button1));
		this.positiveButton.setOnClickListener(this.buttonClickListener);
		// Bit mask of the shown buttons: 1 positive, 2 negative, 4 neutral. For example, only a
		// negative button gives 2 and it is centred, while positive plus neutral gives 5 and
		// nothing is centred.
		int shownButtons = 0;
		// isEmpty treats null and "" alike, so a button with empty text stays hidden even if it
		// has a listener.
		if (TextUtils.isEmpty(this.positiveButtonText)) {
			this.positiveButton.setVisibility(View.GONE);
		}

		else {
			this.positiveButton.setText(this.positiveButtonText);
			this.positiveButton.setVisibility(View.VISIBLE);
			shownButtons=shownButtons | 0x1;

		}
		this.negativeButton.setOnClickListener(this.buttonClickListener);
		if (TextUtils.isEmpty(this.negativeButtonText)) {
			this.negativeButton.setVisibility(View.GONE);
		}
		else{
			this.negativeButton.setText(this.negativeButtonText);
			this.negativeButton.setVisibility(View.VISIBLE);
			shownButtons=shownButtons|0x2;
		}
		this.neutralButton = ((Button) this.window.findViewById(R.id.button3));
		this.neutralButton.setOnClickListener(this.buttonClickListener);
		if (TextUtils.isEmpty(this.neutralButtonText)) {
			this.neutralButton.setVisibility(View.GONE);
		}
		else{
			this.neutralButton.setText(this.neutralButtonText);
			this.neutralButton.setVisibility(View.VISIBLE);
			shownButtons=shownButtons|0x4;
		}

		if (shownButtons == 1) {
			centerButtonInRow(positiveButton);
		} else if (shownButtons == 2) {
			centerButtonInRow(negativeButton);
		} else if (shownButtons == 4) {
			centerButtonInRow(neutralButton);
		}

		if(shownButtons!=0){
			hasButtons = true;
		}



		LinearLayout topPanel = (LinearLayout) this.window.findViewById(R.id.topPanel);
		TypedArray typedArray = this.context.obtainStyledAttributes(null, R.styleable.MMAlertDialog, R.attr.alertDialogStyle, 0);
		// A custom title view replaces the title template entirely, so the title text and icon
		// settings are ignored.
		if (this.customTitleView != null) {
			topPanel.addView(this.customTitleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			this.window.findViewById(R.id.title_template).setVisibility(View.GONE);
		} else {
			boolean hasTitle = false;
			if (!TextUtils.isEmpty(this.title)) {
				hasTitle = true;
			}
			this.iconView = ((ImageView) this.window.findViewById(R.id.icon));
			if (hasTitle) {
				this.titleView = ((TextView) this.window.findViewById(R.id.alertTitle));
				this.titleView.setText(this.title);
				// Here a resource id beats a drawable, the opposite of the message icon order.
				// Only iconId 0 hides the icon and hands its padding to the title text.
				if (this.iconId > 0) {
					this.iconView.setImageResource(this.iconId);
				}else if (this.iconDrawable != null) {
					this.iconView.setImageDrawable(this.iconDrawable);
				}else if (this.iconId == 0){
					this.titleView.setPadding(this.iconView.getPaddingLeft(), this.iconView.getPaddingTop(), this.iconView.getPaddingRight(), this.iconView.getPaddingBottom());
					this.iconView.setVisibility(View.GONE);
				}
			} else {
				this.window.findViewById(R.id.title_template).setVisibility(View.GONE);
				this.iconView.setVisibility(View.GONE);
			}
		}

		FrameLayout customPanel=null;

		View buttonPanel = this.window.findViewById(R.id.buttonPanel);
		// The custom view fills the custom frame; padding is applied only when the five-argument
		// setView supplied spacing.
		if(customView!=null){
			customPanel = (FrameLayout) this.window.findViewById(R.id.customPanel);
			FrameLayout customFrame = (FrameLayout) this.window.findViewById(R.id.custom);
			customFrame.addView(this.customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			if (this.viewSpacingSpecified) {
				customFrame.setPadding(this.viewSpacingLeft, this.viewSpacingTop, this.viewSpacingRight, this.viewSpacingBottom);
			}
			// With a list present as well, weight 0 stops the custom panel from taking space the
			// list needs.
			if (this.listView != null) {
				LinearLayout.LayoutParams customParams = (LinearLayout.LayoutParams) customPanel.getLayoutParams();
				customParams.weight = 0.0F;
			}
		} else {
			this.window.findViewById(R.id.customPanel).setVisibility(View.GONE);
		}

		// The adapter is attached only here, after AlertParams.apply stored it; a preselected row
		// is both checked and scrolled into view.
		if (this.listView != null && this.listAdapter != null) {
			this.listView.setAdapter(this.listAdapter);
			if (this.checkedItem >= 0) {
				this.listView.setItemChecked(this.checkedItem, true);
				this.listView.setSelection(this.checkedItem);
			}
		}

		// List dialogs remove padding from every panel and the title margins so the list runs edge
		// to edge, and they hide the button panel when no button is shown.
		if (this.listView != null) {
			if (topPanel != null) {
				topPanel.setPadding(0, 0, 0, 0);
				LinearLayout titleTemplateLayout = (LinearLayout) topPanel.findViewById(R.id.title_template);
				if (titleTemplateLayout != null) {
					LinearLayout.LayoutParams titlerParams = (LinearLayout.LayoutParams) titleTemplateLayout.getLayoutParams();
					if (titlerParams != null) {
						titlerParams.bottomMargin = 0;
						titlerParams.topMargin = 0;
						titleTemplateLayout.setLayoutParams(titlerParams);
					}
				}
			}
			if (contentPanel != null) {
				contentPanel.setPadding(0, 0, 0, 0);
			}
			if (customPanel != null) {
				customPanel.setPadding(0, 0, 0, 0);
			}
			if (buttonPanel != null) {
				buttonPanel.setPadding(0, 0, 0, 0);
				if (!hasButtons) {
					buttonPanel.setVisibility(View.GONE);
				}
			}
			this.listView.setPadding(0, 0, 0, 0);
		}
		else {
			// Without a list, the button panel is changed only when no button is shown: its
			// padding is removed and it is hidden.
			if(buttonPanel!=null&&!hasButtons){
				buttonPanel.setPadding(0,0,0,0);
				if (!hasButtons) {
					buttonPanel.setVisibility(View.GONE);
				}
			}
		}

		typedArray.recycle();
	}

	/**
	 * Before installContent the title is only stored; after it, the visible title text changes
	 * too.
	 */
	public void setTitle(CharSequence title) {
		this.title = title;
		if (this.titleView != null)
			this.titleView.setText(title);
	}

	public void setCustomTitle(View customTitleView) {
		this.customTitleView = customTitleView;
	}

	public void setMessage(CharSequence message) {
		this.message = message;
		if (this.messageView != null)
			this.messageView.setText(message);
	}

	/**
	 * Negative ids such as the default -1 change nothing on screen, 0 hides the icon and a
	 * positive id shows it. installContent still prefers a drawable if one was set.
	 */
	public void setMessageIcon(int resId) {
		this.messageIconId = resId;
		if (this.messageIconView != null)
			if (this.messageIconId > 0) {
				this.messageIconView.setImageResource(this.messageIconId);
				this.messageIconView.setVisibility(View.VISIBLE);
			} else if (this.messageIconId == 0) {
				this.messageIconView.setVisibility(View.GONE);
			}
	}

	public void setMessageIcon(Drawable icon) {
		this.messageIconDrawable = icon;
		if (this.messageIconView != null)
			if (icon != null) {
				this.messageIconView.setImageDrawable(icon);
				this.messageIconView.setVisibility(View.VISIBLE);
			} else {
				this.messageIconView.setVisibility(View.GONE);
			}
	}

	/**
	 * Clears the spacing flag so padding from an earlier five-argument call is not applied.
	 */
	public void setView(View view) {
		this.customView = view;
		this.viewSpacingSpecified = false;
	}

	public void setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
		this.customView = view;
		this.viewSpacingSpecified = true;
		this.viewSpacingLeft = viewSpacingLeft;
		this.viewSpacingTop = viewSpacingTop;
		this.viewSpacingRight = viewSpacingRight;
		this.viewSpacingBottom = viewSpacingBottom;
	}

	/**
	 * Without an explicit Message, the listener is wrapped in a handler message whose what is the
	 * button constant. If both are null, no message is stored and a click only dismisses. Any
	 * value other than the three button constants throws.
	 */
	public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener, Message msg) {
		if ((msg == null) && (listener != null))
			msg = this.handler.obtainMessage(whichButton, listener);
		switch (whichButton) {
		case DialogInterface.BUTTON_POSITIVE:
			this.positiveButtonText = text;
			this.positiveButtonMessage = msg;
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			this.negativeButtonText = text;
			this.negativeButtonMessage = msg;
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			this.neutralButtonText = text;
			this.neutralButtonMessage = msg;
			break;
		default:
			throw new IllegalArgumentException("Button does not exist");
		}
	}

	public void setIcon(int resId) {
		this.iconId = resId;
		if (this.iconView != null)
			if (this.iconId > 0) {
				this.iconView.setImageResource(this.iconId);
				this.iconView.setVisibility(View.VISIBLE);
			} else if (this.iconId == 0) {
				this.iconView.setVisibility(View.GONE);
			}
	}

	public void setIcon(Drawable icon) {
		this.iconDrawable = icon;
		if (this.iconView != null)
			if (icon != null) {
				this.iconView.setImageDrawable(icon);
				this.iconView.setVisibility(View.VISIBLE);
			} else {
				this.iconView.setVisibility(View.GONE);
			}
	}

	public void setInverseBackgroundForced(boolean forceInverseBackground) {
	}

	public ListView getListView() {
		return this.listView;
	}

	/**
	 * Returns null before installContent has looked up the buttons, and for unknown constants.
	 */
	public Button getButton(int whichButton) {
		switch (whichButton) {
		case DialogInterface.BUTTON_POSITIVE:
			return this.positiveButton;
		case DialogInterface.BUTTON_NEGATIVE:
			return this.negativeButton;
		case DialogInterface.BUTTON_NEUTRAL:
			return this.neutralButton;
		default:
			return null;
		}
	}

	/**
	 * Lets the scroll view handle the key, for example to scroll a long message; returns false
	 * before installContent.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return (this.scrollView != null) && (this.scrollView.executeKeyEvent(event));
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return (this.scrollView != null) && (this.scrollView.executeKeyEvent(event));
	}

	/**
	 * Centres a lone button at weight 0.5 and shows the spacers on either side of it.
	 */
	private void centerButtonInRow(Button button){
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)button.getLayoutParams();
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layoutParams.weight = 0.5F;
		button.setLayoutParams(layoutParams);
		View leftSpacer = window.findViewById(R.id.leftSpacer);
		leftSpacer.setVisibility(View.VISIBLE);
		View rightSpacer = window.findViewById(R.id.rightSpacer);
		rightSpacer.setVisibility(View.VISIBLE);
	}

	/**
	 * Mutable holder for dialog settings; apply() pushes only the fields that were set into a
	 * controller.
	 */
	public static class AlertParams {
		public final Context mContext;
		public View mCustomTitleView;
		public Drawable mIcon;
		public boolean mForceInverseBackground;
		public Cursor mCursor;
		public String mLabelColumn;
		public String mIsCheckedColumn;
		public OnPrepareListViewListener mOnPrepareListViewListener;
		public final LayoutInflater mInflater;
		public ListAdapter mAdapter;
		public CharSequence mTitle;
		public CharSequence mMessage;
		public CharSequence[] mItems;
		public View mView;
		public int mViewSpacingLeft;
		public int mViewSpacingTop;
		public int mViewSpacingRight;
		public int mViewSpacingBottom;
		public CharSequence mPositiveButtonText;
		public DialogInterface.OnClickListener mPositiveButtonListener;
		public CharSequence mNegativeButtonText;
		public DialogInterface.OnClickListener mNegativeButtonListener;
		public CharSequence mNeutralButtonText;
		public DialogInterface.OnClickListener mNeutralButtonListener;
		public boolean mCancelable;
		public DialogInterface.OnCancelListener mOnCancelListener;
		public DialogInterface.OnKeyListener mOnKeyListener;
		public DialogInterface.OnClickListener mOnClickListener;
		public int mIconId = -1;
		public int mMessageIconId = -1;
		public Drawable mMessageIcon;
		public boolean mViewSpacingSpecified = false;
		public boolean[] mCheckedItems;
		public boolean mIsMultiChoice;
		public boolean mIsSingleChoice;
		public int mCheckedItem = -1;
		public DialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;
		public boolean mRecycleOnMeasure = true;
		public AdapterView.OnItemSelectedListener mOnItemSelectedListener;

		/**
		 * Dialogs start cancelable; the inflater is fetched once and reused for the list and its
		 * rows.
		 */
		public AlertParams(Context context) {
			this.mContext = context;
			this.mCancelable = true;
			this.mInflater = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		}

		public void apply(final CustomAlertController controller) {
			if (this.mCustomTitleView != null) {
				controller.setCustomTitle(this.mCustomTitleView);
			} else {
				if (this.mTitle != null) {
					controller.setTitle(this.mTitle);
				}

				if (this.mIcon != null) {
					controller.setIcon(this.mIcon);
				}
				// If both mIcon and mIconId are set, both setters run, and installContent later
				// prefers a positive id.
				if (this.mIconId >= 0) {
					controller.setIcon(this.mIconId);
				}

			}

			if (this.mMessageIcon != null)
				controller.setMessageIcon(this.mMessageIcon);
			if (this.mMessageIconId >= 0)
				controller.setMessageIcon(this.mMessageIconId);
			if (this.mMessage != null)
				controller.setMessage(this.mMessage);
			if (this.mPositiveButtonText != null)
				controller.setButton(DialogInterface.BUTTON_POSITIVE, this.mPositiveButtonText, this.mPositiveButtonListener, null);
			if (this.mNegativeButtonText != null)
				controller.setButton(DialogInterface.BUTTON_NEGATIVE, this.mNegativeButtonText, this.mNegativeButtonListener, null);
			if (this.mNeutralButtonText != null)
				controller.setButton(DialogInterface.BUTTON_NEUTRAL, this.mNeutralButtonText, this.mNeutralButtonListener, null);
			if (this.mForceInverseBackground)
				controller.setInverseBackgroundForced(true);
			// Adapter choice: multi-choice uses mItems or the cursor; otherwise the cursor comes
			// first, then mAdapter, then mItems. The row layout depends on single choice.
			if ((this.mItems != null) || (this.mCursor != null) || (this.mAdapter != null)) {
				ListAdapter adapter ;
				final RecycleListView listView;
				int itemLayout;
				listView = (RecycleListView) this.mInflater.inflate(R.layout.uif_custom_select_dialog, null);
				if (this.mIsMultiChoice) {
					if (this.mCursor == null)
						adapter = new ArrayAdapter<CharSequence>(this.mContext, android.R.layout.select_dialog_multichoice, android.R.id.text1, this.mItems) {
							@Override
							public final View getView(int position, View convertView, ViewGroup parent) {
								View view = super.getView(position, convertView, parent);
								// Applies the caller's initial checks as rows are drawn; it only
								// sets checks and never clears one.
								if (mCheckedItems != null) {
									boolean currentItemCheckState = mCheckedItems[position];
									if (currentItemCheckState)
										listView.setItemChecked(position, true);
								}
								return view;
							}
						};

					else
						adapter = new CursorAdapter(this.mContext, this.mCursor, false) {
							private final int labelIndex;
							private final int checkedIndex;

							{
								Cursor cursor = getCursor();
								// Column indexes are resolved once when the adapter is built; a
								// missing column makes getColumnIndexOrThrow throw
								// IllegalArgumentException.
								labelIndex = cursor.getColumnIndexOrThrow(mLabelColumn);
								checkedIndex = cursor.getColumnIndexOrThrow(mIsCheckedColumn);
							}

							@Override
							public final void bindView(View view, Context context, Cursor cursor) {
								((CheckedTextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(labelIndex));
								// A row counts as checked only when the column value is exactly 1.
								listView.setItemChecked(cursor.getPosition(), (cursor.getInt(checkedIndex) == 1));
							}

							@Override
							public final View newView(Context context, Cursor cursor, ViewGroup parent) {
								return mInflater.inflate(android.R.layout.select_dialog_multichoice, parent, false);
							}
						};
				} else {
					if (this.mIsSingleChoice) {
						itemLayout = android.R.layout.select_dialog_singlechoice;
					}
					else{
						itemLayout = R.layout.uif_custom_select_dialog_item;
					}
					if (this.mCursor == null)
						if (this.mAdapter != null) {
							adapter = this.mAdapter;
						}
						else
							adapter = new ArrayAdapter<CharSequence>(this.mContext, itemLayout, android.R.id.text1, this.mItems){
								@Override
								public View getView(int position, View convertView, ViewGroup parent) {
									View view = super.getView(position, convertView, parent);
									view.findViewById(android.R.id.text1);
									return view;
								}
							};

					else
						adapter = new SimpleCursorAdapter(this.mContext, itemLayout, this.mCursor, new String[] { this.mLabelColumn }, new int[] { android.R.id.text1 }){
							@Override
							public View newView(Context context, Cursor cursor, ViewGroup parent) {
								View view = super.newView(context, cursor, parent);
								view.findViewById(android.R.id.text1);
								return view;
							}
						};
				}
				if (this.mOnPrepareListViewListener != null)
					this.mOnPrepareListViewListener.onPrepareListView(listView);
				// Fields are set directly; installContent later attaches the adapter and the
				// checked item.
				controller.listAdapter = adapter;
				controller.checkedItem = this.mCheckedItem;
				// mOnClickListener takes precedence and the checkbox listener is used only without
				// it. Outside single choice, tapping a row reports it and dismisses at once, while
				// a single-choice dialog stays open.
				if (this.mOnClickListener != null) {
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							mOnClickListener.onClick(controller.dialog, position);
							if (!mIsSingleChoice)
								controller.dialog.dismiss();
						}
					});
				}
				else{
					if(mOnCheckboxClickListener!=null){
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Copies the list's new check state back into the caller's array
								// before the callback, so the array matches what is shown.
								if(mCheckedItems!=null){
									mCheckedItems[position] = listView.isItemChecked(position);
								}
								mOnCheckboxClickListener.onClick(controller.dialog,position,listView.isItemChecked(position));
							}
						});
					}
				}
				if (this.mOnItemSelectedListener != null)
					listView.setOnItemSelectedListener(this.mOnItemSelectedListener);
				// With neither flag the list keeps no choice state.
				if (this.mIsSingleChoice)
					listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				else if(this.mIsMultiChoice)
					listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

				// Read by RecycleListView.recycleOnMeasure during measuring.
				listView.recycleEnabled = this.mRecycleOnMeasure;
				listView.setSelector(R.drawable.uif_custom_select_item_focus);
				controller.listView = listView;
			}
			if (this.mView != null)
				if (this.mViewSpacingSpecified)
					controller.setView(this.mView, this.mViewSpacingLeft, this.mViewSpacingTop, this.mViewSpacingRight, this.mViewSpacingBottom);
				else
					controller.setView(this.mView);
		}

        public static interface OnPrepareListViewListener {
            public void onPrepareListView(ListView listView);
        }
    }

    /**
     * A ListView whose recycleOnMeasure answer comes from recycleEnabled, which apply() sets from
     * mRecycleOnMeasure.
     */
    public static class RecycleListView extends ListView {
        boolean recycleEnabled = true;

        public RecycleListView(Context context) {
            super(context);
        }

        public RecycleListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public RecycleListView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected boolean recycleOnMeasure() {
            return recycleEnabled;
        }
    }

    /**
     * Message.obtain sends a copy because a Message can only be sent once, so the stored
     * per-button message can be reused on every click. When setButton built that message it
     * targets the same handler, and the listener then runs before the dismiss queued after it.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            Message msg = null;
            if ((view == CustomAlertController.this.positiveButton) && (CustomAlertController.this.positiveButtonMessage != null))
                msg = Message.obtain(CustomAlertController.this.positiveButtonMessage);
            else if ((view == CustomAlertController.this.negativeButton) && (CustomAlertController.this.negativeButtonMessage != null))
                msg = Message.obtain(CustomAlertController.this.negativeButtonMessage);
            else if ((view == CustomAlertController.this.neutralButton) && (CustomAlertController.this.neutralButtonMessage != null))
                msg = Message.obtain(CustomAlertController.this.neutralButtonMessage);

            if (msg != null)
                msg.sendToTarget();

            // Sent on every click, including for buttons with no listener, so any button closes
            // the dialog.
            CustomAlertController.this.handler.obtainMessage(1, CustomAlertController.this.dialog).sendToTarget();
        }
    };
}
