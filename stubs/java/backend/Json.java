/*
 * Parses JSON text by recursive descent over one shared cursor into Obj, ArrayList, String,
 * Boolean, Long, Double or null, and writes such values back. Unlike a strict JSON reader it
 * checks almost nothing. Malformed text either fails with whatever exception the failing step
 * throws, such as a cast or number-format error, or is accepted as it stands.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in part of the backend replacement: a tiny JSON reader and writer, so the server needs
 * neither org.json nor Android classes. Objects read as Obj, arrays as ArrayList, numbers as Long
 * or Double.
 */
final class Json {

    /** A JSON object with short typed getters. */
    static final class Obj extends LinkedHashMap<String, Object> {

        Obj with(String key, Object value) {
            put(key, value);
            return this;
        }

        int i(String key) {
            Object v = get(key);
            return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(String.valueOf(v));
        }

        String s(String key) {
            Object v = get(key);
            return v == null ? null : String.valueOf(v);
        }

        boolean b(String key) {
            return Boolean.TRUE.equals(get(key));
        }
    }

    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    static Object parse(String text) {
        return new Json(text).read();
    }

    static String write(Object value) {
        StringBuilder b = new StringBuilder();
        write(b, value);
        return b.toString();
    }

    private void ws() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    private Object read() {
        ws();
        char c = s.charAt(i);
        if (c == '{') {
            i++;
            Obj o = new Obj();
            ws();
            if (s.charAt(i) == '}') {
                i++;
                return o;
            }
            do {
                String key = (String) read();
                ws();
                // The character here is assumed to be the colon and skipped without a check, where
                // a strict JSON reader would reject anything else.
                i++; // ':'
                o.put(key, read());
                ws();
            } while (s.charAt(i++) == ',');
            return o;
        }
        if (c == '[') {
            i++;
            List<Object> a = new ArrayList<>();
            ws();
            if (s.charAt(i) == ']') {
                i++;
                return a;
            }
            do {
                a.add(read());
                ws();
            } while (s.charAt(i++) == ',');
            return a;
        }
        if (c == '"') {
            i++;
            StringBuilder b = new StringBuilder();
            while ((c = s.charAt(i++)) != '"') {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'n') c = '\n';
                    else if (c == 't') c = '\t';
                    else if (c == 'r') c = '\r';
                    else if (c == 'b') c = '\b';
                    else if (c == 'f') c = '\f';
                    else if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    }
                }
                b.append(c);
            }
            return b.toString();
        }
        int start = i;
        while (i < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(i)) < 0) i++;
        String t = s.substring(start, i);
        if (t.equals("true")) return Boolean.TRUE;
        if (t.equals("false")) return Boolean.FALSE;
        if (t.equals("null")) return null;
        if (t.contains(".") || t.contains("e") || t.contains("E")) return Double.valueOf(t);
        return Long.valueOf(t);
    }

    private static void write(StringBuilder b, Object v) {
        if (v instanceof Map) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) b.append(',');
                first = false;
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
            }
            b.append('}');
        } else if (v instanceof List) {
            b.append('[');
            boolean first = true;
            for (Object o : (List<?>) v) {
                if (!first) b.append(',');
                first = false;
                write(b, o);
            }
            b.append(']');
        } else if (v instanceof String) {
            b.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c == '\n') b.append("\\n");
                else if (c == '\r') b.append("\\r");
                else if (c == '\t') b.append("\\t");
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else {
            // Any other value is appended by its toString without quotes, so a Double NaN or
            // Infinity comes out as bare text that JSON does not allow.
            b.append(v); // number, boolean or null
        }
    }
}
