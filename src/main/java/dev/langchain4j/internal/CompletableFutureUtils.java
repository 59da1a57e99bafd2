/*
 * Links two futures so that cancelling one also cancels the other, and nothing else carries over.
 */
package dev.langchain4j.internal;

import dev.langchain4j.Internal;

import java.util.concurrent.CompletableFuture;

@Internal
public final class CompletableFutureUtils {

    private CompletableFutureUtils() {}

    /**
     * Cancels the target once the source is cancelled, also when the source already is. Any other
     * completion of the source leaves the target alone.
     */
    public static void propagateCancellation(CompletableFuture<?> source, CompletableFuture<?> target) {
        // whenComplete runs at once if the source is already done, which covers a source cancelled
        // before this call. A normal result or a failure does not touch the target.
        source.whenComplete((result, error) -> {
            if (source.isCancelled()) {
                target.cancel(true);
            }
        });
    }
}
