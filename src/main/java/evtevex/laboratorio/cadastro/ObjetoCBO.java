package evtevex.laboratorio.cadastro;

import evtevex.util.xml.XMLStringBuilder;

/**
 * Objeto para a coleção de CBOs.
 */
class ObjetoCBO {
	
	private String codigo;
	private String nome;
	
	/**
	 * Construtor.
	 * 
	 * @param codigo codigo
	 * @param nome nome
	 */
	public ObjetoCBO(String codigo, String nome) {
		this.codigo = codigo;
		this.nome   = nome;
	}
	
	public String getCodigo() {
		return this.codigo;
	}
	
	public String getNome() {
		return this.nome;
	}
	
	/**
	 * Retorna xml da CBO.
	 * @return String
	 */
	public String getXml() {
		// Any failure while building yields an empty string, never an exception.
		try {
			XMLStringBuilder xml = new XMLStringBuilder();
			xml.abrir("cbo");
				xml.escrever("codigo", codigo);
				xml.escrever("descricao", nome);
			xml.fechar("cbo");
			return xml.getXML();
		} catch (Exception ex) {
			return "";
		}
	}
		
	@Override
	public String toString() {
		return this.nome;
	}
}
