/*
 * Runs the home launcher screen: it shows the balance with a "minutes since refresh" label, shows
 * or hides product shortcuts and banners according to feature flags, and sends each shortcut tap
 * to the host HomeActivity. The balance label is updated from one place only: the balance cache
 * subscription opened in onStart feeds applyBalance, which also records the refresh time. The view
 * refresh calls and manual refreshes only start requests and drive the spinning refresh icon. A
 * Handler re-renders the minutes label once a minute between onResume and onPause. Every handler
 * casts the host activity to HomeActivity, so the fragment must be hosted by one.
 */
package com.dorvetec.tigomoney.ui.home;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.core.UserSession;
import com.dorvetec.tigomoney.login.ApiException;
import com.dorvetec.tigomoney.login.RepositoryFactory;
import com.dorvetec.tigomoney.login.UserRepository;
import com.dorvetec.tigomoney.model.Balances;
import com.dorvetec.tigomoney.model.FeeRepository;
import com.dorvetec.tigomoney.data.common.ApiResponse;
import com.dorvetec.tigomoney.data.common.CachedValue;
import com.dorvetec.tigomoney.helpers.Config;
import com.dorvetec.tigomoney.helpers.CurrencyFormatter;
import com.dorvetec.tigomoney.helpers.ErrorHandler;
import com.dorvetec.tigomoney.helpers.Formatting;
import com.dorvetec.tigomoney.helpers.ServerSettings;
import com.dorvetec.tigomoney.helpers.TrackerProvider;
import com.dorvetec.tigomoney.analytics.Analytics;
import com.dorvetec.tigomoney.analytics.EventTracker;
import com.dorvetec.tigomoney.domain.service.PendingTransactionService;
import com.dorvetec.tigomoney.ui.BaseFragment;
import com.dorvetec.tigomoney.ui.ProgressDialog;

import java.util.Arrays;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import timber.log.Timber;

public class LauncherFrag extends BaseFragment
{
    @BindView( R.id.home_launcher_banner_donate )
    View mTeletonBanner;
    @BindView( R.id.home_balance_banner )
    View mLowBalanceBanner;
    @BindView( R.id.refresh_imgbutton )
    ImageButton mRefreshButton;
    @BindView( R.id.balance_text )
    TextView mBalanceText;
    @BindView( R.id.refresh_text )
    TextView mRefreshText;
    @BindView( R.id.home_launcher_bill_payment_transaction_layout )
    View mBillPayLayout;
    @BindView( R.id.home_launcher_locales_layout )
    View localesItem;
    @BindView( R.id.home_launcher_request_money_layout )
    View p2pRequest;
    @BindView( R.id.home_launcher_qr_transaction_layout )
    View qrTransactionLayout;
    @BindView( R.id.home_launcher_remittance_layout )
    View remittanceItem;
    @BindView( R.id.pending_transaction_controls )
    View pendingTransactionControls;

    @BindView ( R.id.llt_cash_in )
    View cashInContainer;
    /**
     * Loaded in onCreateView, so setRefreshing must not run before the view exists.
     */
    private Animation rotateAnimation;
    /**
     * Runs refreshRunnable on the thread that created it in onCreateView.
     */
    private Handler refreshHandler;

    /**
     * Kept apart from the inherited disposables so onDestroyView can cancel the view-creation
     * refresh on its own.
     */
    private Disposable startupRefresh;
    /**
     * Epoch millis of the balance shown now; 0 means no balance has been applied yet, and
     * updateRefreshText then leaves the label alone.
     */
    private long lastRefreshTime = 0;

    private UserRepository userRepository = RepositoryFactory.getUserRepository();
    private PendingTransactionService pendingTransactionRepository = RepositoryFactory.getPendingTransactionRepository();
    private EventTracker tracker = TrackerProvider.getTracker();

    @BindString( R.string.balance_refresh_text_fmt )
    String mRefreshFormat;

    @BindView ( R.id.credit_card_banner )
    RelativeLayout creditCardBanner;

    /**
     * Re-posts itself every 60000 ms, so the label keeps ticking until onPause removes it from the
     * handler.
     */
    private Runnable refreshRunnable = new Runnable()
    {
        public void run()
        {
            updateRefreshText();
            refreshHandler.postDelayed( this, 1000 * 60 );
        }
    };

    /**
     * The Disposable argument is unused; the signature only fits doOnSubscribe.
     */
    private void onBalanceRequestStarted( Disposable disposable ) throws Exception
    {
        setRefreshing( true );
    }

    private void onBalanceRequestFinished() throws Exception
    {
        setRefreshing( false );
    }

    /**
     * Casts the response data to a List and shows the banner only when it has at least one entry.
     * An unsuccessful response leaves the banner as it was, which is GONE after onCreateView.
     */
    private void showTeletonBanner( ApiResponse response ) throws Exception
    {
        if ( response.isSuccessful() )
        {
            mTeletonBanner.setVisibility( ( ( (List) response.data ).size() > 0 ) ? View.VISIBLE
                : View.GONE );
        }
    }

    /**
     * The cached value and its epoch are passed on together, so the "minutes ago" label measures
     * from when the cache was filled, not from when this callback ran.
     */
    private void onBalanceCacheUpdated( CachedValue<Balances> cached ) throws Exception
    {
        applyBalance( cached.value, cached.epoch );
    }

    private void onRefreshStarted( Disposable disposable ) throws Exception
    {
        setRefreshing( true );
    }

    private void onRefreshFinished() throws Exception
    {
        setRefreshing( false );
    }

    /**
     * The previous amount comes from UserSession, so it is whatever that session holds when the
     * event is sent.
     */
    private void logBalanceRefreshSuccess( Balances newBalance ) throws Exception
    {
        Analytics.EventBuilder builder = Analytics.newEventBuilder( getHostContext(), "balance refresh OK" );
        builder.putProperty( "msisdn", UserSession.getMsisdn() );
        builder.putProperty( "new balance amount", CurrencyFormatter.formatCents( newBalance.totalAmount() ) );
        builder.putProperty( "previous balance amount", UserSession.getBalance() );
        builder.send();
    }

    /**
     * Only ApiException carries a detailed message, so any other error is logged with an empty
     * reason. It is then still handed to ErrorHandler so the user sees it.
     */
    private void logBalanceRefreshFailure( final Throwable error ) throws Exception
    {
        String errorMsg = ( error instanceof ApiException ) ? ( (ApiException) error ).fullErrorString : "";
        Analytics.EventBuilder builder = Analytics.newEventBuilder( getHostContext(), "balance refresh fail" );
        builder.putProperty( "msisdn", UserSession.getMsisdn() );
        builder.putProperty( "reason", errorMsg );
        builder.send();
        ErrorHandler.with( getHostContext() ).handleError( error );
    }

    /**
     * Builds one comma-separated product string. With all three flags off it is "historic
     * transaction viewed,ask money,send money,topups,Pending Transactions Viewed", and only the
     * last entry has no trailing comma.
     */
    private void trackHomeLauncherViews()
    {
        String products = "";

        if ( Config.FeatureFlags.isBillPaymentEnabled() )
        {
            products += "bill payment,";
        }
        if ( Config.FeatureFlags.isLocalesEnabled() )
        {
            products += "locales,";
        }
        if ( Config.FeatureFlags.isRemittanceEnabled() )
        {
            products += "remitance,";
        }
        products += "historic transaction viewed,";
        products += "ask money,";
        products += "send money,";
        products += "topups,";
        products += "Pending Transactions Viewed";
        Analytics.trackProductListViewed( getContext(), "home", products, null );

    }

    /**
     * Synchronized with setLastRefreshTime so the timer tick and applyBalance read and write the
     * long as a whole.
     */
    public synchronized long getLastRefreshTime()
    {
        return this.lastRefreshTime;
    }

    /**
     * Called from doOnError in refreshTransactions, so it runs before the error is turned into a
     * normal completion.
     */
    void handleTransactionsError( Throwable throwable )
    {

        if ( throwable instanceof ApiException )
        {
            ApiException exc = (ApiException) throwable;
            // Throws IllegalStateException if the fragment is no longer attached, before any
            // dialog or error is shown.
            requireContext();
            // code 1 means there are no pending authorizations
            if ( exc.code() == 1 )
            {
                showNoPendingTransactionsDialog();
            }
            else
            {
                ErrorHandler.with( getActivity() ).showError( exc );
            }
        }
        else
        {
            throw new RuntimeException( throwable );
        }
    }

    void logUnhandledError( Throwable throwable )
    {
        Timber.e( throwable, "Should have caught this error in ProcessResponse! %s.onError", logTag );
    }

    public void setBalanceText( String balanceText )
    {
        mBalanceText.setText( balanceText );
    }

    /**
     * Starting repeats the rotation without end. Stopping only sets the repeat count to 0, so the
     * turn in progress finishes instead of the icon snapping back.
     */
    public void setRefreshing( boolean running )
    {
        if ( running )
        {
            rotateAnimation.setRepeatCount( Animation.INFINITE );
            mRefreshButton.startAnimation( rotateAnimation );
        }
        else
        {
            rotateAnimation.setRepeatCount( 0 );
        }
    }

    public synchronized void setLastRefreshTime( long lastRefreshTime )
    {
        this.lastRefreshTime = lastRefreshTime;
    }

    void showNoPendingTransactionsDialog()
    {
        tracker.track( "No pending authorizations" );
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder( requireContext(), R.style.Theme_Dialog_Pending );
        builder.setPositiveButton( android.R.string.ok, ( dialog, which ) -> dialog.dismiss() );
        builder.setView( R.layout.home_pending_transaction_empty_dialog );
        builder.show();
    }

    /**
     * Each call with true sends a "Low Balance Notified" event, so every low balance applied sends
     * one.
     */
    public void showLowBalanceBanner( boolean show )
    {
        if ( show )
        {
            Analytics.EventBuilder builder = Analytics.newEventBuilder( getContext(), "Low Balance Notified" );
            builder.putProperty( "msisdn", UserSession.getMsisdn() );
            builder.send();
        }
        mLowBalanceBanner.setVisibility( show ? View.VISIBLE : View.GONE );
        // The listener is set on every call, even when the banner is hidden. A tap opens the store
        // list with true, while onLocalesClick passes false.
        mLowBalanceBanner.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                Timber.d( "LauncherFrag.onLocalesClick" );
                Analytics.EventBuilder builder = Analytics.newEventBuilder( getContext(), "balance below threshold call to action" );
                builder.putProperty( "msisdn", UserSession.getMsisdn() );
                builder.send();
                ( (HomeActivity) getActivity() ).openStoreList( true );
            }
        } );

    }

    /**
     * Called for every cache emission. It sets the banner, the amount text and the refresh time,
     * then redraws the label at once instead of waiting for the next timer tick.
     */
    void applyBalance( Balances balance, long epoch )
    {
        String balType = balance.type();
        // A null type hides the banner, and so does any type other than exactly "low".
        showLowBalanceBanner( balType == null ? false : "low".equals( balType ) );
        setBalanceText( CurrencyFormatter.formatCentsWithUnit( "raw_cents", balance.totalAmount() ) );

        setLastRefreshTime( epoch );

        updateRefreshText();
    }

    /**
     * Whole minutes come from integer division. A refresh 150000 ms ago gives 2, and anything
     * under 60000 ms gives 0.
     */
    public void updateRefreshText()
    {
        long refreshMillis = getLastRefreshTime();
        if ( refreshMillis != 0 )
        {
            long refreshMinutesAgo = ( System.currentTimeMillis() - refreshMillis ) / 60000L;
            mRefreshText.setText( Formatting.formatUs( mRefreshFormat, refreshMinutesAgo ) );
        }
    }

    /**
     * Passes null to showBillPayment, so no bill is chosen in advance.
     */
    @OnClick ( R.id.home_launcher_bill_payment_transaction_ic )
    protected void onBillPayClick()
    {
        Analytics.trackEvent( getContext(), "BillPay" );
        Timber.d( "LauncherFrag.onBillPayClick" );
        ( (HomeActivity) getActivity() ).showBillPayment( null );
    }

    /**
     * Both the link and the analytics event use the same URL from ServerSettings.
     */
    @OnClick ( R.id.llt_cash_in )
    public void onCashInClick()
    {
        beforeOpenLink();
        openUri( Uri.parse( ServerSettings.cashInUrl( getContext() )));
        Analytics.trackEventWithUrl(getActivity(), "Cash in Button Clicked",ServerSettings.cashInUrl( getContext() ));
    }

    /**
     * Binds the views, sets visibility from the feature flags, and starts the view-creation
     * refresh. That refresh merges the balance request with a pending-transaction refresh when
     * that flag is on. Each source turns its own error into completion, so a failure in one does
     * not cancel the other. The balance error is first shown through ErrorHandler. The balance
     * value is dropped with ignoreElement, because the label is updated only through the cache
     * subscription.
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.home_launcher_frag, container, false );
        ButterKnife.bind( this, view );

        mTeletonBanner.setVisibility( View.GONE );
        mLowBalanceBanner.setVisibility( View.GONE );

        this.rotateAnimation = AnimationUtils.loadAnimation( getActivity(), R.anim.rotate_slow );
        this.refreshHandler = new Handler();

        // ensure the bill payment layout is only visible when the feature
        // flag is enabled
        mBillPayLayout.setVisibility( Config.FeatureFlags.isBillPaymentEnabled() ? View.VISIBLE
            : View.GONE );
        localesItem.setVisibility( Config.FeatureFlags.isLocalesEnabled() ? View.VISIBLE
            : View.GONE );
        // When remittance is off but locales is on, INVISIBLE keeps its layout space; otherwise
        // GONE removes it.
        remittanceItem.setVisibility( Config.FeatureFlags.isRemittanceEnabled() ? View.VISIBLE
            : Config.FeatureFlags.isLocalesEnabled() ? View.INVISIBLE
                : View.GONE );
        // Hidden with INVISIBLE rather than GONE, so the space stays in the layout.
        pendingTransactionControls.setVisibility( Config.FeatureFlags2.isPendingTransactionsEnabled() ? View.VISIBLE
            : View.INVISIBLE );

        p2pRequest.setVisibility( Config.FeatureFlags.isRequestMoneyEnabled() ? View.VISIBLE : View.GONE );
        // The binding looks this layout up without requiring it, so it is null when the inflated
        // layout lacks it.
        if ( qrTransactionLayout != null )
        {
            qrTransactionLayout.setVisibility( Config.FeatureFlags.isQrEnabled() ? View.VISIBLE
                : View.GONE );
        }
        cashInContainer.setVisibility( Config.isCashInEnabled() ? View.VISIBLE
            : View.GONE );

        creditCardBanner.setVisibility( Config.FeatureFlags.isCreditCardBannerEnabled() ? View.VISIBLE : View.GONE);

        trackHomeLauncherViews();
        if ( Config.FeatureFlags.isBillPaymentEnabled() )
            mBillPayLayout.setVisibility( View.VISIBLE );

        // refresh balances and pending transactions each time the view is created
        startupRefresh = Completable.merge( Arrays.asList(
            userRepository.getUserBalances()
                .doOnSubscribe( this::onBalanceRequestStarted )
                .doFinally( this::onBalanceRequestFinished )
                .doOnError( ErrorHandler.with( getActivity() )::handleError )
                .ignoreElement()
                .onErrorComplete(),

            Config.FeatureFlags2.isPendingTransactionsEnabled() ?
                pendingTransactionRepository.refreshPendingTransactions( PendingTransactionService.RefreshReason.APP_START ).onErrorComplete() :
                Completable.complete() ) ).subscribe();

        return view;
    }

    @OnClick ( R.id.credit_card_banner_button )
    public void onCreditCardBannerClick()
    {
        ( (HomeActivity) getActivity() ).openDonateOptions();
    }

    /**
     * Cancels the view-creation refresh if it is still running, so its callbacks stop once the
     * view is torn down.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if ( !startupRefresh.isDisposed() )
        {
            startupRefresh.dispose();
        }
    }

    @OnClick ( R.id.home_launcher_locales_ic )
    protected void onLocalesClick()
    {
        Analytics.trackProductClicked( getContext(), "locales", null, null, null, null, null, null );
        Timber.d( "LauncherFrag.onLocalesClick" );
        ( (HomeActivity) getActivity() ).openStoreList( false );
    }

    @OnClick ( R.id.home_launcher_minicargas_ic )
    protected void onMiniCargasClick()
    {
        Analytics.trackEvent( getContext(), "Topup" );
        Timber.d( "LauncherFrag.onMiniCargasClick" );
        ( (HomeActivity) getActivity() ).openMiniCargas();
    }

    @OnClick ( R.id.home_launcher_movimientos_ic )
    protected void onMovimientosClick()
    {
        Analytics.trackProductClicked( getContext(), "historic transaction viewed", null, null, null, null, null, null );
        Timber.d( "LauncherFrag.onTransClick" );
        ( (HomeActivity) getActivity() ).openLedger( false );
    }

    /**
     * Paired with the post in onResume, so the minute timer never runs while the fragment is
     * paused.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        refreshHandler.removeCallbacks( refreshRunnable );
    }

    @Optional
    @OnClick ( R.id.home_launcher_qr_transaction_ic )
    protected void onQRClick()
    {
        Analytics.trackEvent( getContext(), "QR Transactions" );
        ( (HomeActivity) getActivity() ).openQrTransactions();
    }

    @OnClick ( R.id.home_launcher_remittance_ic )
    protected void onRemittanceClick()
    {
        Analytics.trackProductClicked( getContext(), "remitance", null, null, null, null, null, null );
        Analytics.EventBuilder builder = Analytics.newEventBuilder( getContext(), "Remittances pick up" );
        builder.putProperty( "International Remittances", "" );
        builder.send();
        Timber.d( "LauncherFrag.onRemittanceClick" );
        ( (HomeActivity) getActivity() ).openRemittances();
    }

    @OnClick ( R.id.home_launcher_request )
    protected void onRequestClick()
    {
        Timber.d( "LauncherFrag.onRequestClick" );
        Analytics.trackEvent( getContext(), "Request Money start" );
        ( (HomeActivity) getActivity() ).openRequestMoney();
    }

    /**
     * The 100 ms delay runs the first tick soon after resuming, and that tick then schedules the
     * next one a minute later.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        refreshHandler.postDelayed( refreshRunnable, 100 );
        ( (HomeActivity) getActivity() ).setActionBarTitle( null );
        ( (HomeActivity) getActivity() ).setBalanceVisible( false );
    }

    @OnClick( R.id.home_launcher_send )
    protected void onSendClick()
    {
        Timber.d( "LauncherFrag.onSendClick" );
        Analytics.trackEvent( getContext(), "SendMoney start" );
        ( (HomeActivity) getActivity() ).openSendMoney();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if ( Config.isDonationsEnabled() )
        {
            // Results are moved to the main thread before the banner view is touched; errors are
            // only logged.
            disposables.add( FeeRepository.getDonations( false )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe( response -> this.showTeletonBanner( response ), this::logUnhandledError ) );
        }

        // Feeds every cached balance into applyBalance. This subscription is the only path by
        // which the balance text changes.
        disposables.add( userRepository.observeBalancesCache()
            .subscribe( cached -> this.onBalanceCacheUpdated( cached ) ) );
    }

    @OnClick ( R.id.home_launcher_banner_donate )
    protected void onTeletonClick()
    {
        Timber.d( "LauncherFrag.onTeletonClick" );
        ( (HomeActivity) getActivity() ).openDonate();
    }

    /**
     * The action name given to canPerform must match a case in retryPendingAction, or a postponed
     * refresh is never run again.
     */
    @OnClick ( R.id.refresh_imgbutton )
    public void refreshClick()
    {
        if ( !canPerform( "refreshClick" ) )
            return;

        // A manual refresh only logs success or failure here. The new amount reaches the screen
        // through the cache subscription.
        disposables.add( userRepository.getUserBalances()
            .doOnSubscribe( this::onRefreshStarted )
            .doFinally( this::onRefreshFinished )
            .subscribe( newBalance -> logBalanceRefreshSuccess( newBalance ),
                error -> logBalanceRefreshFailure( error ) ) );
    }

    @OnClick ( R.id.refresh_pending_transactions )
    void refreshTransactions()
    {
        if ( !canPerform( "refreshTransactions" ) )
            return;

        Analytics.trackProductClicked( getContext(), "Pending Transactions Viewed", null, null, null, null, null, null );
        // Shown before the request starts and dismissed by doOnTerminate when it succeeds or
        // fails.
        ProgressDialog pd = new ProgressDialog( requireContext(), getString( R.string.checking_pending_transaction_progress ) );
        pd.show();

        // handleTransactionsError sees the error first, then onErrorComplete ends the chain
        // normally.
        disposables.add( pendingTransactionRepository.refreshPendingTransactions( PendingTransactionService.RefreshReason.MANUAL_REFRESH )
            .doOnTerminate( pd::dismiss )
            .doOnError( this::handleTransactionsError )
            .onErrorComplete()
            .subscribe() );
    }

    /**
     * Re-runs a postponed action by its name. A null or unknown name does nothing.
     */
    @Override
    public void retryPendingAction( String action )
    {
        if ( action == null )
        {
            return;
        }

        switch ( action )
        {
            case "refreshClick":
                refreshClick();
                break;
            case "refreshTransactions":
                refreshTransactions();
                break;
            default:
                // do nothing
                break;
        }
    }
}
