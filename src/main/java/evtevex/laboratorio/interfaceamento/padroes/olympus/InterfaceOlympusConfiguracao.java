/*
 * Extends the base configuration with one boolean flag for accepting repeated results from the
 * equipment, and folds it into the inherited XML variable list. getXmlVariaveis appends one
 * variavel element (name, value "1" or "0", type CHECK) after the superclass's XML.
 * setXmlVariaveis reads the flag back from any matching variavel element and then lets the
 * superclass parse the same XML.
 */
package evtevex.laboratorio.interfaceamento.padroes.olympus;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceOlympusConfiguracao extends InterfaceamentoConfiguracao {

	private final String RECEBER_RESULTADOS_REPETIDOS_PELO_EQUIPAMENTO = "receberResultadosRepetidosPeloEquipamento";

	public InterfaceOlympusConfiguracao() {
		super();
	}

	private boolean receberResultadosRepetidosPeloEquipamento = false;

	public boolean isReceberResultadosRepetidosPeloEquipamento() {
		return receberResultadosRepetidosPeloEquipamento;
	}

	public void setReceberResultadosRepetidosPeloEquipamento(boolean receberResultadosRepetidosPeloEquipamento) {
		this.receberResultadosRepetidosPeloEquipamento = receberResultadosRepetidosPeloEquipamento;
	}

	@Override
	public String getXmlVariaveis() {
		String str = super.getXmlVariaveis();
		try {
			XMLStringBuilder xml = new XMLStringBuilder();
			xml.abrir("variavel");
			xml.escrever("nome", RECEBER_RESULTADOS_REPETIDOS_PELO_EQUIPAMENTO);
			// Stored as "1" or "0"; setXmlVariaveis treats only "1" (ignoring case) as true.
			xml.escrever("valor", isReceberResultadosRepetidosPeloEquipamento() ? "1" : "0");
			xml.escrever("tipo", CHECK);
			xml.fechar("variavel");
			return str + xml.getXML();
		} catch (XMLStringBuilderException e) {
			// If the builder fails, only the superclass XML is returned, so the flag is not saved.
			e.printStackTrace();
			return str;
		}
	}

	@Override
	public void setXmlVariaveis(String xml) {
		String[] variaveis = StringUtil.getValores(xml, "variavel");
		for (String s : variaveis) {
			String nome = StringUtil.getValor(s, "nome");
			String valor = StringUtil.getValor(s, "valor");
			// Names match ignoring case; other variables are left for the superclass call below.
			if (nome.equalsIgnoreCase(RECEBER_RESULTADOS_REPETIDOS_PELO_EQUIPAMENTO)) {
				setReceberResultadosRepetidosPeloEquipamento(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
			}
		}
		super.setXmlVariaveis(xml);
	}

	@Override
	public String getNomeVariavel(String variavel) {
		// Display label for the flag; any other name is resolved by the superclass.
		if (variavel.equalsIgnoreCase(RECEBER_RESULTADOS_REPETIDOS_PELO_EQUIPAMENTO)) {
			return "Receber resultados repetidos automaticamente";
		}
		return super.getNomeVariavel(variavel);
	}

}
