/*
 * Maps species names to four-digit codes and back.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens;

public enum Especies {
	HUMAN("0000"),
	RAT("0100"),
	RAT_LE("0200"),
	RAT_SD("0300"),
	RAT_WISTAR("0400"),
	MOUSE("0500"),
	MOUSE_BALB("0600"),
	MOUSE_CD1("0700"),
	MOUSE_C57BL("0800"),
	CYNOMOLGUS_MONKEY("0900"),
	RHESUS_MONKEY("1000"),
	RABBIT("1100"),
	RABBIT_NZW("1200"),
	GUINEA_PIG("1300"),
	DOG("1400"),
	CAT("1500"),
	HORSE("1600"),
	CATTLE("1700"),
	GOAT("1800"),
	PIG("1900"),
	SHEEP("2000");

	private String codigo;

	private Especies(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigo() {
		return this.codigo;
	}

	/**
	 * Searches values() linearly. An unknown or null codigo returns null, so callers must check
	 * the result; for example, "0100" gives RAT and "2100" gives null.
	 */
	public static Especies getEspeciesByCodigo(String codigo) {
		for (Especies especie : Especies.values()) {
			if (especie.getCodigo().equals(codigo)) {
				return especie;
			}
		}
		return null;
	}

}
