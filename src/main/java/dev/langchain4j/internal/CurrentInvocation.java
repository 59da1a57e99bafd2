/*
 * Holds the invocation context on a per-thread slot. callWith sets the context around a call, and
 * get lets code deeper in the call read it without the context being passed down.
 */
package dev.langchain4j.internal;

import dev.langchain4j.Internal;
import dev.langchain4j.invocation.InvocationContext;

import java.util.function.Supplier;

/**
 * The {@link InvocationContext} bound to the current thread.
 */
@Internal
public final class CurrentInvocation {

    private static final ThreadLocal<InvocationContext> CURRENT = new ThreadLocal<>();

    private CurrentInvocation() {}

    /**
     * Binds the context for the call and restores the one bound before, also when the call throws.
     */
    public static <T> T callWith(InvocationContext invocationContext, Supplier<T> call) {
        // Keeping the previous value lets calls nest: an inner callWith puts the outer context
        // back when it finishes.
        InvocationContext previous = CURRENT.get();
        CURRENT.set(invocationContext);
        try {
            return call.get();
        } finally {
            // remove rather than set(null) leaves no entry on a thread that had nothing bound; get
            // reports null either way.
            if (previous == null) {
                CURRENT.remove();
            } else {
                CURRENT.set(previous);
            }
        }
    }

    /**
     * Returns the bound context, or null when none is bound.
     */
    public static InvocationContext get() {
        return CURRENT.get();
    }
}
