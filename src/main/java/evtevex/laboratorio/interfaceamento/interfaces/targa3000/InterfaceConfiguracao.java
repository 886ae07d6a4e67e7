/*
 * Adds one check-box setting to the shared equipment configuration: whether ACK is sent after EOT.
 * The setting is written to and read from the same variavel XML elements the base class uses, and
 * it is given a display label.
 */
package evtevex.laboratorio.interfaceamento.interfaces.targa3000;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

	private String ENVIAR_ACK_APOS_EOT = "enviarACKAposEOT";
	private boolean enviarAckAposEot;

	@Override
	public String getXmlVariaveis() {
		// This variable is appended after the base variables; if building it fails, only the base
		// XML is returned.
		String xmlSuper = super.getXmlVariaveis();
		try {
			XMLStringBuilder xml = new XMLStringBuilder();
			xml.abrir("variavel");
			xml.escrever("nome", ENVIAR_ACK_APOS_EOT);
			// Stored as "1" or "0"; setXmlVariaveis reads "1" as true and any other value as
			// false.
			xml.escrever("valor", (getEnviarAckAposEot() ? "1" : "0"));
			xml.escrever("tipo", CHECK);
			xml.fechar("variavel");
			return xmlSuper + xml.getXML();
		} catch (XMLStringBuilderException e) {
			e.printStackTrace();
		}
		return xmlSuper;
	}

	@Override
	public void setXmlVariaveis(String xml) {
		String[] variaveis = StringUtil.getValores(xml, "variavel");
		// If no element carries this name, the flag keeps its current value; the base class then
		// reads its own variables from the same XML.
		for (String s : variaveis) {
			String nome = StringUtil.getValor(s, "nome");
			String valor = StringUtil.getValor(s, "valor");
			if (nome.equalsIgnoreCase(ENVIAR_ACK_APOS_EOT)) {
				setEnviarAckAposEot(valor.equalsIgnoreCase("1") ? true : false);
			}
		}
		super.setXmlVariaveis(xml);
	}

	@Override
	public String getNomeVariavel(String variavel) {
		if (variavel.equalsIgnoreCase(ENVIAR_ACK_APOS_EOT)) {
			return "Enviar [ACK] após [EOT]";
		}
		return super.getNomeVariavel(variavel);
	}

	public boolean getEnviarAckAposEot() {
		return enviarAckAposEot;
	}

	public void setEnviarAckAposEot(boolean enviarAckAposEot) {
		this.enviarAckAposEot = enviarAckAposEot;
	}

}
