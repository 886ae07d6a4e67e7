/*
 * Holds this analyser's settings and converts them to and from the XML variable list handled by
 * the base configuration class. getXmlVariaveis appends two variavel entries after the inherited
 * XML. setXmlVariaveis reads those entries back by name before passing the same XML to the
 * superclass. getNomeVariavel maps both names to display labels.
 */
package evtevex.laboratorio.interfaceamento.interfaces.tosohhlc723RP;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {
	/**
	 * XML name of the check-box setting kept in tipoRecipiente; it is compared case-insensitively.
	 */
	private String TIPO_RECIPIENTE = "pacientePadrao";

	private final String TAMANHO_DIGITOS_AMOSTRA = "tamanhoDigitosAmostra";

	/**
	 * True by default, so valor 1 is written until loaded XML changes it.
	 */
	private boolean tipoRecipiente = true;

	/**
	 * Stored as text as read; no check against 3, 5 or 8 is made here.
	 */
	private String tamanhoDigitosAmostra = "5";

	@Override
	public String getXmlVariaveis() {
		// The inherited entries are placed first and the two entries below are appended after
		// them.
		String xmlSuper = super.getXmlVariaveis();
		try {
			XMLStringBuilder xml = new XMLStringBuilder();

			xml.abrir("variavel");
			xml.escrever("nome", TIPO_RECIPIENTE);
			xml.escrever("valor", getTipoRecipiente() ? "1" : "0");
			xml.escrever("tipo", CHECK);
			xml.escrever("toolTipText", "Utiliza tubo primário ao invés de copo");
			xml.fechar("variavel");


			xml.abrir("variavel");
			xml.escrever("nome", TAMANHO_DIGITOS_AMOSTRA);
			xml.escrever("valor", getTamanhoDigitosAmostra());
			xml.escrever("tipo", EDIT);
			xml.escrever("toolTipText", "<html>Tamanho dos digítos para amostra 3, 5, 8<br>Não é o tamanho do código de barras</html>");
			xml.fechar("variavel");

			return xmlSuper + xml.getXML();
		} catch (XMLStringBuilderException e) {
			// On failure, neither entry from this class is written and the inherited XML alone is
			// returned.
			e.printStackTrace();
			return xmlSuper;
		}
	}

	@Override
	public void setXmlVariaveis(String xml) {
		String[] variaveis = StringUtil.getValores(xml, "variavel");
		for (String s : variaveis) {
			String nome = StringUtil.getValor(s, "nome");
			@SuppressWarnings("unused")
			String valor = StringUtil.getValor(s, "valor");
			if (nome.equalsIgnoreCase(TIPO_RECIPIENTE)) {
				// True only for the exact string 1; any other value, including an empty one, gives
				// false.
				setTipoRecipiente(StringUtil.getValor(s, "valor").equals("1"));
			}else if (nome.equalsIgnoreCase(TAMANHO_DIGITOS_AMOSTRA)) {
				setTamanhoDigitosAmostra(StringUtil.getValor(s, "valor"));
			} 
		}
		// The full XML, with the entries read above, is handed to the superclass after the loop.
		super.setXmlVariaveis(xml);
	}

	@Override
	public String getNomeVariavel(String variavel) {
		// Other names are resolved by the superclass.
		if (variavel.equalsIgnoreCase(TIPO_RECIPIENTE)) {
			return "Utiliza tubo primário";
		} else if (variavel.equalsIgnoreCase(TAMANHO_DIGITOS_AMOSTRA)) {
			return "Tamanho de digítos para amostra 3, 5, 8";
		}
		return super.getNomeVariavel(variavel);
	}


	public boolean getTipoRecipiente() {
		return tipoRecipiente;
	}

	public void setTipoRecipiente(boolean tipoRecipiente) {
		this.tipoRecipiente = tipoRecipiente;
	}

	public String getTamanhoDigitosAmostra() {
		return tamanhoDigitosAmostra;
	}

	public void setTamanhoDigitosAmostra(String tamanhoDigitosAmostra) {
		this.tamanhoDigitosAmostra = tamanhoDigitosAmostra;
	}

}
