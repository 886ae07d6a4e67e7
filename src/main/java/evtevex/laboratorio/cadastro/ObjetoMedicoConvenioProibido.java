/*
 * Holds a convênio code and description in public fields set by the constructor.
 */
package evtevex.laboratorio.cadastro;

class ObjetoMedicoConvenioProibido {
	
	public String codigoConvenio;
	public String descricaoConvenio;
	
	public ObjetoMedicoConvenioProibido(String codigoConvenio, String descricaoConvenio) {
		this.codigoConvenio     = codigoConvenio;
		this.descricaoConvenio  = descricaoConvenio;
	}	
}
