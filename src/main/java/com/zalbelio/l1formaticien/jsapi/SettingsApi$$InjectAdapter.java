package com.zalbelio.l1formaticien.jsapi;

import com.zalbelio.l1formaticien.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of dependencies and a {@code MembersInjector}
 * of {@code SettingsApi}.
 *
 */
public final class SettingsApi$$InjectAdapter
    extends Binding<SettingsApi>
    implements Provider<SettingsApi>, MembersInjector<SettingsApi> {
  private Binding<TrackerService> trackerService;
  private Binding<JsApiService> supertype;

  /**
   * Unlike the members-only adapters, this one has a provide key, so SettingsApi can be
   * constructed through this binding.
   */
  public SettingsApi$$InjectAdapter() {
    super("com.zalbelio.l1formaticien.jsapi.SettingsApi", "members/com.zalbelio.l1formaticien.jsapi.SettingsApi", false, SettingsApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // TrackerService is the constructor argument; JsApiService is linked with the "members/" key
    // so inherited @Inject fields are filled too.
    trackerService = (Binding<TrackerService>) linker.requestBinding("com.zalbelio.l1formaticien.analytics.TrackerService", SettingsApi.class);
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.zalbelio.l1formaticien.jsapi.JsApiService", SettingsApi.class, false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // trackerService goes into getBindings because it is consumed by get() at construction time,
    // while the supertype only contributes field injection.
    getBindings.add(trackerService);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<SettingsApi>}.
   */
  @Override
  public SettingsApi get() {
    // Construct first with the constructor dependency, then run field injection, so the instance
    // returned is fully injected.
    SettingsApi result = new SettingsApi(trackerService.get());
    injectMembers(result);
    return result;
  }

  /**
   * Inject the bindings found above
   * into the dependent fields.
   */
  @Override
  public void injectMembers(SettingsApi object) {
    // SettingsApi has no @Inject fields of its own, so only the superclass members are injected.
    supertype.injectMembers(object);
  }

}
