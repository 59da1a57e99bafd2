/*
 * Image part of a message: from only wraps the URL, and type always reports IMAGE.
 */
package dev.langchain4j.data.message;

/**
 * An image, given by its URL, which may be a data: URL.
 */
public record ImageContent(String url) implements Content {

    public static ImageContent from(String url) {
        return new ImageContent(url);
    }

    @Override
    public ContentType type() {
        return ContentType.IMAGE;
    }
}
