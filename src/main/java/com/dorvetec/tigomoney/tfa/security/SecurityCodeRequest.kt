/*
 * Carries a single flag, false by default, marking a security code error.
 */
package com.dorvetec.tigomoney.tfa.security

data class SecurityCodeRequest(
        val isSecurityCodeError: Boolean = false)
