/*
 * Logs a driver onto the main screen with a "pushAndroid" config served by the test backend, then
 * checks the push SDK's state: a device id exists, notification channel "1001" is created, the app
 * id from that config reaches MiPushRegister, and the bound account becomes "driver_" plus the
 * server's id for the driver. The token is then expired on the server. The next launch after
 * consent therefore ends on LoginActivity, and the test waits until the bound account is cleared.
 */
package com.draratra.driver95128.push;

import static com.draratra.driver95128.Host.await;
import static com.draratra.driver95128.Host.launchAfterConsent;
import static com.draratra.driver95128.Host.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.NotificationManager;
import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.draratra.driver95128.Host;
import com.draratra.driver95128.JobsTestBase;
import com.draratra.driver95128.login_moudle.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push (AliyunPushManager): registration once the privacy terms are agreed, the driver bound, unbinding on a forced logout. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends JobsTestBase {
    private static final String PHONE = "13912345678";

    @Test
    public void mainScreenRegistersThePushChannelAndBindsTheDriverAndAForcedLogoutUnbindsTheAccount() throws Exception {
        // The app id in this JSON is the value later expected from
        // MiPushRegister.registeredAppId(), so the two literals must stay equal.
        server.setSysConfig("pushAndroid", "{\"com.xiaomi.push.app_id\":\"2882303761\",\"com.xiaomi.push.api_key\":\"5701\"}");
        Host.openMain(server, PHONE, "abc12345", 4);
        Context app = RuntimeEnvironment.getApplication();
        CloudPushService push = PushServiceFactory.getCloudPushService();
        assertNotNull(push.getDeviceId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("1001"));
        // This is awaited rather than asserted because the registration need not be finished when
        // openMain returns.
        await(() -> "2882303761".equals(MiPushRegister.registeredAppId()));

        // Once the driver state is in, the device is bound to the driver; the token expires and the next start is refused.
        await(() -> ("driver_" + server.driver(PHONE).id).equals(PushServiceFactory.boundAccount()));
        // Expiring the token on the server is what makes the following launch refuse the driver.
        // The unbind is only checked after that redirect to LoginActivity.
        server.expireToken(PHONE);
        next(launchAfterConsent(), LoginActivity.class);
        await(() -> PushServiceFactory.boundAccount() == null);
    }
}
