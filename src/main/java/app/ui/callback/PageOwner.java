package app.ui.callback;

import android.app.Activity;

/**
 * Gives callers the Activity that currently hosts a page.
 */
public interface PageOwner {
    /**
     * 获取页面
     * @return 当前的页面
     */
    Activity getAct();
}
