/*
 * A JSON codec built on a Jackson ObjectMapper. Any value whose declared type is Object, such as a
 * map value, is written with its class name attached. On reading, each such name is checked
 * against the allowlist before Jackson loads the class. When a class loader is given, the mapper
 * resolves the names through it. Jackson's checked errors come back as UncheckedIOException.
 */
package dev.langchain4j.internal;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.jsontype.PolymorphicTypeValidator;
import dev.langchain4j.Internal;

import java.io.UncheckedIOException;

/**
 * The state JSON codec over Jackson. Values held as Object carry their class name, and reading
 * refuses a class name that the allowlist does not allow.
 */
@Internal
public final class JacksonStateJsonCodec implements Json.JsonCodec {

    private final ObjectMapper mapper;

    public JacksonStateJsonCodec(TypeAllowlist allowlist, ClassLoader classLoader) {
        // Jackson consults this validator only for values that carry a class name. The allowlist
        // alone decides, by returning ALLOWED or DENIED, never leaving the outcome undecided.
        PolymorphicTypeValidator validator = new PolymorphicTypeValidator.Base() {
            @Override
            public Validity validateSubClassName(MapperConfig<?> config, JavaType baseType, String subClassName) {
                return allowlist.allows(subClassName) ? Validity.ALLOWED : Validity.DENIED;
            }
        };
        // JAVA_LANG_OBJECT limits the type ids to values declared as Object, so fields with a
        // concrete declared type are written without a class name.
        this.mapper = new ObjectMapper().activateDefaultTyping(validator, ObjectMapper.DefaultTyping.JAVA_LANG_OBJECT);
        // With a null loader, the mapper keeps the class resolution of its default type factory.
        if (classLoader != null) {
            mapper.setTypeFactory(mapper.getTypeFactory().withClassLoader(classLoader));
        }
    }

    @Override
    public String toJson(Object o) {
        try {
            return mapper.writeValueAsString(o);
        } catch (JsonProcessingException e) {
            // JsonProcessingException is an IOException, so wrapping it keeps the interface free
            // of checked exceptions.
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public <T> T fromJson(String json, Class<T> type) {
        try {
            return mapper.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }
}
