/*
 * Parses JSON text by recursive descent over one string, with a single cursor i, and writes Java
 * values back out as JSON text. parse builds a one-use Json instance and rejects anything left
 * after the value. value looks at the next non-space character and hands off to object, array,
 * string, word or number. Each of these advances i and calls value again for nested members. write
 * recurses over maps, collections and arrays into one shared StringBuilder, and quote escapes
 * string content.
 */
package stubs.backend;

import java.util.*;

/**
 * A tiny JSON reader and writer for the backend stand-in, so that it runs on the plain JDK.
 * Values: object -> LinkedHashMap<String,Object>, array -> ArrayList<Object>, string -> String,
 * number -> Long (integral and in range) or Double, true/false -> Boolean, null -> null.
 */
public final class Json {
    private final String s;
    private int i;

    private Json(String s) { this.s = s; }

    /** Parses one JSON value; a syntax error or trailing text throws IllegalArgumentException. */
    public static Object parse(String text) {
        Json p = new Json(text);
        Object v = p.value();
        p.ws();
        if (p.i != p.s.length()) throw p.error("trailing text");
        return v;
    }

    private Object value() {
        ws();
        char c = peek();
        switch (c) {
            case '{': return object();
            case '[': return array();
            case '"': return string();
            case 't': return word("true", Boolean.TRUE);
            case 'f': return word("false", Boolean.FALSE);
            case 'n': return word("null", null);
            default:
                if (c == '-' || (c >= '0' && c <= '9')) return number();
                throw error(i >= s.length() ? "unexpected end" : "unexpected '" + c + "'");
        }
    }

    private Map<String, Object> object() {
        Map<String, Object> m = new LinkedHashMap<>();
        i++;
        if (end('}')) return m;
        do {
            ws();
            if (peek() != '"') throw error("expected a key");
            String k = string();
            ws();
            if (next() != ':') throw error("expected ':'");
            m.put(k, value());
        } while (more('}'));
        return m;
    }

    private List<Object> array() {
        List<Object> l = new ArrayList<>();
        i++;
        if (end(']')) return l;
        do l.add(value()); while (more(']'));
        return l;
    }

    /** After an opening bracket: true (and consumed) when the container is empty. */
    private boolean end(char close) {
        ws();
        if (peek() != close) return false;
        i++;
        return true;
    }

    /** After a member: true on ',', false on the closing bracket. */
    private boolean more(char close) {
        ws();
        char c = next();
        if (c != ',' && c != close) throw error("expected ',' or '" + close + "'");
        return c == ',';
    }

    private String string() {
        i++; // the opening quote
        StringBuilder b = new StringBuilder();
        while (true) {
            char c = next();
            if (c == '"') return b.toString();
            if (c < 0x20) throw error("control character in string");
            if (c != '\\') { b.append(c); continue; }
            char e = next();
            int at = "\"\\/bfnrt".indexOf(e);
            if (at >= 0) { b.append("\"\\/\b\f\n\r\t".charAt(at)); continue; }
            if (e != 'u' || i + 4 > s.length() || !s.substring(i, i + 4).matches("[0-9a-fA-F]{4}")) throw error("bad escape");
            b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
            i += 4;
        }
    }

    private Object number() {
        int start = i;
        if (peek() == '-') i++;
        boolean integral = true;
        if (!digits()) throw error("bad number");
        if (peek() == '.') { i++; integral = false; if (!digits()) throw error("bad fraction"); }
        if (peek() == 'e' || peek() == 'E') {
            i++; integral = false;
            if (peek() == '+' || peek() == '-') i++;
            if (!digits()) throw error("bad exponent");
        }
        String t = s.substring(start, i);
        if (integral) try { return Long.parseLong(t); } catch (NumberFormatException tooBig) { /* as a double */ }
        return Double.parseDouble(t);
    }

    private boolean digits() {
        int start = i;
        while (i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '9') i++;
        return i > start;
    }

    private Object word(String w, Object v) {
        if (!s.startsWith(w, i)) throw error("unexpected word");
        i += w.length(); return v;
    }

    private void ws() { while (i < s.length() && " \t\r\n".indexOf(s.charAt(i)) >= 0) i++; }

    private char peek() { return i < s.length() ? s.charAt(i) : '\0'; }

    private char next() {
        if (i >= s.length()) throw error("unexpected end");
        return s.charAt(i++);
    }

    private IllegalArgumentException error(String what) { return new IllegalArgumentException("JSON: " + what + " at " + i); }

    /** Writes maps, collections, Object[], strings, numbers, booleans and null; anything else as its toString(). */
    public static String write(Object v) {
        StringBuilder b = new StringBuilder();
        write(v, b);
        return b.toString();
    }

    private static void write(Object v, StringBuilder b) {
        if (v == null) b.append("null");
        else if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue(); // integral values go out without ".0"
            b.append(!Double.isFinite(d) ? "null" : d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d));
        } else if (v instanceof Number || v instanceof Boolean) b.append(v);
        else if (v instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                quote(String.valueOf(e.getKey()), b.append(sep));
                write(e.getValue(), b.append(':'));
                sep = ",";
            }
            b.append('}');
        } else if (v instanceof Collection || v instanceof Object[]) {
            b.append('[');
            String sep = "";
            for (Object o : v instanceof Collection ? (Collection<?>) v : Arrays.asList((Object[]) v)) {
                write(o, b.append(sep));
                sep = ",";
            }
            b.append(']');
        } else quote(v.toString(), b);
    }

    private static void quote(String t, StringBuilder b) {
        b.append('"');
        for (char c : t.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c == '\n') b.append("\\n");
            else if (c == '\r') b.append("\\r");
            else if (c == '\t') b.append("\\t");
            else if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        b.append('"');
    }
}
