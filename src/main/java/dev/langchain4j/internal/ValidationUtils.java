/*
 * Argument checks that report the parameter by the name the caller passes.
 */
package dev.langchain4j.internal;

import dev.langchain4j.Internal;

@Internal
public final class ValidationUtils {

    private ValidationUtils() {}

    /**
     * Returns the object, or throws an {@link IllegalArgumentException} naming it when it is null.
     */
    public static <T> T ensureNotNull(T object, String name) {
        // For example, ensureNotNull(null, "root") throws with the message "root cannot be null".
        if (object == null) {
            throw new IllegalArgumentException(name + " cannot be null");
        }
        return object;
    }
}
