/*
 * Adds one checkbox setting to the base interfacing configuration: whether repeated results from
 * the device are received automatically. When writing, it appends one variavel element after the
 * base XML, with the key as nome, "1" or "0" as valor and CHECK as tipo. When reading, it scans
 * every variavel element, sets the flag when the name matches the key regardless of case, and then
 * lets the base class parse the same string. getNomeVariavel gives the label shown for the key.
 */
package evtevex.laboratorio.interfaceamento.interfaces.immulite2k;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {
	/**
	 * The same key is written to the XML and compared case-insensitively when reading and when
	 * looking up the label.
	 */
	private final String RECEBER_RESULTADOS_REPETIDOS_PELO_EQUIPAMENTO = "receberResultadosRepetidosPeloEquipamento";
	private boolean receberResultadosRepetidosPeloEquipamento = false;
	
	public boolean isReceberResultadosRepetidosPeloEquipamento() {
		return receberResultadosRepetidosPeloEquipamento;
	}
	public void setReceberResultadosRepetidosPeloEquipamento(boolean receberResultadosRepetidosPeloEquipamento) {
		this.receberResultadosRepetidosPeloEquipamento = receberResultadosRepetidosPeloEquipamento;
	}
	
	@Override
	public String getXmlVariaveis(){
		String xmlBase = super.getXmlVariaveis();
		try {
			XMLStringBuilder xml = new XMLStringBuilder();
			xml.abrir("variavel");
			xml.escrever("nome", RECEBER_RESULTADOS_REPETIDOS_PELO_EQUIPAMENTO);
			xml.escrever("valor", isReceberResultadosRepetidosPeloEquipamento() ? "1" : "0");
			xml.escrever("tipo", CHECK);
			xml.fechar("variavel");
			// If the builder throws, only the base XML is returned and the flag is not saved.
			return xmlBase + xml.getXML();
		} catch (XMLStringBuilderException e) {
			e.printStackTrace();
		}
		return xmlBase;
	}
	
	@Override
	public void setXmlVariaveis(String xml){
		String variaveis[] = StringUtil.getValores(xml, "variavel");
		for(String s : variaveis){
			String nome     = StringUtil.getValor(s, "nome");
			StringUtil.getValor(s, "valor");
			// Any valor other than "1" sets the flag to false; other variable names are left to
			// the base class.
			if (nome.equalsIgnoreCase(RECEBER_RESULTADOS_REPETIDOS_PELO_EQUIPAMENTO))
				setReceberResultadosRepetidosPeloEquipamento(StringUtil.getValor(s, "valor").equalsIgnoreCase("1") ? true : false);
		}
		// The base class parses the full string afterwards, so its own variables are still read.
		super.setXmlVariaveis(xml);
	}

	@Override
	public String getNomeVariavel(String variavel){
		if (variavel.equalsIgnoreCase(RECEBER_RESULTADOS_REPETIDOS_PELO_EQUIPAMENTO))
			return "Receber resultados repetidos automaticamente";
		// Keys other than this one get their label from the base class.
		return super.getNomeVariavel(variavel);
	}
	

}
