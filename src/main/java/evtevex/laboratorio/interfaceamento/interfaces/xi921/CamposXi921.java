/*
 * Maps an XI-921 result field key to its description, ignoring case, through a linear scan of the
 * constants. Every key currently maps to its own text, so "ph" gives "pH", and unknown keys give
 * "Campo não configurado.".
 */
package evtevex.laboratorio.interfaceamento.interfaces.xi921;

public enum CamposXi921 {
	
	ELETROLITOS_POTASSIO("K", "K"),
	ELETROLITOS_SODIO("Na", "Na"),
	ELETROLITOS_CLORETO("CL", "CL"),
	ELETROLITOS_CALCIO("CA", "CA"),
	ELETROLITOS_PH("pH", "pH");
	
	
	private CamposXi921(String key, String descricao) {
		this.key = key;
		this.descricao = descricao;
	}
	
	private String key;
	private String descricao;
	
	
	public static String getValue(String key) {
		for (CamposXi921 c : CamposXi921.values()) {
			if (c.key.equalsIgnoreCase(key)) {
				return c.descricao;
			}
		}
		
		return "Campo não configurado.";
	}
	
}
