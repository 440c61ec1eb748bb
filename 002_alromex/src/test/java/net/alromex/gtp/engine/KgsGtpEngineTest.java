package net.alromex.gtp.engine;

import static net.alromex.gtp.engine.EngineGtpBridgeTest.gtp;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.alromex.engine.go.basic.GtpHactarEngine;

/**
 * Time settings sent with kgs-time_settings, as the GTP client (AbstractGtpSession) writes them
 * from a GtpTimeSettings, read by the engine side through a GtpEngine.
 */
class KgsGtpEngineTest {

    @Test
    void kgsTimeSettingsAsTheClientSendsThem() throws Exception {
        List<GtpTimeSettings> sent = List.of(
                new GtpTimeSettings(600, 0, 0),        // absolute
                new GtpTimeSettings(600, 30, 1, 5),    // byoyomi: 5 periods of 30 s
                new GtpTimeSettings(0, 30, 1, 3),      // byoyomi without main time
                new GtpTimeSettings(300, 300, 25));    // canadian: 25 stones in 300 s
        // KgsGtpEngine, and the RunGtp engine (GtpHactarEngine) with the same command.
        for (GtpDefaultProcessor engine : List.of(new KgsGtpEngine("kgs", "1"), new GtpHactarEngine(10, 0))) {
            for (GtpTimeSettings ts : sent) {
                assertEquals("= ", gtp(engine, "kgs-time_settings " + String.join(" ", ts.kgsTimeSettings())).get(0));
                assertEquals(ts.timeSpec(), engine.getTimeSettings().timeSpec());
                assertEquals(ts.kgsTimeType(), engine.getTimeSettings().kgsTimeType());
            }
            gtp(engine, "kgs-time_settings none");
            assertNull(engine.getTimeSettings());
            assertNull(engine.getTimeLeft(1));
        }

        KgsGtpEngine kgs = new KgsGtpEngine("kgs", "1");
        gtp(kgs, "kgs-time_settings byoyomi 60 30 3");
        assertEquals(new GtpTimeLeft(60, 0), kgs.getTimeLeft(2));
        // 70 s: main time gone and 10 s into the first period, which is kept.
        kgs.consumeTime(2, 70);
        assertEquals(new GtpTimeLeft(30, 1, 3), kgs.getTimeLeft(2));
        // 65 s: two periods used up, the third starts again.
        kgs.consumeTime(2, 65);
        assertEquals(new GtpTimeLeft(30, 1, 1), kgs.getTimeLeft(2));
        kgs.consumeTime(2, 31);
        assertNull(kgs.getTimeLeft(2), "time is over");
        assertEquals(new GtpTimeLeft(60, 0), kgs.getTimeLeft(1));

        // Canadian: the stones of a period count down, the last one in time renews the period.
        gtp(kgs, "kgs-time_settings canadian 0 20 2");
        kgs.consumeTime(1, 5);
        assertEquals(new GtpTimeLeft(15, 1, 1), kgs.getTimeLeft(1));
        kgs.consumeTime(1, 14);
        assertEquals(new GtpTimeLeft(20, 2, 1), kgs.getTimeLeft(1));
        // time_left from the server replaces the count.
        gtp(kgs, "time_left b 12 1");
        assertEquals(new GtpTimeLeft(12, 1), kgs.getTimeLeft(1));

        // KGS engines have no loadsgf.
        assertEquals(List.of("= false", "? Unknown command"), gtp(kgs, "known_command loadsgf", "loadsgf x.sgf 1"));
    }
}
