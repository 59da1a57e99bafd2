/*
 * Defines an annotation that attaches a list of example strings to a field and can be read through
 * reflection at runtime.
 */
package dev.langchain4j.model.output.structured;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Examples {

    // Because the element is named value, it can be written as @Examples({"a", "b"}) without
    // naming it.
    String[] value();
}
