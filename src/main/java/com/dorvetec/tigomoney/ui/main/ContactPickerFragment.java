/*
 * Lets the user pick a recipient phone number for a send, request or top-up flow from a searchable
 * contact list. The flow is fixed by a FinishType name that the static factories store in the
 * arguments. It drives the search label, action bar title, analytics names and what happens after
 * a pick. Once contact permission is granted, the search index is loaded, and every change to the
 * search text re-filters it, appending a write-in entry for the typed text. A valid pick is
 * published on RxBus and then either opens top-up or pops back to the calling screen, so the host
 * must be a HomeActivity.
 */
package com.dorvetec.tigomoney.ui.main;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.contacts.ContactsSearchIndex;
import com.dorvetec.tigomoney.helpers.JuvoPhone;
import com.dorvetec.tigomoney.helpers.Keys;
import com.dorvetec.tigomoney.analytics.Analytics;
import com.dorvetec.tigomoney.helpers.rx.RxBus;
import com.dorvetec.tigomoney.ui.BaseFragment;
import com.dorvetec.tigomoney.ui.DialogUtils;
import com.dorvetec.tigomoney.ui.home.HomeActivity;
import com.dorvetec.tigomoney.ui.lvi.ContactItem;
import com.dorvetec.tigomoney.ui.lvi.ContactListAdapter;
import com.dorvetec.tigomoney.ui.lvi.ContactListItem;
import com.dorvetec.tigomoney.ui.permissions.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ContactPickerFragment extends BaseFragment implements ListView.OnItemClickListener, PermissionHelper.PermissionCallback {
    private EditText searchField;
    private TextView searchLabel;
    private ProgressBar progressBar;
    private ListView contactList;
    private ArrayList<ContactListItem> contacts = new ArrayList<>();
    private ContactListAdapter adapter;
    private String flowName = "";

    /**
     * Which flow opened the picker; the GIRO and ENVIO variants behave alike here except for the
     * action bar title set in onStart.
     */
    private enum FinishType {
        FINISH_SELF_FROM_GIRO_SEND,
        FINISH_SELF_FROM_ENVIO_SEND,
        LAUNCH_TOPUP_OTROS,
        FINISH_SELF_FROM_GIRO_REQUEST,
        FINISH_SELF_FROM_ENVIO_REQUEST;

        /**
         * True only for the two request variants, which switch the label and write-in wording to
         * the request-from text.
         */
        protected static boolean isRequest(FinishType finishType) {
            return finishType == FINISH_SELF_FROM_ENVIO_REQUEST || finishType == FINISH_SELF_FROM_GIRO_REQUEST;
        }
    }

    /**
     * Analytics action name: send variants map to "send money", request variants to "request
     * money", and the default branch, reached only by LAUNCH_TOPUP_OTROS, gives "topup".
     */
    private String getActionName() {
        switch (getFinishType()) {
            case FINISH_SELF_FROM_GIRO_SEND:
            case FINISH_SELF_FROM_ENVIO_SEND:
                return "send money";
            case FINISH_SELF_FROM_GIRO_REQUEST:
            case FINISH_SELF_FROM_ENVIO_REQUEST:
                return "request money";
            default:
                return "topup";
        }
    }

    /**
     * Request variants report "self"; send variants and top-up both report "others".
     */
    private String getRecipientType() {
        switch (getFinishType()) {
            case FINISH_SELF_FROM_GIRO_SEND:
            case FINISH_SELF_FROM_ENVIO_SEND:
                return "others";
            case FINISH_SELF_FROM_GIRO_REQUEST:
            case FINISH_SELF_FROM_ENVIO_REQUEST:
                return "self";
            default:
                return "others";
        }
    }

    private FinishType getFinishType() {
        // Requires arguments built by newInstance: without them, or with an unknown name,
        // getArguments() or valueOf throws.
        return FinishType.valueOf(getArguments().getString(FinishType.class.getName()));
    }

    public static ContactPickerFragment newEnvioRequest() {
        return newInstance(FinishType.FINISH_SELF_FROM_ENVIO_REQUEST);
    }

    public static ContactPickerFragment newEnvioSend() {
        return newInstance(FinishType.FINISH_SELF_FROM_ENVIO_SEND);
    }

    public static ContactPickerFragment newGiroRequest() {
        return newInstance(FinishType.FINISH_SELF_FROM_GIRO_REQUEST);
    }

    public static ContactPickerFragment newGiroSend() {
        return newInstance(FinishType.FINISH_SELF_FROM_GIRO_SEND);
    }

    /**
     * Stores the enum's name under the enum class's fully qualified name as the key, which
     * getFinishType reads back.
     */
    private static ContactPickerFragment newInstance(FinishType finishType) {
        final ContactPickerFragment frag = new ContactPickerFragment();
        final Bundle args = new Bundle();
        args.putString(FinishType.class.getName(), finishType.name());
        frag.setArguments(args);
        return frag;
    }

    public static ContactPickerFragment newTopupOthers() {
        return newInstance(FinishType.LAUNCH_TOPUP_OTROS);
    }

    private void ensureContactsLoaded() {
        // The callback fills the list with every contact once the index is ready.
        ContactsSearchIndex.loadContactsIfNeeded(this.getContext(), new Runnable() {
            @Override
            public void run() {
                loadAllContacts();
            }
        });
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Timber.d("s: %s", s);
            filterContacts(s.toString());
        }
    };

    private void setFlowName() {
        // The cases cover all five FinishType constants, so flowName never keeps its empty initial
        // value after onCreateView.
        switch (getFinishType()) {
            case LAUNCH_TOPUP_OTROS:
                flowName = "Topup";
                break;
            case FINISH_SELF_FROM_ENVIO_REQUEST:
            case FINISH_SELF_FROM_GIRO_REQUEST:
                flowName = "Request Money";
                break;
            case FINISH_SELF_FROM_ENVIO_SEND:
            case FINISH_SELF_FROM_GIRO_SEND:
                flowName = "SendMoney";
                break;

        }
    }


    private void loadAllContacts() {
        // An empty query lists the whole index in sorted order; the write-in entry is still
        // appended, with empty text.
        filterContacts("");
    }

    private void filterContacts(String query) {
        // Must not run before onCreateView, because progressBar and adapter are assigned there.
        progressBar.setVisibility(View.VISIBLE);
        List<Keys.Key> keys = ContactsSearchIndex.searchContactsSorted(query);

        // The adapter is built on this same list, so refilling it in place and calling
        // notifyDataSetChanged updates the view.
        contacts.clear();
        for (Keys.Key key : keys) {
            contacts.add(new ContactItem(key));
        }

        //allow manual entry of the typed text
        try {
            // getString throws IllegalStateException once the fragment is detached, e.g. when a
            // contacts-loaded callback arrives after dismissal. The catch then skips the write-in
            // entry, the adapter refresh and hiding the progress bar.
            final String name = FinishType.isRequest(getFinishType()) ? getString(R.string.request_from) : getString(R.string.send_to);
            // The write-in entry always comes last, after the sorted matches.
            Keys.Key writeInKey = Keys.Key.createWriteInKeyNamed(query, name);
            contacts.add(new ContactItem(writeInKey));
            adapter.notifyDataSetChanged();


            progressBar.setVisibility(View.GONE);
        }catch(IllegalStateException e){
            Timber.d("User has dismissed the contacts fragment, avoiding the crash");
        }
    }

    @Override
    public void onPermissionGranted() {
        ensureContactsLoaded();
    }

    @Override
    public void onPermissionDenied() {
        // Without permission, the list is still filled, skipping ensureContactsLoaded.
        Toast.makeText(getActivity(), getActivity().getString(R.string.permission_denied_read_contacts), Toast.LENGTH_SHORT).show();
        loadAllContacts();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the views that filterContacts touches exist by the time
        // either path fills the list.
        if (permissionHelper().hasPermission(getActivity())) {
            ensureContactsLoaded();
        } else {
            permissionHelper().requestPermission(this, getActivity());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_contact_frag, container, false);
        searchField = view.findViewById(R.id.search_field);
        searchLabel = view.findViewById(R.id.search_label);
        progressBar = view.findViewById(R.id.contacts_progressBar);
        searchField.addTextChangedListener(textWatcher);
        // Must run before the focus listener or onStart can fire, because both build analytics
        // event names from flowName.
        setFlowName();
        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Analytics.trackEvent(getContext(), flowName + " contact entry");
                }
            }
        });

        searchLabel.setText(FinishType.isRequest(getFinishType()) ? R.string.request_from : R.string.send_to);
        contactList = view.findViewById(R.id.contact_list);
        adapter = new ContactListAdapter(getContext(), contacts);
        contactList.setAdapter(adapter);
        contactList.setOnItemClickListener(this);
        Analytics.trackDestinationDetailsLoaded(
                requireActivity(),
                "TIGOMONEY",
                getActionName(),
                getRecipientType(),
                getString(R.string.currencyprefix));
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Timber.d("clicked! position: %d", position);
        // position indexes contacts directly because the adapter is backed by this list.
        ContactItem item = (ContactItem) contacts.get(position);
        Keys.Key key = item.getKey();
        // A write-in entry without a number is silently ignored. Any other entry without a number,
        // or one whose number fails validation after conversion to international form, shows the
        // invalid-number dialog.
        if (key.isWriteInKey() && !key.hasNumber()) {
            return; //a write-in entry without a number is ignored
        }

        if (key.hasNumber() && JuvoPhone.isValidMsisdn(JuvoPhone.toInternationalNumber(key.getNumber()))) {
            String contactSelectionMode = "Manual";
            // Analytics reports "Contact" for picks from the address book and "Manual" for the
            // write-in entry.
            if(!key.isWriteInKey()) {
                contactSelectionMode = "Contact";
            }
            Analytics.EventBuilder builder = Analytics.newEventBuilder(getContext(), flowName + " contact selected");
            builder.putProperty("contact selection", contactSelectionMode);
            builder.send();
            // Publishes the chosen key on the shared RxBus subject before navigating, so
            // subscribers receive it while this screen is still present.
            RxBus.subject.onNext(key);
            hideKeyboard(searchField);
            // Top-up reports a "core_balance" source and opens the top-up screen; every other flow
            // reports "transfer" and pops back to the screen that opened the picker.
            switch (getFinishType()) {
                case LAUNCH_TOPUP_OTROS:
                    Analytics.trackDestinationContactSelected(requireActivity(),
                            "TIGOMONEY",
                            getActionName(),
                            getRecipientType(),
                            getString(R.string.currencyprefix),
                            "core_balance",
                            JuvoPhone.toInternationalNumber(key.getNumber()));
                    ((HomeActivity) getActivity()).openTopUpOrList();
                    break;
                default:
                    Analytics.trackDestinationContactSelected(requireActivity(),
                            "TIGOMONEY",
                            getActionName(),
                            getRecipientType() ,
                            getString(R.string.currencyprefix),
                            "transfer",
                            JuvoPhone.toInternationalNumber(key.getNumber()));
                    ((HomeActivity) getActivity()).popBackStack();
                    break;
            }
        } else {
            DialogUtils.showDialog(getContext(), R.string.error_dialog_title, R.string.error_invalid_number);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard on pause as well, so it does not stay up when another screen covers
        // this one.
        hideKeyboard(searchField);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).setBalanceVisible(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.trackScreen(getContext(), flowName +  " Enter Recipient");
        // The five cases cover every FinishType constant; the default throw is reached only by a
        // constant that has no case here.
        switch (getFinishType()) {
            case LAUNCH_TOPUP_OTROS:
                ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.minicargas));
                break;
            case FINISH_SELF_FROM_ENVIO_REQUEST:
                ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.envio_request));
                break;
            case FINISH_SELF_FROM_ENVIO_SEND:
                ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.enviar_a_500));
                break;
            case FINISH_SELF_FROM_GIRO_SEND:
                ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.giro_send));
                break;
            case FINISH_SELF_FROM_GIRO_REQUEST:
                ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.home_pedir));
                break;
            default:
                throw new IllegalStateException("Invalid finish type");
        }
    }
}
