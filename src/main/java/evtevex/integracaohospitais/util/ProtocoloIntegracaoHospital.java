/*
 * Lists the hospital integration protocols, each with a display name, a one-letter code and a flag
 * saying whether the protocol adds a tab to the integrator screen. The lookups scan values() for
 * an exact, case-sensitive match and return null when none matches; the empty string maps to
 * NENHUM.
 */
package evtevex.integracaohospitais.util;

public enum ProtocoloIntegracaoHospital {
  /* A flag 'usaAbaIntegracoes' indica se a integração adiciona uma
   * aba na tela do integrador. */
  
	NENHUM ("", "N", false), 
	SIGH("Sigh", "S", false), 
	MV("MV", "M", false),
	TASY("Tasy","T", false),
	WARELINE("Wareline", "W", false),
	G_HOSP("G-HOSP", "G", false),
	SALUX("SALUX", "X", false),
	SINCONECTA("Sinconecta", "C", true),
	WARELINEBD("WarelineBD", "B", true),
	TASY_WEBSERVICE("TasyWebService", "D", false);
	
	private String nome;
	private String codigo;
	private boolean usaAbaIntegracoes;
	
	private ProtocoloIntegracaoHospital(String nome, String codigo, boolean usaAbaIntegracoes) {
		this.nome = nome;
		this.codigo = codigo;
		this.usaAbaIntegracoes = usaAbaIntegracoes;
	}
	public String getNome() {
		return nome;
	}
	public String getCodigo() {
		return codigo;
	}
	public boolean usaAbaIntegracoes() {
		return usaAbaIntegracoes;
	}
	public static ProtocoloIntegracaoHospital getProtocoloNome(String nome) {
		for (ProtocoloIntegracaoHospital p : ProtocoloIntegracaoHospital.values()) {
			if (p.nome.equals(nome)) {
				return p;
			}
		}
		return null;
	}
	public static ProtocoloIntegracaoHospital getProtocoloCodigo(String codigo) {
		for (ProtocoloIntegracaoHospital p : ProtocoloIntegracaoHospital.values()) {
			if (p.codigo.equals(codigo)) {
				return p;
			}
		}
		return null;
	}
	
	/**
	 * Returns the name, so NENHUM prints as an empty string.
	 */
	@Override
	public String toString() {
		return getNome();
	}

}
