/*
 * Names an engine and its type, and gives default rule formatting (toString), an empty list of
 * command arguments and a single empty config argument.
 */
package net.alromex.gtp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.alromex.engine.EngineInstance;
import net.alromex.sgf.property.GameRule;

public class EngineConfig {

	public final EngineInstance.EngineType type;
	public final String name;

	public EngineConfig(EngineInstance.EngineType t, String n) {
		type = t;
		name = n;
	}

	public String formatRules(GameRule rr) {
		return rr.toString();
	}	
	
	public List<String> getCommandArgs() {
		return new ArrayList<String>();
	}

	public List<String> getConfigArgs() {
		return Collections.singletonList("");
	}
	
	
}
