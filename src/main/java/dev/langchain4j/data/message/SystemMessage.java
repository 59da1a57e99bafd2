/*
 * A system instruction that holds only its text, with a plain factory.
 */
package dev.langchain4j.data.message;

public record SystemMessage(String text) implements ChatMessage {

    public static SystemMessage from(String text) {
        return new SystemMessage(text);
    }
}
