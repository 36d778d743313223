/*
 * Before each test, turns on content-provider installation and resets WorkManager's and
 * AppInitializer's static instances. It then hands over to the normal setup, which builds the app.
 */
package com.cymevo.echovoice;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric creates no ContentProvider of the manifest unless told to, so WorkManager's
 * initializer would not run. WorkManager keeps its instance in statics that outlive an app, so
 * they are cleared before each test's app is made.
 */
public class EchoTestRunner extends RobolectricTestRunner {
    public EchoTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        final Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        // Called by name through reflection; if the method is absent, getMethod throws and the
        // test fails before it starts.
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        // The statics to clear live in the classes the sandbox loaded, so they are looked up
        // through the sandbox's loader.
        final ClassLoader loader = sandbox.getRobolectricClassLoader();
        clear(loader, "androidx.work.impl.WorkManagerImpl", "sDelegatedInstance", "sDefaultInstance");
        clear(loader, "androidx.startup.AppInitializer", "sInstance");
        // Clearing comes first, so the app built in super.beforeTest starts WorkManager afresh.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    private static void clear(ClassLoader loader, String className, String... fields) throws Exception {
        final Class<?> type = Class.forName(className, true, loader);
        for (String name : fields) {
            // getDeclaredField throws NoSuchFieldException if a library renames a field, which
            // fails every test at setup.
            final Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // setAccessible reaches private fields, and a null receiver addresses the static
            // field.
            field.set(null, null);
        }
    }
}
