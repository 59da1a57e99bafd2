/*
 * Prepares a chat history as input for a secondary model in two ways. window filters the messages
 * and drops those that carry nothing, puts system messages first, keeps a recent tail of the rest
 * and shortens long text. transcript turns messages into ordered maps with roles, text and tool
 * calls, swapping each media attachment for a numbered placeholder collected in a Transcript. Both
 * rely on the same helpers: markers flattens contents to text, and truncate(String) keeps the head
 * and tail of long strings. Neither method changes the input list or its messages; shortened or
 * text-only messages are new instances.
 */
package dev.langchain4j.internal;

import dev.langchain4j.Internal;
import dev.langchain4j.agent.tool.ToolExecutionRequest;
import dev.langchain4j.data.message.AiMessage;
import dev.langchain4j.data.message.ChatMessage;
import dev.langchain4j.data.message.Content;
import dev.langchain4j.data.message.ContentType;
import dev.langchain4j.data.message.ImageContent;
import dev.langchain4j.data.message.SystemMessage;
import dev.langchain4j.data.message.TextContent;
import dev.langchain4j.data.message.ToolExecutionResultMessage;
import dev.langchain4j.data.message.UserMessage;
import dev.langchain4j.exception.UnsupportedFeatureException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

@Internal
public class DecisionModelInputUtils {

    private DecisionModelInputUtils() {}

    /**
     * Never returns null: a user message is flattened with markers, an AiMessage gives its text,
     * and any other message, or an AiMessage with null text, gives an empty string.
     */
    public static String text(ChatMessage message) {
        if (message instanceof UserMessage userMessage) {
            return markers(userMessage.contents());
        }
        if (message instanceof AiMessage aiMessage && aiMessage.text() != null) {
            return aiMessage.text();
        }
        return "";
    }

    /**
     * A message that holds only attachments or only whitespace text returns false.
     */
    public static boolean hasText(UserMessage userMessage) {
        return userMessage.contents().stream()
                .anyMatch(content -> content instanceof TextContent textContent
                        && !textContent.text().isBlank());
    }

    /**
     * The result holds every sendable system message first, in input order, and then the kept
     * non-system messages. Example with maxMessages 2 and others U1 A1 T1 A2: start is 2, which
     * lands on T1 and moves to 3, and U1 is then pulled back in, so the result is U1 A2. The
     * result can therefore hold maxMessages + 1 non-system messages.
     */
    public static List<ChatMessage> window(
            List<ChatMessage> messages,
            Predicate<? super ChatMessage> filter,
            int maxMessages,
            int maxMessageLength) {
        List<ChatMessage> systemMessages = new ArrayList<>();
        List<ChatMessage> others = new ArrayList<>();
        for (ChatMessage message : messages) {
            // The filter runs before the sendability check, and system messages never count
            // against maxMessages.
            if (filter.test(message) && isSendable(message)) {
                if (message instanceof SystemMessage) {
                    systemMessages.add(message);
                } else {
                    others.add(message);
                }
            }
        }
        // start is the index of the first kept non-system message; with no more than maxMessages
        // of them it stays 0 and all are kept.
        int start = Math.max(0, others.size() - maxMessages);
        // Never open the conversation with ToolExecutionResultMessages, whose AiMessage was lost
        while (start < others.size() && others.get(start) instanceof ToolExecutionResultMessage) {
            start++;
        }
        List<ChatMessage> windowed = new ArrayList<>(systemMessages);
        // With maxMessages 0, start equals others.size(), and this guard stops a user message from
        // being re-added, so only system messages come back.
        if (maxMessages > 0) {
            int lastUserMessage = -1;
            // This scans backwards and stops at the first match, so lastUserMessage ends up as
            // the index of the most recent UserMessage.
            for (int i = others.size() - 1; i >= 0 && lastUserMessage < 0; i--) {
                if (others.get(i) instanceof UserMessage) {
                    lastUserMessage = i;
                }
            }
            // The last user message is re-added only when the cut, including any skipped tool
            // results, left it out; it goes before the tail so the order matches the input.
            if (lastUserMessage >= 0 && lastUserMessage < start) {
                windowed.add(others.get(lastUserMessage));
            }
        }
        windowed.addAll(others.subList(start, others.size()));
        // System messages pass through whole; every other message first loses its non-text content
        // and is then shortened, so maxMessageLength is measured on the marker text.
        List<ChatMessage> truncated = new ArrayList<>();
        for (ChatMessage message : windowed) {
            truncated.add(
                    message instanceof SystemMessage ? message : truncate(withTextOnly(message), maxMessageLength));
        }
        return truncated;
    }

    /**
     * Returns the very same instance when nothing is over the limit. For an AiMessage, the text
     * and the arguments of each tool call are limited one by one, so the message as a whole can
     * exceed maxLength. A long tool result is collapsed into a single TextContent.
     */
    private static ChatMessage truncate(ChatMessage message, int maxLength) {
        if (message instanceof UserMessage userMessage) {
            String text = text(userMessage);
            if (text.length() <= maxLength) {
                return message;
            }
            return userMessage.name() == null
                    ? UserMessage.from(truncate(text, maxLength))
                    : UserMessage.from(userMessage.name(), truncate(text, maxLength));
        }
        if (message instanceof AiMessage aiMessage) {
            List<ToolExecutionRequest> requests = aiMessage.toolExecutionRequests().stream()
                    .map(request -> request.arguments() != null
                                    && request.arguments().length() > maxLength
                            ? request.toBuilder()
                                    .arguments(truncate(request.arguments(), maxLength))
                                    .build()
                            : request)
                    .toList();
            String text = truncate(aiMessage.text(), maxLength);
            // Comparing by reference works because truncate(String) returns its own argument when
            // it does not shorten it; if the requests are also equal, the original message is
            // reused.
            if (text == aiMessage.text() && requests.equals(aiMessage.toolExecutionRequests())) {
                return message;
            }
            return aiMessage.toBuilder()
                    .text(text)
                    .toolExecutionRequests(requests)
                    .build();
        }
        if (message instanceof ToolExecutionResultMessage result) {
            String text = markers(result.contents());
            if (text.length() > maxLength) {
                return result.toBuilder()
                        .contents(List.of(TextContent.from(truncate(text, maxLength))))
                        .build();
            }
        }
        return message;
    }

    /**
     * Null passes through. Example with maxLength 90 and 1000 characters: head is 60, tail is 30,
     * omitted is 910 and the note is 84 characters long, so the result is 174 characters. The
     * result can therefore be longer than maxLength, by the length of the note. With 150
     * characters, 60 + 83 + 30 ≥ 150, so the text comes back unchanged.
     */
    public static String truncate(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // Keep the head and the tail
        int head = maxLength * 2 / 3;
        int tail = maxLength - head;
        // Never split a surrogate pair
        if (head > 0 && Character.isHighSurrogate(text.charAt(head - 1))) {
            head--;
        }
        if (tail > 0 && Character.isLowSurrogate(text.charAt(text.length() - tail))) {
            tail--;
        }
        int omitted = text.length() - head - tail;
        String note =
                "\n[" + omitted + " characters were omitted here to save space; the assistant saw the full text.]\n";
        if (head + note.length() + tail >= text.length()) {
            // Truncating would not shorten the text
            return text;
        }
        return text.substring(0, head) + note + text.substring(text.length() - tail);
    }

    /**
     * Assistant messages without text and tool execution requests are dropped.
     */
    private static boolean isSendable(ChatMessage message) {
        if (message instanceof AiMessage aiMessage) {
            return (aiMessage.text() != null && !aiMessage.text().isEmpty()) || aiMessage.hasToolExecutionRequests();
        }
        // Every other message type counts as not sendable, so window drops it without an error,
        // while transcript throws for it.
        return message instanceof SystemMessage
                || message instanceof UserMessage
                || message instanceof ToolExecutionResultMessage;
    }

    /**
     * Replaces the non-text content of user messages and tool execution results with textual markers.
     */
    private static ChatMessage withTextOnly(ChatMessage message) {
        // Messages that hold only text come back as they are. A mixed user message is rebuilt from
        // its marker text, which drops the attachments but keeps the name.
        if (message instanceof UserMessage userMessage && !hasOnlyText(userMessage)) {
            return userMessage.name() == null
                    ? UserMessage.from(text(userMessage))
                    : UserMessage.from(userMessage.name(), text(userMessage));
        }
        if (message instanceof ToolExecutionResultMessage result
                && !result.contents().stream().allMatch(TextContent.class::isInstance)) {
            return result.toBuilder()
                    .contents(List.of(TextContent.from(markers(result.contents()))))
                    .build();
        }
        return message;
    }

    /**
     * Each content goes on its own line, and a non-text content becomes a marker built from its
     * lowercased type name, such as "[attached image]". An empty list gives an empty string.
     */
    private static String markers(List<Content> contents) {
        return contents.stream()
                .map(content -> content instanceof TextContent textContent
                        ? textContent.text()
                        : "[attached " + content.type().name().toLowerCase(Locale.ROOT) + "]")
                .collect(Collectors.joining("\n"));
    }

    private static boolean hasOnlyText(UserMessage userMessage) {
        return userMessage.contents().stream().allMatch(TextContent.class::isInstance);
    }

    /**
     * Turns a conversation into a structured transcript. Media attachments are moved out of the
     * text and replaced by placeholders; only images are accepted.
     *
     * @param messages the conversation to turn into a transcript
     * @param provider the name used in error messages
     */
    public static Transcript transcript(List<ChatMessage> messages, String provider) {
        return transcript(messages, provider, Set.of(ContentType.IMAGE));
    }

    /**
     * Each kept message becomes an insertion-ordered map: role first, then name or tool_call_id,
     * text, tool_calls and is_error when present. media and mediaCounts are shared by all
     * messages, so placeholders are numbered per content type across the whole conversation; the
     * second image anywhere in it becomes "[image 2]".
     */
    public static Transcript transcript(
            List<ChatMessage> messages, String provider, Set<ContentType> supportedContents) {
        List<Map<String, Object>> messagesAsMaps = new ArrayList<>();
        Map<String, Content> media = new LinkedHashMap<>();
        Map<ContentType, Integer> mediaCounts = new EnumMap<>(ContentType.class);
        for (ChatMessage message : messages) {
            Map<String, Object> messageAsMap = new LinkedHashMap<>();
            if (message instanceof SystemMessage systemMessage) {
                messageAsMap.put("role", "system");
                messageAsMap.put("text", systemMessage.text());
            } else if (message instanceof UserMessage userMessage) {
                messageAsMap.put("role", "user");
                if (userMessage.name() != null) {
                    messageAsMap.put("name", userMessage.name());
                }
                messageAsMap.put(
                        "text", transcriptText(userMessage.contents(), media, mediaCounts, provider, supportedContents));
            } else if (message instanceof AiMessage aiMessage) {
                // An assistant message without text and tool execution requests is skipped
                if ((aiMessage.text() == null || aiMessage.text().isEmpty()) && !aiMessage.hasToolExecutionRequests()) {
                    continue;
                }
                messageAsMap.put("role", "assistant");
                if (aiMessage.text() != null && !aiMessage.text().isEmpty()) {
                    messageAsMap.put("text", aiMessage.text());
                }
                if (aiMessage.hasToolExecutionRequests()) {
                    List<Map<String, Object>> toolCalls = new ArrayList<>();
                    for (ToolExecutionRequest request : aiMessage.toolExecutionRequests()) {
                        Map<String, Object> toolCall = new LinkedHashMap<>();
                        // A null id or null arguments leaves the key out instead of mapping it to
                        // null; name is always put.
                        putIfNotNull(toolCall, "id", request.id());
                        toolCall.put("name", request.name());
                        putIfNotNull(toolCall, "arguments", request.arguments());
                        toolCalls.add(toolCall);
                    }
                    messageAsMap.put("tool_calls", toolCalls);
                }
            } else if (message instanceof ToolExecutionResultMessage toolResult) {
                messageAsMap.put("role", "tool");
                putIfNotNull(messageAsMap, "tool_call_id", toolResult.id());
                messageAsMap.put("name", toolResult.toolName());
                messageAsMap.put(
                        "text", transcriptText(toolResult.contents(), media, mediaCounts, provider, supportedContents));
                // Comparing with Boolean.TRUE treats a null flag as no error, so the key is then
                // left out.
                if (Boolean.TRUE.equals(toolResult.isError())) {
                    messageAsMap.put("is_error", true);
                }
            } else {
                // A single unsupported message type aborts the whole transcript.
                throw new UnsupportedFeatureException(provider + " does not support "
                        + message.getClass().getSimpleName()
                        + " in a conversation. Supported messages: SystemMessage, UserMessage, AiMessage"
                        + " and ToolExecutionResultMessage");
            }
            messagesAsMaps.add(messageAsMap);
        }
        // This happens for an empty input, or one that holds only AiMessages with neither text nor
        // tool calls.
        if (messagesAsMaps.isEmpty()) {
            throw new IllegalArgumentException("The conversation has nothing to send:"
                    + " AiMessages without text and tool execution requests are skipped");
        }
        return new Transcript(messagesAsMaps, media);
    }

    /**
     * Uses a generic provider name in error messages and accepts only images as media.
     */
    public static Transcript transcript(List<ChatMessage> messages) {
        return transcript(messages, "The decision model");
    }

    private static void putIfNotNull(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    private static String transcriptText(
            List<Content> contents,
            Map<String, Content> media,
            Map<ContentType, Integer> mediaCounts,
            String provider,
            Set<ContentType> supportedContents) {
        List<String> parts = new ArrayList<>();
        for (Content content : contents) {
            if (content instanceof TextContent textContent) {
                parts.add(textContent.text());
                continue;
            }
            ContentType kind = content.type();
            // Content of a kind that the provider does not support is rejected
            if (kind == null || !supportedContents.contains(kind) || !kind.getContentClass().isInstance(content)) {
                throw new UnsupportedFeatureException(provider + " supports only " + describe(supportedContents)
                        + " in a conversation, but it contains " + content.type());
            }
            // merge starts each kind at 1 and adds 1 on each later use, giving 1-based numbering
            // per kind.
            int index = mediaCounts.merge(kind, 1, Integer::sum);
            String placeholder = "[" + kind.name().toLowerCase(Locale.ROOT) + " " + index + "]";
            // Each kind and index pair is used once per transcript call, so no earlier placeholder
            // entry is overwritten.
            media.put(placeholder, content);
            parts.add(placeholder);
        }
        // Text and placeholders keep their content order; an empty contents list gives an empty
        // string.
        return String.join("\n", parts);
    }

    /**
     * Builds the English list used in error messages: "text" always comes first, then the
     * supported kinds in ContentType declaration order, with TEXT itself skipped. An empty set or
     * {IMAGE} gives "text" and "text and images" respectively.
     */
    private static String describe(Set<ContentType> supportedContents) {
        List<String> descriptions = new ArrayList<>();
        descriptions.add("text");
        for (ContentType kind : ContentType.values()) {
            if (kind != ContentType.TEXT && supportedContents.contains(kind)) {
                descriptions.add(
                        switch (kind) {
                            case IMAGE -> "images";
                            case PDF -> "PDF files";
                            default -> kind.name().toLowerCase(Locale.ROOT);
                        });
            }
        }
        if (descriptions.size() == 1) {
            return "text";
        }
        return String.join(", ", descriptions.subList(0, descriptions.size() - 1))
                + " and "
                + descriptions.get(descriptions.size() - 1);
    }

    /**
     * Holds the result of transcript and cannot be modified: messages is copied, media is placed
     * in a fresh insertion-ordered map wrapped as unmodifiable, and images is computed once.
     */
    public static final class Transcript {

        private final List<Map<String, Object>> messages;
        private final Map<String, Content> media;
        private final List<ImageContent> images;

        Transcript(List<Map<String, Object>> messages, Map<String, Content> media) {
            this.messages = List.copyOf(messages);
            this.media = Collections.unmodifiableMap(new LinkedHashMap<>(media));
            // images is filtered from the constructor argument rather than the copy; both hold the
            // same entries in the same order.
            this.images = media.values().stream()
                    .filter(ImageContent.class::isInstance)
                    .map(ImageContent.class::cast)
                    .toList();
        }

        /** The conversation, with the media removed and replaced by placeholders. */
        public List<Map<String, Object>> messages() {
            return messages;
        }

        /** The removed media, keyed by their placeholder, in order of appearance. */
        public Map<String, Content> media() {
            return media;
        }

        /**
         * Holds only the ImageContent values of media, in placeholder order; other supported kinds
         * appear only in media().
         */
        public List<ImageContent> images() {
            return images;
        }
    }
}
