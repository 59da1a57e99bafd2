/*
 * Finds pluggable implementations through Java's ServiceLoader.
 */
package dev.langchain4j.spi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ServiceLoader;

public final class ServiceHelper {

    private ServiceHelper() {}

    /**
     * Returns the implementations of the factory class that {@link ServiceLoader} finds, in its order.
     */
    public static <T> Collection<T> loadFactories(Class<T> factoryClass) {
        List<T> factories = new ArrayList<>();
        // ServiceLoader creates providers lazily; copying them into the list creates them all now.
        // An empty list comes back when none is registered.
        ServiceLoader.load(factoryClass).forEach(factories::add);
        return factories;
    }
}
