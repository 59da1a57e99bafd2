/*
 * Checks how a cancellation chain passes its root's cancellation on. Cancelling the root cancels
 * every tracked future, including ones tracked after the cancel, and leaves untracked ones alone.
 * Cancellation never flows upward from a tracked future, and a normal completion of the root
 * passes nothing on. A null root must fail with an IllegalArgumentException in the format
 * ValidationUtils uses.
 */
package dev.langchain4j.internal;

import org.junit.jupiter.api.Test;

import java.util.concurrent.CompletableFuture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CancellationChainTest {

    @Test
    void cancelling_the_root_cancels_tracked_futures_only() {
        CompletableFuture<String> root = new CompletableFuture<>();
        CancellationChain chain = new CancellationChain(root);
        CompletableFuture<String> tracked = chain.track(new CompletableFuture<>());
        CompletableFuture<String> untracked = new CompletableFuture<>();

        root.cancel(true);
        // Tracking after the root is cancelled must cancel the new future at once rather than
        // leave it pending.
        CompletableFuture<String> trackedAfter = chain.track(new CompletableFuture<>());

        assertTrue(chain.cancelled());
        assertTrue(tracked.isCancelled());
        assertTrue(trackedAfter.isCancelled());
        assertFalse(untracked.isDone());
    }

    @Test
    void only_the_roots_cancellation_reaches_tracked_futures() {
        CompletableFuture<String> root = new CompletableFuture<>();
        CancellationChain chain = new CancellationChain(root);
        CompletableFuture<String> cancelledAlone = chain.track(new CompletableFuture<>());
        CompletableFuture<String> other = chain.track(new CompletableFuture<>());

        // Cancelling one tracked future must reach neither the root nor the chain's cancelled
        // flag.
        cancelledAlone.cancel(true);
        assertFalse(chain.cancelled());
        assertFalse(root.isDone());

        // Only cancellation passes through, so a tracked future stays pending when the root
        // completes normally.
        root.complete("done");
        assertFalse(other.isDone());
    }

    @Test
    void a_null_root_is_refused() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> new CancellationChain(null));
        // The exact text follows the "name cannot be null" format of ensureNotNull.
        assertEquals("root cannot be null", e.getMessage());
    }
}
