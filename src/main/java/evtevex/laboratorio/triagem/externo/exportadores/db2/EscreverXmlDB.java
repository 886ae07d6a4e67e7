/*
 * XML builder that opens tags without attributes and writes an empty value as an opened and
 * immediately closed element; non-empty values go to the inherited writer.
 */
package evtevex.laboratorio.triagem.externo.exportadores.db2;

import evtevex.util.Funcoes;
import evtevex.util.xml.XMLStringBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

public class EscreverXmlDB extends XMLStringBuilder {

	private Map<String, String> nulo = new LinkedHashMap<>();

	public EscreverXmlDB() {
		nulo.put("d5p1:nil", "true");
		nulo.put("xmlns:d5p1", "http://www.w3.org/2001/XMLSchema-instance");
	}

	@Override
	public void abrir(String tag) {
		super.abrir(tag, null);
	}

	@Override
	public void escrever(String tag, String valor) {
		if (Funcoes.textoVazio(valor)) {
			abrir(tag);
			// Any exception from closing the empty element is discarded.
			try {
				fechar(tag);
			} catch (Exception e) {
			}
		} else {
			super.escrever(tag, valor);
		}
	}

}
