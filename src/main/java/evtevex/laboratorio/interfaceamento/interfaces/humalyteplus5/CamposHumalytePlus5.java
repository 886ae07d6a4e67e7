/*
 * Maps the five electrolyte result keys K, Na, CL, CA and pH to their display text; getValue
 * matches case-insensitively, so "ph" gives "pH", and an unknown key gives "Campo não
 * configurado.".
 */
package evtevex.laboratorio.interfaceamento.interfaces.humalyteplus5;

public enum CamposHumalytePlus5 {
		
	ELETROLITOS_POTASSIO					("K"		,		"K"),
	ELETROLITOS_SODIO						("Na"		,		"Na"),	
	ELETROLITOS_CLORETO					("CL"	,			"CL"),			
	ELETROLITOS_CALCIO			("CA"	,			"CA"),	
	ELETROLITOS_PH			("pH"	,		"pH");
	
	private String key;
	private String descricao;
	
	private CamposHumalytePlus5(String key, String descricao) {
		this.key = key;
		this.descricao = descricao;
	}

	public static String getValue(String key) {
		for(CamposHumalytePlus5 c : values()) {
			if(c.key.equalsIgnoreCase(key))
				return c.descricao; 
		}
		return "Campo não configurado.";
	}
	
}
