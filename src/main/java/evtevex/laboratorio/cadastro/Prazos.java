/*
 * Holds a convênio code and description together with a prazo code and description, all set by the
 * constructor and only read through getters.
 */
package evtevex.laboratorio.cadastro;

class Prazos {
	private int codigoConvenio;
	private String descricaoConvenio;
	private int codigoPrazo;
	private String descricaoPrazo;

	public Prazos (int codigoConvenio, String descricaoConvenio, int codigoPrazo, String descricaoPrazo) {
		this.codigoConvenio    = codigoConvenio;
		this.descricaoConvenio = descricaoConvenio;
		this.codigoPrazo       = codigoPrazo;
		this.descricaoPrazo    = descricaoPrazo;
	}
	
	public int getCodigoConvenio() {
		return codigoConvenio;
	}

	public int getCodigoPrazo() {
		return codigoPrazo;
	}

	public String getDescricaoConvenio() {
		return descricaoConvenio;
	}

	public String getDescricaoPrazo() {
		return descricaoPrazo;
	}
}
