/*
 * Base for executors. It copies the request and context out of the builder once, and routes the
 * no-argument execute calls to abstract overloads that take the request explicitly. A subclass
 * decides how the model is called and under which context.
 */
package dev.langchain4j.guardrail;

import dev.langchain4j.invocation.InvocationContext;
import dev.langchain4j.model.chat.request.ChatRequest;
import dev.langchain4j.model.chat.response.ChatResponse;

import java.util.concurrent.CompletableFuture;

/**
 * Keeps the builder's request and invocation context, and runs the request through the subclass.
 */
public abstract class AbstractChatExecutor implements ChatExecutor {

    protected final ChatRequest chatRequest;
    protected final InvocationContext invocationContext;

    /**
     * Reads the builder's package-private fields directly, so later changes to the builder do not
     * reach this executor. The chatModel field is not read here.
     */
    protected AbstractChatExecutor(ChatExecutor.SynchronousBuilder builder) {
        this.chatRequest = builder.chatRequest;
        this.invocationContext = builder.invocationContext;
    }

    @Override
    public ChatResponse execute() {
        return execute(chatRequest);
    }

    @Override
    public CompletableFuture<ChatResponse> executeAsync() {
        return executeAsync(chatRequest);
    }

    protected abstract ChatResponse execute(ChatRequest chatRequest);

    protected abstract CompletableFuture<ChatResponse> executeAsync(ChatRequest chatRequest);
}
