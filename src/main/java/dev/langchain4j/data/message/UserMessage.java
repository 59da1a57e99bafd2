/*
 * from(text) makes a message with no name and a single TextContent; from(name, text) also sets the
 * name. The record constructor accepts any mix of parts.
 */
package dev.langchain4j.data.message;

import java.util.List;

/**
 * A message from the user, with an optional name (null when none) and its contents.
 */
public record UserMessage(String name, List<Content> contents) implements ChatMessage {

    public static UserMessage from(String text) {
        return from(null, text);
    }

    public static UserMessage from(String name, String text) {
        return new UserMessage(name, List.of(TextContent.from(text)));
    }
}
