/*
 * Starts the app through Host, drives the WorkManager workers and the account connection by hand,
 * and checks the stored sn, key and key type afterwards. Workers are called directly rather than
 * through the scheduler. Scheduled work is read back from WorkManager's database, so the tests see
 * both what a run does and what gets queued.
 */
package com.cymevo.echovoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.cymevo.echonative.JniWrapper;
import com.cymevo.echovoice.worker.ExpiredWorker;
import com.cymevo.echovoice.worker.FetchInfoWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(EchoTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountTest {
    private MainApplication app;

    /** Runs the main looper until the account client has set up its connection. */
    private void awaitAccountSetup() throws InterruptedException {
        // At most 200 rounds of 10 ms, about two seconds. It returns without failing on timeout
        // and leaves the check to the caller.
        for (int i = 0; i < 200 && ShadowLog.getLogsForTag("EchoVoice").stream()
                .noneMatch(log -> log.msg.startsWith("[onInit]state:")); i++) {
            Thread.sleep(10);
            // Idling the main looper runs the binding and the callbacks posted to it.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void storeCredentials() {
        // Known values, so a test can tell whether a run changed them or kept them.
        app.getSettings().setSn("SN1");
        app.getSettings().setSecretKey("KEY1");
        app.getSettings().setKeyType(2);
    }

    private <W extends ListenableWorker> ListenableWorker.Result run(Class<W> type) throws Exception {
        // Runnable::run makes the task executor run inline. doWork is then called directly on this
        // thread, so no scheduling or constraints are involved.
        final WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        // Only Worker subclasses fit this cast.
        return ((androidx.work.Worker) type.getConstructor(Context.class, WorkerParameters.class)
                .newInstance(app, params)).doWork();
    }

    /** The scheduled work of a unique name that has not ended. */
    private WorkSpec pending(String name) throws Exception {
        final WorkManagerImpl workManager = WorkManagerImpl.getInstance(app);
        for (WorkInfo info : workManager.getWorkInfosForUniqueWork(name).get()) {
            // Only the first unfinished entry is used; null means nothing is pending under that
            // name.
            if (!info.getState().isFinished()) {
                // Room refuses queries on the main thread.
                return CompletableFuture.supplyAsync(() ->
                        workManager.getWorkDatabase().workSpecDao().getWorkSpec(info.getId().toString())).get();
            }
        }
        return null;
    }

    @Test
    public void refusedSnRequestClearsTheStoredCredentials() throws Exception {
        app = Host.startApp();
        awaitAccountSetup();
        // The setup must have logged state 0 before the test goes on.
        assertTrue(ShadowLog.getLogsForTag("EchoVoice").stream().anyMatch(log -> log.msg.equals("[onInit]state:0")));
        storeCredentials();
        final List<Boolean> verdicts = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            // The extra defaults to true, so only an explicit false verdict is recorded as false.
            public void onReceive(Context context, Intent intent) { verdicts.add(intent.getBooleanExtra("PackageSN", true)); }
        }, JniWrapper.JW665F32D92A8920C4CF07DECD1D72AE65());

        assertEquals(ListenableWorker.Result.success(), run(FetchInfoWorker.class));
        // FetchInfoWorker's run alone changes all three stored values, before any looper idling.
        assertEquals("", app.getSettings().getSn());
        assertEquals("", app.getSettings().getSecretKey());
        assertEquals(0, app.getSettings().getKeyType());
        // The verdict broadcast is delivered only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(false), verdicts);
    }

    @Test
    public void remoteExceptionMakesTheClientBindAgain() throws Exception {
        app = Host.startApp(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Transaction code 2 fails as a dead binder; every other code succeeds with an
                // empty reply.
                if (code == 2) {
                    throw new DeadObjectException();
                }
                reply.writeNoException();
                return true;
            }
        });
        awaitAccountSetup();
        final ShadowApplication shadow = shadowOf(app);
        // No connection is unbound after setup.
        assertEquals(0, shadow.getUnboundServiceConnections().size());
        storeCredentials();
        app.fetchInfo();
        // fetchInfo hit the dead binder: exactly one connection was unbound, and a different one
        // is bound again.
        assertEquals(1, shadow.getUnboundServiceConnections().size());
        assertFalse(shadow.getBoundServiceConnections().contains(shadow.getUnboundServiceConnections().get(0)));
        assertEquals(1, shadow.getBoundServiceConnections().size());
        // The failed fetch leaves the stored sn untouched.
        assertEquals("SN1", app.getSettings().getSn());
    }

    @Test
    public void storesAnSnBroadcastOnlyForThisApp() throws Exception {
        app = Host.startApp();
        final Intent broadcast = new Intent("com.cymevo.echoaccount.ACTION_BROADCAST_SN")
                .putExtra("packageName", "com.example.other").putExtra("sn", "SN2").putExtra("key", "KEY2").putExtra("keyType", 1);
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        // A broadcast naming another package changes nothing.
        assertEquals("", app.getSettings().getSn());

        // putExtra overwrites packageName on the same Intent, while the other extras stay.
        app.sendBroadcast(broadcast.putExtra("packageName", app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SN2", app.getSettings().getSn());
        assertEquals("KEY2", app.getSettings().getSecretKey());
        assertEquals(1, app.getSettings().getKeyType());
    }

    @Test
    public void trialSnSchedulesItsExpiryAndTheWorkerEndsIt() throws Exception {
        app = Host.startApp();
        app.onCredentialsReceived("TRIAL_SN", "3", 1);
        // A numeric second argument sets the expiry delay in days, so "3" gives three days.
        assertEquals(TimeUnit.DAYS.toMillis(3), pending("EchoVoiceTrialFinish").initialDelay);
        // Cancelled and awaited, so the next pending lookup sees only the newly scheduled work.
        WorkManagerImpl.getInstance(app).cancelUniqueWork("EchoVoiceTrialFinish").getResult().get();
        app.onCredentialsReceived("TRIAL_SN", "three", 1);
        // A value that is not a number falls back to one day.
        assertEquals(TimeUnit.DAYS.toMillis(1), pending("EchoVoiceTrialFinish").initialDelay);

        assertEquals(ListenableWorker.Result.success(), run(ExpiredWorker.class));
        assertEquals("", app.getSettings().getSn());
        assertEquals(0, app.getSettings().getKeyType());
    }

    @Test
    public void snFetchIsScheduledOnlyInTheMainProcess() throws Exception {
        app = Host.startApp();
        // A process name with a suffix is not the main process, so scheduling does nothing.
        ShadowApplication.setProcessName(app.getPackageName() + ":remote");
        app.scheduleSnFetch();
        assertEquals(null, pending("EchoVoiceGetSN"));

        ShadowApplication.setProcessName(app.getPackageName());
        app.postFetch();
        WorkSpec fetch = null;
        // postFetch schedules asynchronously, so the lookup is polled up to 100 times at 20 ms
        // intervals.
        for (int i = 0; i < 100 && fetch == null; i++) {
            Thread.sleep(20);
            fetch = pending("EchoVoiceGetSN");
        }
        // The fetch repeats every eight hours and needs a connected network.
        assertEquals(TimeUnit.HOURS.toMillis(8), fetch.intervalDuration);
        assertEquals(NetworkType.CONNECTED, fetch.constraints.getRequiredNetworkType());
    }
}
