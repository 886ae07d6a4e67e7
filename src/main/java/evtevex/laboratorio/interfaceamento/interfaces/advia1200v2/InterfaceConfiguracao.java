/*
 * Holds three on/off settings for this interface on top of the base configuration and moves them
 * to and from the same XML text as the base variables. getXmlVariaveis appends one variavel block
 * per setting, with nome, valor "1" or "0" and tipo CHECK, after the base XML. setXmlVariaveis
 * reads every variavel block, sets the matching flag, then hands the whole text to the base class.
 * getNomeVariavel gives the display label for each setting.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1200v2;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao{

	private static final String NOVO_FORMATO = "novoFormato";
	/**
	 * Tag of each setting block, used both when writing and when parsing.
	 */
	private static final String VARIALVEL = "variavel";
	private static final String NOME = "nome";
	private static final String VALOR = "valor";
	private static final String TIPO = "tipo";
	private static final String NOVA_CLASSIFICACAO = "nova_classificacao";
	private static final String RECARREGAR_PENDENCIAS = "recarregar_pendencias";
	
	private boolean novoFormato;
	private boolean novaClassificacao;
	private boolean recarregarPendencias;

	@Override
	public String getXmlVariaveis() {
		String str = super.getXmlVariaveis();
		
		try {
			XMLStringBuilder xml = new XMLStringBuilder();
			xml.abrir(VARIALVEL);
			xml.escrever(NOME, NOVO_FORMATO);
			xml.escrever(VALOR, this.getNovoFormato() ? "1" : "0");
			xml.escrever(TIPO, CHECK);
			xml.fechar(VARIALVEL);		
			
			xml.abrir(VARIALVEL);
			xml.escrever(NOME, NOVA_CLASSIFICACAO);
			xml.escrever(VALOR, this.isNovaClassificacao() ? "1" : "0");
			xml.escrever(TIPO, CHECK);
			xml.fechar(VARIALVEL);
			
			xml.abrir(VARIALVEL);
			xml.escrever(NOME, RECARREGAR_PENDENCIAS);
			xml.escrever(VALOR, this.isRecarregarPendencias() ? "1" : "0");
			xml.escrever(TIPO, CHECK);
			xml.fechar(VARIALVEL);
	
			// The three blocks follow the base XML, so the base output must already be a complete
			// fragment.
			return str + xml.getXML();
		} catch (XMLStringBuilderException e) {
			e.printStackTrace();
		}
		
		// If the builder fails, only the base XML is returned and the three settings drop out.
		return str;		
	}
	
	@Override
	public void setXmlVariaveis(String xml) {
		String[] variaveis = StringUtil.getValores(xml, VARIALVEL);
		String nome;
		
		for (String s : variaveis) {
			nome = StringUtil.getValor(s, NOME);
			// Names match case-insensitively and any valor other than "1" sets false; a setting
			// missing from the text keeps its current value.
			if (nome.equalsIgnoreCase(NOVO_FORMATO)) {
				this.setNovoFormato(StringUtil.getValor(s, VALOR).equalsIgnoreCase("1"));
			}else if (nome.equalsIgnoreCase(NOVA_CLASSIFICACAO)) {
				this.setNovaClassificacao(StringUtil.getValor(s, VALOR).equalsIgnoreCase("1"));
			}else if (nome.equalsIgnoreCase(RECARREGAR_PENDENCIAS)) {
				this.setRecarregarPendencias(StringUtil.getValor(s, VALOR).equalsIgnoreCase("1"));
			}
		}
		// The base class parses the same full text, including these blocks.
		super.setXmlVariaveis(xml);
	}
	
	@Override
	public String getNomeVariavel(String variavel) {
		if (variavel.equalsIgnoreCase(NOVO_FORMATO)) {
			return "Novo Formato";
		}else if (variavel.equalsIgnoreCase(NOVA_CLASSIFICACAO)) {
			return "Nova classificação";
		}else if (variavel.equalsIgnoreCase(RECARREGAR_PENDENCIAS)) {
			return "Recarregar pendências";
		}
		// Names other than the three settings fall through to the base labels.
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
