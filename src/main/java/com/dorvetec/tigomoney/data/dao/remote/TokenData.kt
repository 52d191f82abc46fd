package com.dorvetec.tigomoney.data.dao.remote

/**
 * Token payload read by TokenDataJsonAdapter: {"token", "plan_type"}.
 */
data class TokenData(val token: String, val planType: String)
