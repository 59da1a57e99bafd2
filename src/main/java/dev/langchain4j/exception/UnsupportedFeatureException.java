/*
 * Unchecked exception that carries only a message, with no cause.
 */
package dev.langchain4j.exception;

public class UnsupportedFeatureException extends RuntimeException {

    public UnsupportedFeatureException(String message) {
        super(message);
    }
}
