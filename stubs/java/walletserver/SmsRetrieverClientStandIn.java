/*
 * Both starts succeed at once and arm the broadcast; startSmsUserConsent ignores the sender, and
 * the text arrives directly rather than through Play services' consent intent.
 */
package walletserver;

import android.content.Context;

import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stands in for Google Play services' SmsRetrieverClient, whose start calls fail without Play
 * services (under Robolectric: ApiException 17 SERVICE_INVALID, or the missing
 * com.google.android.gms.version meta-data), which ends sms.SmsSourceImpl's stream before any SMS.
 * Both start calls succeed at once and arm SmsRetrieverBroadcast, which then hands over the next text. A test hands
 * it out from a Robolectric shadow of SmsRetriever.getClient(Context) (src/test/.../FreshProcessApp.ShadowSmsRetriever).
 */
public final class SmsRetrieverClientStandIn extends SmsRetrieverClient {

    public SmsRetrieverClientStandIn(Context context) {
        super(context);
    }

    @Override
    public Task<Void> startSmsRetriever() {
        SmsRetrieverBroadcast.started();
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> startSmsUserConsent(String senderPhoneNumber) {
        SmsRetrieverBroadcast.started();
        return Tasks.forResult(null);
    }
}
