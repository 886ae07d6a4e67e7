package evtevex.laboratorio.cadastro;

/**
 * Item de incerteza do método do layout: ordem, descrição e o modelo em XML.
 */
class Incerteza {
	private int contador;
	private String descricao;
	private String xml;

	public Incerteza(int contador, String descricao, String xml) {
		this.contador = contador;
		this.descricao = descricao;
		this.xml = xml;
	}

	public int getContador() {
		return contador;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getXml() {
		return xml;
	}
}
