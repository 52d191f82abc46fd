/*
 * Shared base for the main-flow fragments: it logs each lifecycle step under the subclass's simple
 * class name, carries up to two text field values across state saves, and checks on every resume
 * whether the session token has expired, logging the user out if so. Subclasses override the field
 * getter and restorer pairs and the onRefresh hook. The base writes the getters' values into the
 * saved Bundle under "FIELD" and "FIELD2" and hands them back to the restorers in
 * onActivityCreated. getMainActivity and getBridge assume the host is a MainActivity, and
 * disposeAll lets subclasses release RxJava subscriptions in one call.
 */
package com.dorvetec.tigomoney.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.dorvetec.tigomoney.model.AuthToken;
import com.dorvetec.tigomoney.helpers.ConnectivityChecker;
import com.dorvetec.tigomoney.helpers.EventLogger;
import com.dorvetec.tigomoney.helpers.Logout;
import com.dorvetec.tigomoney.helpers.TrackerProvider;
import com.dorvetec.tigomoney.helpers.UserPreferences;
import com.dorvetec.tigomoney.helpers.navigation.FlowNavigator;

import io.reactivex.disposables.Disposable;
import timber.log.Timber;

public abstract class BaseMainFragment extends Fragment {

    final UserPreferences session = UserPreferences.getInstance();

    /**
     * Computed per instance at construction, so it holds the concrete subclass's simple name, e.g.
     * "ChangeTemporaryPinFragment" rather than "BaseMainFragment"; every log line below is
     * prefixed with it.
     */
    protected String screenName = getClass().getSimpleName();

    /**
     * Volatile, so a value written by setName on one thread is visible to onStart's log on
     * another; it stays "unassigned" until set.
     */
    protected volatile String name = "unassigned";

    public BaseMainFragment() {
        // Runs on every construction of any subclass, including when the framework re-creates the
        // fragment through this no-argument constructor.
        TrackerProvider.initialize();
    }

    String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Default no-op; it receives the "FIELD" value that onSaveInstanceState stored from
     * getFieldValue.
     */
    @Deprecated
    void restoreFieldValue(String value) { }

    @Deprecated
    String getFieldValue() {
        return null;
    }

    /**
     * Second saved field; the default null is stored under "FIELD2" and comes back as null to
     * restoreFieldValue2.
     */
    protected String getFieldValue2() {
        return null;
    }

    protected void restoreFieldValue2(String value) { }

    boolean isInputComplete() {
        return false;
    }

    public boolean isDismissable() {
        return false;
    }

    /**
     * Delegates to the onRefresh hook, which does nothing unless a subclass overrides it.
     */
    protected void refresh() {
        onRefresh();
    }

    /**
     * Final, so subclasses cannot change how a request's token is recorded; it only logs through
     * EventLogger.
     */
    final void submitRequest(AuthToken token) {
        EventLogger.logRequest(token);
    }

    protected void onRefresh() {

    }

    protected void hideKeyboard(View view) {
        // Needs an attached fragment and a non-null view, since both getActivity() and view are
        // dereferenced directly.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // super runs first so the framework's own state is saved before the two field values are
        // added.
        super.onSaveInstanceState(outState);
        String field = getFieldValue();
        String field2 = getFieldValue2();
        Timber.d("%s.onSaveInstanceState field: %s", screenName, field);
        Timber.d("%s.onSaveInstanceState field2: %s ", screenName, field2);
        outState.putString("FIELD", field);
        outState.putString("FIELD2", field2);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The Bundle is null on first creation, so the saved fields are pushed back into the
        // subclass only on re-creation.
        if (savedInstanceState != null) {
            String field = savedInstanceState.getString("FIELD");
            String field2 = savedInstanceState.getString("FIELD2");
            Timber.d("%s.onActivityCreated field: %s", screenName, field);
            Timber.d("%s.onActivityCreated field2: %s", screenName, field2);
            restoreFieldValue(field);
            restoreFieldValue2(field2);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("%s.onCreate", screenName);
    }

    @Override
    public void onStart() {
        super.onStart();
        Timber.d("%s.onStart name %s", screenName, getName());
    }


    @Override
    public void setUserVisibleHint(boolean pVisible) {
        super.setUserVisibleHint(pVisible);
        Timber.d("%s.setUserVisibleHint %b", screenName, pVisible);
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("%s.onResume %s", screenName, getUserVisibleHint() ? "visible" : "hidden");

        // Checked on every resume, so returning to any main-flow screen after the token expires
        // records a "session expiration" event and logs out through the host activity.
        if(ConnectivityChecker.isTokenExpired()){
            Timber.d("Tigo Token is Expired. Rebirth application");
            EventLogger.logEvent( getContext(), "session expiration");
            Logout.logout(getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the soft keyboard using the root view's window token as the view is torn down.
        hideKeyboard(getView());
    }

    final MainActivity getMainActivity() {
        // Unchecked cast: a host that is not a MainActivity throws ClassCastException, and a
        // detached fragment yields null.
        return (MainActivity) getActivity();
    }

    public FlowNavigator.FlowStep getBridge() {
        return getMainActivity().currentStep();
    }

    public void disposeAll(Disposable... toDispose){
        // Takes any number of subscriptions; null entries and ones already disposed are skipped,
        // so calling it again with the same disposables does nothing more.
        for(Disposable disposable : toDispose){
            if(disposable != null && !disposable.isDisposed()){
                disposable.dispose();
            }
        }
    }
}
