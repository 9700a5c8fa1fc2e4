package vn.zenrivex.voice;

import java.io.IOException;

/** An error answer from the voice server: the HTTP status code and the server's message. */
public final class CodedIOException extends IOException {
    public final int code;

    public CodedIOException(int code, String message) {
        super(message);
        this.code = code;
    }
}
