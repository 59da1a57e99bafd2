/*
 * Checks the state codec from StateJson: a map of mixed values written by stateJson reads back
 * with each value's class restored, a class outside the TypeAllowlist is refused before any
 * instance is built, class names resolve through the loader passed in, and a service-registered
 * RecordingFactory builds the codec when it is visible, with JacksonStateJsonCodec used otherwise.
 * Order.built and the RecordingFactory fields are static, so tests observe side effects through
 * them.
 */
package dev.langchain4j.internal;

import dev.langchain4j.spi.json.StateJsonCodecFactory;
import org.junit.jupiter.api.Test;

import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class StateJsonTest {

    /**
     * The tests rely on "java.util." admitting the map and list types in the state, while Order is
     * admitted by its exact name.
     */
    private static final TypeAllowlist ALLOWLIST = TypeAllowlist.of("java.util.", Order.class.getName());

    public static class Order {

        /**
         * Counts constructor calls across all tests; a refused read is checked by comparing it
         * before and after.
         */
        static int built;
        public String id;
        public int quantity;

        public Order() {
            built++;
        }
    }

    /** Registered under META-INF/services in the test resources; records its arguments. */
    public static class RecordingFactory implements StateJsonCodecFactory {

        /**
         * The last arguments and result of create are kept in static fields because the service
         * lookup, not the test, makes the factory instance.
         */
        static TypeAllowlist allowlist;
        static ClassLoader classLoader;
        static Json.JsonCodec created;

        @Override
        public Json.JsonCodec create(TypeAllowlist allowlist, ClassLoader classLoader) {
            RecordingFactory.allowlist = allowlist;
            RecordingFactory.classLoader = classLoader;
            return created = new JacksonStateJsonCodec(allowlist, classLoader);
        }
    }

    private static String stateJson() {
        Order order = new Order();
        order.id = "A1";
        order.quantity = 3;
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("order", order);
        state.put("tags", new ArrayList<>(List.of("x", "y")));
        state.put("count", 7);
        // The one-argument codec writes the state; typed values come out as a [class name, fields]
        // array, as the literal in the class loader test shows.
        return StateJson.codec(ALLOWLIST).toJson(state);
    }

    @Test
    void state_comes_back_with_its_value_types() {
        Map<?, ?> read = StateJson.codec(ALLOWLIST, getClass().getClassLoader()).fromJson(stateJson(), Map.class);

        Order order = (Order) read.get("order");
        assertEquals("A1", order.id);
        assertEquals(3, order.quantity);
        assertEquals(List.of("x", "y"), read.get("tags"));
        // The 7 must come back as an Integer, since assertEquals compares the boxed values.
        assertEquals(7, read.get("count"));
    }

    @Test
    void a_class_outside_the_allowlist_is_refused() {
        String json = stateJson();
        int built = Order.built;
        Json.JsonCodec codec = StateJson.codec(TypeAllowlist.of("java.util."));

        // Order is not in this allowlist, so reading the "order" entry must fail.
        assertThrows(UncheckedIOException.class, () -> codec.fromJson(json, Map.class));
        // An unchanged count shows the refusal came before any Order was constructed.
        assertEquals(built, Order.built);
    }

    @Test
    void class_names_are_resolved_through_the_given_class_loader() throws Exception {
        URL testClasses = Order.class.getProtectionDomain().getCodeSource().getLocation();
        String json = "{\"order\":[\"" + Order.class.getName() + "\",{\"id\":\"A1\"}]}";
        // With the platform loader as parent, the application's copy of Order is not visible, so
        // the isolated loader must define its own.
        try (URLClassLoader isolated = new URLClassLoader(new URL[] {testClasses}, ClassLoader.getPlatformClassLoader())) {
            Object order = StateJson.codec(ALLOWLIST, isolated).fromJson(json, Map.class).get("order");

            // That Order is a different class from the test's Order, so the result is checked by
            // its loader instead of being cast.
            assertSame(isolated, order.getClass().getClassLoader());
        }
    }

    @Test
    void a_registered_factory_creates_the_codec_else_jackson_does() {
        // An empty loader serves only as a distinct identity, to see it passed through unchanged.
        ClassLoader loader = new URLClassLoader(new URL[0]);

        Json.JsonCodec codec = StateJson.codec(ALLOWLIST, loader);

        assertSame(RecordingFactory.created, codec);
        assertSame(ALLOWLIST, RecordingFactory.allowlist);
        assertSame(loader, RecordingFactory.classLoader);
        // The one-argument overload hands the factory a null loader.
        StateJson.codec(ALLOWLIST);
        assertNull(RecordingFactory.classLoader);

        Thread thread = Thread.currentThread();
        ClassLoader contextLoader = thread.getContextClassLoader();
        // With the platform loader as context loader, the test-resource registration is not
        // visible, so the codec must fall back to Jackson.
        thread.setContextClassLoader(ClassLoader.getPlatformClassLoader());
        try {
            Json.JsonCodec fallback = StateJson.codec(ALLOWLIST);
            assertNotSame(RecordingFactory.created, fallback);
            assertInstanceOf(JacksonStateJsonCodec.class, fallback);
        } finally {
            // Restores the loader so that later tests find the registered factory again.
            thread.setContextClassLoader(contextLoader);
        }
    }
}
