package evtevex.laboratorio.cadastro;

/**
 * Guarda dados na tabela de convênios TISS.
 */
class ObjetoMedicoConvenioTISS {
	
	public String codigoConvenio;
	public String descricaoConvenio;
	public String codigoOperadora;
	
	/**
	 * @param codigoConvenio
	 * @param descricaoConvenio
	 * @param codigoOperadora
	 */
	public ObjetoMedicoConvenioTISS(String codigoConvenio, String descricaoConvenio, String codigoOperadora) {
		this.codigoConvenio     = codigoConvenio;
		this.descricaoConvenio  = descricaoConvenio;
		this.codigoOperadora    = codigoOperadora;
	}	
}
