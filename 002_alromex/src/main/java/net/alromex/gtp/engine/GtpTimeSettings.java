/*
 * Models a game clock of main time followed by byo-yomi periods and steps a player's GtpTimeLeft
 * through it. Setups come from explicit values or from a comma spec
 * "main,byoyomiTime,byoyomiStones,count", which timeSpec writes back in that order. getInitialTime
 * gives the starting state. Each move's elapsed seconds then pass through consumeTime, which
 * returns the next state or null on timeout. The kgs and gtp methods render the same setup as
 * command arguments.
 */
package net.alromex.gtp.engine;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class GtpTimeSettings {
	private final int mainTime;
	private final float byoYomiTime;
	private final int byoYomiStones;
	private final int byoYomiCount;
	
	public GtpTimeSettings(int mtime, float btime, int bstones) {
		this(mtime, btime, bstones, 1);
	}
	
	/**
	 * Missing trailing fields mean no byo-yomi time, zero stones and one period, so "600" is 600
	 * seconds of absolute time.
	 */
	public GtpTimeSettings(String timeSpec) {
		String[] pars = timeSpec.split(",");
		this.mainTime = Integer.parseInt(pars[0]);
		this.byoYomiTime = (float) (pars.length > 1 ? Float.parseFloat(pars[1]) : 0.0);
		this.byoYomiStones = pars.length > 2 ? Integer.parseInt(pars[2]) : 0;
		this.byoYomiCount = pars.length > 3 ? Integer.parseInt(pars[3]) : 1;
	}
	
	public boolean isMainTime() {
		return mainTime > 0;
	}            

	public boolean isAbsolute() {
		return byoYomiTime == 0 && mainTime > 0;
	}            

	public boolean isNone() {
		return mainTime == 0 && byoYomiStones == 0;
	}            

	public boolean isByoYomi() {
		return byoYomiStones > 0 && byoYomiTime > 0;
	}            
	
	public float getByoYomiPerMove() {
		return byoYomiTime / Math.max(1, byoYomiStones);
	}
	
	public GtpTimeLeft getInitialTime() {
		return isNone() ? null :
			isMainTime() ? 
			new GtpTimeLeft(mainTime, 0) : 
			new GtpTimeLeft(byoYomiTime, byoYomiStones, byoYomiCount);
	}
	
	public GtpTimeLeft getFirstByoYomi() {
		return isByoYomi() ? new GtpTimeLeft(byoYomiTime, byoYomiStones, byoYomiCount) : null;
	}
	
	/**
	 * Zero stones left marks main time. A move that uses all of it carries the excess into the
	 * first period: with 30-second periods for 5 stones, 10 seconds left and 25 used leaves 15
	 * seconds for 4 stones.
	 */
	public GtpTimeLeft consumeTime(GtpTimeLeft left, float consume) {
		if (left == null)
			return null;
		if (left.isMainTime()) {
			if (consume < left.getCurrentTimeLeft()) {
				return left.toBuilder().currentTimeLeft(left.getCurrentTimeLeft() - consume).build();
			} else {
				consume -= left.getCurrentTimeLeft();
				left = getFirstByoYomi();
			}
		}
		if (left == null) // timeout
			return null;
		if (consume < left.getCurrentTimeLeft()) {
			// case 1:
			if (left.getCurrentStonesLeft() > 1)
				return left.toBuilder()
						.currentTimeLeft(left.getCurrentTimeLeft() - consume)
						.currentStonesLeft(left.getCurrentStonesLeft() - 1)
						.build();
			else 
				return left.toBuilder()
						.currentTimeLeft(byoYomiTime)
						.currentStonesLeft(byoYomiStones)
						.build();
		} else {
			// case 2 & 3:
			// cannot have remaining overtime
			int usedPeriods = 1 + (int) ((consume - left.getCurrentTimeLeft()) / byoYomiTime);
			// Each whole byoYomiTime beyond the period's end costs one more period: 15 left and 40
			// used gives 1 + 25/30 = 1, so a count of 1 times out while a count of 3 restarts with
			// 2.
			if (left.getCurrentPeriodsLeft() <= usedPeriods)
				return null;
			return left.toBuilder()
					.currentTimeLeft(byoYomiTime)
					.currentStonesLeft(byoYomiStones)
					.currentPeriodsLeft(left.getCurrentPeriodsLeft() - usedPeriods)
					.build();
		}
	}
	
	public String kgsTimeType()  { 
		if (mainTime == 0 && byoYomiStones == 0)
			return "none"; 
		if (byoYomiTime == 0)
			return "absolute";
		if (byoYomiStones == 1)
			return "byoyomi"; 
		return "canadian";	
	}	
	
	/**
	 * Nonzero times stay at least 1 second and otherwise round half up: 0.4 gives 1, and 29.5
	 * gives 30.
	 */
	private int byoYomiTimeInt() {
		if (byoYomiTime == 0)
			return 0;
		else if (byoYomiTime < 1.0) 
			return 1;
		else			
			return (int) (0.5f + byoYomiTime);
	}	

	/**
	 * None and absolute setups get only the type and main time. Plain byo-yomi ends with the
	 * period count, and canadian ends with the stone count.
	 */
	public String[] kgsTimeSettings() {
		if ((mainTime == 0 && byoYomiStones == 0) || byoYomiTime == 0) {
			return new String[] {kgsTimeType(), Integer.toString(mainTime)};
		} else {
			if (byoYomiStones == 1)
				return new String[] {kgsTimeType(), Integer.toString(mainTime), Integer.toString(byoYomiTimeInt()), Integer.toString(byoYomiCount)}; 
			return new String[] {kgsTimeType(), Integer.toString(mainTime), Integer.toString(byoYomiTimeInt()), Integer.toString(byoYomiStones)}; 
		}
	}
	
	public String[] gtpTimeSettings() {
		return new String[] {
			Integer.toString(mainTime),
			Integer.toString(byoYomiTimeInt()),
			Integer.toString(byoYomiStones)
		};
	}

	public String timeSpec() {
		return mainTime+","+byoYomiTime+","+byoYomiStones+","+byoYomiCount;
	}            

	@Override
	public String toString() {
		return "GtpTimeSettings["+mainTime+","+byoYomiTime+","+byoYomiStones+","+byoYomiCount+"]";
	}
}
