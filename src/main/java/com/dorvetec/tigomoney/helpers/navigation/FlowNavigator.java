/*
 * Models the login and registration flow as an enum of steps. Each step knows its fragment, its
 * back step, its back-stack id and where a branch id leads, while FlowNavigator itself holds only
 * the current step. The activity moves by calling getNextStep with a branch id and then
 * setCurrentStep with the result. saveState and restoreState carry the step across recreation by
 * its name.
 */
package com.dorvetec.tigomoney.helpers.navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.ui.main.ChangeTemporaryPinFragment;
import com.dorvetec.tigomoney.ui.main.CreatePinFrag;
import com.dorvetec.tigomoney.ui.main.PinEntryFrag;
import com.dorvetec.tigomoney.ui.main.RegAcctKycFrag;
import com.dorvetec.tigomoney.ui.main.RegAcctTermsFrag;
import com.dorvetec.tigomoney.ui.main.SmsVerMsisdnFrag;

/**
 * The steps of MainActivity's login and registration flow and the step it is on.
 *
 * <pre>
 * MSISDN (start) --login_flow--------------------------------&gt; PIN
 *                --registration_flow--&gt; KYC --&gt; TERMS --&gt; CREATE_PIN
 *                --main_temp_pin_status / login_flow_temp_pin--&gt; TEMP_PIN
 * </pre>
 * The login and temporary-PIN branches lead to the same step from any step.
 */
public class FlowNavigator {

    public enum FlowStep {
        MSISDN, PIN, KYC, TERMS, CREATE_PIN, TEMP_PIN;

        /**
         * Also the back-stack tag of the step's fragment transaction.
         */
        public int getId() {
            // Counts from 1 in declaration order, MSISDN 1 up to TEMP_PIN 6; reordering the
            // constants changes every id and tag.
            return ordinal() + 1;
        }

        /**
         * Builds a new fragment on each call; MSISDN falls to the default branch.
         */
        public Fragment createFragment() {
            switch (this) {
                case PIN:
                    return new PinEntryFrag();
                case KYC:
                    return new RegAcctKycFrag();
                case TERMS:
                    return new RegAcctTermsFrag();
                case CREATE_PIN:
                    return new CreatePinFrag();
                case TEMP_PIN:
                    return new ChangeTemporaryPinFragment();
                default:
                    return new SmsVerMsisdnFrag();
            }
        }

        /**
         * Null for the start step.
         */
        public FlowStep getPrevious() {
            // PIN, KYC and TEMP_PIN all go back to MSISDN.
            switch (this) {
                case MSISDN:
                    return null;
                case TERMS:
                    return KYC;
                case CREATE_PIN:
                    return TERMS;
                default:
                    return MSISDN;
            }
        }

        /**
         * The step a branch id (R.id.login_flow, registration_flow, main_temp_pin_status,
         * login_flow_temp_pin) leads to from this step; null for any other id.
         */
        public FlowStep getNextStep(int branchId) {
            if (branchId == R.id.registration_flow) {
                // KYC leads to TERMS and TERMS to CREATE_PIN; every other step, MSISDN included,
                // enters the branch at KYC.
                return this == KYC ? TERMS : this == TERMS ? CREATE_PIN : KYC;
            }
            if (branchId == R.id.login_flow) {
                return PIN;
            }
            if (branchId == R.id.main_temp_pin_status || branchId == R.id.login_flow_temp_pin) {
                return TEMP_PIN;
            }
            return null;
        }

        /**
         * Ignores the step it is called on.
         */
        public FlowStep getFirstStep() {
            return MSISDN;
        }

        /**
         * Only the start step can begin a new flow; once one runs, MainActivity does not start
         * another over it.
         */
        public boolean canProceed() {
            return this == MSISDN;
        }
    }

    private static final String KEY_STEP = "com.dorvetec.tigomoney.FLOW_STEP";

    /**
     * Set by calling getStartStep during construction, so a new navigator starts at MSISDN.
     */
    private FlowStep currentStep = getStartStep();

    public FlowNavigator() {
    }

    public FlowStep getStartStep() {
        return FlowStep.MSISDN;
    }

    public FlowStep getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(FlowStep step) {
        currentStep = step;
    }

    public void saveState(Bundle bundle) {
        // Stores the name, not the ordinal, so reordering the steps keeps saved state readable but
        // renaming one does not. currentStep must not be null here.
        bundle.putString(KEY_STEP, currentStep.name());
    }

    public void restoreState(Bundle bundle) {
        // The bundle must come from saveState: a missing key makes valueOf throw
        // NullPointerException, and an unknown name makes it throw IllegalArgumentException.
        currentStep = FlowStep.valueOf(bundle.getString(KEY_STEP));
    }
}
