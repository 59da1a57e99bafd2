/*
 * Checks the executor against a recording model. The executor must bind the invocation context
 * while the model runs, restore the context that was bound before afterwards, including when the
 * model throws, and return the model's async future as it is. A builder without a model must be
 * refused. Each test builds a fresh executor over the same request and context. The null checks
 * after each call assume nothing is bound on the test thread beforehand.
 */
package dev.langchain4j.guardrail;

import dev.langchain4j.data.message.AiMessage;
import dev.langchain4j.data.message.UserMessage;
import dev.langchain4j.internal.CurrentInvocation;
import dev.langchain4j.invocation.InvocationContext;
import dev.langchain4j.model.chat.ChatModel;
import dev.langchain4j.model.chat.request.ChatRequest;
import dev.langchain4j.model.chat.response.ChatResponse;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ChatExecutorTest {

    private final InvocationContext context = new InvocationContext(UUID.randomUUID());
    private final ChatRequest request = new ChatRequest(List.of(UserMessage.from("hi")));

    /**
     * Records the context bound while it is called. Its async future is never completed, so a test
     * can only compare that future by identity.
     */
    static class RecordingModel implements ChatModel {

        InvocationContext seen;
        final CompletableFuture<ChatResponse> pending = new CompletableFuture<>();

        @Override
        public ChatResponse chat(ChatRequest chatRequest) {
            seen = CurrentInvocation.get();
            UserMessage message = (UserMessage) chatRequest.messages().get(0);
            // contents is a list of records, so the reply reads "echo [TextContent[text=hi]]",
            // which the first test asserts.
            return new ChatResponse(AiMessage.builder().text("echo " + message.contents()).build());
        }

        @Override
        public CompletableFuture<ChatResponse> chatAsync(ChatRequest chatRequest) {
            seen = CurrentInvocation.get();
            return pending;
        }
    }

    private ChatExecutor executor(ChatModel model) {
        return ChatExecutor.builder().chatModel(model).chatRequest(request).invocationContext(context).build();
    }

    @Test
    void execute_calls_the_model_with_the_context_bound() {
        RecordingModel model = new RecordingModel();

        // The context is bound only for this call; the asserts below check that it was set during
        // the call and gone afterwards.
        ChatResponse response = executor(model).execute();

        assertEquals("echo [TextContent[text=hi]]", response.aiMessage().text());
        assertSame(context, model.seen);
        assertNull(CurrentInvocation.get());
    }

    @Test
    void execute_async_returns_the_models_future() {
        RecordingModel model = new RecordingModel();

        CompletableFuture<ChatResponse> future = executor(model).executeAsync();

        // The same object, not a wrapper, must come back, so cancelling it reaches the model's own
        // future.
        assertSame(model.pending, future);
        assertSame(context, model.seen);
        assertNull(CurrentInvocation.get());
    }

    @Test
    void a_failing_call_restores_the_context_bound_before() {
        InvocationContext outer = new InvocationContext(UUID.randomUUID());
        // ChatModel's single abstract method lets this lambda act as a model that always throws.
        ChatExecutor failing = executor(chatRequest -> {
            throw new IllegalStateException("down");
        });

        // Binding an outer context first shows that a failed call puts back the earlier context
        // rather than clearing it.
        CurrentInvocation.callWith(outer, () -> {
            assertThrows(IllegalStateException.class, failing::execute);
            assertSame(outer, CurrentInvocation.get());
            return null;
        });
        // Once callWith returns, the thread is back to having nothing bound.
        assertNull(CurrentInvocation.get());
    }

    @Test
    void a_builder_without_a_chat_model_fails_at_build() {
        ChatExecutor.SynchronousBuilder builder = ChatExecutor.builder().chatRequest(request);

        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, builder::build);
        // The message has to name the missing field.
        assertTrue(e.getMessage().contains("chatModel"));
    }
}
