/*
 * Runs three separate demonstrations and prints each result. First, a chat request goes through an
 * executor built around a lambda model that echoes the request. Second, a short mixed conversation
 * is trimmed into a window and flattened into a transcript, with its images set apart. Third, a
 * map holding a plain object and a list makes a round trip through the state JSON codec. The three
 * parts share no state.
 */
import dev.langchain4j.data.message.AiMessage;
import dev.langchain4j.data.message.ChatMessage;
import dev.langchain4j.data.message.ImageContent;
import dev.langchain4j.data.message.SystemMessage;
import dev.langchain4j.data.message.TextContent;
import dev.langchain4j.data.message.UserMessage;
import dev.langchain4j.guardrail.ChatExecutor;
import dev.langchain4j.internal.DecisionModelInputUtils;
import dev.langchain4j.internal.Json;
import dev.langchain4j.internal.StateJson;
import dev.langchain4j.internal.TypeAllowlist;
import dev.langchain4j.invocation.InvocationContext;
import dev.langchain4j.model.chat.ChatModel;
import dev.langchain4j.model.chat.request.ChatRequest;
import dev.langchain4j.model.chat.response.ChatResponse;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Example {

    public static class Step {
        public String name;
        public int attempts;
    }

    public static void main(String[] args) {
        // A tiny chat model that answers from the request: it echoes the last message's text.
        ChatModel echo = request -> new ChatResponse(AiMessage.builder()
                .text("You said: " + DecisionModelInputUtils.text(request.messages().get(request.messages().size() - 1)))
                .build());
        // The invocation context goes along with the request so the model call runs under it; its
        // random id only marks this one run.
        ChatResponse response = ChatExecutor.builder()
                .chatModel(echo)
                .chatRequest(new ChatRequest(List.of(UserMessage.from("hello"))))
                .invocationContext(new InvocationContext(UUID.randomUUID()))
                .build()
                .execute();
        System.out.println("model: " + response.aiMessage().text());

        List<ChatMessage> conversation = List.of(
                SystemMessage.from("Be brief."),
                new UserMessage("ann", List.of(TextContent.from("What is this?"), ImageContent.from("data:image/png;base64,AAAA"))),
                AiMessage.builder().text("A cat.").build(),
                UserMessage.from("And its colour?"));
        // The predicate accepts every message; judging by what the tests expect of the same
        // arguments, 3 limits the kept non-system messages and 100 is the length at which text
        // parts get cut.
        List<ChatMessage> window = DecisionModelInputUtils.window(conversation, message -> true, 3, 100);
        System.out.println("window: " + window);
        DecisionModelInputUtils.Transcript transcript = DecisionModelInputUtils.transcript(conversation);
        System.out.println("transcript: " + transcript.messages());
        System.out.println("images: " + transcript.images());

        Step step = new Step();
        step.name = "search";
        step.attempts = 2;
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("step", step);
        state.put("tags", List.of("a", "b"));
        // The allowlist admits every class name that starts with java.util., which covers the
        // list's class, and Step by its exact name. The class loader lets the class names read
        // back resolve to Example's classes.
        Json.JsonCodec codec = StateJson.codec(
                TypeAllowlist.of("java.util.", Step.class.getName()), Example.class.getClassLoader());
        String json = codec.toJson(state);
        Map<?, ?> read = codec.fromJson(json, Map.class);
        // The cast needs the codec to restore the step's own class from the name carried in the
        // JSON, as the Jackson codec does for values held as Object.
        Step readStep = (Step) read.get("step");
        System.out.println("state json: " + json);
        System.out.println("state read: step " + readStep.name + " x" + readStep.attempts + ", tags " + read.get("tags"));
    }
}
