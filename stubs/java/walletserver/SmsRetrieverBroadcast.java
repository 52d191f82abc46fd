package walletserver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Stands in for Google Play services on the phone: it hands each text of SmsDelivery to the app
 * as the SmsRetriever.SMS_RETRIEVED_ACTION broadcast with the extras SmsRetriever sets
 * (EXTRA_SMS_MESSAGE, EXTRA_STATUS = SUCCESS), on the main thread. The broadcast names
 * SmsRetriever.SEND_PERMISSION, the permission sms.SmsSourceImpl registers its receiver with.
 * Install it once with the app's context: SmsRetrieverBroadcast.install(context).
 */
public final class SmsRetrieverBroadcast implements SmsDelivery.Listener {

    private final Context context;

    private SmsRetrieverBroadcast(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void install(Context context) {
        SmsDelivery.setListener(new SmsRetrieverBroadcast(context));
    }

    @Override
    public void onSms(String msisdn, String text) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
            intent.setPackage(context.getPackageName());
            intent.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, text);
            intent.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
            context.sendBroadcast(intent, SmsRetriever.SEND_PERMISSION);
        });
    }
}
