// Stand-in for Firebase's instance id result (needs Google Play services): the push token.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
