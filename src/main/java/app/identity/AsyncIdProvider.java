/*
 * Declares a contract for supplying a string identifier through an asynchronous result.
 */
package app.identity;

import androidx.annotation.NonNull;

import async.AsyncResult;

public interface AsyncIdProvider {

    /**
     * Only the AsyncResult wrapper is marked non-null, not the string.
     */
    @NonNull
    AsyncResult<String> getId();
}
