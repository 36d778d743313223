/*
 * Sets up what the outside world gives the app in Robolectric tests. startApp registers a binder
 * for the account-service bind and only then reads the application, so the app's own start-up bind
 * finds that binder. installAccountApp puts a package with a launcher activity into the shadow
 * package manager so that starts aimed at the account app resolve. Tests call startApp first and
 * installAccountApp on the returned app.
 */
package com.cymevo.echovoice;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.IBinder;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cymevo.echoaccount.AccountService;

import java.lang.reflect.Method;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The host's part of a run, what Android and the other apps give this app. Classes that use it
 * run with @LazyApplication(ON), so the account bind is registered before the app binds it. A bind
 * of the app's own services creates them (robolectric.bindRealServices in the pom).
 */
public final class Host {
    /**
     * Package name used for the bind intent, the registered component, the installed package and
     * the launcher activity. Tests also compare started intents against it.
     */
    public static final String ACCOUNT = "com.cymevo.echoaccount";

    /** Registers the account stand-in for MainApplication's bind, then creates the app. */
    public static MainApplication startApp() throws Exception {
        // The stand-in reads its text from the app, which does not exist yet.
        return startApp(new AccountService(new ContextWrapper(null) {
            // Only getResources is answered, and it looks up the application at call time. Every
            // other Context call reaches the null base.
            @Override
            public Resources getResources() {
                return RuntimeEnvironment.getApplication().getResources();
            }
        }));
    }

    /** Registers the given binder for the account bind, then creates the app. */
    public static MainApplication startApp(IBinder account) throws Exception {
        // The registering method is not public on ShadowInstrumentation, so it is found by
        // reflection. The parameter types must match its declaration exactly or getDeclaredMethod
        // throws.
        final Method register = ShadowInstrumentation.class.getDeclaredMethod(
                "setComponentNameAndServiceForBindServiceForIntent", Intent.class, ComponentName.class, IBinder.class);
        register.setAccessible(true);
        // A later bindService with an equal intent, meaning action ACCOUNT + ".ACTION_SERVICE"
        // restricted to package ACCOUNT, is answered with this component and binder.
        register.invoke(Shadow.extract(InstrumentationRegistry.getInstrumentation()),
                new Intent(ACCOUNT + ".ACTION_SERVICE").setPackage(ACCOUNT),
                new ComponentName(ACCOUNT, AccountService.class.getName()), account);
        // With lazy application loading this call may be what creates the app. That is why the
        // binder is registered before it.
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** Installs the account app with a launcher activity. */
    public static void installAccountApp(Context context) {
        // Installs the package, adds the LoginActivity component, then gives it a MAIN/LAUNCHER
        // filter. Without all three, a launch-intent lookup for ACCOUNT finds nothing.
        final ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        final PackageInfo info = new PackageInfo();
        info.packageName = ACCOUNT;
        packageManager.installPackage(info);
        final ComponentName launcher = new ComponentName(ACCOUNT, ACCOUNT + ".LoginActivity");
        packageManager.addActivityIfNotPresent(launcher);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
    }
}
