/*
 * PDF part of a message: from only wraps the URL, and type always reports PDF.
 */
package dev.langchain4j.data.message;

/**
 * A PDF file, given by its URL, which may be a data: URL.
 */
public record PdfFileContent(String url) implements Content {

    public static PdfFileContent from(String url) {
        return new PdfFileContent(url);
    }

    @Override
    public ContentType type() {
        return ContentType.PDF;
    }
}
