/*
 * Describes a time control as main time, byo-yomi period length, stones per period and period
 * count, parsed from or printed to a comma-separated spec. getInitialTime gives the starting
 * clock, and consumeTime advances a GtpTimeLeft through main time into byo-yomi periods, returning
 * null once time has run out. The rest turns the settings into KGS or GTP time command arguments.
 */
package net.alromex.gtp;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class GtpTimeSettings {
    private final int mainTime;
    private final float byoYomiTime;
    private final int byoYomiStones;
    private final int byoYomiCount;

    public GtpTimeSettings(int mainTime, float byoYomiTime, int byoYomiStones) {
        this(mainTime, byoYomiTime, byoYomiStones, 1);
    }

    /**
     * Format is main,byoTime,stones,count; missing fields default to 0, 0 and 1. Example: "600"
     * gives 600 seconds absolute. Non-numeric fields throw NumberFormatException.
     */
    public GtpTimeSettings(String timeSpec) {
        String[] pars = timeSpec.split(",");
        this.mainTime = Integer.parseInt(pars[0]);
        this.byoYomiTime = (pars.length > 1) ? Float.parseFloat(pars[1]) : 0;
        this.byoYomiStones = (pars.length > 2) ? Integer.parseInt(pars[2]) : 0;
        this.byoYomiCount = (pars.length > 3) ? Integer.parseInt(pars[3]) : 1;
    }

    public boolean isMainTime() {
        return (mainTime > 0);
    }

    public boolean isAbsolute() {
        return (byoYomiTime == 0) && (mainTime > 0);
    }

    public boolean isNone() {
        return (mainTime == 0) && (byoYomiStones == 0);
    }

    public boolean isByoYomi() {
        return (byoYomiStones > 0) && (byoYomiTime > 0);
    }

    /**
     * Stones count is floored at 1 to avoid dividing by zero. Example: 300 seconds for 25 stones
     * gives 12.
     */
    public float getByoYomiPerMove() {
        return byoYomiTime / Math.max(1, byoYomiStones);
    }

    /**
     * Returns null with no time control. With main time it starts in main time, marked by 0
     * stones; otherwise it starts directly in a full byo-yomi period.
     */
    public GtpTimeLeft getInitialTime() {
        if (isNone()) {
            return null;
        }
        else if (isMainTime()) {
            return new GtpTimeLeft(mainTime, 0);
        }
        else {
            return new GtpTimeLeft(byoYomiTime, byoYomiStones, byoYomiCount);
        }
    }

    public GtpTimeLeft getFirstByoYomi() {
        if (isByoYomi()) {
            return new GtpTimeLeft(byoYomiTime, byoYomiStones, byoYomiCount);
        }
        else {
            return null;
        }
    }

    /**
     * Null input stays null. Main time is spent first; consuming exactly the remaining main time
     * already moves into byo-yomi.
     */
    public GtpTimeLeft consumeTime(GtpTimeLeft left, float consume) {
        if (left == null) {
            return null;
        }
        if (left.isMainTime()) {
            if (consume < left.getCurrentTimeLeft()) {
                return left.toBuilder()
                        .currentTimeLeft(left.getCurrentTimeLeft() - consume)
                        .build();
            }
            // The overflow carries into the first period. Example: main 60, byo 30s/1 stone/3
            // periods, consume 70 leaves 10 against a fresh 30s period.
            consume -= left.getCurrentTimeLeft();
            left = getFirstByoYomi();
        }
        if (left == null) {
            return null;
        }
        // Finishing inside the period uses up one stone. The last stone of a period resets the
        // period to full time and stones, keeping the period count. Example: 30s/1 stone with 10
        // used resets to 30s, 1 stone.
        if (consume < left.getCurrentTimeLeft()) {
            if (left.getCurrentStonesLeft() > 1) {
                return left.toBuilder()
                        .currentTimeLeft(left.getCurrentTimeLeft() - consume)
                        .currentStonesLeft(left.getCurrentStonesLeft() - 1)
                        .build();
            } else {
                return left.toBuilder()
                        .currentTimeLeft(byoYomiTime)
                        .currentStonesLeft(byoYomiStones)
                        .build();
            }
        }
        else {
            // Counts the overrun period plus every whole extra period. Example: 40 against 30s
            // gives 1 + 10/30 = 1 used, so 3 periods become 2. Null means the periods are
            // exhausted.
            int usedPeriods = 1 + (int) ((consume - left.getCurrentTimeLeft()) / byoYomiTime);
            if (left.getCurrentPeriodsLeft() <= usedPeriods) {
                return null;
            }
            return left.toBuilder()
                    .currentTimeLeft(byoYomiTime)
                    .currentStonesLeft(byoYomiStones)
                    .currentPeriodsLeft(left.getCurrentPeriodsLeft() - usedPeriods)
                    .build();
        }
    }

    /**
     * No main time and no stones means none, zero period length means absolute, one stone per
     * period means byoyomi, and anything else is canadian.
     */
    public String kgsTimeType() {
        if ((mainTime == 0) && (byoYomiStones == 0)) {
            return "none";
        }
        else if (byoYomiTime == 0) {
            return "absolute";
        }
        else if (byoYomiStones == 1) {
            return "byoyomi";
        }
        else {
            return "canadian";
        }
    }

    /**
     * Rounds to the nearest whole second, but keeps any positive period at least 1. Example: 0.3
     * gives 1, 2.5 gives 3, 1.4 gives 1.
     */
    private int byoYomiTimeInt() {
        if (byoYomiTime == 0) {
            return 0;
        }
        else if (byoYomiTime < 1) {
            return 1;
        }
        else {
            return (int) (0.5f + byoYomiTime);
        }
    }

    /**
     * The none and absolute forms carry only main time. Byoyomi adds period seconds and period
     * count, while canadian adds period seconds and stones per period.
     */
    public String[] kgsTimeSettings() {
        if (((mainTime == 0) && (byoYomiStones == 0)) || (byoYomiTime == 0)) {
            return new String[]{kgsTimeType(), Integer.toString(mainTime)};
        }
        else if (byoYomiStones == 1) {
            return new String[]{
                    kgsTimeType(),
                    Integer.toString(mainTime),
                    Integer.toString(byoYomiTimeInt()),
                    Integer.toString(byoYomiCount)};
        }
        else {
            return new String[]{
                kgsTimeType(),
                Integer.toString(mainTime),
                Integer.toString(byoYomiTimeInt()),
                Integer.toString(byoYomiStones)};
        }
    }

    /**
     * The three values of a GTP time_settings command: main time, rounded period seconds, stones.
     */
    public String[] gtpTimeSettings() {
        return new String[]{
            Integer.toString(mainTime),
            Integer.toString(byoYomiTimeInt()),
            Integer.toString(byoYomiStones)};
    }

    /**
     * Same layout the String constructor parses, with byoYomiTime printed as a float, such as
     * 30.0, which Float.parseFloat reads back.
     */
    public String timeSpec() {
        return (mainTime + "," + byoYomiTime + "," + byoYomiStones + "," + byoYomiCount);
    }

    @Override
    public String toString() {
        return (
                "GtpTimeSettings[" +
                mainTime + "," + byoYomiTime + "," + byoYomiStones + "," + byoYomiCount +
                "]"
        );
    }
}
