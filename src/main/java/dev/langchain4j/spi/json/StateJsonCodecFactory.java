/*
 * A plug-in hook: create receives the same allowlist and class loader as the Jackson codec's
 * constructor.
 */
package dev.langchain4j.spi.json;

import dev.langchain4j.internal.Json;
import dev.langchain4j.internal.TypeAllowlist;

/**
 * Creates the state JSON codec in place of the Jackson one; registered under META-INF/services.
 */
public interface StateJsonCodecFactory {

    Json.JsonCodec create(TypeAllowlist allowlist, ClassLoader classLoader);
}
