/*
 * Implemented by each part record, which reports its own ContentType.
 */
package dev.langchain4j.data.message;

/**
 * One part of a message: text or a medium.
 */
public interface Content {

    ContentType type();
}
