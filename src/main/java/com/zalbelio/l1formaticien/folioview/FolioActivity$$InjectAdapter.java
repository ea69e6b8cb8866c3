/*
 * Lets Dagger create a FolioActivity and fill its injected fields. attach asks the Linker for one
 * binding per field type, plus the members binding of DpsActivity. getDependencies reports all of
 * these as members-injection dependencies. injectMembers copies a value from each binding into the
 * matching field and then hands the object to the superclass binding. attach must run before get
 * or injectMembers, because until then every binding field is null. get only calls the no-argument
 * constructor and then injectMembers, so construction itself needs no binding.
 */
package com.zalbelio.l1formaticien.folioview;

import com.zalbelio.l1formaticien.content.ContentFactory;
import com.zalbelio.l1formaticien.content.MediaPlaybackManager;
import com.zalbelio.l1formaticien.content.RendererFactory;
import com.zalbelio.l1formaticien.foliomodel.parser.FolioXmlReader;
import com.zalbelio.l1formaticien.folioview.controller.NavigationController;
import com.zalbelio.l1formaticien.folioview.controller.ViewControllerFactory;
import com.zalbelio.l1formaticien.folioview.gesture.FolioViewGestureDetector;
import com.zalbelio.l1formaticien.folioview.gesture.FolioViewGestureListener;
import com.zalbelio.l1formaticien.folioview.model.FolioViewModel;
import com.zalbelio.l1formaticien.image.BitmapFactory;
import com.zalbelio.l1formaticien.image.BitmapPool;
import com.zalbelio.l1formaticien.library.model.LibraryModel;
import com.zalbelio.l1formaticien.library.operation.OperationFactory;
import com.zalbelio.l1formaticien.pdf.PdfManager;
import com.zalbelio.l1formaticien.persistence.PersistenceManager;
import com.zalbelio.l1formaticien.utils.DeviceUtils;
import com.zalbelio.l1formaticien.utils.DpsActivity;
import com.zalbelio.l1formaticien.utils.StorageUtils;
import com.zalbelio.l1formaticien.utils.concurrent.BackgroundExecutor;
import com.zalbelio.l1formaticien.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger adapter that provides FolioActivity and injects its members.
 */
public final class FolioActivity$$InjectAdapter extends Binding<FolioActivity>
    implements MembersInjector<FolioActivity>, Provider<FolioActivity> {
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<BitmapPool> _bitmapPool;
  private Binding<ContentFactory> _contentFactory;
  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<FolioXmlReader> _folioXmlReader;
  private Binding<FolioViewGestureDetector> _gestureDetector;
  private Binding<FolioViewGestureListener> _gestureListener;
  private Binding<LibraryModel> _libraryModel;
  private Binding<MediaPlaybackManager> _mediaPlaybackManager;
  private Binding<NavigationController> _navigationController;
  private Binding<OperationFactory> _operationFactory;
  private Binding<PdfManager> _pdfManager;
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<RendererFactory> _rendererFactory;
  private Binding<StorageUtils> _storageUtils;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<FolioViewModel> _viewModel;
  /**
   * Members binding of DpsActivity, used to inject the fields the superclass declares after this
   * class's own fields are set.
   */
  private Binding<DpsActivity> supertype;

  /**
   * The first key is the provide key and the second is the members key, marked by the members/
   * prefix. false makes the binding unscoped, so each get builds a new activity, and
   * FolioActivity.class is recorded as the class that required it.
   */
  public FolioActivity$$InjectAdapter() {
    super("com.zalbelio.l1formaticien.folioview.FolioActivity",
            "members/com.zalbelio.l1formaticien.folioview.FolioActivity",
            false, FolioActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each lookup is keyed by the fully qualified class name of the field type and names
    // FolioActivity as the requester, so a binding missing at link time can be traced back to this
    // activity.
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.zalbelio.l1formaticien.utils.DeviceUtils", FolioActivity.class);
    _navigationController = (Binding<NavigationController>) linker.requestBinding(
            "com.zalbelio.l1formaticien.folioview.controller.NavigationController",
            FolioActivity.class);
    _contentFactory = (Binding<ContentFactory>) linker.requestBinding("com.zalbelio.l1formaticien.content.ContentFactory",
            FolioActivity.class);
    _folioXmlReader = (Binding<FolioXmlReader>) linker.requestBinding("com.zalbelio.l1formaticien.foliomodel.parser.FolioXmlReader",
            FolioActivity.class);
    _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding(
            "com.zalbelio.l1formaticien.folioview.controller.ViewControllerFactory",
            FolioActivity.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.zalbelio.l1formaticien.library.model.LibraryModel",
            FolioActivity.class);
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.zalbelio.l1formaticien.library.operation.OperationFactory",
            FolioActivity.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding(
            "com.zalbelio.l1formaticien.utils.concurrent.BackgroundExecutor",
            FolioActivity.class);
    _viewModel = (Binding<FolioViewModel>) linker.requestBinding("com.zalbelio.l1formaticien.folioview.model.FolioViewModel",
            FolioActivity.class);
    _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.zalbelio.l1formaticien.content.RendererFactory",
            FolioActivity.class);
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.zalbelio.l1formaticien.image.BitmapFactory",
            FolioActivity.class);
    _bitmapPool = (Binding<BitmapPool>) linker.requestBinding("com.zalbelio.l1formaticien.image.BitmapPool",
            FolioActivity.class);
    _pdfManager = (Binding<PdfManager>) linker.requestBinding("com.zalbelio.l1formaticien.pdf.PdfManager",
            FolioActivity.class);
    _mediaPlaybackManager = (Binding<MediaPlaybackManager>) linker.requestBinding(
            "com.zalbelio.l1formaticien.content.MediaPlaybackManager",
            FolioActivity.class);
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding(
            "com.zalbelio.l1formaticien.persistence.PersistenceManager",
            FolioActivity.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.zalbelio.l1formaticien.utils.concurrent.ThreadUtils",
            FolioActivity.class);
    _storageUtils = (Binding<StorageUtils>) linker.requestBinding("com.zalbelio.l1formaticien.utils.StorageUtils",
            FolioActivity.class);
    _gestureDetector = (Binding<FolioViewGestureDetector>) linker.requestBinding(
            "com.zalbelio.l1formaticien.folioview.gesture.FolioViewGestureDetector",
            FolioActivity.class);
    _gestureListener = (Binding<FolioViewGestureListener>) linker.requestBinding(
            "com.zalbelio.l1formaticien.folioview.gesture.FolioViewGestureListener",
            FolioActivity.class);
    // The superclass is requested by its members/ key rather than a provide key, because only its
    // fields are injected here and no DpsActivity instance is ever obtained from this binding.
    supertype = (Binding<DpsActivity>) linker.requestBinding("members/com.zalbelio.l1formaticien.utils.DpsActivity",
            FolioActivity.class, false, true);
  }

  /**
   * Nothing goes into getBindings, because get builds the activity with a plain constructor call
   * and needs no binding for it. Every binding, the superclass one included, is used only to
   * inject members, so all twenty are added to the second set.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_navigationController);
    injectMembersBindings.add(_contentFactory);
    injectMembersBindings.add(_folioXmlReader);
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_viewModel);
    injectMembersBindings.add(_rendererFactory);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_bitmapPool);
    injectMembersBindings.add(_pdfManager);
    injectMembersBindings.add(_mediaPlaybackManager);
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_storageUtils);
    injectMembersBindings.add(_gestureDetector);
    injectMembersBindings.add(_gestureListener);
    injectMembersBindings.add(supertype);
  }

  @Override
  public FolioActivity get() {
    // Construction and injection happen in one step, so the caller never sees an activity whose
    // injected fields are still empty.
    FolioActivity result = new FolioActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FolioActivity object) {
    // Each field receives whatever its binding returns at this moment. Whether two activities
    // share an instance depends on how that binding is scoped elsewhere in the graph.
    object._deviceUtils = _deviceUtils.get();
    object._navigationController = _navigationController.get();
    object._contentFactory = _contentFactory.get();
    object._folioXmlReader = _folioXmlReader.get();
    object._controllerFactory = _controllerFactory.get();
    object._libraryModel = _libraryModel.get();
    object._operationFactory = _operationFactory.get();
    object._executor = _executor.get();
    object._viewModel = _viewModel.get();
    object._rendererFactory = _rendererFactory.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._bitmapPool = _bitmapPool.get();
    object._pdfManager = _pdfManager.get();
    object._mediaPlaybackManager = _mediaPlaybackManager.get();
    object._persistenceManager = _persistenceManager.get();
    object._threadUtils = _threadUtils.get();
    object._storageUtils = _storageUtils.get();
    object._gestureDetector = _gestureDetector.get();
    object._gestureListener = _gestureListener.get();
    // The superclass binding runs last, after all of FolioActivity's own fields, so one call fills
    // the whole object including the fields DpsActivity declares.
    supertype.injectMembers(object);
  }

}
