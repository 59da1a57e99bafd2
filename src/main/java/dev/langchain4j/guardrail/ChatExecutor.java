/*
 * Configuration goes into a SynchronousBuilder, whose setters store a value and return the builder
 * so calls can chain. build then hands the builder itself to DirectChatExecutor. The fields are
 * package-private so executors in this package can read them.
 */
package dev.langchain4j.guardrail;

import dev.langchain4j.invocation.InvocationContext;
import dev.langchain4j.model.chat.ChatModel;
import dev.langchain4j.model.chat.request.ChatRequest;
import dev.langchain4j.model.chat.response.ChatResponse;

import java.util.concurrent.CompletableFuture;

/**
 * Runs a chat request under an invocation context.
 */
public interface ChatExecutor {

    ChatResponse execute();

    CompletableFuture<ChatResponse> executeAsync();

    static SynchronousBuilder builder() {
        return new SynchronousBuilder();
    }

    class SynchronousBuilder {

        ChatModel chatModel;
        ChatRequest chatRequest;
        InvocationContext invocationContext;

        public SynchronousBuilder chatModel(ChatModel chatModel) {
            this.chatModel = chatModel;
            return this;
        }

        public SynchronousBuilder chatRequest(ChatRequest chatRequest) {
            this.chatRequest = chatRequest;
            return this;
        }

        public SynchronousBuilder invocationContext(InvocationContext invocationContext) {
            this.invocationContext = invocationContext;
            return this;
        }

        /**
         * Every call makes a new executor from the builder's current values. This method checks
         * nothing itself.
         */
        public ChatExecutor build() {
            return new DirectChatExecutor(this);
        }
    }
}
