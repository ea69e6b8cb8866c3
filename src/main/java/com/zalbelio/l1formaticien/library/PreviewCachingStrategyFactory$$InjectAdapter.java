package com.zalbelio.l1formaticien.library;

import com.zalbelio.l1formaticien.library.preview.FolioPreviewProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates {@link PreviewCachingStrategyFactory} instances and injects their members.
 */
public final class PreviewCachingStrategyFactory$$InjectAdapter extends Binding<PreviewCachingStrategyFactory> implements MembersInjector<PreviewCachingStrategyFactory>, Provider<PreviewCachingStrategyFactory> {
  private Binding<FolioPreviewProvider> _folioPreviewProvider;

  public PreviewCachingStrategyFactory$$InjectAdapter() {
    // Provide key and members key both name this class, and true marks the binding as a singleton.
    super("com.zalbelio.l1formaticien.library.PreviewCachingStrategyFactory", "members/com.zalbelio.l1formaticien.library.PreviewCachingStrategyFactory", true, PreviewCachingStrategyFactory.class);
  }

  /**
   * Requests the bindings needed for the injected fields.
   */
  @Override
  public void attach(Linker linker) {
    // The binding is looked up by this key string, so it must match the key the provider is bound
    // under.
    _folioPreviewProvider = (Binding<FolioPreviewProvider>) linker.requestBinding("com.zalbelio.l1formaticien.library.preview.FolioPreviewProvider", PreviewCachingStrategyFactory.class);
  }

  /**
   * Adds the member bindings this adapter depends on.
   */
  @Override
  public void getDependencies(Set<Binding<?>> injectBindings, Set<Binding<?>> membersBindings) {
    // Only a field dependency is listed, because the constructor takes no arguments and
    // injectBindings stays empty.
    membersBindings.add(_folioPreviewProvider);
  }

  /**
   * Instantiates the TYPE, injects its stuff, and returns the injected result.
   */
  @Override
  public PreviewCachingStrategyFactory get() {
    // Members are injected after construction, so the field is still null inside the constructor.
    PreviewCachingStrategyFactory result = new PreviewCachingStrategyFactory();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the stuff into an instantiated {@code com.zalbelio.l1formaticien.library.PreviewCachingStrategyFactory}.
   */
  @Override
  public void injectMembers(PreviewCachingStrategyFactory object) {
    object._folioPreviewProvider = _folioPreviewProvider.get();
  }

}
