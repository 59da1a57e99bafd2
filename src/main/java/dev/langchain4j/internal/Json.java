/*
 * Holder for the JsonCodec interface; the private constructor prevents any instance.
 */
package dev.langchain4j.internal;

import dev.langchain4j.Internal;

@Internal
public final class Json {

    private Json() {}

    /**
     * Writes objects as JSON and reads them back.
     */
    public interface JsonCodec {

        String toJson(Object o);

        <T> T fromJson(String json, Class<T> type);
    }
}
