package host;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.norlezo.sdk.SDKConstants;
import com.tencent.tmgp.rxsgws.MainActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import platform.PlatformServer;

/** Runs the app as the launcher would, against the platform stand-in, and waits for its replies. */
public final class Host {

    /** Starts MainActivity from the launcher intent and waits until the SDK's init is answered. */
    public static MainActivity launch() throws Exception {
        PlatformServer.start();
        SDKConstants.gameConfig.serviceQQ = null;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.tencent.tmgp.rxsgws", MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        until(() -> SDKConstants.gameConfig.serviceQQ != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        return activity;
    }

    public static EgretNativeAndroid page() {
        return EgretNativeAndroid.last();
    }

    /** Opens the activity that the given one started last. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("did not start " + type.getSimpleName() + ": " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets more than the fast-click interval pass on the app's clock. */
    public static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Runs the main looper until the condition holds, while requests are answered off it. */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }
}
