/*
 * Service kinds, each with a display text returned by toString and a one-letter code (A, F or J)
 * used for lookup.
 */
package evtevex.laboratorio.financeiro.util;

public enum TipoServico {
	PESSOA_FISICA_E_JURIDICA("Pessoa Física e Jurídica", "A"),
	PESSOA_FISICA("Somente Pessoa Física", "F"),
	PESSOA_JURIDICA("Somente Pessoa Jurídica", "J");

	private String descricao;
	private String codigo;
	
	private TipoServico(String descricao, String codigo) {
		this.descricao = descricao;
		this.codigo = codigo;
	}
	
	public String getCodigo() {
		return this.codigo;
	}
	
	/**
	 * Case-insensitive lookup, so "f" gives PESSOA_FISICA. Unknown codes give null, and a null
	 * argument throws NullPointerException.
	 */
	public static TipoServico codigoToTipoServico(String codigo) {
		for (TipoServico ts : TipoServico.values()) {
			if (codigo.equalsIgnoreCase(ts.getCodigo())) {
				return ts;
			}
		}
		return null;
	}
	
	@Override
	public String toString() {
		return descricao;
	}
	
}
