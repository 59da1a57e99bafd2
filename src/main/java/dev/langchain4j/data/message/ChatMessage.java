package dev.langchain4j.data.message;

/**
 * A message of a conversation: a {@link SystemMessage}, {@link UserMessage}, {@link AiMessage} or
 * {@link ToolExecutionResultMessage}.
 */
public interface ChatMessage {}
