/*
 * Pairs an image-import protocol with an XML string. toString returns the protocol's name, so the
 * object shows that name in lists and combos, and a null protocol makes toString throw.
 */
package evtevex.laboratorio.configuracao;

import evtevex.laboratorio.util.importador.imagem.ProtocoloImportarImagem;

/**
 * Objeto para armazenar os protocolos de importação de imagem.
 */
class ObjetoProtocoloImportarImagem {

	public ProtocoloImportarImagem protocolo;
	public String xml;

	public ObjetoProtocoloImportarImagem(ProtocoloImportarImagem protocolo, String xml) {
		this.protocolo = protocolo;
		this.xml = xml;
	}

	@Override
	public String toString() {
		return protocolo.getNome();
	}
}
