package com.zalbelio.l1formaticien.content;

import com.zalbelio.l1formaticien.content.delegates.IContentLifecycle;

/**
 * A piece of article content. Every implementation is an android View.
 */
public interface IContent {
    IContentLifecycle getLifecycleDelegate();
}
