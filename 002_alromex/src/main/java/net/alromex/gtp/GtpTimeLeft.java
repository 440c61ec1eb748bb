/*
 * Immutable snapshot of a clock: seconds left, stones left in the current byo-yomi period, and
 * periods left. Zero stones means main time. toBuilder produces updated copies, which consumeTime
 * in GtpTimeSettings relies on.
 */
package net.alromex.gtp;

import lombok.Builder;
import lombok.Value;
import lombok.experimental.NonFinal;

@Value
@NonFinal
@Builder(toBuilder = true)
public class GtpTimeLeft {
    float currentTimeLeft;
    int currentStonesLeft;
    int currentPeriodsLeft;

    /**
     * Period count is set to 0 for this two-value form.
     */
    public GtpTimeLeft(float t, int s) {
        currentTimeLeft = t;
        currentStonesLeft = s;
        currentPeriodsLeft = 0;
    }

    public GtpTimeLeft(float currentTimeLeft, int currentStonesLeft, int currentPeriodsLeft) {
        this.currentTimeLeft = currentTimeLeft;
        this.currentStonesLeft = currentStonesLeft;
        this.currentPeriodsLeft = currentPeriodsLeft;
    }

    public boolean isMainTime() {
        return (currentStonesLeft == 0);
    }
}
