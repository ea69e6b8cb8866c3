/*
 * Supplies Dagger with FolioViewGestureDetector instances. attach looks up bindings for Context
 * and FolioViewGestureListener by their fully qualified type names. getDependencies reports both
 * as get-bindings, and get builds a detector from their current values. attach must run before
 * get, because get dereferences the two fields it fills.
 */
package com.zalbelio.l1formaticien.folioview.gesture;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class FolioViewGestureDetector$$InjectAdapter extends Binding<FolioViewGestureDetector>
        implements Provider<FolioViewGestureDetector> {
    private Binding<Context> context;
    private Binding<FolioViewGestureListener> listener;

    public FolioViewGestureDetector$$InjectAdapter() {
        super("com.zalbelio.l1formaticien.folioview.gesture.FolioViewGestureDetector", "members/com.zalbelio.l1formaticien.folioview.gesture.FolioViewGestureDetector", true, FolioViewGestureDetector.class);
    }

    @Override
    public void attach(Linker linker) {
        context = (Binding<Context>) linker.requestBinding("android.content.Context", FolioViewGestureDetector.class);
        listener = (Binding<FolioViewGestureListener>) linker.requestBinding("com.zalbelio.l1formaticien.folioview.gesture.FolioViewGestureListener", FolioViewGestureDetector.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Listing both bindings here lets the linker resolve them before get is called.
        getBindings.add(context);
        getBindings.add(listener);
    }

    @Override
    public FolioViewGestureDetector get() {
        // Each call constructs a fresh detector from the two resolved values.
        return new FolioViewGestureDetector(context.get(), listener.get());
    }

}
