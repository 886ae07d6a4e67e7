/*
 * Holds this analyser's settings and moves them to and from the XML variable list that the base
 * configuration class handles. getXmlVariaveis appends two variavel entries after the inherited
 * XML. setXmlVariaveis reads those entries back by name and then hands the same XML to the
 * superclass. getNomeVariavel gives each of the two names its display label. The chart fields have
 * getters and setters but take no part in the XML round trip.
 */
package evtevex.laboratorio.interfaceamento.interfaces.tosohhlc723;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {
	/**
	 * XML name of the check-box setting stored in tipoRecipiente; it is matched case-insensitively
	 * on read and in getNomeVariavel.
	 */
	private String TIPO_RECIPIENTE = "pacientePadrao";

	private final String TAMANHO_DIGITOS_AMOSTRA = "tamanhoDigitosAmostra";
	
	private String GRAFICOPRETO = "graficoPreto";
	private String LARGURAGRAFICO = "larguraGrafico";
	private String ALTURAGRAFICO = "alturaFrafico";
	

	/**
	 * Defaults to true, so a fresh configuration writes valor 1 until loaded XML says otherwise.
	 */
	private boolean tipoRecipiente = true;

	/**
	 * Kept as text exactly as read from XML; nothing in this class checks it against 3, 5 or 8.
	 */
	private String tamanhoDigitosAmostra = "5";
	
	private boolean graficoPreto;
	private String  larguraGrafico;
	private String  alturaGrafico;

	@Override
	public String getXmlVariaveis() {
		// Superclass entries come first, and this class's two entries are concatenated after them.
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
			// If building fails, both entries from this class are dropped and only the inherited
			// XML is returned.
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
				// Only the exact string 1 gives true; 0, an empty value or any other text gives
				// false.
				setTipoRecipiente(StringUtil.getValor(s, "valor").equals("1"));
			}else if (nome.equalsIgnoreCase(TAMANHO_DIGITOS_AMOSTRA)) {
				setTamanhoDigitosAmostra(StringUtil.getValor(s, "valor"));
			} 
		}
		// The whole string, including the two entries handled above, is passed on after the loop
		// so the superclass can read its own variables.
		super.setXmlVariaveis(xml);
	}

	@Override
	public String getNomeVariavel(String variavel) {
		// Names other than these two fall through to the superclass label.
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
	
	public Boolean getGraficoPreto() {
		return graficoPreto;
	}
	
	public void setGraficoPreto(Boolean grafico_preto) {
		this.graficoPreto = grafico_preto;
	}
	
	public String getLarguraGrafico() {
		return larguraGrafico;
	}
	
	public void setLarguraGrafico(String larguraGrafico) {
		this.larguraGrafico = larguraGrafico;
	}
	
	public String getAlturaGrafico() {
		return alturaGrafico;
	}
	
	public void setAlturaGrafico(String alturaGrafico) {
		this.alturaGrafico = alturaGrafico;
	}
	
}
