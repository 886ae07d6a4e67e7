/*
 * XML builder that writes attribute-only tags as self-closing elements and empty values as an
 * empty open/close pair.
 */
package evtevex.laboratorio.triagem.externo.exportadores.cerba;

import evtevex.util.Funcoes;
import evtevex.util.xml.XMLStringBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

class EscreverXml extends XMLStringBuilder{
	/**
	 * Attributes for an XML Schema nil marker, filled once in the constructor.
	 */
	private Map<String, String> nulo = new LinkedHashMap<String, String>();
	
	public EscreverXml() {
		nulo.put("d5p1:nil", "true");
		nulo.put("xmlns:d5p1", "http://www.w3.org/2001/XMLSchema-instance");
	}
	
	public void escrever(String tag, Map<String, String> atributos) {
		if (tag == null || tag.trim().length() <= 0)
			return;
		escrever("<", tag, getStringDeAtributos(atributos), "/>");
	}

	@Override
	public void escrever(String tag, String valor) {
		// Blank values still emit the element, as an open tag closed at once; errors from fechar
		// are discarded.
		if (Funcoes.textoVazio(valor)) {
			abrir(tag);
			try {
				fechar(tag);
			} catch (Exception e) {
			}
		} else {
			super.escrever(tag, valor);
		}
	}
}
