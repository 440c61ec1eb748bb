package net.alromex.protocols.json;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.alromex.util.NoObfuscation;

/**
 * Error carried in a response: a code for programs and a text for people.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ErrorMsg implements NoObfuscation {
    private String code;
    private String message;
}
