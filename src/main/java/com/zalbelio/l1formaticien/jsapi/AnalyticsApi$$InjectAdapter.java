/*
 * Supplies AnalyticsApi instances to the Dagger 1 object graph. attach looks up the TrackerService
 * binding and the member-injection binding of JsApiService. get builds the object through its
 * constructor and then runs member injection, and getDependencies reports both bindings so the
 * linker can check them. attach has to run before get or injectMembers, because both fields stay
 * null until then.
 */
package com.zalbelio.l1formaticien.jsapi;

import com.zalbelio.l1formaticien.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binder for {@link AnalyticsApi}.
 */
public final class AnalyticsApi$$InjectAdapter extends Binding<AnalyticsApi>
    implements MembersInjector<AnalyticsApi>, Provider<AnalyticsApi> {
  private Binding<TrackerService> trackerService;
  private Binding<JsApiService> supertype;

  public AnalyticsApi$$InjectAdapter() {
    // The true flag marks the binding as a singleton, which matches the @Singleton on
    // AnalyticsApi.
    super("com.zalbelio.l1formaticien.jsapi.AnalyticsApi", "members/com.zalbelio.l1formaticien.jsapi.AnalyticsApi", true, AnalyticsApi.class);
  }

  @Override
  public void attach(Linker linker) {
    trackerService = (Binding<TrackerService>) linker.requestBinding("com.zalbelio.l1formaticien.analytics.TrackerService", AnalyticsApi.class);
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.zalbelio.l1formaticien.jsapi.JsApiService", AnalyticsApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(trackerService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public AnalyticsApi get() {
    AnalyticsApi result = new AnalyticsApi(trackerService.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AnalyticsApi object) {
    supertype.injectMembers(object);
  }

}
