/*
 * Dagger binding for LibraryModel. attach asks the Linker for nine bindings, and getDependencies
 * reports two of them as constructor dependencies and seven as field dependencies. get builds the
 * model from the two constructor bindings and then fills the seven package-visible fields through
 * injectMembers. attach must run before get or injectMembers, because every binding field stays
 * null until then.
 */
package com.zalbelio.l1formaticien.library.model;

import com.zalbelio.l1formaticien.auth.AuthenticationProvider;
import com.zalbelio.l1formaticien.configuration.SettingsService;
import com.zalbelio.l1formaticien.library.operation.OperationFactory;
import com.zalbelio.l1formaticien.model.FolioFactory;
import com.zalbelio.l1formaticien.persistence.PersistenceManager;
import com.zalbelio.l1formaticien.signal.SignalFactory;
import com.zalbelio.l1formaticien.utils.AssetUtils;
import com.zalbelio.l1formaticien.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that constructs {@link LibraryModel} and injects its fields.
 */
public final class LibraryModel$$InjectAdapter extends Binding<LibraryModel> implements MembersInjector<LibraryModel>, Provider<LibraryModel> {
  private Binding<AssetUtils> assetUtilsBinding;
  private Binding<BackgroundExecutor> executorBinding;
  private Binding<FolioFactory> folioFactoryBinding;
  private Binding<OperationFactory> operationFactoryBinding;
  private Binding<PersistenceManager> persistenceManagerBinding;
  private Binding<SettingsService> settingsServiceBinding;
  private Binding<SignalFactory> signalFactoryBinding;
  private Binding<AuthenticationProvider> authenticationProviderBinding;
  /**
   * Requested with the same SignalFactory key as signalFactoryBinding. This one feeds the
   * constructor argument; signalFactoryBinding feeds the _signalFactory field.
   */
  private Binding<SignalFactory> constructorSignalFactoryBinding;

  public LibraryModel$$InjectAdapter() {
    // The true argument marks the binding as a singleton, matching the @Singleton annotation on
    // LibraryModel; the members key names the field-injection side of the same class.
    super("com.zalbelio.l1formaticien.library.model.LibraryModel", "members/com.zalbelio.l1formaticien.library.model.LibraryModel", true, LibraryModel.class);
  }

  @Override
  public void attach(Linker linker) {
    // The first two requests are the constructor parameters; the rest match the @Inject fields one
    // for one.
    constructorSignalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding("com.zalbelio.l1formaticien.signal.SignalFactory", LibraryModel.class);
    authenticationProviderBinding = (Binding<AuthenticationProvider>) linker.requestBinding("com.zalbelio.l1formaticien.auth.AuthenticationProvider", LibraryModel.class);
    persistenceManagerBinding = (Binding<PersistenceManager>) linker.requestBinding("com.zalbelio.l1formaticien.persistence.PersistenceManager", LibraryModel.class);
    operationFactoryBinding = (Binding<OperationFactory>) linker.requestBinding("com.zalbelio.l1formaticien.library.operation.OperationFactory", LibraryModel.class);
    executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("com.zalbelio.l1formaticien.utils.concurrent.BackgroundExecutor", LibraryModel.class);
    signalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding("com.zalbelio.l1formaticien.signal.SignalFactory", LibraryModel.class);
    folioFactoryBinding = (Binding<FolioFactory>) linker.requestBinding("com.zalbelio.l1formaticien.model.FolioFactory", LibraryModel.class);
    assetUtilsBinding = (Binding<AssetUtils>) linker.requestBinding("com.zalbelio.l1formaticien.utils.AssetUtils", LibraryModel.class);
    settingsServiceBinding = (Binding<SettingsService>) linker.requestBinding("com.zalbelio.l1formaticien.configuration.SettingsService", LibraryModel.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectBindings, Set<Binding<?>> membersInjectBindings) {
    // Constructor parameters go into injectBindings and field targets into membersInjectBindings,
    // so the linker can tell which dependencies must exist before construction.
    injectBindings.add(constructorSignalFactoryBinding);
    injectBindings.add(authenticationProviderBinding);
    membersInjectBindings.add(persistenceManagerBinding);
    membersInjectBindings.add(operationFactoryBinding);
    membersInjectBindings.add(executorBinding);
    membersInjectBindings.add(signalFactoryBinding);
    membersInjectBindings.add(folioFactoryBinding);
    membersInjectBindings.add(assetUtilsBinding);
    membersInjectBindings.add(settingsServiceBinding);
  }

  @Override
  public LibraryModel get() {
    // Argument order must match LibraryModel's constructor: signal factory first, then
    // authentication provider.
    LibraryModel result = new LibraryModel(constructorSignalFactoryBinding.get(), authenticationProviderBinding.get());
    // Fields are set only after the constructor returns, so the LibraryModel constructor can rely
    // on its two parameters alone.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LibraryModel object) {
    // These direct writes need the fields to stay package-private and this adapter to stay in
    // LibraryModel's package; each get() call resolves its dependency at injection time.
    object._persistenceManager = persistenceManagerBinding.get();
    object._operationFactory = operationFactoryBinding.get();
    object._executor = executorBinding.get();
    object._signalFactory = signalFactoryBinding.get();
    object._folioFactory = folioFactoryBinding.get();
    object._assetUtils = assetUtilsBinding.get();
    object._settingsService = settingsServiceBinding.get();
  }
}
