package com.dorvetec.tigomoney.data.response.kyc;

/**
 * Answer of the KYC lookup (FeeRepository.getKyc). The app reads only its status, so no fields
 * are mapped.
 */
public class KycResponse {
}
