/*
 * The only abstract method is chat, so a lambda can serve as a model. chatAsync runs chat on the
 * common pool through supplyAsync unless an implementation overrides it.
 */
package dev.langchain4j.model.chat;

import dev.langchain4j.model.chat.request.ChatRequest;
import dev.langchain4j.model.chat.response.ChatResponse;

import java.util.concurrent.CompletableFuture;

/**
 * A chat model, handed in by its provider.
 */
public interface ChatModel {

    ChatResponse chat(ChatRequest chatRequest);

    /**
     * By default runs {@link #chat(ChatRequest)} asynchronously.
     */
    default CompletableFuture<ChatResponse> chatAsync(ChatRequest chatRequest) {
        return CompletableFuture.supplyAsync(() -> chat(chatRequest));
    }
}
