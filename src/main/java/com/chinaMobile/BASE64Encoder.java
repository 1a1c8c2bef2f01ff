package com.chinaMobile;

import android.util.Base64;

/**
 * Base64 as HttpUtil's upload protocol expects it, in the layout of the old JDK-internal encoder
 * that is absent on Android: standard alphabet with padding, and a "\n" after every full line of
 * 57 input bytes (76 characters), the last one included; a shorter last line gets none.
 */
public class BASE64Encoder {

    // 57 input bytes make one full line of 76 characters.
    private static final int BYTES_PER_LINE = 57;

    public String encode(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        StringBuilder out = new StringBuilder(data.length * 4 / 3 + data.length / BYTES_PER_LINE + 4);
        for (int start = 0; start < data.length; start += BYTES_PER_LINE) {
            int count = Math.min(BYTES_PER_LINE, data.length - start);
            // 57 is a multiple of 3, so line-by-line encoding needs no padding between lines.
            out.append(Base64.encodeToString(data, start, count, Base64.NO_WRAP));
            if (count == BYTES_PER_LINE) {
                out.append('\n');
            }
        }
        return out.toString();
    }
}
