// Stand-in for the Facebook SDK: see FacebookSdk. Holds the account the login screen gave.
package com.facebook;

public class AccessToken {
    final String token;
    final String userId;
    final String name;
    final String email;

    public AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + "}";
    }
}
