/* Stand-in for Google Play services (tasks), which no reachable registry serves: called members only. */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
