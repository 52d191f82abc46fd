/*
 * Checks fee calculation against a fixed list of fee items. The first item whose type matches the
 * payment model wins. A percent item takes that share of the amount, rounded half up to two
 * places, and a fixed item returns its value whatever the amount. A model with no item gets zero.
 */
package com.dorvetec.tigomoney.model;

import static org.junit.Assert.assertEquals;

import com.dorvetec.tigomoney.helpers.CurrencyFormatter;
import com.dorvetec.tigomoney.helpers.JsonParser;
import com.dorvetec.tigomoney.model.PaymentOrder.PaymentType;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

public class PaymentOrderTest {

    /**
     * Two items share money_send; the percent one is listed first, and the expected 1 % fee shows
     * that the later fixed 9 is never used.
     */
    private static final List<FeeItem> FEES = JsonParser.getGson().fromJson("["
            + "{\"type\":\"money_send\",\"fee\":1,\"fee_type\":\"percent\"},"
            + "{\"type\":\"money_transfer\",\"fee\":5000,\"fee_type\":\"fixed\"},"
            + "{\"type\":\"money_send\",\"fee\":9,\"fee_type\":\"fixed\"},"
            + "{\"type\":\"qr_payment\",\"fee\":0.5,\"fee_type\":\"percent\"}]",
            new TypeToken<List<FeeItem>>() { }.getType());

    /**
     * Results are compared with BigDecimal.equals, which also compares scale, so a fixed fee must
     * come back as 5000, not 5000.00.
     */
    private static BigDecimal fee(PaymentType type, String amount) {
        return PaymentOrder.calculateFee(FEES, type, new BigDecimal(amount));
    }

    /**
     * Worked case for the QR line: 0.5 % of 1.00 is 0.005, which half-up rounding to two places
     * turns into 0.01.
     */
    @Test
    public void feeOfThePriceModelsFirstItem() {
        // envío: the first money_send item, 1 % of Gs. 150.000 -> Gs. 1.500 (in cents)
        assertEquals(150000, CurrencyFormatter.amountToCents(
                PaymentOrder.calculateFee(FEES, PaymentType.ENVIO_SEND, CurrencyFormatter.centsToAmount(15000000))));
        // giro: fixed, whatever the amount
        assertEquals(new BigDecimal("5000"), fee(PaymentType.GIRO_SEND, "10.00"));
        // percentages round half up to two places
        assertEquals(new BigDecimal("0.01"), fee(PaymentType.QR_TRANSACTION, "1.00"));
        // no item for the model: no fee
        assertEquals(BigDecimal.ZERO, fee(PaymentType.MINICARGAS_MI, "20000.00"));

        // The symbol follows the item's fee_type: percent gives %, and fixed gives the guaraní
        // sign.
        assertEquals("%", PaymentOrder.getSymbol(FEES.get(0)));
        assertEquals("₲", PaymentOrder.getSymbol(FEES.get(1)));
    }
}
