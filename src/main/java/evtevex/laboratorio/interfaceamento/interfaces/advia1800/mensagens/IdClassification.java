/*
 * Maps the one-character sample ID classification code found in message data to an enum constant.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1800.mensagens;

public enum IdClassification {
	BARCODE_OR_SEQUENTIAL("0"),
	TRAY_AND_CUP_POSITION("1"),
	RACK_AND_NUMBER_POSITION("2"),
	INDEPENDENT_HOLDER("3");
	
	private String id;
	
	IdClassification(final String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
	
	/**
	 * Linear scan over the constants; any unknown or null code yields null.
	 */
	public static IdClassification getValueById(final String id) {
		for (IdClassification value: IdClassification.values()) {
			if (value.id.equals(id)) {
				return value;
			}
		}
		return null;
	}

}
