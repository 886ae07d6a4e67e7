/*
 * Extends the base configuration with two string variables, a default patient and a number of
 * digits to disregard, both starting empty. getXmlVariaveis appends one "variavel" block for each
 * after the base XML. setXmlVariaveis reads matching blocks by name, ignoring case, and then hands
 * the whole XML to the base class. getNomeVariavel gives their screen labels and defers any other
 * name to the base.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexxs1000ibi;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {
	/**
	 * These keys are written as "nome" and matched on load, so changing either one stops saved
	 * values from being read back.
	 */
	private String PACIENTE_PADRAO = "pacientePadrao";
	private String QTDE_DIGITOS_DESCONSIDERAR = "qtdeDigitosDesconsiderar";
	private String pacientePadrao = "";
	private String qtdeDigitosDesconsiderar = "";

	public String getXmlVariaveis() {
		String xmlBase = super.getXmlVariaveis();
		try {
			XMLStringBuilder xml = new XMLStringBuilder();
			xml.abrir("variavel");
			xml.escrever("nome", PACIENTE_PADRAO);
			xml.escrever("valor", getPacientePadrao());
			// Only this variable carries a "relaciona" entry, set to "false", alongside the
			// EDIT_RELACIONA type. The digit count is a plain EDIT.
			xml.escrever("tipo", EDIT_RELACIONA);
			xml.escrever("relaciona", "false");
			xml.fechar("variavel");

			xml.abrir("variavel");
			xml.escrever("nome", QTDE_DIGITOS_DESCONSIDERAR);
			xml.escrever("valor", getQtdeDigitosDesconsiderar());
			xml.escrever("tipo", EDIT);
			xml.fechar("variavel");


			return (xmlBase + xml.getXML());
		} catch (XMLStringBuilderException e) {
			// If building fails, only the base XML is returned, so both extra variables are left
			// out of the saved text.
			e.printStackTrace();
			return xmlBase;
		}
	}

	public void setXmlVariaveis(String xml) {
		String[] variaveis = StringUtil.getValores(xml, "variavel");
		String nome, valor;
		// If a name appears more than once, the last block read wins, because each match
		// overwrites the field.
		for (String s : variaveis) {
			nome = StringUtil.getValor(s, "nome");
			valor = StringUtil.getValor(s, "valor");
			if (nome.equalsIgnoreCase(PACIENTE_PADRAO)) {
				this.setPacientePadrao(StringUtil.getValor(s, "valor"));
			} else if (nome.equalsIgnoreCase(QTDE_DIGITOS_DESCONSIDERAR)) {
				this.setQtdeDigitosDesconsiderar(StringUtil.getValor(s, "valor"));
			}
		}
		// The full XML, not just the unmatched blocks, goes to the base class so it can pick out
		// its own variables.
		super.setXmlVariaveis(xml);
	}

	public String getNomeVariavel(String variavel) {
		if (variavel.equalsIgnoreCase(PACIENTE_PADRAO)) {
			return "Paciente Padrão";
		} else if (variavel.equalsIgnoreCase(QTDE_DIGITOS_DESCONSIDERAR)) {
			return "Quantidade de dígitos a desconsiderar";
		} else {
			return super.getNomeVariavel(variavel);
		}
	}

	public String getQtdeDigitosDesconsiderar() {
		return qtdeDigitosDesconsiderar;
	}

	public void setQtdeDigitosDesconsiderar(String qtdeDigitosDesconsiderar) {
		this.qtdeDigitosDesconsiderar = qtdeDigitosDesconsiderar;
	}

	public String getPacientePadrao() {
		return pacientePadrao;
	}

	public void setPacientePadrao(String pacientePadrao) {
		this.pacientePadrao = pacientePadrao;
	}
}
