package com.common.common.act.v2.template;

/**
 * The start page (launcher) shown first; it ends through notifyListener.onStartFinished(), which
 * hands the Activity over to the game template.
 */
public abstract class StartPageTemplate extends PageTemplate {
}
