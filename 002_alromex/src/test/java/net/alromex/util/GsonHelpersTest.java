/*
 * Checks JSON round trips: an analysis result through GsonHelpers, with board positions written as
 * SGF coordinates, and a JsonExtraBase subclass whose unknown members are kept in an extra map
 * beside its declared fields.
 */
package net.alromex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.alromex.protocols.json.analysis.AnalysisResult;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.property.MoveEvaluation;
import net.alromex.sgf.property.NodeEvaluation;

class GsonHelpersTest {

    @Test
    void analysisMessageRoundTrip() {
        LinkedHashMap<BoardPosition, MoveEvaluation> moves = new LinkedHashMap<>();
        // Position (2,3) is written as "cd": x 2 gives c and y 3 gives d.
        moves.put(BoardPosition.getPosition(2, 3), new MoveEvaluation(120, 0.55f, 3.5f,
                List.of(new MoveEvaluation.MoveSeq(80, 1, BoardPosition.getPosition(2, 3), 12),
                        new MoveEvaluation.MoveSeq(40, 2, BoardPosition.getPassPosition(), 13)), 0));
        // A NaN value and a null sequence check that both survive the round trip.
        moves.put(BoardPosition.getPassPosition(), new MoveEvaluation(3, Float.NaN, 0, null, 7));
        AnalysisResult res = new AnalysisResult(new NodeEvaluation(), moves);

        String json = GsonHelpers.toJson(res);
        // positions as SGF coordinates, map keys included; NaN is written, not rejected
        assertTrue(json.contains("\"cd\":{") && json.contains("\"pass\":{") && json.contains("NaN")
                && json.contains("\"p\":\"pass\""), json);
        AnalysisResult back = GsonHelpers.fromJson(json, AnalysisResult.class);
        assertEquals(res, back);
        // Equality alone ignores order, so the key order of the LinkedHashMap is compared too.
        assertEquals(List.copyOf(moves.keySet()), List.copyOf(back.getMoves().keySet()));
    }

    /** A message with one field of its own and extra values beside it. */
    static class ExtraMsg extends JsonExtraBase {
        String name;
        /**
         * Being transient, it is never written, and reading leaves it at 0.
         */
        transient int cache;

        @Override
        public boolean acceptJsonExtra(String n) {
            // Names starting with "_" are refused, so _skip below is dropped on reading.
            return !n.startsWith("_");
        }
    }

    @Test
    void extraValuesTravelBesideFields() {
        Gson gson = JsonUtils.getCustomGsonBuilder().create();
        ExtraMsg m = new ExtraMsg();
        m.name = "a<b>";
        m.cache = 5;
        m.putJsonExtra("level", 3);
        // An extra named like a declared field does not show up: the output holds only name and
        // level, and the field's value wins.
        m.putJsonExtra("name", "hidden by the field");

        JsonObject obj = JsonParser.parseString(gson.toJson(m)).getAsJsonObject();
        assertEquals("a<b>", obj.get("name").getAsString());
        assertEquals(3, obj.get("level").getAsInt());
        assertEquals(2, obj.size());
        // The < and > in the name are written as they are, not escaped.
        assertTrue(gson.toJson(m).contains("a<b>"));

        ExtraMsg back = gson.fromJson("{\"name\":\"x\",\"level\":3,\"tags\":[\"k\"],\"_skip\":1,\"cache\":9}", ExtraMsg.class);
        assertEquals("x", back.name);
        assertEquals(0, back.cache);
        // Gson reads numbers into the map as doubles, so level becomes 3.0. The transient cache
        // value 9 also lands in the extras, since the field takes nothing from JSON.
        assertEquals(Map.of("level", 3.0, "tags", List.of("k"), "cache", 9.0), back.getJsonExtra());
    }
}
