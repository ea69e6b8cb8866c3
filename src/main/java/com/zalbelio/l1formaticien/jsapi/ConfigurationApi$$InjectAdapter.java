/*
 * Supplies ConfigurationApi to the Dagger 1 object graph. attach resolves the DeviceUtils and
 * ExternalIntentHandler bindings plus the member-injection binding of JsApiService. get passes the
 * first two to the constructor in that order and then injects the inherited members.
 * getDependencies reports all three bindings so the linker can check them, and the fields stay
 * null until attach runs.
 */
package com.zalbelio.l1formaticien.jsapi;

import com.zalbelio.l1formaticien.utils.DeviceUtils;
import com.zalbelio.l1formaticien.utils.ExternalIntentHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binder for {@link ConfigurationApi}.
 */
public final class ConfigurationApi$$InjectAdapter extends Binding<ConfigurationApi>
    implements MembersInjector<ConfigurationApi>, Provider<ConfigurationApi> {
  private Binding<DeviceUtils> deviceUtils;
  private Binding<ExternalIntentHandler> externalIntentHandler;
  private Binding<JsApiService> supertype;

  public ConfigurationApi$$InjectAdapter() {
    // The false flag leaves the binding unscoped, which matches ConfigurationApi carrying no
    // @Singleton.
    super("com.zalbelio.l1formaticien.jsapi.ConfigurationApi", "members/com.zalbelio.l1formaticien.jsapi.ConfigurationApi", false, ConfigurationApi.class);
  }

  @Override
  public void attach(Linker linker) {
    deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.zalbelio.l1formaticien.utils.DeviceUtils", ConfigurationApi.class);
    externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.zalbelio.l1formaticien.utils.ExternalIntentHandler", ConfigurationApi.class);
    // The members key asks for JsApiService's member injection rather than for an instance of it.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.zalbelio.l1formaticien.jsapi.JsApiService", ConfigurationApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(deviceUtils);
    getBindings.add(externalIntentHandler);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ConfigurationApi get() {
    // The argument order must follow the constructor: DeviceUtils first, then
    // ExternalIntentHandler.
    ConfigurationApi result = new ConfigurationApi(deviceUtils.get(), externalIntentHandler.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ConfigurationApi object) {
    supertype.injectMembers(object);
  }

}
