/*
 * Frame type codes, matched against the single type character of each frame.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1200.mensagens;

public enum Tipos {
	TEST_REQUEST("Q"), MEASUREMENT_DATA("R"), TEST_SELECTION("O");

	private String id;

	private Tipos(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns null for an unknown code, so BaseRecebimento then holds a null type.
	 */
	public static Tipos getTipoById(String id) {
		for (Tipos tipo : Tipos.values()) {
			if (tipo.getId().equals(id)) {
				return tipo;
			}
		}
		return null;
	}

}
