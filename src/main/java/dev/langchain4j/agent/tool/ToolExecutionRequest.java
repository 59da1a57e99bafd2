/*
 * Holds one tool call as three plain strings, with no checks on any of them. The builder collects
 * the fields and build passes them to the record constructor unchanged.
 */
package dev.langchain4j.agent.tool;

/**
 * A model's request to execute a tool: the call's id, the tool's name and its arguments.
 */
public record ToolExecutionRequest(String id, String name, String arguments) {

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Copies all three fields, so a caller can replace one field, such as the arguments, and keep
     * the rest.
     */
    public Builder toBuilder() {
        return builder().id(id).name(name).arguments(arguments);
    }

    public static final class Builder {

        private String id;
        private String name;
        private String arguments;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder arguments(String arguments) {
            this.arguments = arguments;
            return this;
        }

        public ToolExecutionRequest build() {
            return new ToolExecutionRequest(id, name, arguments);
        }
    }
}
