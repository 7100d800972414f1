// Stand-in for Google Play services' Plus API: the current person and account are those of a
// connected client.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class Plus {

    public static final Object API = new Object();
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    public static class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            // An empty Person for any connected client, while Plus returns the signed-in user's
            // profile.
            return client.isConnected() ? new Person() : null;
        }
    }

    public static class Account {
        public String getAccountName(GoogleApiClient client) {
            return client.getAccountName();
        }
    }
}
