/*
 * Extends the generic interface configuration with one editable variable, the wait between result
 * searches, which is written to and read from the variavel XML list alongside the parent's
 * variables. The Bactec listener parses the stored text as whole minutes, so the default of 60
 * means one hour.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bactec;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

	private String tempoParaBuscarResultados = "60";

	private String TEMPO_PARA_BUSCAR_RESULTADOS = "tempoParaBuscarResultados";

	@Override
	public String getXmlVariaveis() {
		String xmlVariaveis = super.getXmlVariaveis();

		try {
			XMLStringBuilder xml = new XMLStringBuilder();

			xml.abrir("variavel");
			xml.escrever("nome", TEMPO_PARA_BUSCAR_RESULTADOS);
			xml.escrever("valor", getTempoParaBuscarResultados());
			xml.escrever("tipo", EDIT);
			xml.fechar("variavel");

			// The new element is appended after the parent's XML; if the builder throws, only the
			// parent's XML is returned.
			return xmlVariaveis + xml.getXML();
		} catch (XMLStringBuilderException e) {
			e.printStackTrace();
		}
		return xmlVariaveis;
	}

	@Override
	public void setXmlVariaveis(String xml) {

		String[] variaveis = StringUtil.getValores(xml, "variavel");

		for (String variavel : variaveis) {
			String nome = StringUtil.getValor(variavel, "nome");
			StringUtil.getValor(variavel, "valor");

			// Names match case-insensitively; the full XML is still handed to the parent
			// afterwards so it can read its own variables.
			if (nome.equalsIgnoreCase(TEMPO_PARA_BUSCAR_RESULTADOS)) {
				setTempoParaBuscarResultados(StringUtil.getValor(variavel,
						"valor"));
			}
		}

		super.setXmlVariaveis(xml);
	}

	@Override
	public String getNomeVariavel(String variavel) {
		if (variavel.equalsIgnoreCase(TEMPO_PARA_BUSCAR_RESULTADOS)) {
			return "Tempo para buscar os resultados";
		}

		return super.getNomeVariavel(variavel);
	}

	public String getTempoParaBuscarResultados() {
		return tempoParaBuscarResultados;
	}

	public void setTempoParaBuscarResultados(String tempoParaBuscarResultados) {
		this.tempoParaBuscarResultados = tempoParaBuscarResultados;
	}

}
