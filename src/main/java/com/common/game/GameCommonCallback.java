package com.common.game;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's side of GameCallbackBridge: the object handed to ActivityTemplateManager.setHost
 * gets every callback as a name plus a payload.
 */
public interface GameCommonCallback {
    /**
     * Both carry the callback name; only the payload's shape differs.
     */
    void commonCallbackByList(String callbackName, List<Map<String, String>> list);

    void commonCallbackByMap(String callbackName, HashMap<String, Object> map);
}
