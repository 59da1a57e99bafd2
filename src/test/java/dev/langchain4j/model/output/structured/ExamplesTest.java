/*
 * Checks that the Examples annotation is kept at run time by reading its values back from an
 * annotated field by reflection.
 */
package dev.langchain4j.model.output.structured;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

class ExamplesTest {

    @Examples({"a", "b"})
    String field;

    @Test
    void examples_are_read_back_at_run_time() throws NoSuchFieldException {
        Examples examples = ExamplesTest.class.getDeclaredField("field").getAnnotation(Examples.class);
        assertArrayEquals(new String[] {"a", "b"}, examples.value());
    }
}
