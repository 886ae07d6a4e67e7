/*
 * Adds one boolean option to the base interfacing configuration: whether a "<" or ">" flag is put
 * in front of the quantitative result. The option is written as one more "variavel" XML element
 * after the base class's variables, with the value "1" or "0" and the type CHECK. It is read back
 * from the same element list before the base class parses the whole string. getNomeVariavel gives
 * it a screen label.
 */
package evtevex.laboratorio.interfaceamento.interfaces.liaison;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

	/**
	 * Defaults to false, so a saved configuration without this variable keeps flags apart from the
	 * result.
	 */
	private boolean agruparFlagResultado = false;
	private String AGRUPAR_FLAG_RESULTADO = "agruparFlagResultado";

	@Override
	public String getXmlVariaveis() {
		// The base variables come first and the extra element is appended to them; if building the
		// XML fails, only the base variables are returned and the option is not saved.
		String variaveisBase = super.getXmlVariaveis();
		// agrupar os flags com o resultado no resultado quantitativo
		try {
			XMLStringBuilder xml = new XMLStringBuilder();
			xml.abrir("variavel");
			xml.escrever("nome", AGRUPAR_FLAG_RESULTADO);
			xml.escrever("valor", getAgruparFlagResultado() == true ? "1" : "0");
			xml.escrever("tipo", CHECK);
			xml.fechar("variavel");
			return variaveisBase + xml.getXML();
		} catch (XMLStringBuilderException e) {
			e.printStackTrace();
			return variaveisBase;
		}
	}

	@Override
	public void setXmlVariaveis(String xml) {
		String[] variaveis = StringUtil.getValores(xml, "variavel");
		// Any value other than "1" (case-insensitive) sets false; if the variable appears more
		// than once, the last one wins.
		for (String s : variaveis) {
			String nome = StringUtil.getValor(s, "nome");
			StringUtil.getValor(s, "valor");

			if (nome.equalsIgnoreCase(AGRUPAR_FLAG_RESULTADO)) {
				setAgruparFlagResultado(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
			}
		}
		// The base class receives the full string after this loop, so it still reads its own
		// variables.
		super.setXmlVariaveis(xml);
	}

	@Override
	public String getNomeVariavel(String variavel) {
		if (variavel.equalsIgnoreCase(AGRUPAR_FLAG_RESULTADO)) {
			return "Agrupar flags (<,>) no resultado";
		} else {
			return super.getNomeVariavel(variavel);
		}
	}

	public boolean getAgruparFlagResultado() {
		return agruparFlagResultado;
	}

	public void setAgruparFlagResultado(boolean agruparFlagResultado) {
		this.agruparFlagResultado = agruparFlagResultado;
	}
}
