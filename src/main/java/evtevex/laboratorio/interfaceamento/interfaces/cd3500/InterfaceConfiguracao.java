/*
 * Extends the base interface configuration with two check-box options, CD3000 compatibility and
 * unidirectional mode, carried through the same XML round trip as the inherited variables.
 * getXmlVariaveis appends one variavel element per option after the base XML. setXmlVariaveis
 * reads the options back by the same key names, then passes the whole string to the superclass.
 * getNomeVariavel maps these keys to screen labels and hands any other key to the superclass.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cd3500;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

	private boolean modoCompatibilidadeCD3000 = false;
	private boolean modoUniderecional = false;
	
	/**
	 * These keys are written as the nome element and matched case-insensitively when reading and
	 * when choosing labels.
	 */
	private String MODO_UNIDIRECIONAL = "modoUnidirecional";
	private String MODO_COMPATIBILIDADE_CD3000 = "modoCompatibilidadeCD3000";

	@Override
	public String getXmlVariaveis() {
		
		String str = super.getXmlVariaveis();
		
		try{
			
			XMLStringBuilder xml = new XMLStringBuilder();
		
			xml.abrir("variavel");
			
			xml.escrever("nome", MODO_COMPATIBILIDADE_CD3000);
			// Booleans are stored as "1" or "0"; on reading, only "1" gives true, so any other
			// value turns the option off.
			xml.escrever("valor", getModoCompatibilidadeCD3000() ? "1" : "0");
			xml.escrever("tipo", CHECK);
			
			xml.fechar("variavel");
			
			xml.abrir("variavel");
			
			xml.escrever("nome", MODO_UNIDIRECIONAL);
			xml.escrever("valor", getModoUnidirecional() ? "1" : "0");
			xml.escrever("tipo", CHECK);
			
			xml.fechar("variavel");
			
			return str + xml.getXML();
		
		}catch (XMLStringBuilderException e) {
			// If building fails, neither option is saved and only the inherited XML is returned.
			e.printStackTrace();
			return str;
		}
	}
	
	@Override
	public void setXmlVariaveis(String xml) {
		
		String[] variaveis = StringUtil.getValores(xml, "variavel");
		
		// Names other than the two keys are ignored here; super.setXmlVariaveis still receives the
		// full string afterwards.
		for ( String s : variaveis){
			
			String nome = StringUtil.getValor(s, "nome");
			String valor = StringUtil.getValor(s, "valor");
			
			if (nome.equalsIgnoreCase(MODO_COMPATIBILIDADE_CD3000)){
				this.setModoCompatibilidadeCD3000( StringUtil.getValor(s, "valor").equalsIgnoreCase("1") );
			}
			else if (nome.equalsIgnoreCase(MODO_UNIDIRECIONAL)){
				this.setModoUniderecional( StringUtil.getValor(s, "valor").equalsIgnoreCase("1") );
			}
		}
		
		super.setXmlVariaveis(xml);
	}
	
	@Override
	public String getNomeVariavel(String variavel) {
		
		if (variavel.equalsIgnoreCase(MODO_COMPATIBILIDADE_CD3000)){
			return "Modo Compatibilidade CD-3000";
		}
		else if (variavel.equalsIgnoreCase(MODO_UNIDIRECIONAL)){
			return "Modo Unidirecional";
		}
		else{
			return super.getNomeVariavel(variavel);
		}
		
	}

	public boolean getModoCompatibilidadeCD3000() {
		return this.modoCompatibilidadeCD3000;
	}

	public void setModoCompatibilidadeCD3000(boolean modoCompatibilidadeCD3000) {
		this.modoCompatibilidadeCD3000 = modoCompatibilidadeCD3000;
	}

	public boolean getModoUnidirecional() {
		return modoUniderecional;
	}

	public void setModoUniderecional(boolean modoUniderecional) {
		this.modoUniderecional = modoUniderecional;
	}

		
}
