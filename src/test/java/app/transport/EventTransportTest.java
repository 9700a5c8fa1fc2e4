/*
 * Drives the event transport against a Robolectric SQLite store. Events sent through an encoder
 * are written by the scheduler's executor into events, event_payloads and transport_contexts,
 * stored events load back equal, and closing the component closes the database. Each test gets a
 * fresh component, runtime and store from setUp.
 */
package app.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import api.Encoding;
import api.Event;
import event.Priority;
import persistence.EventDatabase;
import persistence.PersistedEvent;
import scheduling.EventScheduler;
import scheduling.ScheduleTask;
import util.PriorityMapping;

@RunWith(RobolectricTestRunner.class)
public class EventTransportTest {
    private final Encoding json = new Encoding("json");
    private VoiceComponent component;
    private EventRuntime runtime;
    private EventDatabase store;

    @Before
    public void setUp() {
        component = new VoiceClient(RuntimeEnvironment.getApplication(), 0).createComponent();
        runtime = (EventRuntime) component.runtimeProvider.get();
        store = (EventDatabase) component.storeProvider.get();
    }

    private long rows(String table) {
        return DatabaseUtils.queryNumEntries(store.getDb(), table);
    }

    /**
     * Queues a countdown behind the earlier sends on the scheduler's executor and waits up to 10
     * s; the assertions after it assume the executor runs tasks in submission order.
     */
    private void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ((EventScheduler) runtime.scheduler).executor.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void senderStoresEventsOnTheExecutorUntilTheStoreIsFull() throws Exception {
        RuntimeHelper factory = new RuntimeHelper(Collections.singleton(json), new TransportContext("cct", new byte[]{9}, Priority.DEFAULT), runtime, 0);
        // Only the encodings the helper was built with are accepted: json works and proto throws.
        assertThrows(IllegalArgumentException.class, () -> factory.createEncoder(new Encoding("proto"), v -> v));
        EventSender sender = factory.createEncoder(new Encoding("json"), v -> ((String) v).getBytes(StandardCharsets.UTF_8));

        sender.send(new Event("hello", Priority.HIGHEST));
        // With m as maxBlobBytes, 2m+1 ASCII characters make 2m+1 UTF-8 bytes, split into m, m and
        // 1. That gives three payload rows, while the short event adds none, hence 2 events and 3
        // payloads.
        char[] big = new char[store.config.maxBlobBytes * 2 + 1];
        Arrays.fill(big, 'x');
        sender.send(new Event(new String(big), Priority.HIGHEST));
        drain();
        assertEquals(2, rows("events"));
        assertEquals(3, rows("event_payloads"));
        // Both events share one context row, with the event's priority.
        try (Cursor c = store.getDb().rawQuery("SELECT backend_name, priority, extras FROM transport_contexts", null)) {
            assertTrue(c.moveToNext());
            assertEquals("cct", c.getString(0));
            assertEquals(PriorityMapping.toInt(Priority.HIGHEST), c.getInt(1));
            // Extras are stored as Base64 of the single byte 9, with a trailing newline.
            assertEquals("CQ==\n", c.getString(2));
            assertFalse(c.moveToNext());
        }

        // With the storage limit at 1 byte, the third event is not stored and the count stays at
        // 2.
        store.config.maxStorageBytes = 1;
        sender.send(new Event("late", Priority.HIGHEST));
        drain();
        assertEquals(2, rows("events"));
    }

    @Test
    public void storedEventsLoadBackEqual() {
        TransportContext context = new TransportContext("cct", null, Priority.DEFAULT);
        HashMap metadata = new HashMap();
        // One event small enough to store inline, with code 7. The other has maxBlobBytes+1 bytes
        // and no code, so its last byte 5 sits alone in the second chunk.
        EventInternal small = new EventInternal("FIREBASE_ML_SDK", 7, new EncodedPayload(json, new byte[]{1, 2, 3}), 1000L, 20L, metadata);
        byte[] large = new byte[store.config.maxBlobBytes + 1];
        large[large.length - 1] = 5;
        EventInternal chunked = new EventInternal("FIREBASE_ML_SDK", null, new EncodedPayload(EventDatabase.DEFAULT_ENCODING, large), 2000L, 30L, metadata);
        // ScheduleTask.run is called directly, so both writes finish on this thread before the
        // query.
        new ScheduleTask((EventScheduler) runtime.scheduler, context, small).run();
        new ScheduleTask((EventScheduler) runtime.scheduler, context, chunked).run();

        ArrayList loaded = new ArrayList();
        // Rows are read in _id order, so the loaded list follows insertion order.
        EventDatabase.tryWithCursor(store.getDb().query("events", new String[]{"_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload", "code", "inline"},
                null, null, null, null, "_id"), new RuntimeHelper(store, loaded, context));
        assertEquals(2, loaded.size());
        assertEquals(small, ((PersistedEvent) loaded.get(0)).event);
        assertEquals(chunked, ((PersistedEvent) loaded.get(1)).event);
    }

    @Test
    public void componentSharesOneStoreAndCloseClosesIt() {
        EventScheduler scheduler = (EventScheduler) runtime.scheduler;
        // The scheduler writes to the same store the component provides, and the runtime provider
        // hands back the same runtime on each get.
        assertSame(store, scheduler.eventStore);
        assertSame(runtime, component.runtimeProvider.get());
        SQLiteDatabase db = store.getDb();
        component.close();
        assertFalse(db.isOpen());
    }
}
