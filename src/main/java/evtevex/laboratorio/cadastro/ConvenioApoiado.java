/*
 * Holds three public strings, apoiado, apoio and descricaoApoio, set by the constructor and open
 * to direct change.
 */
package evtevex.laboratorio.cadastro;

class ConvenioApoiado {

	public String apoiado, apoio, descricaoApoio;

	public ConvenioApoiado(String apoiado, String apoio, String descricaoApoio) {
		this.apoiado = apoiado;
		this.apoio = apoio;
		this.descricaoApoio = descricaoApoio;
	}

}
