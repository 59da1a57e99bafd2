package dev.langchain4j.internal;

import dev.langchain4j.Internal;

import java.util.concurrent.CompletableFuture;

import static dev.langchain4j.internal.CompletableFutureUtils.propagateCancellation;
import static dev.langchain4j.internal.ValidationUtils.ensureNotNull;

/**
 * Links parent and child {@link CompletableFuture}s together.
 *
 * <p>
 * When the root future is cancelled, the cancellation is propagated to any future registered via
 * {@link #track(CompletableFuture)}.
 */
@Internal
public final class CancellationChain {

    private final CompletableFuture<?> root;

    public CancellationChain(CompletableFuture<?> root) {
        this.root = ensureNotNull(root, "root");
    }

    /**
     * Tracks a derived future and returns the same instance for convenience.
     *
     * @param future the derived future to track
     * @return the tracked future instance.
     */
    public <T> CompletableFuture<T> track(CompletableFuture<T> future) {
        // Cancellation is wired up at track time, so only futures passed here receive the root's
        // cancellation.
        propagateCancellation(root, future);
        return future;
    }

    /**
     * Reports only the root's state; a tracked future cancelled on its own leaves this false.
     */
    public boolean cancelled() {
        return root.isCancelled();
    }
}
