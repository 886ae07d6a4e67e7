/*
 * Holds a filial code and description paired with a convênio code and description, all strings set
 * once by the constructor and exposed as protected fields.
 */
package evtevex.laboratorio.cadastro;

class FiliaisConvenios {
	protected String codigoFilial;
	protected String descricaoFilial;
	protected String codigoConvenio;
	protected String descricaoConvenio;
	public FiliaisConvenios(String codigoFilial,String descricaoFilial,String codigoConvenio,String descricaoConvenio) {
		this.codigoFilial = codigoFilial;
		this.descricaoFilial = descricaoFilial;
		this.codigoConvenio = codigoConvenio;
		this.descricaoConvenio = descricaoConvenio;
	}
}
