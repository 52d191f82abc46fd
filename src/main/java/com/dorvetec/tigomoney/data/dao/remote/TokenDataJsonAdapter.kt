/*
 * Moshi adapter that reads and writes TokenData as a JSON object keyed token and plan_type.
 * Reading needs both keys with non-null strings and skips any other key; writing emits both keys
 * in that order and rejects a null TokenData.
 */
package com.dorvetec.tigomoney.data.dao.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TokenDataJsonAdapter(moshi: Moshi) : JsonAdapter<TokenData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("token", "plan_type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "token")

    override fun fromJson(reader: JsonReader): TokenData? {
        var token: String? = null
        var planType: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the index of the key in options, 0 for token and 1 for plan_type,
            // or -1 for any other key.
            when (reader.selectName(this.options)) {
                0 -> {
                    token = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token", reader)
                }
                1 -> {
                    planType = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("planType", "plan_type", reader)
                }
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields do not
                    // break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key seen twice keeps its last value; a key never seen throws here, after the whole
        // object has been consumed.
        return TokenData(
            token = token ?: throw Util.missingProperty("token", "token", reader),
            planType = planType ?: throw Util.missingProperty("planType", "plan_type", reader)
        )
    }

    override fun toJson(writer: JsonWriter, data: TokenData?) {
        if (data == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("token")
        this.stringAdapter.toJson(writer, data.token)

        writer.name("plan_type")
        this.stringAdapter.toJson(writer, data.planType)

        writer.endObject()
    }

    override fun toString(): String {
        // Capacity 31 is the exact length of GeneratedJsonAdapter(TokenData).
        val sb = StringBuilder(31)
            .append("GeneratedJsonAdapter(")
            .append("TokenData")
            .append(')')
        return sb.toString()
    }
}
