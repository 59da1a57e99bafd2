/*
 * Sends a chat request straight to the configured ChatModel, either blocking or as a future, with
 * each call run through CurrentInvocation.callWith and the invocation context kept by
 * AbstractChatExecutor.
 */
package dev.langchain4j.guardrail;

import dev.langchain4j.Internal;
import dev.langchain4j.internal.CurrentInvocation;
import dev.langchain4j.internal.ValidationUtils;
import dev.langchain4j.model.chat.ChatModel;
import dev.langchain4j.model.chat.request.ChatRequest;
import dev.langchain4j.model.chat.response.ChatResponse;

import java.util.concurrent.CompletableFuture;

/**
 * An {@link dev.langchain4j.guardrail.ChatExecutor} that calls a {@link ChatModel}
 */
@Internal
final class DirectChatExecutor extends AbstractChatExecutor {

    private final ChatModel chatModel;

    protected DirectChatExecutor(ChatExecutor.SynchronousBuilder builder) {
        super(builder);
        // A builder without a chat model fails here, at construction, so neither execute nor
        // executeAsync has to handle a null model.
        this.chatModel = ValidationUtils.ensureNotNull(builder.chatModel, "chatModel");
    }

    @Override
    protected ChatResponse execute(ChatRequest chatRequest) {
        return CurrentInvocation.callWith(invocationContext, () -> chatModel.chat(chatRequest));
    }

    @Override
    protected CompletableFuture<ChatResponse> executeAsync(ChatRequest chatRequest) {
        // The future from chatAsync is handed back as it is, without waiting for it to complete.
        return CurrentInvocation.callWith(invocationContext, () -> chatModel.chatAsync(chatRequest));
    }

}
