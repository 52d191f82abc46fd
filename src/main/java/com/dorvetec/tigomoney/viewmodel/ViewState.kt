/*
 * Holds the SMS request button's enabled and hidden flags and an entered-code error flag.
 */
package com.dorvetec.tigomoney.viewmodel

data class ViewState(
        val requestSmsButtonEnabled: Boolean = true,
        val requestSmsButtonHidden: Boolean = false,
        val isOnSmsEnteredCodeError: Boolean = false
)
