/*
 * Implements four unrelated interfaces in one class, with the final int kind choosing what create
 * and map do. selectModule asks for the remote version first and only falls back to the local
 * version when the remote one is 0. create fetches dependencies from the container by class and
 * builds one of three objects. map either turns a TextRecord into a TextElement or pulls the text
 * out of a TextElement.
 */
package app.factory;

import overlay.OverlayProvider;
import overlay.OverlayRegistry;
import overlay.OverlaySettings;
import overlay.OverlayView;

import session.SessionManager;
import session.SessionStore;

import android.content.Context;

import modules.ModuleSelectionPolicy;
import modules.ModuleVersions;
import modules.SelectionResult;

import app.compat.ListTransformer;

import converters.ElementConverter;

import mapping.Mapper;
import mapping.TextRecord;

import components.DependencyContainer;
import components.InstanceFactory;

import text.TextElement;

import time.TimeSource;

/**
 * Multi-purpose implementation whose behaviour is chosen by {@code kind}.
 */
public final class ServiceFactory implements InstanceFactory, Mapper, TimeSource, ModuleSelectionPolicy {
    /**
     * Set once in the constructor: 1 and 2 pick products in create, 3 picks record conversion in
     * map, and any other value takes the default branches.
     */
    public final int kind;

    @Override
    public SelectionResult selectModule(Context context, String moduleId, ModuleVersions versions) {
        SelectionResult result = new SelectionResult();
        // Prefer the remote version; fall back to the local one.
        if ((result.remoteVersion = versions.getRemoteVersion(context, moduleId, true)) != 0) {
            result.selection = 1;
        } else if ((result.localVersion = versions.getLocalVersion(context, moduleId)) != 0) {
            result.selection = -1;
        }
        return result;
    }

    @Override
    public Object create(DependencyContainer container) {
        switch (kind) {
            case 1:
                OverlayView overlayView = (OverlayView) container.get(OverlayView.class);
                return new ServiceFactory(0);
            case 2:
                OverlaySettings overlaySettings = (OverlaySettings) container.get(OverlaySettings.class);
                return new OverlayProvider(0);
            default:
                // Reached for every kind except 1 and 2, including 3.
                SessionStore sessionStore = (SessionStore) container.get(SessionStore.class);
                OverlayRegistry overlayRegistry = (OverlayRegistry) container.get(OverlayRegistry.class);
                return new SessionManager(sessionStore, overlayRegistry);
        }
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public Object map(Object value) {
        switch (kind) {
            case 3:
                TextRecord record = (TextRecord) value;
                ElementConverter converter = new ElementConverter(4);
                // The record's elements list is handed to ListTransformer together with an
                // ElementConverter instead of being copied here.
                return new TextElement(record.text, record.boundingBox, record.cornerPoints, record.language, ListTransformer.toTransformingList(record.elements, converter));
            default:
                String text = ((TextElement) value).text;
                // A null text becomes "", so this branch never returns null.
                return text == null ? "" : text;
        }
    }

    public ServiceFactory(int kind) {
        this.kind = kind;
    }
}
