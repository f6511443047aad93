package com.rendavex.minimine;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.vending.billing.IInAppBillingService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does in Robolectric what a phone with Google Play does for the game; called before a launch by
 * the start and the tests alike.
 */
final class Host {

    /** The song for the media player, and billingService (none: billing unsupported) bound for Play's. */
    static void install(IInAppBillingService.Stub billingService) {
        Context context = RuntimeEnvironment.getApplication();
        // MediaPlayer.create(context, R.raw...) opens this data source. Robolectric reads no file, so
        // the info gives the song a length: three minutes, because each time round a looping player
        // doubles Robolectric's queued playback events, and a short song floods the looper.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName()
                + "/" + R.raw.pol_icy_town_long), new ShadowMediaPlayer.MediaInfo(180000, 0));
        if (billingService == null) {
            return;
        }
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName component = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = component.getPackageName();
        resolveInfo.serviceInfo.name = component.getClassName();
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(bind, resolveInfo);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, component, billingService);
        // The billing library loads owned purchases in an AsyncTask; run it on the main thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }
}
