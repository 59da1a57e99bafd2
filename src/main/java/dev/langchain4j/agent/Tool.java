package dev.langchain4j.agent;

import java.util.Optional;

/** Interface representing a tool */
public interface Tool {
  String id();

  String description();

  /**
   * Returns an empty Optional when the tool produces no output.
   */
  Optional<String> execute(String input);
}
