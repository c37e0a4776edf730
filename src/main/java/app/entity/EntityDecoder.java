package app.entity;

import java.util.HashMap;

/**
 * Decodes the HTML character references in a piece of text: the named ones of the boards
 * (&amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos; &amp;nbsp; &amp;hearts;) and numeric ones (&amp;#12354;
 * &amp;#x3042;). An unknown or malformed reference stays as it is.
 */
public final class EntityDecoder {
    public static final EntityDecoder instance = new EntityDecoder();

    private static final HashMap<String, String> NAMED = new HashMap<>();

    static {
        NAMED.put("amp", "&");
        NAMED.put("lt", "<");
        NAMED.put("gt", ">");
        NAMED.put("quot", "\"");
        NAMED.put("apos", "'");
        NAMED.put("nbsp", "\u00a0");
        NAMED.put("hearts", "\u2665");
    }

    public String decode(String text) {
        int amp = text.indexOf('&');
        if (amp < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int pos = 0;
        while (amp >= 0) {
            sb.append(text, pos, amp);
            int semi = text.indexOf(';', amp);
            String value = semi > amp + 1 && semi - amp <= 10 ? lookup(text.substring(amp + 1, semi)) : null;
            if (value == null) {
                sb.append('&');
                pos = amp + 1;
            } else {
                sb.append(value);
                pos = semi + 1;
            }
            amp = text.indexOf('&', pos);
        }
        return sb.append(text, pos, text.length()).toString();
    }

    private static String lookup(String name) {
        if (name.charAt(0) != '#') {
            return NAMED.get(name);
        }
        try {
            boolean hex = name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X');
            return new String(Character.toChars(hex ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1))));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
