/*
 * Feeds QR texts to QrScanViewModel.validateQrCode and reads the Resource left in its QR result.
 * scan idles the main looper between the call and the read, and errorCode asserts a failure and
 * returns its code. qr builds the JSON shape the app accepts, with an optional expiration_date. A
 * readable code with a future expiry or no expiry succeeds. A past or unreadable date, a non-QR
 * text and an empty text fail with distinct ErrorCodes.
 */
package com.dorvetec.tigomoney.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvetec.tigomoney.core.ErrorCodes;
import com.dorvetec.tigomoney.model.QrResult;
import com.dorvetec.tigomoney.viewmodel.resource.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The check of a scanned QR text before any fee or payment is asked for. */
@RunWith(RobolectricTestRunner.class)
public class QrScanViewModelTest {

    private final QrScanViewModel viewModel = new ViewModelFactory().create(QrScanViewModel.class);

    private Resource<QrResult> scan(String text) {
        viewModel.validateQrCode(text, null);
        // Lets the work queued on the main looper run, so the value read below is the one this
        // scan produced.
        shadowOf(Looper.getMainLooper()).idle();
        return viewModel.getQrResult().getValue();
    }

    /**
     * Passing null leaves the expiration_date key out entirely, rather than sending it with an
     * empty value.
     */
    private static String qr(String expiration) {
        return "{\"qr_id\":\"QR-9\",\"account\":\"0981000002\",\"name\":\"Carlos\",\"amount\":2500000,"
                + "\"reason\":\"Almuerzo\"" + (expiration == null ? "" : ",\"expiration_date\":\"" + expiration + "\"") + "}";
    }

    private int errorCode(String text) {
        Resource<QrResult> result = scan(text);
        assertFalse(text, result.isSuccess());
        return result.getError().code();
    }

    @Test
    public void expiredOrUnreadableCodesAreRefused() {
        // A date far in the future passes, and the parsed id and amount come through unchanged.
        Resource<QrResult> valid = scan(qr("2999-12-31T23:59:59"));
        assertTrue(valid.isSuccess());
        assertEquals("QR-9", valid.getData().qrId());
        assertEquals(2500000, valid.getData().amount());
        // a code without an expiry does not expire
        assertTrue(scan(qr(null)).isSuccess());

        assertEquals(ErrorCodes.EXPIRATION_DATE_ERROR, errorCode(qr("2020-01-31T10:00:00")));
        // a date that cannot be read is not in the future
        assertEquals(ErrorCodes.EXPIRATION_DATE_ERROR, errorCode(qr("mañana")));
        // not a QR of this app
        assertEquals(ErrorCodes.CASTING_ERROR, errorCode("https://example.com/pay"));
        assertEquals(ErrorCodes.UNKNOWN_ERROR, errorCode(""));
    }
}
