/*
 * Supplies AuthenticationApi to the Dagger 1 object graph. attach resolves the
 * AuthenticationProvider binding and the member-injection binding of JsApiService. get passes the
 * provider to the constructor and then injects the inherited members, and getDependencies lists
 * both bindings so the linker can validate them. The bindings stay null until attach has run.
 */
package com.zalbelio.l1formaticien.jsapi;

import com.zalbelio.l1formaticien.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binder for {@link AuthenticationApi}.
 */
public final class AuthenticationApi$$InjectAdapter extends Binding<AuthenticationApi>
    implements MembersInjector<AuthenticationApi>, Provider<AuthenticationApi> {
  private Binding<AuthenticationProvider> authenticationProvider;
  private Binding<JsApiService> supertype;

  public AuthenticationApi$$InjectAdapter() {
    // The true flag registers the binding as a singleton, in line with the @Singleton on
    // AuthenticationApi.
    super("com.zalbelio.l1formaticien.jsapi.AuthenticationApi", "members/com.zalbelio.l1formaticien.jsapi.AuthenticationApi", true, AuthenticationApi.class);
  }

  @Override
  public void attach(Linker linker) {
    authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.zalbelio.l1formaticien.auth.AuthenticationProvider", AuthenticationApi.class);
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.zalbelio.l1formaticien.jsapi.JsApiService", AuthenticationApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(authenticationProvider);
    injectMembersBindings.add(supertype);
  }

  @Override
  public AuthenticationApi get() {
    AuthenticationApi result = new AuthenticationApi(authenticationProvider.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AuthenticationApi object) {
    supertype.injectMembers(object);
  }

}
