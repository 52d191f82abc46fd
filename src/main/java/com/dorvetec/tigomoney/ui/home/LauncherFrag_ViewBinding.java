/*
 * Connects LauncherFrag to its inflated layout: it looks up each view, stores it in the fragment's
 * fields, and attaches click listeners that call the fragment's handler methods. Every lookup must
 * succeed except the QR layout and QR icon, which use plain findViewById so a layout without them
 * still binds. Each view that gets a listener is also kept in a field of this class, so unbind can
 * remove the listener later. unbind clears both the fragment fields and these references, and can
 * run only once.
 */
package com.dorvetec.tigomoney.ui.home;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvetec.tigomoney.R;

public class LauncherFrag_ViewBinding implements Unbinder
{
	/**
	 * Set in the constructor and cleared by unbind; a null value means the bindings are already
	 * gone.
	 */
	private LauncherFrag target;

	/**
	 * References kept only so unbind can detach their listeners. viewQr stays null when the layout
	 * has no QR icon.
	 */
	private View viewTeletonBanner;
	private View viewRefreshButton;
	private View viewCashIn;
	private View viewSend;
	private View viewRequest;
	private View viewMiniCargas;
	private View viewQr;
	private View viewBillPay;
	private View viewLocales;
	private View viewRemittance;
	private View viewMovimientos;
	private View viewRefreshTransactions;
	private View viewCreditCardBanner;

	public LauncherFrag_ViewBinding(final LauncherFrag target, View source)
	{
		this.target = target;

		View view;
		// The description string names the field and the method, and only appears in the failure
		// message if the view is missing.
		view = Utils.findRequiredView(source, R.id.home_launcher_banner_donate, "field 'mTeletonBanner' and method 'onTeletonClick'");
		target.mTeletonBanner = view;
		viewTeletonBanner = view;
		// DebouncingOnClickListener ignores repeat clicks that arrive before it resets, so a
		// double tap runs the handler once.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onTeletonClick();
			}
		});
		target.mLowBalanceBanner = Utils.findRequiredView(source, R.id.home_balance_banner, "field 'mLowBalanceBanner'");
		view = Utils.findRequiredView(source, R.id.refresh_imgbutton, "field 'mRefreshButton' and method 'refreshClick'");
		// The same view is found once and then checked as an ImageButton, so the field and the
		// click listener share one lookup.
		target.mRefreshButton = Utils.castView(view, R.id.refresh_imgbutton, "field 'mRefreshButton'", ImageButton.class);
		viewRefreshButton = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.refreshClick();
			}
		});
		target.mBalanceText = Utils.findRequiredViewAsType(source, R.id.balance_text, "field 'mBalanceText'", TextView.class);
		target.mRefreshText = Utils.findRequiredViewAsType(source, R.id.refresh_text, "field 'mRefreshText'", TextView.class);
		target.mBillPayLayout = Utils.findRequiredView(source, R.id.home_launcher_bill_payment_transaction_layout, "field 'mBillPayLayout'");
		target.localesItem = Utils.findRequiredView(source, R.id.home_launcher_locales_layout, "field 'localesItem'");
		target.p2pRequest = Utils.findRequiredView(source, R.id.home_launcher_request_money_layout, "field 'p2pRequest'");
		// A plain lookup, so a missing view gives null instead of failing; LauncherFrag checks for
		// that null.
		target.qrTransactionLayout = source.findViewById(R.id.home_launcher_qr_transaction_layout);
		target.remittanceItem = Utils.findRequiredView(source, R.id.home_launcher_remittance_layout, "field 'remittanceItem'");
		target.pendingTransactionControls = Utils.findRequiredView(
				source,
				R.id.pending_transaction_controls,
				"field 'pendingTransactionControls'");
		view = Utils.findRequiredView(source, R.id.llt_cash_in, "field 'cashInContainer' and method 'onCashInClick'");
		target.cashInContainer = view;
		viewCashIn = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onCashInClick();
			}
		});
		target.creditCardBanner = Utils.findRequiredViewAsType(source, R.id.credit_card_banner, "field 'creditCardBanner'", RelativeLayout.class);
		view = Utils.findRequiredView(source, R.id.home_launcher_send, "method 'onSendClick'");
		viewSend = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onSendClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.home_launcher_request, "method 'onRequestClick'");
		viewRequest = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onRequestClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.home_launcher_minicargas_ic, "method 'onMiniCargasClick'");
		viewMiniCargas = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onMiniCargasClick();
			}
		});
		// The QR icon is optional, like its layout: without it no listener is attached and viewQr
		// stays null.
		view = source.findViewById(R.id.home_launcher_qr_transaction_ic);
		if (view != null)
		{
			viewQr = view;
			view.setOnClickListener(new DebouncingOnClickListener()
			{
				@Override
				public void doClick(View p0)
				{
					target.onQRClick();
				}
			});
		}
		view = Utils.findRequiredView(source, R.id.home_launcher_bill_payment_transaction_ic, "method 'onBillPayClick'");
		viewBillPay = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onBillPayClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.home_launcher_locales_ic, "method 'onLocalesClick'");
		viewLocales = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onLocalesClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.home_launcher_remittance_ic, "method 'onRemittanceClick'");
		viewRemittance = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onRemittanceClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.home_launcher_movimientos_ic, "method 'onMovimientosClick'");
		viewMovimientos = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onMovimientosClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.refresh_pending_transactions, "method 'refreshTransactions'");
		viewRefreshTransactions = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.refreshTransactions();
			}
		});
		view = Utils.findRequiredView(source, R.id.credit_card_banner_button, "method 'onCreditCardBannerClick'");
		viewCreditCardBanner = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onCreditCardBannerClick();
			}
		});
		// The string comes from the resources of the inflated view's context, so it follows that
		// context's configuration.
		Context context = source.getContext();
		Resources res = context.getResources();

		target.mRefreshFormat = res.getString(R.string.balance_refresh_text_fmt);
	}

	@Override
	public void unbind()
	{
		LauncherFrag target = this.target;
		// A second call fails here, because the first call already set target to null.
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTeletonBanner = null;
		target.mLowBalanceBanner = null;
		target.mRefreshButton = null;
		target.mBalanceText = null;
		target.mRefreshText = null;
		target.mBillPayLayout = null;
		target.localesItem = null;
		target.p2pRequest = null;
		target.qrTransactionLayout = null;
		target.remittanceItem = null;
		target.pendingTransactionControls = null;
		target.cashInContainer = null;
		target.creditCardBanner = null;

		// Listeners are removed before the references are dropped, so the views no longer call
		// into the fragment.
		viewTeletonBanner.setOnClickListener(null);
		viewTeletonBanner = null;
		viewRefreshButton.setOnClickListener(null);
		viewRefreshButton = null;
		viewCashIn.setOnClickListener(null);
		viewCashIn = null;
		viewSend.setOnClickListener(null);
		viewSend = null;
		viewRequest.setOnClickListener(null);
		viewRequest = null;
		viewMiniCargas.setOnClickListener(null);
		viewMiniCargas = null;
		// Checked for null because the QR icon may never have been bound.
		if (viewQr != null)
		{
			viewQr.setOnClickListener(null);
			viewQr = null;
		}
		viewBillPay.setOnClickListener(null);
		viewBillPay = null;
		viewLocales.setOnClickListener(null);
		viewLocales = null;
		viewRemittance.setOnClickListener(null);
		viewRemittance = null;
		viewMovimientos.setOnClickListener(null);
		viewMovimientos = null;
		viewRefreshTransactions.setOnClickListener(null);
		viewRefreshTransactions = null;
		viewCreditCardBanner.setOnClickListener(null);
		viewCreditCardBanner = null;

	}
}
