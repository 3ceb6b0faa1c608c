/*
 * Tests TransportTask built with different leading numbers and targets: unwrapping a registration
 * reply, retrying after FID_ALREADY_USED, completing a pending request, releasing a wake lock,
 * cancelling a future and returning a fixed value from create. A last test covers how
 * ValidatingAdapter and ValidatingWrapper hand on values and failures. The helpers build finished
 * OperationImpl objects directly, setting complete and error by hand for failures.
 */
package app.calrovia;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.google.firebase.messaging.PendingRequest;
import com.google.firebase.messaging.RegistrationCall;
import com.google.firebase.messaging.WakeLocks;

import components.Registry;

import exec.EmptyExecutionContext;

import installations.IdStoreImpl;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import tasks.ExecutionFailure;
import tasks.Operation;
import tasks.OperationImpl;

import transport.ValidatingAdapter;
import transport.ValidatingWrapper;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    private static OperationImpl done(Object result) { OperationImpl op = new OperationImpl(); op.setResult(result); return op; }
    private static OperationImpl failed(Exception e) { OperationImpl op = new OperationImpl(); op.complete = true; op.error = e; return op; }
    private static Bundle bundle(String key, String value) { Bundle b = new Bundle(); b.putString(key, value); return b; }
    private static Object reply(Operation op) throws Throwable { return new TransportTask(0, new RegistrationCall()).then(op); }
    /**
     * Each error case must surface as an IOException; only its message is compared.
     */
    private static String replyError(Operation op) { return assertThrows(IOException.class, () -> reply(op)).getMessage(); }

    @Test public void registrationReplyGivesTokenOrItsError() throws Throwable {
        // With both keys present, registration_id is returned over unregistered.
        Bundle both = bundle("registration_id", "tok");
        both.putString("unregistered", "u");
        assertEquals("tok", reply(done(both)));
        assertEquals("u", reply(done(bundle("unregistered", "u"))));
        // The error RST is reported as INSTANCE_ID_RESET, while TOO_MANY_REGISTRATIONS passes
        // through unchanged.
        assertEquals("INSTANCE_ID_RESET", replyError(done(bundle("error", "RST"))));
        assertEquals("TOO_MANY_REGISTRATIONS", replyError(done(bundle("error", "TOO_MANY_REGISTRATIONS"))));
        // A null result, or a bundle with none of the known keys, both give SERVICE_NOT_AVAILABLE.
        assertEquals("SERVICE_NOT_AVAILABLE", replyError(done(null)));
        assertEquals("SERVICE_NOT_AVAILABLE", replyError(done(bundle("other", "x"))));
        IOException io = new IOException("io");
        // An IOException failure is rethrown as the same object, but any other exception is
        // wrapped in ExecutionFailure with it as the cause.
        assertSame(io, assertThrows(IOException.class, () -> reply(failed(io))));
        Exception other = new IllegalArgumentException();
        assertSame(other, assertThrows(ExecutionFailure.class, () -> reply(failed(other))).getCause());
        // An operation that never completed leads to IllegalStateException.
        assertThrows(IllegalStateException.class, () -> reply(new OperationImpl()));
    }

    @Test public void fidAlreadyUsedClearsIdAndFetchesOnce() throws Throwable {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fid");
        Registry registry = new Registry(new IdStoreImpl(file));
        Object id = ((OperationImpl) registry.fetchId()).result;
        // Two fetches return the same id, so the store keeps it between calls.
        assertEquals(id, ((OperationImpl) registry.fetchId()).result);
        TransportTask retry = new TransportTask(2, registry);
        OperationImpl used = failed(new IOException("FID_ALREADY_USED: taken"));
        // Only the message with a colon and detail after FID_ALREADY_USED triggers the retry; the
        // bare code and a successful operation come back as the same object.
        OperationImpl again = (OperationImpl) retry.then(used);
        assertTrue(again.isSuccessful());
        // The new id differs from the old one and is what later fetches return, so the old id was
        // cleared and the new one stored.
        assertNotEquals(id, again.result);
        assertEquals(again.result, ((OperationImpl) registry.fetchId()).result);
        OperationImpl otherFailure = failed(new IOException("FID_ALREADY_USED")), ok = done("x");
        assertSame(otherFailure, retry.then(otherFailure));
        assertSame(ok, retry.then(ok));
    }

    @Test public void onCompleteFinishesReleasesOrCancels() {
        PendingRequest request = new PendingRequest();
        // Completing with null finishes the pending operation successfully with a null result.
        new TransportTask(5, request).onComplete(null);
        assertTrue(request.operation.isSuccessful());
        assertNull(request.operation.result);

        Intent intent = new Intent();
        WakeLocks.acquire(RuntimeEnvironment.getApplication(), intent);
        // The Robolectric shadow exposes the lock taken for this intent, and completing a task
        // built with the same intent releases it.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        new TransportTask(4, intent).onComplete(null);
        assertFalse(lock.isHeld());

        ArrayList<Object> cancels = new ArrayList<>();
        // The proxy records the first argument of every call on the future; exactly one call with
        // false is expected, so completion cancels it without interrupting.
        ScheduledFuture<?> future = (ScheduledFuture<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ScheduledFuture.class}, (p, m, args) -> cancels.add(args[0]));
        new TransportTask(7, future).onComplete(null);
        assertEquals(java.util.List.of(false), cancels);

        TransportTask factory = new TransportTask(0, future);
        // create returns the held future whatever it is given, null or a Registry.
        assertSame(future, factory.create(null));
        assertSame(future, factory.create(new Registry(null)));
    }

    @Test public void validatingStepsHandOnValuesAndFailures() {
        ArrayList<Object> got = new ArrayList<>();
        IOException io = new IOException();
        IllegalStateException unchecked = new IllegalStateException();
        ValidatingAdapter adapter = new ValidatingAdapter(got::add);
        assertSame(EmptyExecutionContext.INSTANCE, adapter.createExecutor());
        adapter.resume("v");
        // A checked exception reaches the consumer wrapped in ExecutionFailure, while an unchecked
        // one is passed on as it is.
        adapter.resume(io);
        adapter.resume(unchecked);
        assertEquals("v", got.get(0));
        assertSame(io, ((ExecutionFailure) got.get(1)).getCause());
        assertSame(unchecked, got.get(2));

        ArrayList<Runnable> queued = new ArrayList<>();
        // The wrapper does not deliver at once: resume queues a Runnable, so got stays at three
        // entries until that task runs.
        new ValidatingWrapper(got::add, queued::add).resume("w");
        assertEquals(3, got.size());
        queued.get(0).run();
        assertEquals("w", got.get(3));
    }
}
