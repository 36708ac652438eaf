package com.common.route.account;

/** Account login module. */
public interface AccountLoginProvider {
}
