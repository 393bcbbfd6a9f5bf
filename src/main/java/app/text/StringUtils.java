/*
 * Joins two strings; by Java's concatenation rules, a null argument appears as the text "null".
 */
package app.text;

public class StringUtils {
    public static String concat(String first, String second) {
        return first + second;
    }
}
