package unnamed;

/**
 * String building helpers: each one strings its parts together in the order given.
 */
public final class ToStringHelper {

    private ToStringHelper() {
    }

    /** A builder that starts with first. */
    public static StringBuilder newBuilder(String first) {
        return new StringBuilder(first);
    }

    /** A builder that starts with first. */
    public static StringBuilder newStringBuilder(String first) {
        return new StringBuilder(first);
    }

    /** A builder that starts with first. */
    public static StringBuilder startBuilder(String first) {
        return new StringBuilder(first);
    }

    /** The builder's text followed by a and b. */
    public static String finishBuilder(StringBuilder builder, String a, String b) {
        return builder.append(a).append(b).toString();
    }

    /** a followed by b. */
    public static String concat(String a, String b) {
        return a + b;
    }

    /** A builder holding a followed by b, to go on appending to. */
    public static StringBuilder join(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    /** a, b and c one after the other, e.g. join(note, "\n", message). */
    public static String join(String a, String b, String c) {
        return a + b + c;
    }

    /** a, b and c one after the other, e.g. join3(url, "?", "device=android"). */
    public static String join3(String a, String b, String c) {
        return a + b + c;
    }

    /** Appends a, b, c and d to the builder, e.g. key, "=", value, "&". */
    public static void appendJoined(StringBuilder builder, String a, String b, String c, String d) {
        builder.append(a).append(b).append(c).append(d);
    }

    /** A builder holding the list so far, to add one more item to it with joinWithSeparator. */
    public static StringBuilder prepareSeparator(String list) {
        return new StringBuilder(list);
    }

    /**
     * Adds item to the list, after the separator when the list is not empty: "" and "4" give
     * "4", "4" and "7" give "4,7".
     */
    public static String joinWithSeparator(StringBuilder list, String item, String separator) {
        if (list.length() > 0) list.append(separator);
        return list.append(item).toString();
    }
}
