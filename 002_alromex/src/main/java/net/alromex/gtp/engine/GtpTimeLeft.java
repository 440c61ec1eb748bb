package net.alromex.gtp.engine;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

@Value
@AllArgsConstructor
@Builder(toBuilder = true)
public class GtpTimeLeft {
	float currentTimeLeft;     // time left at this moment

	int currentStonesLeft;     // stones left in the current period

	int currentPeriodsLeft;    // byote states left
	
	public GtpTimeLeft(float tleft, int sleft) {
		this.currentTimeLeft = tleft;
		this.currentStonesLeft = sleft;
		this.currentPeriodsLeft = 0;
	}
	
	public boolean isMainTime() {
		return currentStonesLeft == 0;
	}            
}
