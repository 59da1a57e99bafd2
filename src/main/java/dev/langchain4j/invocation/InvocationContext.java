package dev.langchain4j.invocation;

import java.util.UUID;

/**
 * Identifies one invocation.
 */
public record InvocationContext(UUID invocationId) {}
