/*
 * Adds three port settings to the base configuration and keeps them in the XML variable list the
 * base class also reads and writes. getXmlVariaveis appends three variavel elements after the base
 * ones. setXmlVariaveis fills the fields by name before passing the whole text to the base class.
 * getNomeVariavel gives the screen label of each key.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urisys1800;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

/**
 * Configuração do Urisys 1800: envio montando rack, quantidade de exames do rack e importação do
 * resultado qualitativo. O modo host-query vem da classe base.
 */
public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

	/**
	 * Keys are instance fields matched without case; saved XML depends on their exact text.
	 */
	private String ENVIAR_MONTANDO_RACK = "EnviarMontandoRack";
	private String QTDE_EXAMES_TOTAL_RACK = "QtdeExamesTotalRack";
	private String IMPORTAR_RESULTADO_QUALITATIVO = "ImportarResultadoQualitativo";

	/**
	 * Both booleans stay false when the XML has no entry for them.
	 */
	private boolean enviarMontandoRack;
	/**
	 * Kept as text, as typed in the EDIT field; null until loaded.
	 */
	private String qtdeExamesTotalRack;
	private boolean importarResultadoQualitativo;

	@Override
	public String getXmlVariaveis() {
		String str = super.getXmlVariaveis();
		try {
			XMLStringBuilder xml = new XMLStringBuilder();
			//variavel que define se o envio ao equipamento sera feito montando rack
			xml.abrir("variavel");
				xml.escrever("nome", ENVIAR_MONTANDO_RACK);
				// Booleans are saved as "1" or "0"; setXmlVariaveis treats only "1" as true.
				xml.escrever("valor", this.getEnviarMontandoRack() ? "1" : "0");
				xml.escrever("tipo", CHECK);
			xml.fechar("variavel");

			//quantidade de exames de um rack
			xml.abrir("variavel");
				xml.escrever("nome", QTDE_EXAMES_TOTAL_RACK);
				// Null is written as an empty value, so the element is always present.
				xml.escrever("valor", this.getQtdeExamesTotalRack() == null ? "" : this.getQtdeExamesTotalRack());
				xml.escrever("tipo", EDIT);
			xml.fechar("variavel");

			//importa a parte qualitativa do resultado ("quanti^quali")
			xml.abrir("variavel");
				xml.escrever("nome", IMPORTAR_RESULTADO_QUALITATIVO);
				xml.escrever("valor", this.isImportarResultadoQualitativo() ? "1" : "0");
				xml.escrever("tipo", CHECK);
			xml.fechar("variavel");

			return str + xml.getXML();
		} catch (XMLStringBuilderException e) {
			e.printStackTrace();
			return str;
		}
	}

	@Override
	public void setXmlVariaveis(String xml) {
		String[] variaveis = StringUtil.getValores(xml, "variavel");
		for (String variavel : variaveis) {
			String nome = StringUtil.getValor(variavel, "nome");
			String valor = StringUtil.getValor(variavel, "valor");
			// Branches are exclusive by key; unknown names are left for the base class.
			if (nome.equalsIgnoreCase(ENVIAR_MONTANDO_RACK))
				this.setEnviarMontandoRack(valor.equalsIgnoreCase("1"));
			else if (nome.equalsIgnoreCase(QTDE_EXAMES_TOTAL_RACK))
				this.setQtdeExamesTotalRack(valor);
			else if (nome.equalsIgnoreCase(IMPORTAR_RESULTADO_QUALITATIVO))
				this.setImportarResultadoQualitativo(valor.equalsIgnoreCase("1"));
		}
		// Called after the loop with the same full XML, so the base settings are loaded too.
		super.setXmlVariaveis(xml);
	}

	@Override
	public String getNomeVariavel(String variavel) {
		// Labels for the three keys; any other key goes to the base class.
		if (variavel.equalsIgnoreCase(ENVIAR_MONTANDO_RACK))
			return "Enviar para o equipamento montando rack";
		else if (variavel.equalsIgnoreCase(QTDE_EXAMES_TOTAL_RACK))
			return "Quantidade de exames por rack";
		else if (variavel.equalsIgnoreCase(IMPORTAR_RESULTADO_QUALITATIVO))
			return "Importar resultado qualitativo";
		return super.getNomeVariavel(variavel);
	}

	public boolean getEnviarMontandoRack() {
		return enviarMontandoRack;
	}

	public void setEnviarMontandoRack(boolean enviarMontandoRack) {
		this.enviarMontandoRack = enviarMontandoRack;
	}

	/**
	 * Returned as text with no number check; a caller that needs a count must parse it, and a
	 * blank value will not parse.
	 */
	public String getQtdeExamesTotalRack() {
		return qtdeExamesTotalRack;
	}

	public void setQtdeExamesTotalRack(String qtdeExamesTotalRack) {
		this.qtdeExamesTotalRack = qtdeExamesTotalRack;
	}

	public boolean isImportarResultadoQualitativo() {
		return importarResultadoQualitativo;
	}

	public void setImportarResultadoQualitativo(boolean importarResultadoQualitativo) {
		this.importarResultadoQualitativo = importarResultadoQualitativo;
	}
}
