/*
 * Holds a destination code, description and situação; the constructor takes the description before
 * situação.
 */
package evtevex.laboratorio.cadastro;

class ObjetoMedicoDestino {
	
	public String codigoDestino;
	public String situacao;
	public String descricaoDestino;
	
	public ObjetoMedicoDestino(String codigoDestino, String descricaoDestino, String situacao) {
		this.codigoDestino    = codigoDestino;
		this.descricaoDestino = descricaoDestino;
		this.situacao         = situacao;
	}	
}
