/*
 * Enumerates the insurance import protocols by display name, with IPERGS as the only constant.
 */
package evtevex.laboratorio.util.importador.medico;

public enum ProtocoloConvenioMedico {
	IPERGS("IPERGS");
	
	private String nome;
	
	private ProtocoloConvenioMedico(String nome) {
		this.nome = nome;
	}
	
	private static ProtocoloConvenioMedico[] protocolos = {IPERGS};
	
	public ProtocoloConvenioMedico[] getProtocolos(){
		return protocolos;
	}
	
	/**
	 * As instance methods, these need an existing constant to be called on; an unknown name
	 * returns null.
	 */
	public ProtocoloConvenioMedico getProtocolo(String nome){
		for(ProtocoloConvenioMedico c : protocolos){
			 if (c.nome.equals(nome)) {
				return c;
			}
		}
		return null;
	}
}
