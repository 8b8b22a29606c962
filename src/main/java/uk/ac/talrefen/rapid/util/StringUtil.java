package uk.ac.talrefen.rapid.util;

public class StringUtil {

    public static String removeCR( String input ) {
        if ( input != null ) {
            // Backslashes and quotes are escaped, so the text stays one Java string literal. For
            // example, a "b" newline c becomes a \"b\"\n"+ newline "c. A null input gives an empty
            // string.
            return input.replace("\\", "\\\\").replace("\"", "\\\"").replaceAll("\\n", "\\\\n\"+\n\"");
        }
        return "";
    }

    /**
     * Escapes the characters that end or start markup, so a value shows as text in a page.
     */
    public static String escapeHTML( String input ) {
        if ( input != null ) {
            return input.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
        }
        return null;
    }
}
