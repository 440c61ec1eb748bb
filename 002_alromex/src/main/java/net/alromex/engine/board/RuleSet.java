/*
 * Defines Go and Atarigo rule variants as immutable values built through a Lombok builder, with
 * fixed presets and a mapping from a parsed SGF game rule to one of them. The int constants give
 * the codes stored in gameType, koRule, suicideRule and handicapBonus. Builder fields left unset
 * default to 0 or false, so each preset sets only what differs from that.
 */
package net.alromex.engine.board;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;
import lombok.experimental.NonFinal;
import net.alromex.sgf.property.GameRule;

/**
 * Rule set definition for Go engine operations
 */
@Value
@NonFinal
@AllArgsConstructor
@Builder(builderClassName = "RuleSetBuilder")
public class RuleSet
{
    public final static int GAME_ATARIGO = 1;
    public final static int GAME_GO = 2;

    public final static int KO_NONE = 0;
    public final static int KO_SIMPLE = 1;
    public final static int KO_POSITIONAL = 2;
    public final static int KO_SITUATIONAL = 3;

    public final static int SUICIDE_ALLOWED = 0;
    public final static int SUICIDE_FORBIDDEN = 1;

    public final static int BONUS_NONE = 0;
    public final static int BONUS_LESS_ONE = 1;
    public final static int BONUS_FULL = 2;

    private static RuleSetBuilder bldr(String name, int type)
    {
        // Every preset starts here, so name and gameType are always set; the other fields keep 0
        // or false unless the caller chains a setter.
        return builder().name(name).gameType(type);
    }

    /**
     * All three Atarigo presets share the name "Atarigo", so getSgfRule cannot tell them apart;
     * only atariCapture and koRule differ.
     */
    public static final RuleSet ATARIGO1 = bldr("Atarigo", GAME_ATARIGO)
            .atariCapture(1).koRule(KO_NONE).suicideRule(SUICIDE_FORBIDDEN).build();

    public static final RuleSet ATARIGO3 = bldr("Atarigo", GAME_ATARIGO)
        .atariCapture(3).koRule(KO_SIMPLE).suicideRule(SUICIDE_FORBIDDEN).build();

    public static final RuleSet ATARIGO5 = bldr("Atarigo", GAME_ATARIGO)
        .atariCapture(5).koRule(KO_SIMPLE).suicideRule(SUICIDE_FORBIDDEN).build();

    /**
     * No handicapBonus is set, so it stays 0, which equals BONUS_NONE.
     */
    public static final RuleSet GO_JAPANESE = bldr("Japanese", GAME_GO)
        .territory(true).koRule(KO_SIMPLE).suicideRule(SUICIDE_FORBIDDEN).build();

    public static final RuleSet GO_CHINESE = bldr("Chinese", GAME_GO)
        .koRule(KO_SIMPLE).suicideRule(SUICIDE_FORBIDDEN).handicapBonus(BONUS_FULL).build();

    public static final RuleSet GO_AGA = bldr("AGA", GAME_GO)
        .koRule(KO_SITUATIONAL).suicideRule(SUICIDE_FORBIDDEN)
        .handicapBonus(BONUS_LESS_ONE).passStones(true).build();

    public static final RuleSet GO_TT = bldr("Tromp-Taylor", GAME_GO)
        .koRule(KO_POSITIONAL).suicideRule(SUICIDE_ALLOWED)
        .captureAll(true).build();

    public static final RuleSet GO_NZ = bldr("NZ", GAME_GO)
        .koRule(KO_POSITIONAL).suicideRule(SUICIDE_ALLOWED).build();

    private final String name;
    private final int gameType;
    /**
     * Capture count that ends an Atarigo game (1, 3 or 5 in the presets); it stays 0 for the Go
     * presets.
     */
    private final int atariCapture;
    private final int koRule;
    private final int suicideRule;
    private final boolean territory;
    private final boolean captureAll;
    private final boolean passStones;
    private final int handicapBonus;

    public String getSgfRule()
    {
        return name;
    }

    /**
     * Example: an Atarigo rule with capture 5 yields ATARIGO5, while capture 2 or 4 falls through
     * to ATARIGO1. Any rule number not listed here, including unknown ones, yields GO_CHINESE, and
     * GO_TT is never returned.
     */
    public static RuleSet getRuleSet(GameRule gr)
    {
        switch (gr.getRuleNro())
        {
            case GameRule.R_JAPANESE:
                return GO_JAPANESE;
            case GameRule.R_ATARIGO:
                if (gr.getAtarigoCapture() == 3)
                    return ATARIGO3;
                if (gr.getAtarigoCapture() == 5)
                    return ATARIGO5;
                return ATARIGO1;
            case GameRule.R_AGA:
                return GO_AGA;
            case GameRule.R_NEWZEALAND:
                return GO_NZ;
            default:
                return GO_CHINESE;
        }
    }
}
