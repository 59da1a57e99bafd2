/*
 * Decides which class names state JSON may name, checking each name against its entries one by
 * one. The list is fixed at creation by List.of.
 */
package dev.langchain4j.internal;

import dev.langchain4j.Internal;

import java.util.List;

/**
 * The classes that state JSON may name: each entry is a class name, or a package prefix ending in ".".
 */
@Internal
public final class TypeAllowlist {

    private final List<String> entries;

    private TypeAllowlist(List<String> entries) {
        this.entries = entries;
    }

    public static TypeAllowlist of(String... entries) {
        return new TypeAllowlist(List.of(entries));
    }

    public boolean allows(String className) {
        // A trailing dot means a prefix match, anything else an exact match. For example,
        // "java.util." allows "java.util.ArrayList", while an entry "java.util" allows only that
        // exact name. An empty allowlist allows nothing.
        return entries.stream()
                .anyMatch(entry -> entry.endsWith(".") ? className.startsWith(entry) : className.equals(entry));
    }
}
