/*
 * A single Robolectric test walks several small library pieces in turn: a frame timer and its
 * no-op counterpart, descriptor equality, the kinds of ServiceFactory, transforming lists, and
 * registrar discovery from a service's metadata. Each block builds its own inputs, so a failing
 * assertion points at one piece.
 */
package app.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.mlkit.common.internal.MlKitComponentDiscoveryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.RandomAccess;

import app.factory.ServiceFactory;
import app.transport.VoiceClient;
import compat.LazyRegistrar;
import descriptor.FieldDescriptor;
import mapping.TextRecord;
import modules.ModuleVersions;
import overlay.OverlayProvider;
import overlay.OverlayRegistry;
import session.SessionManager;
import session.SessionStore;
import text.TextElement;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    /**
     * Returns fixed remote and local versions for selectModule, whatever context and id are
     * passed.
     */
    static ModuleVersions versions(int remote, int local) {
        return new ModuleVersions() {
            public int getRemoteVersion(Context context, String id, boolean update) {
                return remote;
            }

            public int getLocalVersion(Context context, String id) {
                return local;
            }
        };
    }

    @Test
    public void timersDescriptorsFactoriesListsAndRegistrars() {
        FrameTimer timer = new FrameTimer("t");
        // Closing before any sample is recorded is expected to throw IllegalStateException.
        assertThrows(IllegalStateException.class, timer::close);
        for (int i = 1; i <= 499; i++) {
            timer.record(i);
        }
        assertEquals(499, timer.count);
        assertEquals(1, timer.minValue);
        assertEquals(499, timer.maxValue);
        // The 500th sample is expected to leave count at 0, so the timer resets once 500 samples
        // are reached.
        timer.record(7);
        assertEquals(0, timer.count);
        NoOpFrameTimer.NO_OP.record(5);
        NoOpFrameTimer.NO_OP.close();
        assertEquals(0, NoOpFrameTimer.NO_OP.count);

        // An empty descriptor must equal, and hash like, one built with an empty map; a single map
        // entry makes them differ.
        assertEquals(FieldDescriptor.emptyDescriptor("a"), new FieldDescriptor("a", new java.util.HashMap()));
        assertEquals(FieldDescriptor.emptyDescriptor("a").hashCode(), new FieldDescriptor("a", new java.util.HashMap()).hashCode());
        assertNotEquals(FieldDescriptor.emptyDescriptor("a"), new FieldDescriptor("a", Collections.singletonMap("k", 1)));

        Application app = RuntimeEnvironment.getApplication();
        SessionStore sessions = new SessionStore();
        OverlayRegistry registry = new OverlayRegistry();
        // Kind 0 builds a SessionManager from the lookup, where SessionStore.class gets the store
        // and any other type gets the registry.
        SessionManager manager = (SessionManager) new ServiceFactory(0).create(type -> type == SessionStore.class ? sessions : registry);
        assertSame(sessions, manager.store);
        assertSame(registry, manager.registry);
        // Kind 2 yields an OverlayProvider and kind 1 a ServiceFactory of kind 0, both with a
        // lookup that returns null.
        assertTrue(new ServiceFactory(2).create(type -> null) instanceof OverlayProvider);
        assertEquals(0, ((ServiceFactory) new ServiceFactory(1).create(type -> null)).kind);
        TextRecord record = new TextRecord();
        record.text = "xin chào";
        record.language = "vi";
        record.elements = Arrays.asList("xin");
        // Kind 3 maps a TextRecord to a TextElement that keeps its element list. Kind 0 maps a
        // TextElement back to its text, and null text gives an empty string.
        TextElement element = (TextElement) new ServiceFactory(3).map(record);
        assertEquals(record.elements, element.elements);
        assertEquals("xin chào", new ServiceFactory(0).map(element));
        assertEquals("", new ServiceFactory(0).map(new TextElement(null, null, null, null, null)));
        // Remote 3 over local 2 selects 1, remote 0 with local 2 selects -1, and 0 with 0 selects
        // 0.
        assertEquals(1, new ServiceFactory(0).selectModule(app, "ocr", versions(3, 2)).selection);
        assertEquals(-1, new ServiceFactory(0).selectModule(app, "ocr", versions(0, 2)).selection);
        assertEquals(0, new ServiceFactory(0).selectModule(app, "ocr", versions(0, 0)).selection);
        long now = System.currentTimeMillis();
        assertTrue(Math.abs(new ServiceFactory(6).currentTimeMillis() - now) < 5000);

        // The transformed view keeps the source's RandomAccess marker: an array-backed list gives
        // a RandomAccess view, a LinkedList does not, and both read 10, 20, 30.
        List random = ListTransformer.toTransformingList(Arrays.asList(1, 2, 3), x -> (Integer) x * 10);
        List sequential = ListTransformer.toTransformingList(new LinkedList(Arrays.asList(1, 2, 3)), x -> (Integer) x * 10);
        assertTrue(random instanceof RandomAccess);
        assertFalse(sequential instanceof RandomAccess);
        assertEquals(Arrays.asList(10, 20, 30), random);
        assertEquals(Arrays.asList(10, 20, 30), sequential);

        // With no service registered, no registrar is found. Of the two metadata keys added below,
        // only the one whose value is the ComponentRegistrar marker is taken, and its class name
        // is the key after the components: prefix.
        VoiceClient client = new VoiceClient(app, 0);
        assertEquals(0, client.discoverRegistrars().size());
        ServiceInfo info = new ServiceInfo();
        info.packageName = app.getPackageName();
        info.name = MlKitComponentDiscoveryService.class.getName();
        info.metaData = new Bundle();
        info.metaData.putString("com.google.firebase.components:vision.TextRegistrar", "com.google.firebase.components.ComponentRegistrar");
        info.metaData.putString("com.google.firebase.components:other.Thing", "something else");
        shadowOf(app.getPackageManager()).addOrUpdateService(info);
        ArrayList registrars = client.discoverRegistrars();
        assertEquals(1, registrars.size());
        assertEquals("vision.TextRegistrar", ((LazyRegistrar) registrars.get(0)).className);
    }
}
