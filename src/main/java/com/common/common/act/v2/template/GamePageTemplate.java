package com.common.common.act.v2.template;

import android.os.Bundle;

/**
 * The game page, current after the start page. It is preloaded while the start page shows and
 * sees the Activity's onCreate from both sides of the start template's own.
 */
public abstract class GamePageTemplate extends PageTemplate {

    /**
     * All three hooks are empty by default. Subclasses override only those they need.
     */
    public void preInit() {
    }

    public void preOnCreateBeforeSuper(Bundle savedInstanceState) {
    }

    public void preOnCreate(Bundle savedInstanceState) {
    }
}
