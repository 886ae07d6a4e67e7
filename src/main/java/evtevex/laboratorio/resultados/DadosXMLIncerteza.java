/*
 * Immutable order, description and XML triple that DadosExameRequisicao.addIncerteza creates and
 * stores in its map under the same order.
 */
package evtevex.laboratorio.resultados;

class DadosXMLIncerteza {
	private String descricao = null;
	private String xml = null;
	private Integer ordem = null;

	public DadosXMLIncerteza(Integer ordem, String descricao, String xml) {
		this.ordem = ordem;
		this.descricao = descricao;
		this.xml = xml;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getXML() {
		return xml;
	}

	public Integer getOrdem() {
		return ordem;
	}
}
