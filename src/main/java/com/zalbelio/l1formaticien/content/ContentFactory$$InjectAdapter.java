package com.zalbelio.l1formaticien.content;

import com.zalbelio.l1formaticien.folioview.controller.FolioViewUtils;
import com.zalbelio.l1formaticien.folioview.model.FolioViewModel;
import com.zalbelio.l1formaticien.image.BitmapFactory;
import com.zalbelio.l1formaticien.pdf.PdfManager;
import com.zalbelio.l1formaticien.signal.SignalFactory;
import com.zalbelio.l1formaticien.utils.ActivityLifecycleService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ContentFactory>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the annotated constructor {@link ContentFactory#ContentFactory()}.</li>
 * <li>Injecting the annotated fields:
 * <ul>
 * <li>{@code com.zalbelio.l1formaticien.content.ContentFactory._rendererFactory}</li>
 * <li>{@code com.zalbelio.l1formaticien.content.ContentFactory._folioViewUtils}</li>
 * <li>{@code com.zalbelio.l1formaticien.content.ContentFactory._bitmapFactory}</li>
 * <li>{@code com.zalbelio.l1formaticien.content.ContentFactory._pdfManager}</li>
 * <li>{@code com.zalbelio.l1formaticien.content.ContentFactory._folioViewModel}</li>
 * <li>{@code com.zalbelio.l1formaticien.content.ContentFactory._signalFactory}</li>
 * <li>{@code com.zalbelio.l1formaticien.content.ContentFactory._activityLifecycleService}</li>
 * </ul>
 * </li>
 * </ul>
 */
public final class ContentFactory$$InjectAdapter extends Binding<ContentFactory> implements Provider<ContentFactory>, MembersInjector<ContentFactory> {
    /**
     * These bindings are null until attach() has run.
     */
    private Binding<RendererFactory> _rendererFactory;
    private Binding<FolioViewUtils> _folioViewUtils;
    private Binding<BitmapFactory> _bitmapFactory;
    private Binding<PdfManager> _pdfManager;
    private Binding<FolioViewModel> _folioViewModel;
    private Binding<SignalFactory> _signalFactory;
    private Binding<ActivityLifecycleService> _activityLifecycleService;

    public ContentFactory$$InjectAdapter() {
        // The first key is the provides key and the second is the members-injection key. true
        // marks the binding as a singleton, matching @Singleton on ContentFactory.
        super("com.zalbelio.l1formaticien.content.ContentFactory", "members/com.zalbelio.l1formaticien.content.ContentFactory", true, ContentFactory.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each key is a fully qualified class name and must equal the provides key of the bound
        // type, or linking fails. ContentFactory.class names the requester in linker errors.
        _rendererFactory = (Binding<RendererFactory>)linker.requestBinding("com.zalbelio.l1formaticien.content.RendererFactory", ContentFactory.class);
        _folioViewUtils = (Binding<FolioViewUtils>)linker.requestBinding("com.zalbelio.l1formaticien.folioview.controller.FolioViewUtils", ContentFactory.class);
        _bitmapFactory = (Binding<BitmapFactory>)linker.requestBinding("com.zalbelio.l1formaticien.image.BitmapFactory", ContentFactory.class);
        _pdfManager = (Binding<PdfManager>)linker.requestBinding("com.zalbelio.l1formaticien.pdf.PdfManager", ContentFactory.class);
        _folioViewModel = (Binding<FolioViewModel>)linker.requestBinding("com.zalbelio.l1formaticien.folioview.model.FolioViewModel", ContentFactory.class);
        _signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.zalbelio.l1formaticien.signal.SignalFactory", ContentFactory.class);
        _activityLifecycleService = (Binding<ActivityLifecycleService>)linker.requestBinding("com.zalbelio.l1formaticien.utils.ActivityLifecycleService", ContentFactory.class);
    }

    /**
     * Used internally obtain dependency information, such as for cyclical
     * graph detection.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every dependency is an injected field, so all of them go to injectMembersBindings. The
        // constructor takes no arguments, so getBindings stays empty.
        injectMembersBindings.add(_rendererFactory);
        injectMembersBindings.add(_folioViewUtils);
        injectMembersBindings.add(_bitmapFactory);
        injectMembersBindings.add(_pdfManager);
        injectMembersBindings.add(_folioViewModel);
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_activityLifecycleService);
    }

    /**
     * Returns the fully provisioned instance satisfying the contract for
     * {@code Provider<ContentFactory>}.
     */
    @Override
    public ContentFactory get() {
        // Construct first, then inject. The new instance has null fields until injectMembers
        // returns.
        ContentFactory result = new ContentFactory();
        injectMembers(result);
        return result;
    }

    /**
     * Injects any {@code @Inject} annotated fields in the given instance,
     * satisfying the contract for {@code MembersInjector<ContentFactory>}.
     */
    @Override
    public void injectMembers(ContentFactory object) {
        // Requires attach() to have run first, otherwise the bindings are null and get() throws.
        // Add a field here whenever a new @Inject field is added to ContentFactory.
        object._rendererFactory = _rendererFactory.get();
        object._folioViewUtils = _folioViewUtils.get();
        object._bitmapFactory = _bitmapFactory.get();
        object._pdfManager = _pdfManager.get();
        object._folioViewModel = _folioViewModel.get();
        object._signalFactory = _signalFactory.get();
        object._activityLifecycleService = _activityLifecycleService.get();
    }

}
