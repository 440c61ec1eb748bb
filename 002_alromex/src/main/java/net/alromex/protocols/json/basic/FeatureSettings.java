/*
 * Carries one on/off flag for a feature, which the no-argument constructor leaves false, and
 * Lombok generates isEnabled and setEnabled.
 */
package net.alromex.protocols.json.basic;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import net.alromex.util.NoObfuscation;

@Data
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class FeatureSettings implements NoObfuscation
{
    private boolean enabled;

    public FeatureSettings( final boolean enabled )
    {
        this.enabled = enabled;
    }
}
