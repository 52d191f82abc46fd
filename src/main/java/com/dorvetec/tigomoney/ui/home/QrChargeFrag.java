/*
 * Loads the server's personal QR code page in a WebView with the typed amount and reason attached.
 * Each tap on the button builds a fresh OkHttpClient whose interceptor carries the amount in cents
 * and the reason. A ChargeClient then routes every page request through that client.
 */
package com.dorvetec.tigomoney.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.dorvetec.tigomoney.R;
import com.dorvetec.tigomoney.core.NetworkEvents;
import com.dorvetec.tigomoney.helpers.ServerSettings;
import com.dorvetec.tigomoney.ui.BaseFragment;
import com.dorvetec.tigomoney.ui.DialogUtils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Charge with a QR code: the server's QR page is loaded with the amount and reason the user typed.
 */
public class QrChargeFrag extends BaseFragment {

    private EditText amountField;
    private EditText reasonField;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_qr_charge_frag, container, false);
        amountField = view.findViewById(R.id.qr_charge_amount);
        reasonField = view.findViewById(R.id.qr_charge_reason);
        webView = view.findViewById(R.id.qr_charge_web);
        view.findViewById(R.id.qr_charge_button).setOnClickListener(v -> showCharge());
        return view;
    }

    private void showCharge() {
        long cents = typedCents(amountField.getText());
        // Zero or negative amounts stop here with an invalid-amount dialog, and nothing loads.
        if (cents <= 0) {
            DialogUtils.showDialog(getContext(), R.string.error_dialog_title, R.string.amount_invalid);
            return;
        }
        hideKeyboard(amountField);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new NetworkEvents.PaymentRequestInterceptor(String.valueOf(cents), null,
                        reasonField.getText().toString()))
                .build();
        // A new client replaces any earlier one, so a second tap uses the new amount and reason.
        webView.setWebViewClient(new ChargeClient(client));
        webView.loadUrl(ServerSettings.baseUrl() + "mfs/qr/personal_codes");
    }

    /**
     * Fetches every page resource through the client, so each request carries the charge.
     */
    private static class ChargeClient extends WebViewClient {
        private final OkHttpClient client;

        ChargeClient(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // WebView calls this method off the main thread, so the blocking execute call can run
            // here.
            try {
                Response response = client.newCall(new Request.Builder().url(request.getUrl().toString()).build()).execute();
                MediaType type = response.body().contentType();
                // The MIME type is rebuilt as type/subtype with its parameters dropped, or null
                // when the response gives none; the encoding is always utf-8.
                return new WebResourceResponse(type == null ? null : type.type() + "/" + type.subtype(),
                        "utf-8", response.body().byteStream());
            } catch (IOException e) {
                // Returning null lets the WebView load the resource itself, without the
                // interceptor.
                return null;
            }
        }
    }
}
