/*
 * Extends the base interfacing configuration with two analyser settings, a free-text list of exams
 * and an on/off flag, and carries them in the same XML of variavel entries the base class uses.
 * getXmlVariaveis appends one block per setting after the base XML. setXmlVariaveis reads those
 * blocks back and then passes the whole XML to the base class. getNomeVariavel maps each key to
 * the label shown to the user, and the two key constants tie the three methods together.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vitros250;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

/**
 * Adds two settings to the base configuration: the codes sent with the analyser's own pattern
 * (editable text) and the use of the 2017 code table (check).
 */
public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

	/**
	 * Key text stored in the nome tag; reading and labelling compare it ignoring case, so a stored
	 * key in a different case still matches.
	 */
	private String EXAMES_PARA_ENVIAR_UTILIZANDO_PADRAO_DO_APARELHO = "examesParaEnviarUtilizandoPadraoDoAparelho";
	private String UTILIZAR_VERSAO_2017 = "utilizarVersao2017";

	private String examesParaEnviarUtilizandoPadraoDoAparelho;
	private boolean utilizarVersao2017;

	@Override
	public String getXmlVariaveis() {
		String xmlBase = super.getXmlVariaveis();
		try {
			XMLStringBuilder xml = new XMLStringBuilder();
			xml.abrir("variavel");
			xml.escrever("nome", EXAMES_PARA_ENVIAR_UTILIZANDO_PADRAO_DO_APARELHO);
			// A null list is written as an empty valor tag instead of the text null.
			xml.escrever("valor", getExamesParaEnviarUtilizandoPadraoDoAparelho() == null ? "" : getExamesParaEnviarUtilizandoPadraoDoAparelho());
			xml.escrever("tipo", EDIT);
			xml.fechar("variavel");

			xml.abrir("variavel");
			xml.escrever("nome", UTILIZAR_VERSAO_2017);
			// The flag is written as 1 or 0; on reading only 1 counts as true, so any other value,
			// including an empty one, turns it off.
			xml.escrever("valor", getUtilizarVersao2017() ? "1" : "0");
			xml.escrever("tipo", CHECK);
			xml.fechar("variavel");
			return xmlBase + xml.getXML();
		} catch (XMLStringBuilderException e) {
			// If building fails, only the base variables are returned and both settings here are
			// left out of the XML.
			e.printStackTrace();
			return xmlBase;
		}
	}

	@Override
	public void setXmlVariaveis(String xml) {
		String[] variaveis = StringUtil.getValores(xml, "variavel");

		for (String s : variaveis) {
			String nome = StringUtil.getValor(s, "nome");
			String valor = StringUtil.getValor(s, "valor");

			// Entries with any other name are skipped here and left for the base class.
			if (nome.equalsIgnoreCase(EXAMES_PARA_ENVIAR_UTILIZANDO_PADRAO_DO_APARELHO)) {
				setExamesParaEnviarUtilizandoPadraoDoAparelho(valor);
			} else if (nome.equalsIgnoreCase(UTILIZAR_VERSAO_2017)) {
				setUtilizarVersao2017(valor.equalsIgnoreCase("1"));
			}
		}
		// The base class parses the same full XML after this loop, so its own variables are read
		// whether or not the two keys here were present.
		super.setXmlVariaveis(xml);
	}

	@Override
	public String getNomeVariavel(String variavel) {
		// Unknown keys fall through to the base class labels.
		if (variavel.equalsIgnoreCase(EXAMES_PARA_ENVIAR_UTILIZANDO_PADRAO_DO_APARELHO)) {
			return "Exames para enviar utilizando o padrão do aparelho";
		} else if (variavel.equalsIgnoreCase(UTILIZAR_VERSAO_2017)) {
			return "Utilizar versão 2017";
		}
		return super.getNomeVariavel(variavel);
	}

	public String getExamesParaEnviarUtilizandoPadraoDoAparelho() {
		return examesParaEnviarUtilizandoPadraoDoAparelho;
	}

	public void setExamesParaEnviarUtilizandoPadraoDoAparelho(String examesParaEnviarUtilizandoPadraoDoAparelho) {
		this.examesParaEnviarUtilizandoPadraoDoAparelho = examesParaEnviarUtilizandoPadraoDoAparelho;
	}

	public boolean getUtilizarVersao2017() {
		return utilizarVersao2017;
	}

	public void setUtilizarVersao2017(boolean utilizarVersao2017) {
		this.utilizarVersao2017 = utilizarVersao2017;
	}
}
