/*
 * Lists the kinds of message part and maps each one to the record class that reports it.
 */
package dev.langchain4j.data.message;

public enum ContentType {
    TEXT(TextContent.class),
    IMAGE(ImageContent.class),
    PDF(PdfFileContent.class);

    private final Class<? extends Content> contentClass;

    ContentType(Class<? extends Content> contentClass) {
        this.contentClass = contentClass;
    }

    public Class<? extends Content> getContentClass() {
        return contentClass;
    }
}
