/*
 * Builds alert dialogs through a fluent API shaped like AlertDialog.Builder, but the dialogs it
 * makes draw their content through CustomAlertController. Each outer setter forwards to a nested
 * DialogBuilder, which only records values in a CustomAlertController.AlertParams. Nothing reaches
 * a dialog until create or show: each call builds a new MMAlertDialog, applies the recorded params
 * to its controller, then sets the cancel and key behaviour. The dialog sends its content setters
 * to the controller, installs the controller's layout in onCreate, and logs rather than throws
 * when showing, cancelling or dismissing fails. When an Activity is passed in, the context used
 * for everything is the one returned by Utils.getRootActivity.
 */
package elmero.uiframe.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import elmero.uiframe.R;
import elmero.util.AspLog;
import elmero.util.Utils;

public class CustomAlertDialogBuilder {

	/**
	 * The context that resources are resolved against and that the dialog is built with, after the
	 * Activity substitution in the constructor.
	 */
	private Context context;
	/**
	 * Holds every recorded setting; the outer setters keep no state of their own and only forward
	 * here.
	 */
	private MMAlertDialog.DialogBuilder builder;
    /**
     * Decides in create() whether the stored theme is passed on; only the two-argument constructor
     * sets it to true.
     */
    private boolean useTheme;
    private int theme = 5;
	
	/**
	 * Builder with no theme, so create() uses the dialog's plain constructor.
	 */
	public CustomAlertDialogBuilder(Context context) {
		this.context = context;
		if (context instanceof Activity) {
			// An Activity is swapped for whatever Utils.getRootActivity returns for it; any other
			// kind of context is kept as given.
			this.context = Utils.getRootActivity((Activity)context);
		} 
		// Built after the swap so that DialogBuilder's params, and every dialog created from them,
		// use the substituted context.
		builder = new MMAlertDialog.DialogBuilder(this.context);
		useTheme = false;
	}
	
	/**
	 * Runs the one-argument constructor first so the context swap and builder exist, then records
	 * the theme for create().
	 */
	public CustomAlertDialogBuilder(Context context, int dialogTheme) {
		this(context);
		theme = dialogTheme;
		useTheme = true;
	}
	
	/**
	 * The resource id is turned into text immediately by DialogBuilder through the context, not
	 * when the dialog is created.
	 */
	public CustomAlertDialogBuilder setTitle(int titleId) {
		builder.setTitle(titleId);
		return this;
	}
	
	public CustomAlertDialogBuilder setTitle(CharSequence title) {
		builder.setTitle(title);
		return this;
	}
	
	/**
	 * Stored as a view in the params; how it combines with a plain title is left to the controller
	 * when the params are applied.
	 */
	public CustomAlertDialogBuilder setCustomTitle(View v) {
        builder.setCustomTitle(v);
        return this;
    }
	
	public CustomAlertDialogBuilder setMessage(int messageId) {
        builder.setMessage(messageId);
        setMessageIcon(R.drawable.uif_custom_dlgicon_info);
        return this;
    }

    public CustomAlertDialogBuilder setMessage(CharSequence message) {
        builder.setMessage(message);
        setMessageIcon(R.drawable.uif_custom_dlgicon_info);
        return this;
    }
    
    public CustomAlertDialogBuilder setMessageIcon(int iconId) {
    	return this;
    }

    public CustomAlertDialogBuilder setMessageIcon(Drawable icon) {
    	return this;
    }
    
    /**
     * Unlike the title and message, the icon stays a resource id in the params and is not resolved
     * here.
     */
    public CustomAlertDialogBuilder setIcon(int iconId) {
        builder.setIconResource(iconId);
        return this;
    }

    public CustomAlertDialogBuilder setIcon(Drawable icon) {
        builder.setIcon(icon);
        return this;
    }
    
    /**
     * Records both the text and the listener; calling any positive-button overload again replaces
     * both.
     */
    public CustomAlertDialogBuilder setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textId, listener);
        return this;
    }
    
    public CustomAlertDialogBuilder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }
    
    /**
     * Same rule as the positive button: a later call replaces the earlier text and listener.
     */
    public CustomAlertDialogBuilder setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        return this;
    }
    
    public CustomAlertDialogBuilder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }
    
    public CustomAlertDialogBuilder setNeutralButton(int textId, final DialogInterface.OnClickListener listener) {
        builder.setNeutralButton(textId, listener);
        return this;
    }
    
    public CustomAlertDialogBuilder setNeutralButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        builder.setNeutralButton(text, listener);
        return this;
    }
    
    /**
     * Recorded and applied by create(); touches outside the dialog never cancel it, whatever this
     * value is, because create() turns that off.
     */
    public CustomAlertDialogBuilder setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    /**
     * Passed to the dialog even when null, so a null here leaves the new dialog with no cancel
     * listener.
     */
    public CustomAlertDialogBuilder setOnCancelListener(final DialogInterface.OnCancelListener onCancelListener) {
        builder.setOnCancelListener(onCancelListener);
        return this;
    }

    public CustomAlertDialogBuilder setOnKeyListener(final DialogInterface.OnKeyListener onKeyListener) {
        builder.setOnKeyListener(onKeyListener);
        return this;
    }

    /**
     * The item array is read from resources at call time; the listener goes into the same
     * click-listener slot used by setAdapter, setCursor and the single-choice setters, so the last
     * of those calls decides it.
     */
    public CustomAlertDialogBuilder setItems(int itemsId, final DialogInterface.OnClickListener listener) {
        builder.setItems(itemsId, listener);
        return this;
    }

    public CustomAlertDialogBuilder setItems(CharSequence[] items, final DialogInterface.OnClickListener listener) {
        builder.setItems(items, listener);
        return this;
    }

    /**
     * Stores the adapter in its own params field, separate from the item array, and overwrites the
     * shared click listener.
     */
    public CustomAlertDialogBuilder setAdapter(final ListAdapter adapter, final DialogInterface.OnClickListener listener) {
        builder.setAdapter(adapter, listener);
        return this;
    }

    /**
     * labelColumn names the cursor column whose values become the row labels; the listener again
     * lands in the shared click slot.
     */
    public CustomAlertDialogBuilder setCursor(final Cursor cursor, final DialogInterface.OnClickListener listener, String labelColumn) {
        builder.setCursor(cursor, listener, labelColumn);
        return this;
    }
    
	/**
	 * The checkedItems array is kept by reference in the params, and the choice is marked
	 * multiple.
	 */
	public CustomAlertDialogBuilder setMultiChoiceItems(int itemsId, boolean[] checkedItems, final DialogInterface.OnMultiChoiceClickListener listener) {
        builder.setMultiChoiceItems(itemsId, checkedItems, listener);
        return this;
    }

    public CustomAlertDialogBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, final DialogInterface.OnMultiChoiceClickListener listener) {
       builder.setMultiChoiceItems(items, checkedItems, listener);
        return this;
    }

    /**
     * Cursor form: isCheckedColumn names the column giving each row's initial checked state and
     * labelColumn its text.
     */
    public CustomAlertDialogBuilder setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn, final DialogInterface.OnMultiChoiceClickListener listener) {
        builder.setMultiChoiceItems(cursor, isCheckedColumn, labelColumn, listener);
        return this;
    }
    
    /**
     * checkedItem is the index of the preselected row, recorded together with a flag marking the
     * list as single choice.
     */
    public CustomAlertDialogBuilder setSingleChoiceItems(int itemsId, int checkedItem, final DialogInterface.OnClickListener listener) {
        builder.setSingleChoiceItems(itemsId, checkedItem, listener);
        return this;
    }

    public CustomAlertDialogBuilder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn, final DialogInterface.OnClickListener listener) {
        builder.setSingleChoiceItems(cursor, checkedItem, labelColumn, listener);
        return this;
    }

    public CustomAlertDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, final DialogInterface.OnClickListener listener) {
        builder.setSingleChoiceItems(items, checkedItem, listener);
        return this;
    }

    public CustomAlertDialogBuilder setSingleChoiceItems(ListAdapter adapter, int checkedItem, final DialogInterface.OnClickListener listener) {
        builder.setSingleChoiceItems(adapter, checkedItem, listener);
        return this;
    }

    /**
     * Stored in the params for the controller to attach to the list when they are applied.
     */
    public CustomAlertDialogBuilder setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
        builder.setOnItemSelectedListener(listener);
        return this;
    }

    /**
     * Clears any spacing recorded by an earlier call; see the matching DialogBuilder method.
     */
    public CustomAlertDialogBuilder setView(View view) {
        builder.setView(view);
        return this;
    }
    
    /**
     * Records the view plus four spacing values around it, and marks the spacing as given.
     */
    public CustomAlertDialogBuilder setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
        builder.setView(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
        return this;
    }
    
    public CustomAlertDialogBuilder setInverseBackgroundForced(boolean forceInverseBackground) {
        builder.setInverseBackgroundForced(forceInverseBackground);
        return this;
    }
    
    /**
     * Only recorded in the params; its effect depends on how the controller applies it.
     */
    public CustomAlertDialogBuilder setRecycleOnMeasureEnabled(boolean enabled) {
        builder.setRecycleOnMeasureEnabled(enabled);
        return this;
    }
    
    /**
     * Example: built with CustomAlertDialogBuilder(ctx, t), useTheme is true and this returns
     * builder.create(t); built with one argument, it returns builder.create() and the theme field
     * is not read.
     */
    public AlertDialog create() {    	
    	return useTheme ? builder.create(theme) : builder.create();
    }
    
    /**
     * Calls builder.create() directly, not this class's create(), so the theme stored by the
     * two-argument constructor is not used here; the dialog is shown before it is returned.
     */
    public AlertDialog show() {  
    	AlertDialog dialog = builder.create();
    	dialog.show();
    	return dialog;
    }
    
    /**
     * Builds with the given theme regardless of useTheme or the stored theme, then shows the
     * dialog and returns it.
     */
    public AlertDialog show(int dialogTheme) {
    	AlertDialog dialog =builder.create(dialogTheme);
    	dialog.show();
    	return dialog;
    }
    
	/**
	 * AlertDialog subclass whose title, message, icon, view and buttons are all handled by its own
	 * CustomAlertController rather than the inherited ones.
	 */
	public static class MMAlertDialog extends AlertDialog {
		
    	/**
    	 * Created in every constructor from this dialog and its window; all content setters and
    	 * key handling go through it.
    	 */
    	private CustomAlertController controller;
    	
		protected MMAlertDialog(Context context) {
			// The superclass constructor runs first so getWindow() already returns the window
			// handed to the controller below.
			super(context);
			controller = new CustomAlertController(context, this, getWindow());
		}
		
		protected MMAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
			controller = new CustomAlertController(context, this, getWindow());
		}
		
		protected MMAlertDialog(Context context, int theme) {
			super(context, theme);
			controller = new CustomAlertController(context, this, getWindow());
		}
		
		/**
		 * Buttons come from the controller, so lookups match the layout it installed in onCreate.
		 */
		public Button getButton(int whichButton) {
			return controller.getButton(whichButton);
		}
		
		public ListView getListView() {
			return controller.getListView();
		}

        public void setOnKeyListener(OnKeyListener onKeyListener) {
            super.setOnKeyListener(onKeyListener);
        }
        
		/**
		 * Goes through the inherited setTitle as well as the controller, so the window's own title
		 * is set too, not only the drawn one.
		 */
		public void setTitle(CharSequence title) {
			super.setTitle(title);
			controller.setTitle(title);
		}
		
		/**
		 * Unlike setTitle, this goes only to the controller; the inherited implementation is
		 * bypassed.
		 */
		public void setCustomTitle(View customTitleView) {
			controller.setCustomTitle(customTitleView);
		}
	
		public void setMessage(CharSequence message) {
			controller.setMessage(message);
		}
		
		public void setMessageIcon(int resId) {
			controller.setMessageIcon(resId);
		}
		
		public void setMessageIcon(Drawable icon) {
			controller.setMessageIcon(icon);
		}
		
		public void setView (View view) {
			controller.setView(view);
		}
		
		public void setView (View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
			controller.setView(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
		}
		
		/**
		 * The Message form passes a null listener to the controller; the listener form below
		 * passes a null Message.
		 */
		public void setButton (int whichButton, CharSequence text, Message msg) {
			controller.setButton(whichButton, text, null, msg);
		}
		
		public void setButton (int whichButton, CharSequence text, OnClickListener listener) {
			controller.setButton(whichButton, text, listener, null);
		}
		
		/**
		 * The numbered forms map BUTTON1, BUTTON2 and BUTTON3, AlertDialog's older names for the
		 * positive, negative and neutral buttons, onto setButton with that id.
		 */
		public void setButton(CharSequence text, Message msg) {
			setButton(BUTTON1, text, msg);
		}
	
		public void setButton2(CharSequence text, Message msg) {
			setButton(BUTTON2, text, msg);
		}
	
		public void setButton3(CharSequence text, Message msg) {
			setButton(BUTTON3, text, msg);
		}
	
		public void setButton(CharSequence text, final OnClickListener listener) {
			setButton(BUTTON1, text, listener);
		}
	
		public void setButton2(CharSequence text, final OnClickListener listener) {
			setButton(BUTTON2, text, listener);
		}
	
		public void setButton3(CharSequence text, final OnClickListener listener) {
			setButton(BUTTON3, text, listener);
		}
	
		/**
		 * Both icon forms go only to the controller.
		 */
		public void setIcon(int resId) {
			controller.setIcon(resId);
		}
	
		public void setIcon(Drawable icon) {
			controller.setIcon(icon);
		}
	
		/**
		 * Passed to the controller, which decides the background when it lays out the content.
		 */
		public void setInverseBackgroundForced(boolean forceInverseBackground) {
			controller.setInverseBackgroundForced(forceInverseBackground);
		}

		/**
		 * Any exception from the inherited show is logged with its stack trace at warning level
		 * and not rethrown, so the caller gets no signal; check isShowing if it matters.
		 */
		@Override
        public void show() {
        	try {
        		super.show();
        	} catch (Exception e) {
				AspLog.w(TAG, "MMAlertDialog show exception\n" + Log.getStackTraceString(e));
        	}
        }
        
        /**
         * Same pattern as show: a failure while cancelling is logged and swallowed.
         */
        @Override
        public void cancel() {
        	try {
        		super.cancel();
        	} catch (Exception e) {
				AspLog.w(TAG, "MMAlertDialog cancel exception\n" + Log.getStackTraceString(e));
        	}
        }
        
        /**
         * Same pattern again for dismiss, so calling it on a dialog whose window is already gone
         * does not propagate the error.
         */
        @Override
        public void dismiss() {
        	try {
        		super.dismiss();
        	} catch (Exception e) {
				AspLog.w(TAG, "MMAlertDialog dismiss exception\n" + Log.getStackTraceString(e));
        	}
        }
		
	    /**
	     * super.onCreate is not called, so the inherited AlertDialog content is not installed; the
	     * controller builds the window content instead from the params applied in create.
	     */
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	    	AspLog.d(TAG, "onCreate: " + savedInstanceState);
	        controller.installContent();
	    }
	
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // The search key is always consumed here, before the controller or the default
	        // handling can see it.
	        if (keyCode == KeyEvent.KEYCODE_SEARCH)
	        	return true;
	        // The controller gets the next chance; only keys it does not take fall through to the
	        // default Dialog handling.
	        if (controller.onKeyDown(keyCode, event))
	        	return true;
	        return super.onKeyDown(keyCode, event);
	    }
	
	   @Override
	    public boolean onKeyUp(int keyCode, KeyEvent event) {
	        // Key releases follow the same order: controller first, then the default handling.
	        if (controller.onKeyUp(keyCode, event))
	            return true;
	        return super.onKeyUp(keyCode, event);
	    }
	   
	    @Override
	    public boolean dispatchTouchEvent(MotionEvent ev) {
	        // The window's view hierarchy gets the touch first; only an unhandled touch reaches
	        // onTouchEvent.
	        if (getWindow().superDispatchTouchEvent(ev)) {
	            return true;
	        }
	        return onTouchEvent(ev);
	    }
	
	    @Override
	    public boolean dispatchTrackballEvent(MotionEvent ev) {
	        // Trackball events take the same route: window first, then onTrackballEvent.
	        if (getWindow().superDispatchTrackballEvent(ev)) {
	            return true;
	        }
	        return onTrackballEvent(ev);
	    }
	
	    /**
	     * Records settings in AlertParams and turns them into a dialog in create; every setter
	     * returns this so calls can be chained.
	     */
	    static final class DialogBuilder {

			/**
			 * One params object per builder, shared by every dialog it creates; each create reads
			 * the values as they are at that moment.
			 */
			private final CustomAlertController.AlertParams params;
	
	        public DialogBuilder(Context context) {
	            params = new CustomAlertController.AlertParams(context);
	        }
	
	        public final DialogBuilder setTitle(int titleId) {
	            // Resolved through the params context at call time, so a missing resource fails
	            // here rather than in create.
	            params.mTitle = params.mContext.getText(titleId);
	            return this;
	        }
	
	        public final DialogBuilder setTitle(CharSequence title) {
	            params.mTitle = title;
	            return this;
	        }
	
	        public final DialogBuilder setCustomTitle(View customTitleView) {
	            params.mCustomTitleView = customTitleView;
	            return this;
	        }
	
	        public final DialogBuilder setMessage(int resId) {
	            params.mMessage = params.mContext.getText(resId);
	            return this;
	        }
	
	        public final DialogBuilder setMessage(CharSequence message) {
	            params.mMessage = message;
	            return this;
	        }
	
	        /**
	         * Stored as an id next to mIcon; which of the two wins is decided when the params are
	         * applied.
	         */
	        public final DialogBuilder setIconResource(int resId) {
	            params.mIconId = resId;
	            return this;
	        }
	
	        public final DialogBuilder setIcon(Drawable icon) {
	            params.mIcon = icon;
	            return this;
	        }
	
	        public final DialogBuilder setPositiveButton(int textId, final OnClickListener listener) {
	            params.mPositiveButtonText = params.mContext.getText(textId);
	            params.mPositiveButtonListener = listener;
	            return this;
	        }
	
	        public final DialogBuilder setPositiveButton(CharSequence text, final OnClickListener listener) {
	            params.mPositiveButtonText = text;
	            params.mPositiveButtonListener = listener;
	            return this;
	        }
	
	        public final DialogBuilder setNegativeButton(int textId, final OnClickListener listener) {
	            params.mNegativeButtonText = params.mContext.getText(textId);
	            params.mNegativeButtonListener = listener;
	            return this;
	        }
	
	        public final DialogBuilder setNegativeButton(CharSequence text, final OnClickListener listener) {
	            params.mNegativeButtonText = text;
	            params.mNegativeButtonListener = listener;
	            return this;
	        }
	
	        public final DialogBuilder setNeutralButton(int textId, final OnClickListener listener) {
	            params.mNeutralButtonText = params.mContext.getText(textId);
	            params.mNeutralButtonListener = listener;
	            return this;
	        }
	
	        public final DialogBuilder setNeutralButton(CharSequence text, final OnClickListener listener) {
	            params.mNeutralButtonText = text;
	            params.mNeutralButtonListener = listener;
	            return this;
	        }
	
	        public final DialogBuilder setCancelable(boolean cancelable) {
	            params.mCancelable = cancelable;
	            return this;
	        }
	
	        public final DialogBuilder setOnCancelListener(final OnCancelListener listener) {
	            params.mOnCancelListener = listener;
	            return this;
	        }
	
	        public final DialogBuilder setOnKeyListener(final OnKeyListener listener) {
	            params.mOnKeyListener = listener;
	            return this;
	        }
	
	        public final DialogBuilder setItems(int itemsId, final OnClickListener listener) {
	            // Reads the whole text array from resources now and replaces any array set before.
	            params.mItems = params.mContext.getResources().getTextArray(itemsId);
	            params.mOnClickListener = listener;
	            return this;
	        }
	
	        public final DialogBuilder setItems(CharSequence[] items, final OnClickListener listener) {
	            params.mItems = items;
	            params.mOnClickListener = listener;
	            return this;
	        }
	
	        public final DialogBuilder setAdapter(final ListAdapter adapter, final OnClickListener listener) {
	            params.mAdapter = adapter;
	            params.mOnClickListener = listener;
	            return this;
	        }
	
	        public final DialogBuilder setCursor(final Cursor cursor, final OnClickListener listener, String labelColumn) {
	            params.mCursor = cursor;
	            params.mLabelColumn = labelColumn;
	            params.mOnClickListener = listener;
	            return this;
	        }
	
	        public final DialogBuilder setMultiChoiceItems(int itemsId, boolean[] checkedItems, final OnMultiChoiceClickListener listener) {
	            params.mItems = params.mContext.getResources().getTextArray(itemsId);
	            params.mOnCheckboxClickListener = listener;
	            params.mCheckedItems = checkedItems;
	            params.mIsMultiChoice = true;
	            return this;
	        }
	
	        public final DialogBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, final OnMultiChoiceClickListener listener) {
	            params.mItems = items;
	            params.mOnCheckboxClickListener = listener;
	            params.mCheckedItems = checkedItems;
	            params.mIsMultiChoice = true;
	            return this;
	        }
	
	        /**
	         * Marks the list as multi-choice and takes both labels and checked states from the
	         * cursor columns named.
	         */
	        public final DialogBuilder setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn,
	                final OnMultiChoiceClickListener listener) {
	            params.mCursor = cursor;
	            params.mOnCheckboxClickListener = listener;
	            params.mIsCheckedColumn = isCheckedColumn;
	            params.mLabelColumn = labelColumn;
	            params.mIsMultiChoice = true;
	            return this;
	        }
	
	        public final DialogBuilder setSingleChoiceItems(int itemsId, int checkedItem, final OnClickListener listener) {
	            params.mItems = params.mContext.getResources().getTextArray(itemsId);
	            params.mOnClickListener = listener;
	            params.mCheckedItem = checkedItem;
	            params.mIsSingleChoice = true;
	            return this;
	        }
	
	        public final DialogBuilder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn, final OnClickListener listener) {
	            params.mCursor = cursor;
	            params.mOnClickListener = listener;
	            params.mCheckedItem = checkedItem;
	            params.mLabelColumn = labelColumn;
	            params.mIsSingleChoice = true;
	            return this;
	        }
	
	        public final DialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, final OnClickListener listener) {
	            params.mItems = items;
	            params.mOnClickListener = listener;
	            params.mCheckedItem = checkedItem;
	            params.mIsSingleChoice = true;
	            return this;
	        }
	
	        public final DialogBuilder setSingleChoiceItems(ListAdapter adapter, int checkedItem, final OnClickListener listener) {
	            params.mAdapter = adapter;
	            params.mOnClickListener = listener;
	            params.mCheckedItem = checkedItem;
	            params.mIsSingleChoice = true;
	            return this;
	        }
	
	        public final DialogBuilder setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
	            params.mOnItemSelectedListener = listener;
	            return this;
	        }
	
	        public final DialogBuilder setView(View view) {
	            params.mView = view;
	            // Clears the spacing flag, so spacing stored by an earlier setView with spacing is ignored.
	            params.mViewSpacingSpecified = false;
	            return this;
	        }
	
	        /**
	         * Example: setView(v, 8, 4, 8, 4) records those four values and sets
	         * mViewSpacingSpecified; a later setView(v) clears the flag again.
	         */
	        public final DialogBuilder setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
	            params.mView = view;
	            params.mViewSpacingSpecified = true;
	            params.mViewSpacingLeft = viewSpacingLeft;
	            params.mViewSpacingTop = viewSpacingTop;
	            params.mViewSpacingRight = viewSpacingRight;
	            params.mViewSpacingBottom = viewSpacingBottom;
	            return this;
	        }
	
	        public final DialogBuilder setInverseBackgroundForced(boolean forceInverseBackground) {
	            params.mForceInverseBackground = forceInverseBackground;
	            return this;
	        }
	
	        public final DialogBuilder setRecycleOnMeasureEnabled(boolean enabled) {
	            params.mRecycleOnMeasure = enabled;
	            return this;
	        }
	
	        /**
	         * Each call builds a separate MMAlertDialog from the current params, so the builder
	         * can produce more than one dialog.
	         */
	        public final AlertDialog create() {
	            MMAlertDialog dialog = new MMAlertDialog(params.mContext);
	            // The params are applied to the dialog's controller before onCreate runs, so
	            // installContent later finds them in place.
	            params.apply(dialog.controller);
	            dialog.setCancelable(params.mCancelable);
	            dialog.setOnCancelListener(params.mOnCancelListener);
	            // Always set to false, independent of mCancelable, so a touch outside the dialog
	            // never cancels it.
	            dialog.setCanceledOnTouchOutside(false);
	            // The key listener is set only when one was recorded, leaving the new dialog with
	            // none otherwise.
	            if (params.mOnKeyListener != null) {
	                dialog.setOnKeyListener(params.mOnKeyListener);
	            }
	            return dialog;
	        }
	        
	        /**
	         * Same steps as create(), but the dialog is built with the given theme.
	         */
	        public final AlertDialog create(int dialogTheme) {
	            MMAlertDialog dialog = new MMAlertDialog(params.mContext, dialogTheme);
	            params.apply(dialog.controller);
	            dialog.setCancelable(params.mCancelable);
	            dialog.setOnCancelListener(params.mOnCancelListener);
	            dialog.setCanceledOnTouchOutside(false);
	            if (params.mOnKeyListener != null) {
	                dialog.setOnKeyListener(params.mOnKeyListener);
	            }
	            return dialog;
	        }
	    }
	}
	
    
    /**
     * Log tag used by the nested dialog's lifecycle messages; being static in the outer class it
     * is visible inside MMAlertDialog.
     */
    public static final String TAG = "MMAlertDialog";
}
