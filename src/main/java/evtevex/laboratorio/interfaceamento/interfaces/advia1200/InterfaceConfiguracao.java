/*
 * Adds three boolean options, novoFormato, nova_classificacao and recarregar_pendencias, to the
 * base interface settings, each stored as a check-type variavel entry. getXmlVariaveis appends one
 * variavel block per option, valued 1 or 0, after the parent's XML. setXmlVariaveis reads them
 * back, where only "1" counts as true, and then hands the whole XML to the parent. getNomeVariavel
 * maps each option name to its display label and passes other names to the parent.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1200;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao{
	/**
	 * These names are the keys used in the XML and matched by getNomeVariavel.
	 */
	private String NOVO_FORMATO = "novoFormato";
	private String NOVA_CLASSIFICACAO = "nova_classificacao";
	private String RECARREGAR_PENDENCIAS = "recarregar_pendencias";
	
	private boolean novoFormato;
	private boolean novaClassificacao;
	private boolean recarregarPendencias;

	public String getXmlVariaveis() {
		String str = super.getXmlVariaveis();
		try {
			XMLStringBuilder xml = new XMLStringBuilder();
			xml.abrir("variavel");
			xml.escrever("nome", NOVO_FORMATO);
			xml.escrever("valor", getNovoFormato() ? "1" : "0");
			xml.escrever("tipo", CHECK);
			xml.fechar("variavel");
			xml.abrir("variavel");
			xml.escrever("nome", NOVA_CLASSIFICACAO);
			xml.escrever("valor", isNovaClassificacao() ? "1" : "0");
			xml.escrever("tipo", CHECK);
			xml.fechar("variavel");
			xml.abrir("variavel");
			xml.escrever("nome", RECARREGAR_PENDENCIAS);
			xml.escrever("valor", isRecarregarPendencias() ? "1" : "0");
			xml.escrever("tipo", CHECK);
			xml.fechar("variavel");
			// The three entries follow the parent's XML; if the builder throws, only the parent's
			// XML is returned and the options are lost.
			return str + xml.getXML();
		} catch (XMLStringBuilderException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	public void setXmlVariaveis(String xml) {
		String[] variaveis = StringUtil.getValores(xml, "variavel");
		for (String s : variaveis) {
			String nome = StringUtil.getValor(s, "nome");
			String valor = StringUtil.getValor(s, "valor"); 
			// Names match regardless of case; unknown names are skipped here and left to the
			// parent.
			if (nome.equalsIgnoreCase(NOVO_FORMATO)) {
				setNovoFormato(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
			} else if(nome.equalsIgnoreCase(RECARREGAR_PENDENCIAS)){
				setRecarregarPendencias( StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
			} else if (nome.equalsIgnoreCase(NOVA_CLASSIFICACAO)) {
				setNovaClassificacao(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
			} 
		}
		// The parent receives the full string, including these three entries.
		super.setXmlVariaveis(xml);
	}
	
	public String getNomeVariavel(String variavel) {
		if (variavel.equalsIgnoreCase(NOVO_FORMATO)) {
			return "Novo Formato";
		}else if(variavel.equalsIgnoreCase(NOVA_CLASSIFICACAO)){
			return "Nova classificação";
		} else if (variavel.equalsIgnoreCase(RECARREGAR_PENDENCIAS)) {
			return "Recarregar pendências";
		}
		return super.getNomeVariavel(variavel);
	}

	public boolean getNovoFormato() {
		return novoFormato;
	}

	public void setNovoFormato(boolean novoFormato) {
		this.novoFormato = novoFormato;
	}

	public boolean isNovaClassificacao() {
		return novaClassificacao;
	}

	public void setNovaClassificacao(boolean novaClassificacao) {
		this.novaClassificacao = novaClassificacao;
	}

	public boolean isRecarregarPendencias() {
		return recarregarPendencias;
	}

	public void setRecarregarPendencias(boolean recarregarPendencias) {
		this.recarregarPendencias = recarregarPendencias;
	}
	
}
