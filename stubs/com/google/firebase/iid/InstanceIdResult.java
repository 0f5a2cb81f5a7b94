// Stand-in for Firebase instance id (not served here).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
