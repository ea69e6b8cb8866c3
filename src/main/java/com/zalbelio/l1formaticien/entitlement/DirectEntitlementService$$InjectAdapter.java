/*
 * Lets the Dagger graph build DirectEntitlementService through its constructor. attach must run
 * before get: it resolves one binding for each of the five constructor arguments. getDependencies
 * then reports those bindings to the graph as get-time dependencies. get asks each binding for its
 * instance and passes the instances to a new service.
 */
package com.zalbelio.l1formaticien.entitlement;

import com.zalbelio.l1formaticien.configuration.SettingsService;
import com.zalbelio.l1formaticien.signal.SignalFactory;
import com.zalbelio.l1formaticien.utils.DeviceUtils;
import com.zalbelio.l1formaticien.utils.HttpUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binder for providing members of
 * com.zalbelio.l1formaticien.entitlement.DirectEntitlementService.
 */
public final class DirectEntitlementService$$InjectAdapter extends Binding<DirectEntitlementService>
    implements Provider<DirectEntitlementService> {

  /**
   * Each field stays null until attach fills it, and get and getDependencies read them only after
   * that.
   */
  private Binding<SignalFactory> signalFactory;
  private Binding<HttpUtils> httpUtils;
  private Binding<SettingsService> settingsService;
  private Binding<DeviceUtils> deviceUtils;
  private Binding<DirectEntitlementParser> xmlParser;

  public DirectEntitlementService$$InjectAdapter() {
    super("com.zalbelio.l1formaticien.entitlement.DirectEntitlementService", "members/com.zalbelio.l1formaticien.entitlement.DirectEntitlementService", true, DirectEntitlementService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // The keys are plain class names with no members/ prefix, so the linker supplies fully
    // provided instances; DirectEntitlementService is named as the class that needs them.
    signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.zalbelio.l1formaticien.signal.SignalFactory", DirectEntitlementService.class);
    httpUtils = (Binding<HttpUtils>)linker.requestBinding("com.zalbelio.l1formaticien.utils.HttpUtils", DirectEntitlementService.class);
    settingsService = (Binding<SettingsService>)linker.requestBinding("com.zalbelio.l1formaticien.configuration.SettingsService", DirectEntitlementService.class);
    deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.zalbelio.l1formaticien.utils.DeviceUtils", DirectEntitlementService.class);
    xmlParser = (Binding<DirectEntitlementParser>)linker.requestBinding("com.zalbelio.l1formaticien.entitlement.DirectEntitlementParser", DirectEntitlementService.class);
  }

  /**
   * Used internally to retrieve the transitive dependencies of
   * bindings/providers at run time.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five bindings go into getBindings and none into injectMembersBindings, because the
    // service takes everything through its constructor and has no injected fields.
    getBindings.add(signalFactory);
    getBindings.add(httpUtils);
    getBindings.add(settingsService);
    getBindings.add(deviceUtils);
    getBindings.add(xmlParser);
  }

  /**
   * Returns the fully injected instance. Fields of the
   * returned instance are populated after construction using member injection.
   */
  @Override
  public DirectEntitlementService get() {
    // Each call to this method constructs a new service; the get calls follow the constructor's
    // parameter order.
    return new DirectEntitlementService(signalFactory.get(), httpUtils.get(), settingsService.get(), deviceUtils.get(), xmlParser.get());
  }

}
