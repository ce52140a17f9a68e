package com.pelvavex.photosuit.assist;

/** Why an image failed to load: the image loader's reason type and its cause. */
public class FailReason {
    private final String type;
    private final Throwable cause;

    public FailReason(String type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }

    @Override
    public String toString() {
        return type + (cause == null ? "" : ": " + cause);
    }
}
