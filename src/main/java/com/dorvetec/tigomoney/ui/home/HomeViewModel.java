/*
 * Holds the QR payment repository passed in at construction in a final package-visible field, and
 * adds nothing else to BaseViewModel.
 */
package com.dorvetec.tigomoney.ui.home;

import com.dorvetec.tigomoney.data.remote.QrPaymentRepository;
import com.dorvetec.tigomoney.viewmodel.BaseViewModel;

/**
 * View model of the home screen, on the QR payment repository.
 */
public class HomeViewModel extends BaseViewModel {

    final QrPaymentRepository qrRepository;

    public HomeViewModel(QrPaymentRepository qrRepository) {
        this.qrRepository = qrRepository;
    }
}
