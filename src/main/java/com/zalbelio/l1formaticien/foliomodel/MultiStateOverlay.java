package com.zalbelio.l1formaticien.foliomodel;

import java.util.ArrayList;
import java.util.List;

/** Shows one of its states at a time; with autoplay the states advance every delayMs. */
public class MultiStateOverlay extends Overlay {
    public final List<State> states = new ArrayList<>();
    public boolean autoplay;
    public int delayMs;

    public MultiStateOverlay(String id) {
        super(id);
    }

    public static class State {
        public final String id;
        public Asset portraitAsset;
        public Asset landscapeAsset;

        public State(String id) {
            this.id = id;
        }
    }
}
