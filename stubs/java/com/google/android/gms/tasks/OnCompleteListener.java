// Stand-in for Google Play services Tasks (play-services-tasks), a service that can't be had here.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
