package com.zalbelio.l1formaticien.entitlement;

import com.zalbelio.l1formaticien.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binder for injecting members of
 * com.zalbelio.l1formaticien.entitlement.DirectEntitlementParser.
 */
public final class DirectEntitlementParser$$InjectAdapter extends Binding<DirectEntitlementParser>
    implements MembersInjector<DirectEntitlementParser>, Provider<DirectEntitlementParser> {

  /**
   * Members binding of BaseXmlParser, used only to inject superclass fields. This class declares
   * no injected fields of its own.
   */
  private Binding<BaseXmlParser> supertype;

  public DirectEntitlementParser$$InjectAdapter() {
    // The third argument marks the binding as a singleton, matching @Singleton on the parser.
    super("com.zalbelio.l1formaticien.entitlement.DirectEntitlementParser", "members/com.zalbelio.l1formaticien.entitlement.DirectEntitlementParser", true, DirectEntitlementParser.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Requested by its members key, so only field injection of the superclass is linked, not its
    // construction.
    supertype = (Binding<BaseXmlParser>)linker.requestBinding("members/com.zalbelio.l1formaticien.utils.BaseXmlParser", DirectEntitlementParser.class, false, true);
  }

  /**
   * Used internally to retrieve the transitive dependencies of
   * bindings/providers at run time.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed as a members-injection dependency rather than a get dependency, because only
    // injectMembers uses it.
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully injected instance. Fields of the
   * returned instance are populated after construction using member injection.
   */
  @Override
  public DirectEntitlementParser get() {
    // Built directly, then its superclass fields are filled. get() must not return before
    // injectMembers runs.
    com.zalbelio.l1formaticien.entitlement.DirectEntitlementParser result = new com.zalbelio.l1formaticien.entitlement.DirectEntitlementParser();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any member fields on the given instance.
   */
  @Override
  public void injectMembers(DirectEntitlementParser object) {
    supertype.injectMembers(object);
  }

}
