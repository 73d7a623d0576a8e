package com.fenvetix.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The open link to a reader: CodecUtil writes its request frames to it and reads the answers.
 * current is the session in use, null while no reader is connected.
 */
public class ProtocolSession {
    public static ProtocolSession current;

    private final InputStream input;
    private final OutputStream output;

    public ProtocolSession(InputStream input, OutputStream output) {
        this.input = input;
        this.output = output;
    }

    public void write(byte[] frame) throws IOException {
        output.write(frame);
        output.flush();
    }

    public int read(byte[] buffer, int offset) throws IOException {
        return input.read(buffer, offset, buffer.length - offset);
    }
}
