/*
 * Static lookup from codes to flag texts, plus translation of code lists.
 */
package evtevex.laboratorio.interfaceamento.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractFlags {

	/**
	 * Static, so one map is shared by every subclass.
	 */
	protected static Map<String, String> flagsByCode = new HashMap<>();

	protected AbstractFlags() {
	}

	public static Map<String, String> getFlagsByCode() {
		return flagsByCode;
	}

	/**
	 * A null list gives an empty list. Unknown codes are skipped and duplicates are kept, so
	 * ["H","X","H"] with only H mapped gives two flags.
	 */
	public static List<String> getFlags(List<String> codes) {

		List<String> flags = new ArrayList<>();

		if (codes != null) {
			for (String code : codes) {
				if (flagsByCode.containsKey(code))
					flags.add(flagsByCode.get(code));
			}
		}
		return flags;
	}
}
