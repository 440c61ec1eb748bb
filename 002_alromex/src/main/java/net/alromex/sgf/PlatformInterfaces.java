/*
 * Supplies plain default texts for error, result, annotation, exception and property-name lookups,
 * built from the numeric key and passed arguments and not from any text table.
 */
package net.alromex.sgf;

public class PlatformInterfaces {

    /**
     * Appends each non-null argument's string form after the key, separated by spaces.
     */
    public String getErrorMessageText(int key, Object[] args) {
        StringBuilder sb = new StringBuilder ("Error "+key);
        if (args != null) {
            for (Object arg : args) {
                if (arg != null) {
                    sb.append(" ").append(arg.toString());
                }
            }
        }
        return sb.toString();
    }

    public String getSgfResultText(int key) {
        return "result " + key;
    }

    public String getSgfText(int key, Object[] args) {
        return "text " + key;
    }

    public String getSgfPropertyName(String key) {
        return key;
    }

    public String getSgfAnnotationText(int annotation) {
        return "Annotation " + annotation;
    }

    public String getSgfExceptionText(int exception, Object[] args) {
        return "Exception " + exception;
    }
}
