/*
 * Adds the kgs-prefixed commands to the default GTP processor. It stores the rules string and
 * turns a time settings command into a GtpTimeSettings, or into null for unlimited time. It also
 * logs game over to standard error and runs genmove with the true flag for genmove_cleanup.
 */
package net.alromex.gtp.engine;

public  class KgsGtpEngine  extends GtpDefaultProcessor    {

    protected String kgsRules;

   public  KgsGtpEngine( String n , String ver ){
        super(n, ver);
        disableLoadsgf();
    }
    protected void gameOver(){
        System.err.println("KGS: Game over");
    }
    public void gtp_kgs__game_over(String cmd, GtpParameters args, StringBuilder out) {
        gameOver();
    }

    public void gtp_kgs__rules(String cmd, GtpParameters args, StringBuilder out) {
        kgsRules=args.nextString();
        return;
    }

    public void gtp_kgs__time_settings(String cmd, GtpParameters args, StringBuilder out) {
        System.err.println("KGS: time settings " +args);
        String system = args.nextString();
        // These are the defaults left by the shorter systems: absolute reads only main time, so
        // btime and bstones stay 0 and bcount stays 1.
        int main = 0, btime = 0, bstones = 0, bcount = 1;
        GtpTimeSettings ts;

        if (system.equalsIgnoreCase("none")) {
            // Unlimited time.
            ts = null;
        } else {
            main = args.nextInt();
            if (system.equalsIgnoreCase("absolute")) {
                // No byoyomi.
            } else {
                btime = args.nextInt();
                // For example, "byoyomi 600 30 5" gives main 600, btime 30, bstones 1 and bcount
                // 5; an unrecognised system name reads only main and btime.
                if (system.equalsIgnoreCase("canadian"))
                    bstones = args.nextInt();
                else if (system.equalsIgnoreCase("byoyomi")) {
                    bstones = 1; // one move per period, as GtpTimeSettings.kgsTimeType reads it
                    bcount = args.nextInt();
                }
            }
            ts = new GtpTimeSettings(main, btime, bstones, bcount);
        }
        setTimeSettings(ts);
    }

    public void gtp_kgs__genmove_cleanup(String cmd, GtpParameters args, StringBuilder out) {
        genmove(cmd, args, out, true);
    }

}
