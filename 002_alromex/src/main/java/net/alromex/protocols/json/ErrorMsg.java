package net.alromex.protocols.json;

import lombok.Data;
import net.alromex.util.NoObfuscation;

/**
 * Error carried in a response: a code for programs and a text for people.
 */
@Data
public class ErrorMsg implements NoObfuscation {
    private String code;
    private String message;
}
