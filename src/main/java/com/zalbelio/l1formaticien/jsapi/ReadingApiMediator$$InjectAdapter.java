/*
 * Injects a ReadingApiMediator's seven @Inject API fields and its JsApiMediator superclass members
 * through Dagger's runtime linking. attach must run first: it asks the Linker for one binding per
 * field, keyed by the field type's fully qualified name, plus the superclass's members binding.
 * getDependencies then reports every one of these to the graph for validation such as cycle
 * detection. injectMembers pulls an instance from each binding into the matching field and finally
 * hands the same object to the superclass binding. The class offers no Provider, so the graph can
 * only fill in an instance that already exists, never construct one.
 */
package com.zalbelio.l1formaticien.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder} of dependencies and a {@code MembersInjector}
 * of {@code ReadingApiMediator}.
 *
 */
public final class ReadingApiMediator$$InjectAdapter
    extends Binding<ReadingApiMediator>
    implements MembersInjector<ReadingApiMediator> {
  private Binding<TransactionApi> _transactionApi;
  private Binding<DialogApi> _dialogApi;
  private Binding<DeviceApi> _deviceApi;
  private Binding<ConfigurationApi> _configurationApi;
  private Binding<AnalyticsApi> _analyticsApi;
  private Binding<ReadingApi> _readingApi;
  private Binding<FolioDataApi> _folioDataApi;
  private Binding<JsApiMediator> supertype;

  public ReadingApiMediator$$InjectAdapter() {
    // The null provide key means this binding cannot supply new ReadingApiMediator instances; only
    // the "members/" key is registered, and false marks it as not a singleton.
    super(null, "members/com.zalbelio.l1formaticien.jsapi.ReadingApiMediator", false, ReadingApiMediator.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _transactionApi = (Binding<TransactionApi>) linker.requestBinding("com.zalbelio.l1formaticien.jsapi.TransactionApi", ReadingApiMediator.class);
    _dialogApi = (Binding<DialogApi>) linker.requestBinding("com.zalbelio.l1formaticien.jsapi.DialogApi", ReadingApiMediator.class);
    _deviceApi = (Binding<DeviceApi>) linker.requestBinding("com.zalbelio.l1formaticien.jsapi.DeviceApi", ReadingApiMediator.class);
    _configurationApi = (Binding<ConfigurationApi>) linker.requestBinding("com.zalbelio.l1formaticien.jsapi.ConfigurationApi", ReadingApiMediator.class);
    _analyticsApi = (Binding<AnalyticsApi>) linker.requestBinding("com.zalbelio.l1formaticien.jsapi.AnalyticsApi", ReadingApiMediator.class);
    _readingApi = (Binding<ReadingApi>) linker.requestBinding("com.zalbelio.l1formaticien.jsapi.ReadingApi", ReadingApiMediator.class);
    _folioDataApi = (Binding<FolioDataApi>) linker.requestBinding("com.zalbelio.l1formaticien.jsapi.FolioDataApi", ReadingApiMediator.class);
    // The superclass is requested by its "members/" key, so its own injected fields are resolved
    // separately and filled in by that binding rather than here.
    supertype = (Binding<JsApiMediator>) linker.requestBinding("members/com.zalbelio.l1formaticien.jsapi.JsApiMediator", ReadingApiMediator.class, false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All eight bindings go into the members-injection set and none into getBindings, because
    // ReadingApiMediator takes no injected constructor arguments.
    injectMembersBindings.add(_transactionApi);
    injectMembersBindings.add(_dialogApi);
    injectMembersBindings.add(_deviceApi);
    injectMembersBindings.add(_configurationApi);
    injectMembersBindings.add(_analyticsApi);
    injectMembersBindings.add(_readingApi);
    injectMembersBindings.add(_folioDataApi);
    injectMembersBindings.add(supertype);
  }

  /**
   * Inject the bindings found above
   * into the dependent fields.
   */
  @Override
  public void injectMembers(ReadingApiMediator object) {
    // Fields are assigned directly, which works because they have package access and this adapter
    // lives in the same package.
    object._transactionApi = _transactionApi.get();
    object._dialogApi = _dialogApi.get();
    object._deviceApi = _deviceApi.get();
    object._configurationApi = _configurationApi.get();
    object._analyticsApi = _analyticsApi.get();
    object._readingApi = _readingApi.get();
    object._folioDataApi = _folioDataApi.get();
    // The superclass members are injected after this class's seven fields.
    supertype.injectMembers(object);
  }

}
