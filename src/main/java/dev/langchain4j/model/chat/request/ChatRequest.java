/*
 * The messages sent to a model in one call.
 */
package dev.langchain4j.model.chat.request;

import dev.langchain4j.data.message.ChatMessage;

import java.util.List;

public record ChatRequest(List<ChatMessage> messages) {}
