/*
 * A model's reply to a request, held as a single AiMessage.
 */
package dev.langchain4j.model.chat.response;

import dev.langchain4j.data.message.AiMessage;

public record ChatResponse(AiMessage aiMessage) {}
