/*
 * Maps short value-type codes to constants, with a lookup from a code back to its constant.
 */
package evtevex.laboratorio.interfaceamento.interfaces.hemabioiii;

/**
 * <table>
 * <tr><td>ID</td><td>Nome</td><td>OperaÃ§Ã£o</td></tr>
 * <tr><td>ST</td><td>String</td><td>Valor contÃ©m trecho de texto.</td></tr>
 * </table>
 */
public enum ValueType {
	NUMERIC ("NM"),
	STRING ("ST"),
	IS ("IS"),
	BASE64 ("ED");
	
	private String id;
	
	ValueType(String id) {
        this.id = id;
    }
	
	public String getId() {
        return id;
    }
	
	/**
	 * The scan is linear and case-sensitive: "ED" gives BASE64, while an unknown code or null
	 * gives null.
	 */
	public static ValueType getValueById(String id) {
        for (ValueType messageType : values()) {
            if (messageType.getId().equals(id)) {
                return messageType;
            }
        }
		
        return null;
    }
}
