/*
 * Holds the model's answer as optional text plus any tool calls. The builder and toBuilder let a
 * copy change just one of the two, and the compact constructor guarantees the tool list is never
 * null.
 */
package dev.langchain4j.data.message;

import dev.langchain4j.agent.tool.ToolExecutionRequest;

import java.util.List;

/**
 * A message from the model: its text (null when none) and the tools it asks to execute (empty when
 * none).
 */
public record AiMessage(String text, List<ToolExecutionRequest> toolExecutionRequests) implements ChatMessage {

    /**
     * A null list becomes the empty List.of(), so hasToolExecutionRequests needs no null check.
     * The text is never defaulted: a builder with nothing set yields null text and an empty list.
     */
    public AiMessage {
        toolExecutionRequests = toolExecutionRequests == null ? List.of() : toolExecutionRequests;
    }

    public boolean hasToolExecutionRequests() {
        return !toolExecutionRequests.isEmpty();
    }

    public static Builder builder() {
        return new Builder();
    }

    public Builder toBuilder() {
        return builder().text(text).toolExecutionRequests(toolExecutionRequests);
    }

    public static final class Builder {

        private String text;
        private List<ToolExecutionRequest> toolExecutionRequests;

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder toolExecutionRequests(List<ToolExecutionRequest> toolExecutionRequests) {
            this.toolExecutionRequests = toolExecutionRequests;
            return this;
        }

        public AiMessage build() {
            return new AiMessage(text, toolExecutionRequests);
        }
    }
}
