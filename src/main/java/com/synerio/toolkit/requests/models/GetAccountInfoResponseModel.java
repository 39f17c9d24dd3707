/*
 * Holds an account lookup reply: a kind string and a list of users, each with optional provider
 * entries. Both methods read only the first user, so any later users are ignored.
 */
package com.synerio.toolkit.requests.models;

import java.util.List;

public class GetAccountInfoResponseModel {

    @SuppressWarnings("unused")
    public class User {

        private String localId;
        private String email;
        private boolean emailVerified;
        private String passwordHash;
        private List<ProviderUserInfo> providerUserInfo;
        private long validSince;
        private long lastLoginAt;
        private long createdAt;
        private long passwordUpdatedAt;
    }

    public class ProviderUserInfo {

        private String providerId;
        private String rawId;
        private String federatedId;
        private String email;
    }

    private String kind;
    private List<User> users;

    public long getCreationTimestamp() {

        // An empty list gives 0, not an error; users itself must not be null, or size() throws
        // NullPointerException.
        return users.size() > 0 ? users.get(0).createdAt : 0;
    }

    public boolean isEmailVerified() {

        // Short-circuits on an empty list, so get(0) runs only when a first user exists.
        return (users.size() > 0 && users.get(0).emailVerified);
    }
}
