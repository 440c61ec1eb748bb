/*
 * Holds progress on one level: attempt, win and loss counters plus an enabled flag, set to true by
 * every constructor except the one taking the flag. The counters are written as
 * "attempts-wins-losses" by toString and read back by parse.
 */
package net.alromex.engine.levels;

 public class LevelState extends LevelBase {


	private boolean enabled;
	private int attempts;
	private int wins;
	private int losses;


    public LevelState(LevelSpec s) {
        super(s);
		enabled = true;
    }

    public LevelState(LevelSpec s,int a,int w,int l) {
        super(s);
		enabled = true;
		attempts = a;
		wins = w;
		losses = l;
    }

    public LevelState(LevelSpec s,boolean e) {
        super(s);
		enabled = e;
    }



	/**
	 * Inverse of toString: "5-2-3" yields 5 attempts, 2 wins and 3 losses; fewer than three parts
	 * or a non-numeric part throws.
	 */
	public static LevelState parse(LevelSpec s,String spec) {
		String[] ss = spec.split("-");
		int a = Integer.parseInt(ss[0]);
		int w = Integer.parseInt(ss[1]);
		int l = Integer.parseInt(ss[2]);
		return new LevelState(s,a,w,l);
	}

	@Override
	public String toString() {
		return String.format("%d-%d-%d",attempts,wins,losses);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean e) {
		enabled = e;
	}

	public int getAttempts() {
		return attempts;
	}

	public void setAttempts(int a) {
		attempts = a;
	}

	public int getWins() {
		return wins;
	}

	public void setWins(int w) {
		wins = w;
	}

	public int getLosses() {
		return losses;
	}

	public void setLosses(int l) {
		losses = l;
	}

    /**
     * Adds the other state's counters to this one and leaves the level enabled if either state was
     * enabled.
     */
    public void mergeState(LevelState ls) {
        this.setWins(ls.getWins() + this.getWins());
        this.setLosses(ls.getLosses() + this.getLosses());
        this.setAttempts(ls.getAttempts() + this.getAttempts());
        this.setEnabled(ls.isEnabled() || this.isEnabled());
    }

}
