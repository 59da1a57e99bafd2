package dev.langchain4j;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a type as internal: it is not part of the public API and may change without notice.
 */
@Documented
@Target(ElementType.TYPE)
public @interface Internal {}
