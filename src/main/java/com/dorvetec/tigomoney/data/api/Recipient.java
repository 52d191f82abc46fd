/*
 * Holds a receiver's msisdn and name and turns them into display text: the name when it is not
 * blank, otherwise the msisdn formatted as a national number.
 */
package com.dorvetec.tigomoney.data.api;

import com.dorvetec.tigomoney.helpers.JuvoPhone;
import com.dorvetec.tigomoney.helpers.StringUtils;

/**
 * Receiver of a top-up, as the receipt shows it.
 */
public class Recipient {

    private final String msisdn;
    private final String name;

    public Recipient(String msisdn, String name) {
        this.msisdn = msisdn;
        this.name = name;
    }

    /**
     * The name, or the national number when there is none.
     */
    public String identityDisplayString() {
        return StringUtils.isBlank(name) ? shortPhoneNumber() : name;
    }

    /**
     * The number in national format, e.g. "0981123456".
     */
    public String shortPhoneNumber() {
        return JuvoPhone.toNationalFormat(msisdn);
    }
}
