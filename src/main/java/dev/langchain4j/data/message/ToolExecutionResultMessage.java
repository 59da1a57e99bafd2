/*
 * Carries a tool's reply back to the model: the call id it answers, the tool's name, its parts and
 * an optional error flag. The builder leaves every field null until set, and toBuilder copies all
 * four so one field can be swapped.
 */
package dev.langchain4j.data.message;

import java.util.List;

/**
 * The result of a tool execution. isError is null when the tool did not say.
 */
public record ToolExecutionResultMessage(String id, String toolName, List<Content> contents, Boolean isError)
        implements ChatMessage {

    public static Builder builder() {
        return new Builder();
    }

    public Builder toBuilder() {
        return builder().id(id).toolName(toolName).contents(contents).isError(isError);
    }

    /**
     * The fields default to null. A result built without isError keeps a null flag rather than
     * false, and one built without an id has no id at all.
     */
    public static final class Builder {

        private String id;
        private String toolName;
        private List<Content> contents;
        private Boolean isError;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder toolName(String toolName) {
            this.toolName = toolName;
            return this;
        }

        public Builder contents(List<Content> contents) {
            this.contents = contents;
            return this;
        }

        public Builder isError(Boolean isError) {
            this.isError = isError;
            return this;
        }

        public ToolExecutionResultMessage build() {
            return new ToolExecutionResultMessage(id, toolName, contents, isError);
        }
    }
}
