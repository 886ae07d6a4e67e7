/*
 * Immutable holder for one uncertainty layout: its order, description, XML, header or footer text
 * and methodology code. toString returns only the description, so components that render items
 * through toString, such as default Swing lists and combo boxes, display that text.
 */
package evtevex.laboratorio.resultados;

class DadosLayoutIncerteza {
	private Integer ordem = null;
	private String descricao = null;
	private String xml = null;
	private String cabecalhoRodape = null;
	private Integer codigoMetodologia = null;

	public DadosLayoutIncerteza(Integer ordem, String descricao, String xml, String cabecalhoRodape, Integer codigoMetodologia) {
		this.ordem = ordem;
		this.descricao = descricao;
		this.xml = xml;
		this.cabecalhoRodape = cabecalhoRodape;
		this.codigoMetodologia = codigoMetodologia;
	}

	public Integer getOrdem() {
		return ordem;
	}
	public String getDescricao() {
		return descricao;
	}
	public String getXML() {
		return xml;
	}

	@Override
	public String toString() {
		return descricao;
	}

	public String getCabecalhoRodape() {
		return cabecalhoRodape;
	}

	/**
	 * Named without the "get" prefix, so bean-style property lookups do not find it.
	 */
	public Integer codigoMetodologia() {
		return codigoMetodologia;
	}

}
