package uk.ac.talrefen.rapid.util;

public class StringUtil {

    public static String removeCR( String input ) {
        if ( input != null ) {
            // For example, a newline b becomes a\n"+ newline "b. A null input gives an empty
            // string.
            return input.replaceAll("\\n", "\\\\n\"+\n\"");
        }
        return "";
    }
}
