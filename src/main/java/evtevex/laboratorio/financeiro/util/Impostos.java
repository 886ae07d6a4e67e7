/*
 * Enumerates tax types, each with a short code and a display name. toString yields the name, so
 * lists show it, and getImposto maps a code back to its constant; for example, "issret" gives
 * ISS_RETIDO.
 */
package evtevex.laboratorio.financeiro.util;

public enum Impostos {
	INSS("inss", "INSS"),
	COFINS("cofins", "Cofins"),
	CSLL("csll", "CSLL"),
	ISS("iss", "ISS"),
	IRRF("irrf", "IRRF"),
	PIS("pis", "PIS"),
	ISS_RETIDO("issret", "ISS Retido"),
	INSS_RETIDO("inssrt", "INSS Retido"),
	COFINS_RETIDO("cofret", "COFINS Retido"),
	CSLL_RETIDO("csllrt", "CSLL Retido"),
	IRRF_RETIDO("irrfrt", "IRRF Retido"),
	PIS_RETIDO("pisret", "PIS Retido");
	
	/**
	 * getImpostos returns this same array, so a caller that writes into it changes what every
	 * later lookup sees.
	 */
	private static Impostos[] impostos = new Impostos[]{INSS, COFINS, CSLL, ISS, IRRF, PIS, 
		ISS_RETIDO, INSS_RETIDO, COFINS_RETIDO, CSLL_RETIDO, IRRF_RETIDO, PIS_RETIDO};
	
	private String codigo;
	private String nome;
	
	Impostos(String codigo, String nome){
		this.codigo = codigo;
		this.nome = nome;
	}
	
	public String getCodigo() {
		return codigo;
	}
	
	public String getNome() {
		return nome;
	}
	
	public String toString(){
		return nome;
	}
	
	public static Impostos[] getImpostos(){
		return impostos;
	}

	public static Impostos getImposto(String codigo){
		for (Impostos p : impostos){
			if (p.codigo.equals(codigo)){
				return p;
			}
		}
		// Reached for an unknown or null code.
		return null;
	}
}
