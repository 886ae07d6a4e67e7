/*
 * Adds one checkbox setting, modoContinuo, to the base interface configuration. It is stored as an
 * extra variavel element whose value is 1 or 0, appended after the XML the base class writes.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bc2300;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

/**
 * Configuracao de envio de requisicoes e de retorno dos resultados da integracao entre o evtevex e o BC 2300
 */
	
public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {
	
	private boolean modoContinuo = false;

	private String MODO_CONTINUO = "modoContinuo";
	
	public String getXmlVariaveis(){

		final String str = super.getXmlVariaveis();
		try{
			XMLStringBuilder xml = new XMLStringBuilder();
			
			xml.abrir("variavel");
				xml.escrever("nome", MODO_CONTINUO);
				xml.escrever("valor", getModoContinuo() ? "1" : "0");
				xml.escrever("tipo", CHECK);
			xml.fechar("variavel");
			
			return str + xml.getXML();
		}catch(XMLStringBuilderException e){
			e.printStackTrace();
		}
		
		return str;
	}

	public void setXmlVariaveis(String xml){

		final String variaveis[] = StringUtil.getValores(xml, "variavel");
		
		String nome;
		for(String s : variaveis){
			nome = StringUtil.getValor(s, "nome");
			StringUtil.getValor(s, "valor");

			// Any value other than 1 turns the mode off; afterwards the base class reads the same
			// XML for its own variables.
			if(nome.equalsIgnoreCase(MODO_CONTINUO)){ setModoContinuo(StringUtil.getValor(s,"valor").equalsIgnoreCase("1")); }
		}

		super.setXmlVariaveis(xml);
		
	}

	public String getNomeVariavel(String variavel){

		if(variavel.equalsIgnoreCase(MODO_CONTINUO)){ return "Modo Contínuo"; }
		
		return super.getNomeVariavel(variavel);
	}

	public boolean getModoContinuo() {
		return modoContinuo;
	}

	public void setModoContinuo(boolean modoContinuo) {
		this.modoContinuo = modoContinuo;
	}

}
