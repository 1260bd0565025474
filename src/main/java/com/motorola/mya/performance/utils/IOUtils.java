/*
 * Static helpers that move data between byte streams, character streams, strings and arrays. Paths
 * from bytes to characters wrap the stream in an InputStreamReader and end in the Reader-to-Writer
 * copy loop. Paths from text to bytes use getBytes or new String. Each overload that takes an
 * encode name falls back to the platform default charset when that name is null. Each write
 * overload does nothing when data is null. No copy or write method closes the streams it is given;
 * the closeQuietly methods are kept separate for that.
 */
package com.motorola.mya.performance.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class IOUtils {

    /**
     * Size of the char or byte buffer that each copy loop allocates once and reuses, so each read
     * asks for up to 4096 units.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    /**
     * Decodes the stream up to its end into memory and returns the whole text; a null encode means
     * the platform default charset.
     */
    public static String toString(InputStream input, String encode) throws IOException {
        StringWriter writer = new StringWriter();
        copy(input, writer, encode);
        return writer.toString();
    }

    public static void copy(InputStream input, Writer output, String encode)
            throws IOException {
        // A null name is sent to the default-charset overload because InputStreamReader is not
        // given a null charset name here.
        if (encode == null) {
            copy(input, output);
        } else {
            InputStreamReader in = new InputStreamReader(input, encode);
            copy(in, output);
        }
    }

    /**
     * Reads until read returns -1 and returns the number of chars written. For example, 10000
     * chars arriving as reads of 4096, 4096 and 1808 give a count of 10000. The count is an int,
     * so it wraps once more than Integer.MAX_VALUE chars pass.
     */
    public static int copy(Reader input, Writer output)
            throws IOException {
        char[] buffer = new char[DEFAULT_BUFFER_SIZE];
        int count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Same loop for raw bytes, with no decoding; it returns the byte count.
     */
    public static int copy(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Decodes with the platform default charset.
     */
    public static void copy(InputStream input, Writer output) throws IOException {
        InputStreamReader in = new InputStreamReader(input);
        copy(in, output);
    }

    /**
     * Accepts null, and swallows an IOException from close, so callers can use it in a finally
     * block without a nested try.
     */
    public static void closeQuietly(InputStream input) {
        try {
            if (null != input) {
                input.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    public static void closeQuietly(OutputStream output) {
        try {
            if (null != output) {
                output.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    /**
     * Encodes with the platform default charset; string must not be null.
     */
    public static InputStream toInputStream(String string) {
        byte[] bytes = string.getBytes();
        return new ByteArrayInputStream(bytes);
    }

    public static InputStream toInputStream(String string, String encode)
            throws IOException {
        byte[] bytes = encode != null ? string.getBytes(encode) : string.getBytes();
        return new ByteArrayInputStream(bytes);
    }

    public static void write(byte[] data, OutputStream output)
            throws IOException {
        if (data != null) {
            output.write(data);
        }
    }

    /**
     * new String(data) decodes the bytes with the platform default charset.
     */
    public static void write(byte[] data, Writer output)
            throws IOException {
        if (data != null) {
            output.write(new String(data));
        }
    }

    public static void write(byte[] data, Writer output, String encode)
            throws IOException {
        if (data != null) {
            if (encode == null) {
                write(data, output);
            } else {
                output.write(new String(data, encode));
            }
        }
    }

    public static void write(char[] data, Writer output)
            throws IOException {
        if (data != null) {
            output.write(data);
        }
    }

    public static void write(char[] data, OutputStream output)
            throws IOException {
        if (data != null) {
            // The chars are encoded with the platform default charset before being written.
            output.write(new String(data).getBytes());
        }
    }

    public static void write(char[] data, OutputStream output, String encode)
            throws IOException {
        if (data != null) {
            if (encode == null) {
                write(data, output);
            } else {
                output.write(new String(data).getBytes(encode));
            }
        }
    }

    public static void write(String data, Writer output)
            throws IOException {
        if (data != null) {
            output.write(data);
        }
    }

    public static void write(String data, OutputStream output)
            throws IOException {
        if (data != null) {
            output.write(data.getBytes());
        }
    }

    public static void write(String data, OutputStream output, String encode)
            throws IOException {
        if (data != null) {
            if (encode == null) {
                write(data, output);
            } else {
                output.write(data.getBytes(encode));
            }
        }
    }

    public static void write(StringBuffer data, Writer output)
            throws IOException {
        if (data != null) {
            output.write(data.toString());
        }
    }

    public static void write(StringBuffer data, OutputStream output)
            throws IOException {
        if (data != null) {
            output.write(data.toString().getBytes());
        }
    }

    public static void write(StringBuffer data, OutputStream output, String encode)
            throws IOException {
        if (data != null) {
            if (encode == null) {
                write(data, output);
            } else {
                output.write(data.toString().getBytes(encode));
            }
        }
    }
}
