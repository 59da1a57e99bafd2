/*
 * Pins down how conversations become input for a decision model. text and hasText flatten one
 * message. window selects and cuts messages. truncate shortens long strings. transcript turns
 * messages into role maps, with media moved behind numbered placeholders. The expected strings are
 * built with the same cut helper that mirrors the omission marker, so the traces below can be
 * checked by counting characters. The last test covers the kinds of input that transcript refuses.
 */
package dev.langchain4j.internal;

import dev.langchain4j.agent.tool.ToolExecutionRequest;
import dev.langchain4j.data.message.AiMessage;
import dev.langchain4j.data.message.ChatMessage;
import dev.langchain4j.data.message.ContentType;
import dev.langchain4j.data.message.ImageContent;
import dev.langchain4j.data.message.PdfFileContent;
import dev.langchain4j.data.message.SystemMessage;
import dev.langchain4j.data.message.TextContent;
import dev.langchain4j.data.message.ToolExecutionResultMessage;
import dev.langchain4j.data.message.UserMessage;
import dev.langchain4j.exception.UnsupportedFeatureException;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DecisionModelInputUtilsTest {

    private static final ImageContent IMAGE = ImageContent.from("data:image/png;base64,AAAA");
    /**
     * 100 a's then 200 b's make 300 characters. With a limit of 30, the expected cut keeps 20
     * characters at the head and 10 at the tail, so 300 - 30 = 270 are reported as omitted.
     */
    private static final String LONG = "a".repeat(100) + "b".repeat(200);
    private static final String LONG_CUT = cut("a".repeat(20), 270, "b".repeat(10));

    /**
     * Rebuilds the expected cut: the head, a line stating how many characters were omitted, then
     * the tail.
     */
    private static String cut(String head, int omitted, String tail) {
        return head + "\n[" + omitted + " characters were omitted here to save space; the assistant saw the full text.]\n"
                + tail;
    }

    private static ToolExecutionResultMessage result(String text) {
        return ToolExecutionResultMessage.builder().id("c1").toolName("search")
                .contents(List.of(TextContent.from(text))).build();
    }

    @Test
    void text_shows_media_as_markers_and_blank_text_is_no_text() {
        UserMessage withImage = new UserMessage(null, List.of(TextContent.from("look"), IMAGE));

        // Media become bracketed markers on their own lines after the text.
        assertEquals("look\n[attached image]", DecisionModelInputUtils.text(withImage));
        assertTrue(DecisionModelInputUtils.hasText(withImage));
        // Whitespace-only text counts as no text, even when an image is attached.
        assertFalse(DecisionModelInputUtils.hasText(new UserMessage(null, List.of(TextContent.from("  "), IMAGE))));
        // Both an AiMessage with null text and a system message flatten to the empty string.
        assertEquals("", DecisionModelInputUtils.text(AiMessage.builder().build()));
        assertEquals("", DecisionModelInputUtils.text(SystemMessage.from("rules")));
    }

    @Test
    void window_puts_system_messages_first_and_keeps_the_latest_user_message() {
        UserMessage u1 = UserMessage.from("u1");
        SystemMessage system = SystemMessage.from("rules");
        AiMessage a1 = AiMessage.builder().text("a1").build();
        AiMessage a2 = AiMessage.builder().text("a2").build();
        UserMessage dropped = UserMessage.from("dropped");
        List<ChatMessage> messages =
                List.of(u1, system, a1, result("t1"), AiMessage.builder().build(), dropped, a2);

        // The message rejected by the predicate is dropped, and the system message moves to the
        // front. With a limit of 2, the expected window holds the latest assistant reply and the
        // latest surviving user message, u1. a1, the tool result and the empty AI message are all
        // left out.
        assertEquals(List.of(system, u1, a2),
                DecisionModelInputUtils.window(messages, message -> message != dropped, 2, 100));
        // A limit of 0 keeps only the system messages.
        assertEquals(List.of(system), DecisionModelInputUtils.window(messages, message -> true, 0, 100));
    }

    @Test
    void window_turns_media_into_markers_and_cuts_long_parts() {
        ToolExecutionRequest call = ToolExecutionRequest.builder().id("c1").name("search").arguments(LONG).build();
        List<ChatMessage> messages = List.of(
                SystemMessage.from(LONG),
                new UserMessage("ann", List.of(TextContent.from("look"), IMAGE)),
                AiMessage.builder().text(LONG).toolExecutionRequests(List.of(call)).build(),
                ToolExecutionResultMessage.builder().id("c1").toolName("search")
                        .contents(List.of(TextContent.from(LONG), IMAGE)).isError(true).build());

        // The expectations below show which parts get cut: the system text stays whole, while the
        // user's image becomes a marker and its name is kept. The assistant text and the tool-call
        // arguments are each cut to 20 plus 10 characters.
        List<ChatMessage> window = DecisionModelInputUtils.window(messages, message -> true, 10, 30);

        assertEquals(List.of(
                        SystemMessage.from(LONG),
                        UserMessage.from("ann", "look\n[attached image]"),
                        AiMessage.builder().text(LONG_CUT)
                                .toolExecutionRequests(List.of(call.toBuilder().arguments(LONG_CUT).build()))
                                .build(),
                        ToolExecutionResultMessage.builder().id("c1").toolName("search").isError(true)
                                .contents(List.of(TextContent.from(cut("a".repeat(20), 287, "hed image]"))))
                                .build()),
                window);
    }

    @Test
    void truncate_keeps_head_and_tail_without_splitting_surrogate_pairs() {
        // A surrogate pair: two chars that encode one emoji.
        String smile = "\uD83D\uDE00";
        // 19 + 2 + 200 + 2 + 9 = 232 chars. A 20-char head would end after the first pair's high
        // half, so the head shrinks to 19. A 10-char tail would start at the second pair's low
        // half, so the tail shrinks to 9. That leaves 232 - 28 = 204 omitted.
        String text = "x".repeat(19) + smile + "y".repeat(200) + smile + "z".repeat(9);
        String shortText = "a".repeat(40);

        assertEquals(LONG_CUT, DecisionModelInputUtils.truncate(LONG, 30));
        assertEquals(cut("x".repeat(19), 204, "z".repeat(9)), DecisionModelInputUtils.truncate(text, 30));
        // 40 characters over a limit of 30 still come back as the same instance, uncut; a 20 + 10
        // cut plus the marker line would be longer than the original here.
        assertSame(shortText, DecisionModelInputUtils.truncate(shortText, 30));
    }

    @Test
    void transcript_moves_media_behind_numbered_placeholders() {
        PdfFileContent pdf = PdfFileContent.from("data:application/pdf;base64,AAAA");
        ImageContent chart = ImageContent.from("https://example.com/chart.png");
        ToolExecutionRequest call = ToolExecutionRequest.builder().id("c1").name("search").arguments("{}").build();
        List<ChatMessage> messages = List.of(
                SystemMessage.from("rules"),
                new UserMessage("ann", List.of(TextContent.from("look"), IMAGE, pdf)),
                AiMessage.builder().text("").build(),
                AiMessage.builder().toolExecutionRequests(List.of(call)).build(),
                ToolExecutionResultMessage.builder().id("c1").toolName("search")
                        .contents(List.of(chart)).isError(true).build(),
                ToolExecutionResultMessage.builder().toolName("search")
                        .contents(List.of(TextContent.from("none"))).isError(false).build());

        // The two extra arguments, a name and a set of content types, let PDFs through along with
        // images.
        DecisionModelInputUtils.Transcript transcript = DecisionModelInputUtils.transcript(
                messages, "Test model", Set.of(ContentType.IMAGE, ContentType.PDF));

        // Placeholders are numbered per kind, in order of appearance: image 1, pdf 1, then image
        // 2. The AI message with empty text is left out entirely. A tool reply has tool_call_id
        // only when its id is set and is_error only when the flag is true. Empty and missing
        // values get no key.
        assertEquals(List.of(
                        Map.of("role", "system", "text", "rules"),
                        Map.of("role", "user", "name", "ann", "text", "look\n[image 1]\n[pdf 1]"),
                        Map.of("role", "assistant", "tool_calls",
                                List.of(Map.of("id", "c1", "name", "search", "arguments", "{}"))),
                        Map.of("role", "tool", "tool_call_id", "c1", "name", "search", "text", "[image 2]",
                                "is_error", true),
                        Map.of("role", "tool", "name", "search", "text", "none")),
                transcript.messages());
        // media maps each placeholder back to its part, while images keeps only the images, in the
        // order they appeared.
        assertEquals(Map.of("[image 1]", IMAGE, "[pdf 1]", pdf, "[image 2]", chart), transcript.media());
        assertEquals(List.of(IMAGE, chart), transcript.images());
    }

    @Test
    void transcript_refuses_what_it_cannot_send() {
        UserMessage withPdf = new UserMessage(null, List.of(PdfFileContent.from("file.pdf")));
        ChatMessage custom = new ChatMessage() {};

        // Called without a type set, transcript accepts only text and images, so a PDF is refused
        // with a message that says so.
        UnsupportedFeatureException unsupportedContent = assertThrows(UnsupportedFeatureException.class,
                () -> DecisionModelInputUtils.transcript(List.of(withPdf)));
        assertTrue(unsupportedContent.getMessage().contains("supports only text and images"));
        // A message type that transcript does not know is refused as unsupported.
        assertThrows(UnsupportedFeatureException.class, () -> DecisionModelInputUtils.transcript(List.of(custom)));
        // An AiMessage with neither text nor tool calls is an IllegalArgumentException rather than
        // an unsupported feature.
        assertThrows(IllegalArgumentException.class,
                () -> DecisionModelInputUtils.transcript(List.of(AiMessage.builder().build())));
    }
}
