/*
 * Drives the remittance claim as one list and one continue button whose action changes with each
 * stage. The providers load once into the list with the order and amount inputs. The button first
 * runs checkKyc, which asks the repository for the KYC level and then either shows the KYC form
 * (the button then runs saveKyc) or goes straight to fetchOrder. The order details go to
 * ImtPickupViewModel: its summary LiveData redraws the list and turns the button into the claim,
 * and its result LiveData ends the flow. Every network call is added to the base class's
 * disposables.
 */
package com.dorvetec.tigomoney.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvetec.tigomoney.R
import com.dorvetec.tigomoney.core.UserSession
import com.dorvetec.tigomoney.helpers.CurrencyFormatter
import com.dorvetec.tigomoney.helpers.DateParser
import com.dorvetec.tigomoney.login.RepositoryFactory
import com.dorvetec.tigomoney.model.ImtProvider
import com.dorvetec.tigomoney.model.KycDetails
import com.dorvetec.tigomoney.ui.BaseFragment
import com.dorvetec.tigomoney.ui.DialogUtils
import com.dorvetec.tigomoney.ui.items.InputItem
import com.dorvetec.tigomoney.ui.items.ItemAdapter
import com.dorvetec.tigomoney.ui.items.ListItem
import com.dorvetec.tigomoney.ui.items.ProviderItem
import com.dorvetec.tigomoney.ui.items.SubheaderItem
import com.dorvetec.tigomoney.viewmodel.ImtPickupViewModel
import com.dorvetec.tigomoney.viewmodel.ViewModelFactory

/**
 * International remittance pick-up: provider and order number, the KYC data when the account's
 * level asks for it, the order summary, then the claim.
 */
class RemittanceFrag : BaseFragment() {

    private val repository = RepositoryFactory.getImtRepository()
    private lateinit var viewModel: ImtPickupViewModel
    private lateinit var adapter: ItemAdapter
    private lateinit var button: Button
    private lateinit var orderInput: InputItem
    private lateinit var amountInput: InputItem
    private var kycInputs: List<InputItem> = emptyList()
    private var providers: List<ImtProvider> = emptyList()
    private var provider: ImtProvider? = null
    /**
     * The continue button's current action. showKyc and showSummary replace it, so a tap always
     * runs the stage now on screen.
     */
    private var step: () -> Unit = ::checkKyc

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orderInput = InputItem(InputItem.InputType.TEXT, getString(R.string.remittance_order_error), null, getString(R.string.remittance_order_hint))
        amountInput = InputItem(InputItem.InputType.AMOUNT, getString(R.string.amount_invalid), null, getString(R.string.remittance_amount_hint))
        viewModel = ViewModelProvider(this, ViewModelFactory()).get(ImtPickupViewModel::class.java)
        // These observers use the fragment as owner, so they are registered once per fragment
        // rather than once per view.
        viewModel.summary.observe(this, Observer { showSummary(it) })
        // A successful claim leaves the flow. A failed one shows the error and keeps the claim
        // action on the button, so the user can tap again.
        viewModel.result.observe(this, Observer { resource ->
            resource.handle({ onClaimed() }, { showError(it) })
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.home_remittance_frag, container, false)
        adapter = ItemAdapter(requireContext())
        view.findViewById<RecyclerView>(R.id.remittance_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@RemittanceFrag.adapter
        }
        button = view.findViewById(R.id.remittance_continue)
        // The listener reads step at click time instead of binding one method, so later changes to
        // step take effect without a new listener.
        button.setOnClickListener { step() }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Providers load only while none are held, so coming back to the fragment does not fetch
        // them again.
        if (providers.isEmpty()) {
            disposables.add(repository.imtProviders.subscribe({ providers = it; showProviders() }, ::showError))
        }
    }

    private fun showProviders() {
        val items = mutableListOf<ListItem<*>>(SubheaderItem(getString(R.string.remittance_provider)))
        // A provider row is checked when it equals the current choice. A tap stores the choice and
        // rebuilds the whole list so the check moves. The order and amount items are the same
        // objects each time, so the typed text stays and getInput can read it later.
        providers.mapTo(items) { ProviderItem(true, it == provider, it) { selected -> provider = selected; showProviders() } }
        items.add(SubheaderItem(getString(R.string.remittance_order)))
        items.add(orderInput)
        items.add(amountInput)
        adapter.submitList(items)
    }

    private fun checkKyc() {
        // Only the provider and the order number are required here; the amount is not checked.
        if (provider == null || orderInput.getInput().isBlank()) {
            DialogUtils.showDialog(requireContext(), R.string.error_dialog_title, R.string.remittance_order_error)
            return
        }
        // A KYC level below 2 needs the form first. Level 1 shows the form; level 2 or higher goes
        // straight to the order lookup.
        disposables.add(repository.kycLevel.subscribe({ if (it.level() < 2) showKyc() else fetchOrder() }, ::showError))
    }

    private fun showKyc() {
        kycInputs = listOf(
            InputItem(InputItem.InputType.TEXT, getString(R.string.remittance_kyc_date_error), null, getString(R.string.remittance_kyc_date_hint)),
            InputItem(InputItem.InputType.TEXT, getString(R.string.remittance_kyc_address_hint), null, getString(R.string.remittance_kyc_address_hint)),
            InputItem(InputItem.InputType.TEXT, getString(R.string.remittance_kyc_city_hint), null, getString(R.string.remittance_kyc_city_hint)))
        // Replaces the provider list. orderInput, amountInput and provider keep their values, and
        // fetchOrder still uses them after the form.
        adapter.submitList(listOf<ListItem<*>>(SubheaderItem(getString(R.string.remittance_kyc))) + kycInputs)
        step = ::saveKyc
    }

    private fun saveKyc() {
        // The first KYC field is the date. If DateParser cannot read it, the method stops with the
        // date error and saveKyc stays the button action.
        val date = DateParser.parse(kycInputs[0].getInput())
        if (date == null) {
            DialogUtils.showDialog(requireContext(), R.string.error_dialog_title, R.string.remittance_kyc_date_error)
            return
        }
        // Sends the typed address and city with occupation OTHER and a fixed string. It moves on
        // to the order lookup only on success.
        disposables.add(repository.updateKycInfo(date, KycDetails.Occupation.OTHER, kycInputs[1].getInput(), kycInputs[2].getInput(), "PY")
            .subscribe({ fetchOrder() }, ::showError))
    }

    private fun fetchOrder() {
        val amount = typedCents(amountInput.getInput())
        // The first and last name come from UserSession, not from the form. The details go to
        // viewModel.initialize, and its summary observer then redraws the screen.
        disposables.add(repository.getOrderDetails(orderInput.getInput(), provider, UserSession.getFirstName(), UserSession.getLastName(), amount)
            .subscribe({ viewModel.initialize(provider, it) }, ::showError))
    }

    private fun showSummary(summary: ImtPickupViewModel.PickupSummary) {
        adapter.submitList(listOf<ListItem<*>>(
            SubheaderItem(summary.providerName),
            SubheaderItem(getString(R.string.remittance_sender_fmt, summary.senderName ?: "", summary.country ?: "")),
            SubheaderItem(getString(R.string.remittance_amount_fmt, CurrencyFormatter.formatCents(summary.amount))),
            SubheaderItem(getString(R.string.remittance_fee_fmt, CurrencyFormatter.formatCents(summary.fee))),
            SubheaderItem(getString(R.string.remittance_total_fmt, CurrencyFormatter.formatCents(summary.total)))))
        // From here the button claims through the view model, which reports back through the
        // result observer set up in onCreate.
        button.setText(R.string.remittance_claim)
        step = { viewModel.startPickup() }
    }

    private fun onClaimed() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry. The dialog is
        // then shown on the activity because this fragment is being removed.
        requireActivity().supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        DialogUtils.showDialog(requireActivity(), 0, R.string.remittance_done)
    }
}
