package cysalio;

import java.nio.charset.StandardCharsets;

/**
 * The host hides some channel strings behind an encoding. By the project's rule that encoding is
 * not decoded here: decode hands back the bytes of the text it is given, unchanged.
 */
public final class TextDecoder {
    public static byte[] decode(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }
}
