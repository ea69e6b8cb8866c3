/*
 * Lets the dependency graph build and fill in OverlayFactory instances. attach looks up one
 * binding per injected field by its key string, and getDependencies reports those bindings to the
 * graph as member dependencies. get or injectMembers then reads each binding to set the matching
 * field. attach must run before get, injectMembers or getDependencies, because until then every
 * binding field is null and those calls fail with a NullPointerException.
 */
package com.zalbelio.l1formaticien.content.overlays;

import com.zalbelio.l1formaticien.content.MediaPlaybackManager;
import com.zalbelio.l1formaticien.content.RendererFactory;
import com.zalbelio.l1formaticien.content.overlays.binding.OverlayBindingActionService;
import com.zalbelio.l1formaticien.folioview.controller.FolioViewUtils;
import com.zalbelio.l1formaticien.folioview.model.FolioViewModel;
import com.zalbelio.l1formaticien.image.BitmapFactory;
import com.zalbelio.l1formaticien.instantviewing.InstantViewingUtils;
import com.zalbelio.l1formaticien.pdf.PdfManager;
import com.zalbelio.l1formaticien.signal.SignalFactory;
import com.zalbelio.l1formaticien.utils.ActivityLifecycleService;
import com.zalbelio.l1formaticien.utils.BitmapUtils;
import com.zalbelio.l1formaticien.utils.MediaUtils;
import com.zalbelio.l1formaticien.utils.concurrent.BackgroundExecutor;
import com.zalbelio.l1formaticien.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Acts as binding, members injector and provider at once, so the graph uses one object both to
 * create new instances and to inject existing ones.
 */
public final class OverlayFactory$$InjectAdapter extends Binding<OverlayFactory> implements MembersInjector<OverlayFactory>, Provider<OverlayFactory> {
  /**
   * Each field holds the binding for one injected field of OverlayFactory, and all of them stay
   * null until attach is called.
   */
  private Binding<RendererFactory> _rendererFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<PdfManager> _pdfManager;
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<SignalFactory> _signalFactory;
  private Binding<ActivityLifecycleService> _activityLifecycleService;
  private Binding<OverlayBindingActionService> _bindingService;
  private Binding<BitmapUtils> _bitmapUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<MediaPlaybackManager> _mediaManager;
  private Binding<MediaUtils> _mediaUtils;
  private Binding<InstantViewingUtils> _instantViewingUtils;

  public OverlayFactory$$InjectAdapter() {
    // The first key names the provided type and the second, with the members/ prefix, names its
    // member injection. The true flag marks the binding as a singleton, in line with the
    // @Singleton annotation on OverlayFactory.
    super("com.zalbelio.l1formaticien.content.overlays.OverlayFactory", "members/com.zalbelio.l1formaticien.content.overlays.OverlayFactory", true, OverlayFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified class names and must match the keys the bound types are registered
    // under, or linking reports a missing binding, with OverlayFactory.class passed as the
    // requiring object for that error. The casts are unchecked because requestBinding returns a
    // wildcard binding.
    _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.zalbelio.l1formaticien.content.RendererFactory", OverlayFactory.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.zalbelio.l1formaticien.folioview.controller.FolioViewUtils", OverlayFactory.class);
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.zalbelio.l1formaticien.image.BitmapFactory", OverlayFactory.class);
    _pdfManager = (Binding<PdfManager>) linker.requestBinding("com.zalbelio.l1formaticien.pdf.PdfManager", OverlayFactory.class);
    _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.zalbelio.l1formaticien.folioview.model.FolioViewModel", OverlayFactory.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.zalbelio.l1formaticien.utils.concurrent.ThreadUtils", OverlayFactory.class);
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.zalbelio.l1formaticien.signal.SignalFactory", OverlayFactory.class);
    _activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("com.zalbelio.l1formaticien.utils.ActivityLifecycleService", OverlayFactory.class);
    _bindingService = (Binding<OverlayBindingActionService>) linker.requestBinding("com.zalbelio.l1formaticien.content.overlays.binding.OverlayBindingActionService", OverlayFactory.class);
    _bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding("com.zalbelio.l1formaticien.utils.BitmapUtils", OverlayFactory.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.zalbelio.l1formaticien.utils.concurrent.BackgroundExecutor", OverlayFactory.class);
    _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.zalbelio.l1formaticien.content.MediaPlaybackManager", OverlayFactory.class);
    _mediaUtils = (Binding<MediaUtils>) linker.requestBinding("com.zalbelio.l1formaticien.utils.MediaUtils", OverlayFactory.class);
    _instantViewingUtils = (Binding<InstantViewingUtils>) linker.requestBinding("com.zalbelio.l1formaticien.instantviewing.InstantViewingUtils", OverlayFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_rendererFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_pdfManager);
    injectMembersBindings.add(_folioViewModel);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_activityLifecycleService);
    injectMembersBindings.add(_bindingService);
    injectMembersBindings.add(_bitmapUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_mediaManager);
    injectMembersBindings.add(_mediaUtils);
    injectMembersBindings.add(_instantViewingUtils);
  }

  @Override
  public OverlayFactory get() {
    // The instance is not usable until injectMembers returns, since every dependency field is
    // still null after the no-arg constructor.
    OverlayFactory result = new OverlayFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(OverlayFactory object) {
    // Each get call asks the bound provider for its instance, so a singleton dependency yields the
    // shared object and an unscoped one yields a new object per injection. The assignments write
    // the target's package-private fields directly.
    object._rendererFactory = _rendererFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._pdfManager = _pdfManager.get();
    object._folioViewModel = _folioViewModel.get();
    object._threadUtils = _threadUtils.get();
    object._signalFactory = _signalFactory.get();
    object._activityLifecycleService = _activityLifecycleService.get();
    object._bindingService = _bindingService.get();
    object._bitmapUtils = _bitmapUtils.get();
    object._executor = _executor.get();
    object._mediaManager = _mediaManager.get();
    object._mediaUtils = _mediaUtils.get();
    object._instantViewingUtils = _instantViewingUtils.get();
  }
}
