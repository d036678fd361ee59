package com.mivorio.dev315366.app300826;

/**
 * The last characters read from a stream, up to a capacity: where its headers end.
 */
final class HeaderBuffer {
    private final StringBuilder chars;
    private final int capacity;

    HeaderBuffer(int capacity) {
        this.capacity = capacity;
        chars = new StringBuilder(capacity);
    }

    void append(char c) {
        if (chars.length() == capacity) {
            chars.deleteCharAt(0);
        }
        chars.append(c);
    }

    boolean endsWith(String suffix) {
        return chars.indexOf(suffix, chars.length() - suffix.length()) != -1;
    }

    @Override
    public String toString() {
        return chars.toString();
    }
}
