/*
 * Plain-text part of a message; type always reports TEXT, and from only wraps the string.
 */
package dev.langchain4j.data.message;

public record TextContent(String text) implements Content {

    public static TextContent from(String text) {
        return new TextContent(text);
    }

    @Override
    public ContentType type() {
        return ContentType.TEXT;
    }
}
