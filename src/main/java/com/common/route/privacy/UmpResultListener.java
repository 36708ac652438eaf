package com.common.route.privacy;

/**
 * Listener handed on to the UMP consent service; the SDK calls none of its members.
 */
public interface UmpResultListener {
}
