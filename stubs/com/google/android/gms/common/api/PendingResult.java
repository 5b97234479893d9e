// Stand-in for Play Services' PendingResult (not served by any registry here). The Data Layer stand-in answers
// at once, so the result is known when this is made: await() does not block and a callback is called at once.
package com.google.android.gms.common.api;

public final class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }

    public R await() {
        return result;
    }
}
