package net.alromex.protocols.json.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.alromex.engine.board.GroupBoard;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.SGFFile;
import net.alromex.util.GsonHelpers;

/**
 * An analysis request built from a game, in the JSON form of KataGo's analysis engine.
 */
class KatagoRequestTest {

    @Test
    void searchRequestFromAGame() throws Exception {
        GroupBoard board = new GroupBoard(new SGFFile(
                "(;GM[1]FF[4]SZ[9]KM[7.5]RU[Chinese]AB[cc]AW[gg];B[ee];W[ef];B[];W[ai])").getGame(0),
                (GroupBoard) null);
        KatagoRequest req = KatagoRequest.createSearchRequest(board, List.of(2, 4), 50).build();
        JsonObject json = JsonParser.parseString(GsonHelpers.toJson(req)).getAsJsonObject();

        UUID.fromString(json.get("id").getAsString());
        assertEquals("chinese", json.get("rules").getAsString());
        assertEquals(7.5, json.get("komi").getAsDouble());
        assertEquals(9, json.get("boardXSize").getAsInt());
        assertEquals(9, json.get("boardYSize").getAsInt());
        // Setup stones and moves as [player, GTP vertex], rows counted from the bottom.
        assertEquals(JsonParser.parseString("[[\"B\",\"C7\"],[\"W\",\"G3\"]]"), json.get("initialStones"));
        assertEquals(JsonParser.parseString("[[\"B\",\"E5\"],[\"W\",\"E4\"],[\"B\",\"PASS\"],[\"W\",\"A1\"]]"),
                json.get("moves"));
        assertEquals(JsonParser.parseString("[2,4]"), json.get("analyzeTurns"));
        assertEquals(50, json.get("maxVisits").getAsInt());
        assertEquals(true, json.get("includeOwnership").getAsBoolean());
        // Unset options are left out, not sent as null.
        assertEquals(Set.of("id", "rules", "komi", "boardXSize", "boardYSize", "initialStones", "moves",
                "analyzeTurns", "maxVisits", "includeOwnership"), json.keySet());

        // KataGo's answer side reads the same lists back.
        KatagoRequest back = GsonHelpers.fromJson(json.toString(), KatagoRequest.class);
        assertEquals(List.of(2, BoardPosition.getPosition(4, 5)),
                List.of(back.getMoves().getColor(1), back.getMoves().getPos(board, 1)));
    }
}
