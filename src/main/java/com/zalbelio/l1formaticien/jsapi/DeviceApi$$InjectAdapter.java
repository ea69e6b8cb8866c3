/*
 * Supplies DeviceApi to the Dagger 1 object graph. attach resolves the DeviceUtils, NetworkUtils
 * and PurchasingServiceFactory bindings and the member-injection binding of JsApiService. get
 * hands the three dependencies to the constructor in that order and then injects the inherited
 * members. getDependencies reports the three as get dependencies and the supertype as a members
 * dependency so the linker can validate the graph. attach must run before get, because the fields
 * are null until then.
 */
package com.zalbelio.l1formaticien.jsapi;

import com.zalbelio.l1formaticien.purchasing.PurchasingServiceFactory;
import com.zalbelio.l1formaticien.utils.DeviceUtils;
import com.zalbelio.l1formaticien.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binder for {@link DeviceApi}.
 */
public final class DeviceApi$$InjectAdapter extends Binding<DeviceApi>
    implements MembersInjector<DeviceApi>, Provider<DeviceApi> {
  private Binding<DeviceUtils> deviceUtils;
  private Binding<NetworkUtils> networkUtils;
  private Binding<PurchasingServiceFactory> purchasingServiceFactory;
  private Binding<JsApiService> supertype;

  public DeviceApi$$InjectAdapter() {
    // The true flag marks the binding as a singleton, which matches the @Singleton on DeviceApi.
    super("com.zalbelio.l1formaticien.jsapi.DeviceApi", "members/com.zalbelio.l1formaticien.jsapi.DeviceApi", true, DeviceApi.class);
  }

  @Override
  public void attach(Linker linker) {
    deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.zalbelio.l1formaticien.utils.DeviceUtils", DeviceApi.class);
    networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.zalbelio.l1formaticien.utils.NetworkUtils", DeviceApi.class);
    purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("com.zalbelio.l1formaticien.purchasing.PurchasingServiceFactory", DeviceApi.class);
    // The members key requests JsApiService's member injection, not an instance of JsApiService.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.zalbelio.l1formaticien.jsapi.JsApiService", DeviceApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(deviceUtils);
    getBindings.add(networkUtils);
    getBindings.add(purchasingServiceFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DeviceApi get() {
    DeviceApi result = new DeviceApi(deviceUtils.get(), networkUtils.get(), purchasingServiceFactory.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DeviceApi object) {
    supertype.injectMembers(object);
  }

}
