package dev.langchain4j.internal;

import dev.langchain4j.Internal;
import dev.langchain4j.spi.ServiceHelper;
import dev.langchain4j.spi.json.StateJsonCodecFactory;

/**
 * Internal SPI helper for resolving the {@link Json.JsonCodec}, falling back to
 * {@link JacksonStateJsonCodec} when no {@link StateJsonCodecFactory} is found.
 */
@Internal
public final class StateJson {

    private StateJson() {}

    public static Json.JsonCodec codec(TypeAllowlist allowlist) {
        // A null class loader is passed through unchanged to whichever codec gets created.
        return codec(allowlist, null);
    }

    public static Json.JsonCodec codec(TypeAllowlist allowlist, ClassLoader classLoader) {
        // the first factory found wins
        for (StateJsonCodecFactory f : ServiceHelper.loadFactories(StateJsonCodecFactory.class)) {
            return f.create(allowlist, classLoader);
        }
        // Reached only when the service lookup yields no factory at all.
        return new JacksonStateJsonCodec(allowlist, classLoader);
    }
}
