package net.alromex.engine.mc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import net.alromex.engine.board.RuleSet;

/**
 * The shipped pmatch.bin is the table PatternGenerator builds. To write it again:
 * {@code mvn -B -o test -Dtest=PatternTableTest
 * -Dpmatch.write=002_alromex/src/main/resources/net/alromex/engine/mc/pmatch.bin}
 */
class PatternTableTest {

    /** Keeps the attributes of every neighbourhood buildTbl3x3 goes through. */
    static class TableGenerator extends PatternGenerator {
        final byte[] table = new byte[1 << 16];

        @Override
        protected boolean addEntry3x3(int pos, byte[][] ss) {
            // The table is read from the side of colour 1; PatternBoard swaps colours for 2.
            table[pos] = (byte) match(ss, 1);
            return table[pos] != 0;
        }
    }

    static byte[] generate() {
        TableGenerator gen = new TableGenerator();
        gen.buildTbl3x3();
        return gen.table;
    }

    @Test
    void shippedTableIsGeneratedOne() throws Exception {
        byte[] table = generate();
        String out = System.getProperty("pmatch.write");
        if (out != null && !out.isEmpty()) {
            Files.write(Path.of(out), table);
        }
        try (InputStream in = PatternBoard.class.getResourceAsStream("pmatch.bin")) {
            assertNotNull(in, "pmatch.bin not on the class path");
            assertArrayEquals(table, in.readAllBytes());
        }
    }

    /** Board neighbourhoods as PatternBoard reads them in the table. */
    @Test
    void boardReadsPatterns() {
        PatternBoard b = new PatternBoard(RuleSet.GO_CHINESE, 9, 9);
        // Empty 1-1 point: never played. Empty board elsewhere: nothing.
        assertEquals(PatternBoard.ATTR_NOPLAY, b.getMatch(0, 0));
        assertEquals(0, b.getMatch(4, 4));
        // A black eye in the corner at a9 (0,0): an eye for black, a point white cannot use.
        b.makeMove(1, 1, 0);
        b.makeMove(2, 8, 8);
        b.makeMove(1, 0, 1);
        b.makeMove(2, 8, 7);
        b.makeMove(1, 1, 1);
        assertEquals(PatternBoard.ATTR_EYE, b.getMatchFor(b.getIndex(0, 0), 1) & PatternBoard.ATTR_EYE);
        assertEquals(0, b.getMatchFor(b.getIndex(0, 0), 2) & PatternBoard.ATTR_EYE);
    }
}
