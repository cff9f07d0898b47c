/*
 * Builds the order-screen row that lets the user pick a payment mode and submit the order. getView
 * inflates the layout, fills a ListView through PaymodeAdapter (whose rows are built in code),
 * preselects the mode saved for the current user and sizes the list to its content. Tapping a row
 * changes the adapter's selected mode, which is the state the pay button reads: it reports an
 * event, saves that mode as this user's default and hands it to IOrderManager.submitOrder. While
 * the view is attached it also receives coin balance changes through Pay3rdHelper, and a
 * successful order disables the pay button.
 */
package cn.zendarel.miguhui.order.itemdata;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnAttachStateChangeListener;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.order.OrderResult;
import cn.zendarel.miguhui.order.datafactory.IOrderManager;
import cn.zendarel.miguhui.order.datamodule.IHandleOrderPayModeClickListener;
import cn.zendarel.miguhui.order.datamodule.IHandleOrderResultListener;
import cn.zendarel.miguhui.order.datamodule.PayModeInfo;
import cn.zendarel.miguhui.pay.IHandleMiguBiChangeListener;
import cn.zendarel.miguhui.pay.Pay3rdHelper;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.Utils;

import java.util.ArrayList;
import java.util.List;

import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.widget.AccidentProofClick;
import elmero.uiframe.widget.RecycledImageView;
import elmero.util.cypher.CryptSharedPreferences;

public class OrderPayModeItemData extends AbstractListItemData implements
		OnClickListener, IHandleOrderResultListener,
		IHandleMiguBiChangeListener {

	private ArrayList<PayModeInfo> mPayModes;
	private PaymodeAdapter mPayModeAdapter;
	private ListView mListViewPayMode;
	private Button mButtonPay;
	/**
	 * Optional callback told of each row click; null is allowed and simply skipped.
	 */
	private IHandleOrderPayModeClickListener mOrderListener;
	private Activity mCallerActivity;
	private AccidentProofClick mAccidentClick;
	private IOrderManager mManager;
	/**
	 * Preference keys: PAYER_DEFAULT holds the msisdn of the user who last paid, PAYMODE_DEFAULT
	 * that payment's PayMode code; they are written together in setDefaultPayMode and read
	 * together in getDefaultPayMode.
	 */
	private static String PAYMODE_DEFAULT = "miguhui.order.defaultmode";
	private static String PAYER_DEFAULT = "miguhui.order.defaultpayer";

	public OrderPayModeItemData(Activity context, IOrderManager manager,
			ArrayList<PayModeInfo> payModes) {
		mCallerActivity = context;
		mPayModes = payModes;
		mAccidentClick = new AccidentProofClick();
		mManager = manager;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View view = null;
		// With a null or empty list no view is inflated and null is returned, so mButtonPay,
		// mListViewPayMode and mPayModeAdapter stay unset.
		if (mPayModes != null && mPayModes.size() != 0) {
			view = LayoutInflater.from(mCallerActivity).inflate(
					R.layout.migu_order_paymode_layout, parent, false);
			// Ties the balance listener to attachment, so balance updates are received only while
			// this row is in a window and are dropped once it is detached.
			view.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {

				@Override
				public void onViewDetachedFromWindow(View v) {
					Pay3rdHelper.unregisterMiguBiChangeListener(OrderPayModeItemData.this);
				}

				@Override
				public void onViewAttachedToWindow(View v) {
					Pay3rdHelper.registerMiguBiChangeListener(OrderPayModeItemData.this);
				}
			});
			mListViewPayMode = (ListView) view
					.findViewById(R.id.listviewPaymodes);
			mButtonPay = (Button) view.findViewById(R.id.orderSumbitTv);
			mButtonPay.setOnTouchListener(mAccidentClick);
			mButtonPay.setOnClickListener(this);
			mPayModeAdapter = new PaymodeAdapter(mCallerActivity, mPayModes);

			// The selection is set before setAdapter, so the first rendering already shows the
			// saved mode as checked.
			mPayModeAdapter.setPayMode(getDefaultPayMode(mPayModes));

			mListViewPayMode.setAdapter(mPayModeAdapter);
			// Must run after setAdapter because it reads the adapter; it gives the list a fixed
			// height so every row shows without the list scrolling itself.
			setListViewHeight(mListViewPayMode);

			updateView(view, position, parent);
		}
		return view;
	}

	@Override
	public void updateView(View contentView, int position, ViewGroup parent) {

	}

	/**
	 * Measures each row with unspecified specs and sums the heights plus one divider between each
	 * pair of rows; for example, three rows measuring 120px with a 2px divider give 360 + 2 * 2 =
	 * 364px.
	 */
	private void setListViewHeight(ListView listView) {

		ListAdapter adapterPayMode = listView.getAdapter();
		if (adapterPayMode != null) {
			int totalHeight = 0;
			for (int i = 0; i < adapterPayMode.getCount(); i++) {
				View listItem = adapterPayMode.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (adapterPayMode.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}

	/**
	 * Returns the saved mode only when the saved payer equals the current token's msisdn, ignoring
	 * case, and a mode with the saved code is in the list; otherwise the first mode, or null for
	 * an empty list. Example: modes 2 and 6 with saved code 6 give mode 6 for the same user, but
	 * mode 2 after another user logs in.
	 */
	private PayModeInfo getDefaultPayMode(ArrayList<PayModeInfo> mPayModes) {
		SharedPreferences prefs = CryptSharedPreferences
				.getDefaultSharedPreferences(mCallerActivity);
		String payer = prefs.getString(PAYER_DEFAULT, "");
		if (payer.equalsIgnoreCase(MiguApplication.getTokenInfo(mCallerActivity).msisdn)) {
			for (PayModeInfo mode : mPayModes) {
				// With no saved code the lookup falls back to 0, so only a mode whose PayMode is 0
				// could match.
				if (mode != null && mode.PayMode == prefs.getInt(PAYMODE_DEFAULT, 0)) {
					return mode;
				}
			}
		}
		return (mPayModes != null && mPayModes.size() > 0) ? mPayModes.get(0) : null;
	}
	
	/**
	 * Stores the current msisdn next to the code, so the choice is restored only for this same
	 * user.
	 */
	private void setDefaultPayMode(int mode) {
		Editor editor = CryptSharedPreferences.getDefaultSharedPreferences(mCallerActivity).edit();
		editor.putString(PAYER_DEFAULT, MiguApplication.getTokenInfo(mCallerActivity).msisdn);
		editor.commit();
		editor.putInt(PAYMODE_DEFAULT, mode);
		editor.commit();
	}

	/**
	 * Builds each row in code and tracks a single selected mode, which getView compares by
	 * reference against the list items.
	 */
	private class PaymodeAdapter extends BaseAdapter {
		private Context mContext;
		private List<PayModeInfo> mList;
		/**
		 * Fixed ids for the row's child views, so getView can find them again in recycled rows and
		 * the layout rules can refer to them; RIGHT_OF 1 in the name rule points at ImageId.
		 */
		private static final int ImageId = 1;
		private static final int PayNameId = 2;
		private static final int PayInfoId = 3;
		private static final int CheckId = 4;
		private static final int LineId = 5;
		private PayModeInfo mPayMode;

		public PaymodeAdapter(Context context, List<PayModeInfo> list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public PayModeInfo getItem(int index) {
			return mList.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Invalidating redraws every visible row, so each radio button reflects the new selection.
		 */
		public void setPayMode(PayModeInfo payMode) {
			mPayMode = payMode;
			notifyDataSetInvalidated();
		}

		public PayModeInfo getPayMode() {
			return mPayMode;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = convertView;
			if (view == null) {
				view = InitialPayView();
			}
			ImageView payIcon = (ImageView) view.findViewById(ImageId);
			TextView payName = (TextView) view.findViewById(PayNameId);
			TextView payInfo = (TextView) view.findViewById(PayInfoId);
			RadioButton check = (RadioButton) view.findViewById(CheckId);
			payIcon.setImageResource(getItem(position).PayIcon);
			payName.setText(getItem(position).PayName);
			payInfo.setText(getItem(position).PayInstrunction);
			// Identity comparison: the selected object must be the very instance held in the list,
			// which both getDefaultPayMode and row clicks supply.
			if (getPayMode() == getItem(position)) {
				check.setChecked(true);
			} else {
				check.setChecked(false);
			}

			// The listener is set again on every bind so a recycled row acts on its current
			// position.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The selection is updated before the external listener runs, so a later tap
					// on the pay button submits this mode.
					setPayMode(getItem(position));
					if (mOrderListener != null) {
						mOrderListener.HandleOrderPayModeClick(getItem(position));
					}
				}
			});
			return view;
		}

		private ViewGroup InitialPayView() {

			RelativeLayout relative = new RelativeLayout(mContext);

			relative.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(
							mContext, 60)));

			RecycledImageView payIcon = new RecycledImageView(mContext);
			payIcon.setId(ImageId);
			LayoutParams IconLParams = new LayoutParams(
					Utils.dip2px(mContext, 40), Utils.dip2px(mContext, 40));

			IconLParams.topMargin = Utils.dip2px(mContext, 10);
			IconLParams.bottomMargin = Utils.dip2px(mContext, 10);

			payIcon.setLayoutParams(IconLParams);

			/**
			 * PayName
			 */
			LayoutParams NameLParams = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			NameLParams.leftMargin = Utils.dip2px(mContext, 13);
			NameLParams.topMargin = Utils.dip2px(mContext, 12);
			NameLParams.addRule(RelativeLayout.RIGHT_OF, 1);

			TextView payName = new TextView(mContext);
			payName.setId(PayNameId);
			payName.setTextSize(12);
			payName.setTextColor(Color.parseColor("#444444"));
			payName.setLayoutParams(NameLParams);

			/**
			 * pay info
			 */
			LayoutParams InfoLParams = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			InfoLParams.topMargin = Utils.dip2px(mContext, 3);
			InfoLParams
					.addRule(RelativeLayout.ALIGN_LEFT, PayNameId);
			InfoLParams.addRule(RelativeLayout.BELOW, PayNameId);

			TextView payInfo = new TextView(mContext);
			payInfo.setId(PayInfoId);
			payInfo.setTextSize(12);
			payInfo.setTextColor(Color.parseColor("#aaaaaa"));
			payInfo.setLayoutParams(InfoLParams);

			/**
			 * check
			 */
			LayoutParams CheckLParams = new LayoutParams(
					Utils.dip2px(mContext, 20), Utils.dip2px(mContext, 20));
			CheckLParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			CheckLParams.addRule(RelativeLayout.CENTER_VERTICAL);
			CheckLParams.rightMargin = Utils.dip2px(mContext, 13);

			RadioButton check = new RadioButton(mContext);
			check.setId(CheckId);
			// Not clickable, so taps reach the row's click listener and the checked state changes
			// only through the adapter's selection.
			check.setClickable(false);
			// A transparent button drawable hides the standard radio circle; the background state
			// list below shows pay_check or pay_uncheck according to the checked state.
			check.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
			check.setLayoutParams(CheckLParams);

			StateListDrawable CheckBackgroup = new StateListDrawable();
			CheckBackgroup.addState(new int[] { android.R.attr.state_enabled,
					android.R.attr.state_checked }, mContext.getResources()
					.getDrawable(R.drawable.pay_check));
			CheckBackgroup.addState(new int[] { android.R.attr.state_enabled,
					-android.R.attr.state_checked }, mContext.getResources()
					.getDrawable(R.drawable.pay_uncheck));
			check.setBackgroundDrawable(CheckBackgroup);

			/**
			 * line
			 */
			LayoutParams LineLParams = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 1);
			// A one-pixel line pinned to the bottom serves as the row separator.
			LineLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			View line = new View(mContext);
			line.setId(LineId);
			line.setBackgroundColor(Color.parseColor("#e5e5e5"));
			line.setLayoutParams(LineLParams);

			relative.addView(payIcon);
			relative.addView(payName);
			relative.addView(payInfo);
			relative.addView(check);
			relative.addView(line);
			return relative;
		}

	}

	public void setIHandleOrderPayModeClickListener(
			IHandleOrderPayModeClickListener listener) {
		mOrderListener = listener;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.orderSumbitTv) {
			PayModeInfo mode = null;
			MiguEvent.Builder eb = new MiguEvent.Builder(mCallerActivity);
			// The event is reported on every pay tap, before and regardless of whether a mode is
			// selected.
			eb.setEvent(3).setObjectId(8);
			eb.build().report();
			
			if (mPayModeAdapter != null) {
				mode = mPayModeAdapter.getPayMode();
				if (mode != null) {
					// The default is saved only for a non-null selection, while submitOrder is
					// still called, with null, when nothing is selected.
					setDefaultPayMode(mode.PayMode);
				}
			}
			
			if (mManager != null) {
				mManager.submitOrder(mode);
			}
		}
	}

	@Override
	public void handleOrderSuccess(OrderResult result) {
		// The result callback posts its button changes to the UI thread, since views may only be
		// changed there.
		mCallerActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mButtonPay.setEnabled(false);
				mButtonPay.setTextColor(Color.parseColor("#999999"));
				mButtonPay.setText("已订购");
			}
		});
	}

	@Override
	public void handleOrderFailure(String message) {

	}

	@Override
	public void handleOrdering() {

	}

	@Override
	public void handleMiguBiChange(int count) {
		// Negative counts are shown as zero; for example, -5 is displayed as 0.
		if (count < 0) {
			count = 0;
		}
		if (mPayModes != null && mPayModes.size() > 0) {
			for (int i=0; i<mPayModes.size(); i++) {
				PayModeInfo mode = mPayModes.get(i);
				
				// Only the mode whose code is 6 displays the balance, and its instruction text is
				// rebuilt from the count each time, so a count of 12 yields text containing 12.
				if (mode != null && mode.PayMode == 6) {
					mode.PayInstrunction = "剩余咪咕币：" + count + "个";
				}
			}
			// The list items are changed on the calling thread, then only the redraw is posted to
			// the UI thread; the adapter is null until getView has built it.
			mCallerActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (mPayModeAdapter != null) {
						mPayModeAdapter.notifyDataSetInvalidated();
					}
				}
			});
		}
	}
}
