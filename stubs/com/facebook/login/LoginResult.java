/*
 * Stand-in for com.facebook.login.LoginResult of the Facebook SDK (a sign-in service, not
 * available): the local session a stand-in login answers with.
 */
package com.facebook.login;

import java.util.Set;

public class LoginResult {
    public final String token;
    public final Set<String> grantedPermissions;

    LoginResult(String token, Set<String> grantedPermissions) {
        this.token = token;
        this.grantedPermissions = grantedPermissions;
    }
}
