/*
 * Adds three on/off options to the inherited interfacing configuration, stores them as extra
 * "variavel" XML entries and reads them back. getXmlVariaveis appends the three entries after the
 * parent's XML. setXmlVariaveis picks them out by name and then passes the same string to the
 * parent. getNomeVariavel maps the same keys to display labels and falls back to the parent for
 * the rest. The three key strings link all three methods, so a renamed key must still match in
 * each of them.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1800;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {

	/**
	 * Written as the "nome" of an entry and compared ignoring case when read back and when looking
	 * up the label.
	 */
	private String NOVO_FORMATO = "novoFormato";

	private String NOVA_CLASSIFICACAO = "nova_classificacao";

	private String RECARREGAR_PENDENCIAS = "recarregar_pendencias";


	private boolean novoFormato;

	private boolean novaClassificacao;

	private boolean recarregarPendencias;

	@Override
	public String getXmlVariaveis() {
		String str = super.getXmlVariaveis();

		try {
			XMLStringBuilder xml = new XMLStringBuilder();
			xml.abrir("variavel");
			xml.escrever("nome", this.NOVO_FORMATO);
			// A boolean is stored as "1" or "0". setXmlVariaveis reads only "1" as true, so any
			// other stored value becomes false.
			xml.escrever("valor", (this.getNovoFormato()?"1":"0"));
			xml.escrever("tipo", InterfaceConfiguracao.CHECK);
			xml.fechar("variavel");
			
			xml.abrir("variavel");
			xml.escrever("nome", this.NOVA_CLASSIFICACAO);
			xml.escrever("valor", (this.isNovaClassificacao()?"1":"0"));
			xml.escrever("tipo", InterfaceConfiguracao.CHECK);
			xml.fechar("variavel");
			
			xml.abrir("variavel");
			xml.escrever("nome", this.RECARREGAR_PENDENCIAS);
			xml.escrever("valor", (this.isRecarregarPendencias()?"1":"0"));
			xml.escrever("tipo", InterfaceConfiguracao.CHECK);
			xml.fechar("variavel");

			// The parent's entries come first and these three follow, all in one string.
			return str + xml.getXML();


		} catch (XMLStringBuilderException e) {
			// If the builder fails, only the parent's XML is returned, so none of the three
			// options are saved.
			e.printStackTrace();
		}

		return str;
	}

	@Override
	public void setXmlVariaveis(String xml) {
		String[] variaveis = StringUtil.getValores(xml, "variavel");
		for (String s : variaveis) {
			String nome = StringUtil.getValor(s, "nome");
			StringUtil.getValor(s, "valor");

			// Entries whose name matches none of the three keys are skipped here. The parent
			// handles them when it gets the whole string below.
			if( nome.equalsIgnoreCase( this.NOVO_FORMATO ) ) {
				this.setNovoFormato(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
			}
			else if( nome.equalsIgnoreCase( this.RECARREGAR_PENDENCIAS ) ){
				this.setRecarregarPendencias(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
			}
			else if( nome.equalsIgnoreCase( this.NOVA_CLASSIFICACAO ) ){
				this.setNovaClassificacao(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
			}
		}
		
		// Runs after the local pass and gets the full string, including the three entries already
		// handled above.
		super.setXmlVariaveis(xml);
	}

	@Override
	public String getNomeVariavel(String variavel) {
		if( variavel.equalsIgnoreCase( this.NOVO_FORMATO ) ) {
			return "Novo Formato";
		}
		else if( variavel.equalsIgnoreCase( NOVA_CLASSIFICACAO ) ) {
			return "Nova classificação";
		}
		else if( variavel.equalsIgnoreCase( RECARREGAR_PENDENCIAS ) ) {
			return "Recarregar pendências";
		}
		// Any other key gets the label that the parent class gives it.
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
