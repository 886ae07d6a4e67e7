/*
 * Holds fourteen boolean options and converts them to and from an XML string of variavel elements,
 * each carrying a key in nome, 1 or 0 in valor and a type code in tipo. getXmlVariaveis reads the
 * flags through their getters and writes them out, and setXmlVariaveis parses such a string with
 * StringUtil and writes back through the setters. A string produced by one therefore restores the
 * same flags through the other. getNomeVariavel turns a key into a label, while getConstantes and
 * parseComando return empty results here.
 */
package evtevex.laboratorio.interfaceamento;

import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceamentoConfiguracao
{
	// definição dos tipos de variáveis
	
	public static String CHECK = "0";
	/**
	 * Type codes written into the tipo child of each variavel element; every entry built by
	 * getXmlVariaveis uses CHECK.
	 */
	public static String EDIT_RELACIONA = "1";
	public static String EDIT = "2";
	public static String TIPO_ARQUIVO = "3";
	
	
	/**
	 * Keys written as nome in the XML and matched case-insensitively in setXmlVariaveis and
	 * getNomeVariavel, so changing a string here stops older saved XML from restoring that flag.
	 */
	protected String VALIDA_ROTINA_EXAMES = "validaRotinaExames";
	protected String LOG_ABERTURA_INTERFACEAMENTO = "logAberturaInterfaceamento";
	protected String LOG_COMUNICACAO = "logComunicacao";
	protected String PULAR_LINHA_ERRO_AUTOENVIO = "pularLinhaErroAutoEnvio";
	protected String NAO_EXIBIR_DADOS_PACIENTE = "naoExibirDadosPaciente";
	protected String NAO_PROCESSAR_RESPOSTAS_EXAMES = "naoProcessarRespostasExames";
	protected String AGRUPAR_EXAMES_POR_INTERFACE = "agruparExamesPorInterface";
	protected String MODO_HOST_QUERY = "modoHostQuery";
	/**
	 * The stored key is the string value, naoUtilizarOrdenacaoPorBanco, not the constant's name.
	 */
	protected String NAO_UTILIZAR_ORDERNACAO_POR_BANCO = "naoUtilizarOrdenacaoPorBanco";
	protected String REMOVER_OUTROS_RECIPIENTES_NA_EXPORTACAO = "removerOutrosRecipientesNaExportacao";
	/**
	 * The key saved for the highlight flag is destacarExamesValoresReferencia, which backs the
	 * field destacarExamesForaValorReferencia.
	 */
	protected String DESTACAR_EXAMES = "destacarExamesValoresReferencia";
	protected String EXPORTAR_EXAMES_VALIDADOS_AUTOMATICAMENTE = "exportarExamesValidadosAutomaticamente";
	
	protected String DESATIVAR_ENVIO_MANUAL = "desativarEnvioNaoEnviadoManual";
	protected String ATUALIZAR_ABA_PRONTOS_AUTOMATICAMENTE = "atualizarAbaProntosAutomaticamente";

	/**
	 * Flags without an initializer start false, like the two explicitly initialized below, so a
	 * fresh instance has all fourteen options off.
	 */
	private boolean validaRotinaExames;
	private boolean logAberturaInterfaceamento;
	private boolean logComunicacao;
	private boolean pularLinhaErroAutoenvio;
	private boolean naoExibirDadosPaciente;
	private boolean naoProcessarRespostasExames;
	private boolean agruparExamesPorInterface;
	private boolean modoHostQuery;
	private boolean naoUtilizarOrdenacaoPorBanco;
	private boolean removerOutrosRecipientesNaExportacao;
	private boolean destacarExamesForaValorReferencia;
	private boolean exportarExamesValidadosAutomaticamente;
	private boolean desativarEnvioManualAbaNaoEnviados = false;
        private boolean atualizarAbaProntosAutomaticamente = false;
        
        
        public boolean getExportarExamesValidadosAutomaticamente()
        {
            return exportarExamesValidadosAutomaticamente;
        }
        public void setExportarExamesValidadosAutomaticamente(boolean exportar)
        {
            exportarExamesValidadosAutomaticamente = exportar;
        }
	
	public void setValidaRotinaExames(boolean validar)
	{
		validaRotinaExames = validar;
	}

	public boolean getValidaRotinaExames()
	{
		return validaRotinaExames;
	}

	public void setPularLinhaErroAutoenvio(boolean pular)
	{
		pularLinhaErroAutoenvio = pular;
	}

	public boolean getPularLinhaErroAutoenvio()
	{
		return pularLinhaErroAutoenvio;
	}
	
	public void setLogAberturaInterfaceamento(boolean abertura)
	{
		logAberturaInterfaceamento = abertura;
	}

	public boolean getLogAberturaInterfaceamento()
	{
		return logAberturaInterfaceamento;
	}

	public void setLogComunicacao(boolean comunicacao)
	{
		logComunicacao = comunicacao;
	}
	
	public boolean getLogComunicacao()
	{
		return logComunicacao;
	}
	
	/**
	 * The argument is stored unchanged, so passing true means the patient data is hidden, despite
	 * the parameter name.
	 */
	public void setNaoExibirDadosPaciente(boolean exibir)
	{
		naoExibirDadosPaciente = exibir;
	}
	
	public boolean getNaoExibirDadosPaciente()
	{
		return this.naoExibirDadosPaciente;
	}
	
	// evitar o processamento de respostas na exportação
	public boolean getNaoProcessarRespostasExames()
	{
		return naoProcessarRespostasExames;
	}
	
	public void setNaoProcessarRespostasExames(boolean naoProcessarRespostasExames)
	{
		this.naoProcessarRespostasExames = naoProcessarRespostasExames;
	}
	
	// agrupar os exames por interface
	public boolean getAgruparExamesPorInterface()
	{
		return agruparExamesPorInterface;
	}
	
	public void setAgruparExamesPorInterface(boolean agrupar)
	{
		this.agruparExamesPorInterface = agrupar;
	}
	
	public boolean getModoHostQuery()
	{
		return modoHostQuery;
	}
	
	public void setModoHostQuery(boolean modoHostQuery)
	{
		this.modoHostQuery = modoHostQuery;
	}

	// não ordenar os exames por ordem de banco
	public boolean getNaoUtilizarOrdenacaoPorBanco()
	{
		return this.naoUtilizarOrdenacaoPorBanco;
	}
	
	public void setNaoUtilizarOrdenacaoPorBanco(boolean naoUtilizarOrdenacaoPorBanco)
	{
		this.naoUtilizarOrdenacaoPorBanco = naoUtilizarOrdenacaoPorBanco;
	}
	
	/**
	 * Pairs with setRemoverOutrosRecipientesNaExportacao; the getter and setter names differ but
	 * share one field.
	 */
	public boolean getRemoverOutrosRecipientesDaInterfaceNaExportacao()
	{
		return this.removerOutrosRecipientesNaExportacao;
	}
	
	public void setRemoverOutrosRecipientesNaExportacao(boolean remover)
	{
		this.removerOutrosRecipientesNaExportacao = remover;
	}
	
	/**
	 * Reads the field written by setDestacarExamesForaValorReferencia.
	 */
	public boolean getDestacarExames()
	{
		return destacarExamesForaValorReferencia;
	}
	
	public void setDestacarExamesForaValorReferencia(boolean destacar)
	{
		this.destacarExamesForaValorReferencia = destacar;
	}
	
	public void setDesativarEnvioManualAbaNaoEnviados(boolean desativar)
	{
		this.desativarEnvioManualAbaNaoEnviados = desativar;
	}
	
	public boolean getDesativarEnvioManualAbaNaoEnviados()
	{
		return this.desativarEnvioManualAbaNaoEnviados;
	}
        
        public boolean getAtualizarAbaProntosAutomaticamente()
        {
                return this.atualizarAbaProntosAutomaticamente;
        }
        
        public void setAtualizarAbaProntosAutomaticamente(boolean abaProntos)
        {
                this. atualizarAbaProntosAutomaticamente= abaProntos;
        }
        
	
	/**
	 * Returns an empty array, so this configuration exposes no constants.
	 */
	public String[] getConstantes()
	{
		return new String[0];
	}

	/**
	 * Returns an empty string for any command, including null, since the argument is never read.
	 */
	public String parseComando(String comando)
	{
		return "";
	}
	
	/**
	 * Writes one variavel block per flag, fourteen in all, with valor as "1" for true and "0" for
	 * false. For example, with modoHostQuery true the block holds nome modoHostQuery, valor 1 and
	 * tipo 0.
	 */
	public String getXmlVariaveis()
	{
		XMLStringBuilder xml;
		try{
			xml = new XMLStringBuilder();
			
			xml.abrir("variavel");
			xml.escrever("nome",VALIDA_ROTINA_EXAMES);
			xml.escrever("valor",getValidaRotinaExames() ? "1" : "0");
			xml.escrever("tipo",CHECK);
			xml.fechar("variavel");

                        xml.abrir("variavel");
			xml.escrever("nome",LOG_ABERTURA_INTERFACEAMENTO);
			xml.escrever("valor",getLogAberturaInterfaceamento() ? "1" : "0");
			xml.escrever("tipo",CHECK);
			xml.fechar("variavel");

                        xml.abrir("variavel");
			xml.escrever("nome",LOG_COMUNICACAO);
			xml.escrever("valor",getLogComunicacao() ? "1" : "0");
			xml.escrever("tipo",CHECK);
			xml.fechar("variavel");
			
			xml.abrir("variavel");
			xml.escrever("nome",PULAR_LINHA_ERRO_AUTOENVIO);
			xml.escrever("valor",getPularLinhaErroAutoenvio() ? "1" : "0");
			xml.escrever("tipo",CHECK);
			xml.fechar("variavel");
			
			xml.abrir("variavel");
			xml.escrever("nome",NAO_EXIBIR_DADOS_PACIENTE);
			xml.escrever("valor",getNaoExibirDadosPaciente() ? "1" : "0");
			xml.escrever("tipo",CHECK);
			xml.fechar("variavel");
			
			xml.abrir("variavel");
			xml.escrever("nome",NAO_PROCESSAR_RESPOSTAS_EXAMES);
			xml.escrever("valor",getNaoProcessarRespostasExames() ? "1" : "0");
			xml.escrever("tipo",CHECK);
			xml.fechar("variavel");
			
			xml.abrir("variavel");
			xml.escrever("nome",AGRUPAR_EXAMES_POR_INTERFACE);
			xml.escrever("valor",getAgruparExamesPorInterface() ? "1" : "0");
			xml.escrever("tipo",CHECK);
			xml.fechar("variavel");
			
			xml.abrir("variavel");
			xml.escrever("nome",MODO_HOST_QUERY);
			xml.escrever("valor",getModoHostQuery() ? "1" : "0");
			xml.escrever("tipo",CHECK);
			xml.fechar("variavel");
			
			xml.abrir("variavel");
			xml.escrever("nome",NAO_UTILIZAR_ORDERNACAO_POR_BANCO);
			xml.escrever("valor",getNaoUtilizarOrdenacaoPorBanco() ? "1" : "0");
			xml.escrever("tipo",CHECK);
			xml.fechar("variavel");
			
                        xml.abrir("variavel");
			xml.escrever("nome",REMOVER_OUTROS_RECIPIENTES_NA_EXPORTACAO);
			xml.escrever("valor",getRemoverOutrosRecipientesDaInterfaceNaExportacao() ? "1" : "0");
			xml.escrever("tipo",CHECK);
			// This is the only entry with a toolTipText child, whose value is HTML text with line
			// breaks.
			xml.escrever("toolTipText", "<html>Remove os exames gerados para outros recipientes que<br>foram gerados para o mesmo equipamento de interface<br>que não tenham sido colocados no equipamento</html>");
			xml.fechar("variavel");

                        xml.abrir("variavel");
			xml.escrever("nome",EXPORTAR_EXAMES_VALIDADOS_AUTOMATICAMENTE);
			xml.escrever("valor",getExportarExamesValidadosAutomaticamente() ? "1" : "0");
			xml.escrever("tipo",CHECK);
			xml.fechar("variavel");
                        
                        xml.abrir("variavel");
			xml.escrever("nome",DESTACAR_EXAMES);
			xml.escrever("valor",getDestacarExames() ? "1" : "0");
			xml.escrever("tipo",CHECK);
			xml.fechar("variavel");
			
			xml.abrir("variavel");
			xml.escrever("nome",DESATIVAR_ENVIO_MANUAL);
			xml.escrever("valor",getDesativarEnvioManualAbaNaoEnviados() ? "1" : "0");
			xml.escrever("tipo",CHECK);
			xml.fechar("variavel");
			
                        xml.abrir("variavel");
			xml.escrever("nome",ATUALIZAR_ABA_PRONTOS_AUTOMATICAMENTE);
			xml.escrever("valor",getAtualizarAbaProntosAutomaticamente() ? "1" : "0");
			xml.escrever("tipo",CHECK);
			xml.fechar("variavel");
			
			return xml.getXML();
		} catch(XMLStringBuilderException e){
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Each variavel chunk is matched by nome against the keys, case-insensitively. The matching
	 * flag becomes true only when valor equals "1" ignoring case, so "0", "true" or any other text
	 * sets it false. Chunks with unknown names are ignored, and flags missing from the string keep
	 * their current values. If a key repeats, the last chunk wins. For example, a single chunk
	 * with nome MODOHOSTQUERY and valor 1 turns only modoHostQuery on.
	 */
	public void setXmlVariaveis(String xml)
	{
		String[] variaveis = StringUtil.getValores(xml, "variavel");
		for(String s : variaveis)
		{
			if (StringUtil.getValor(s, "nome").equalsIgnoreCase(VALIDA_ROTINA_EXAMES))
				setValidaRotinaExames(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
                        else if (StringUtil.getValor(s, "nome").equalsIgnoreCase(LOG_ABERTURA_INTERFACEAMENTO))
				setLogAberturaInterfaceamento(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
                        else if (StringUtil.getValor(s, "nome").equalsIgnoreCase(LOG_COMUNICACAO))
				setLogComunicacao(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
                        else if (StringUtil.getValor(s, "nome").equalsIgnoreCase(PULAR_LINHA_ERRO_AUTOENVIO))
				setPularLinhaErroAutoenvio(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
			else if (StringUtil.getValor(s, "nome").equalsIgnoreCase(NAO_EXIBIR_DADOS_PACIENTE))
				setNaoExibirDadosPaciente(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
			else if (StringUtil.getValor(s, "nome").equalsIgnoreCase(NAO_PROCESSAR_RESPOSTAS_EXAMES))
				setNaoProcessarRespostasExames(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
			else if (StringUtil.getValor(s, "nome").equalsIgnoreCase(AGRUPAR_EXAMES_POR_INTERFACE))
				setAgruparExamesPorInterface(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
			else if (StringUtil.getValor(s, "nome").equalsIgnoreCase(MODO_HOST_QUERY))
				setModoHostQuery(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
			else if (StringUtil.getValor(s, "nome").equalsIgnoreCase(NAO_UTILIZAR_ORDERNACAO_POR_BANCO))
				setNaoUtilizarOrdenacaoPorBanco(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
			else if (StringUtil.getValor(s, "nome").equalsIgnoreCase(REMOVER_OUTROS_RECIPIENTES_NA_EXPORTACAO))
				setRemoverOutrosRecipientesNaExportacao(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
                        else if (StringUtil.getValor(s, "nome").equalsIgnoreCase(	DESTACAR_EXAMES))
				setDestacarExamesForaValorReferencia(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
                        else if (StringUtil.getValor(s, "nome").equalsIgnoreCase(EXPORTAR_EXAMES_VALIDADOS_AUTOMATICAMENTE))
				setExportarExamesValidadosAutomaticamente(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
			else if (StringUtil.getValor(s, "nome").equalsIgnoreCase(DESATIVAR_ENVIO_MANUAL))
				setDesativarEnvioManualAbaNaoEnviados(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
                        else if (StringUtil.getValor(s, "nome").equalsIgnoreCase(ATUALIZAR_ABA_PRONTOS_AUTOMATICAMENTE))
				setAtualizarAbaProntosAutomaticamente(StringUtil.getValor(s, "valor").equalsIgnoreCase("1"));
		}
	}
	
	/**
	 * Maps a key to its display label, comparing case-insensitively. A null argument throws
	 * NullPointerException, because equalsIgnoreCase is called on it.
	 */
	public String getNomeVariavel(String v)
	{
		if (v.equalsIgnoreCase(VALIDA_ROTINA_EXAMES))
			return "Valida Rotina de Exames";
		else if (v.equalsIgnoreCase(LOG_ABERTURA_INTERFACEAMENTO))
			return "Log Abertura Interfaceamento";
		else if (v.equalsIgnoreCase(LOG_COMUNICACAO))
			return "Log de Comunicação";
		else if (v.equalsIgnoreCase(PULAR_LINHA_ERRO_AUTOENVIO))
			return "Pula linha com falha no auto-envio";
		else if (v.equalsIgnoreCase(NAO_EXIBIR_DADOS_PACIENTE))
			return "Não exibir dados do paciente na tela do laudo";
		else if (v.equalsIgnoreCase(NAO_PROCESSAR_RESPOSTAS_EXAMES))
			return "Não processar respostas na exportação";
		else if (v.equalsIgnoreCase(AGRUPAR_EXAMES_POR_INTERFACE))
			return "Agrupar exames pela interface";
		else if (v.equalsIgnoreCase(MODO_HOST_QUERY))
			return "Modo Host-Query";
		else if (v.equalsIgnoreCase(NAO_UTILIZAR_ORDERNACAO_POR_BANCO))
			return "Não utilizar ordenação por banco";
		else if (v.equalsIgnoreCase(REMOVER_OUTROS_RECIPIENTES_NA_EXPORTACAO))
			return "Remover outros recipientes na exportação";
                else if (v.equalsIgnoreCase(EXPORTAR_EXAMES_VALIDADOS_AUTOMATICAMENTE))
			return "Exportar aut. exame validado ao receber do equipamento.";
                else if (v.equalsIgnoreCase(DESTACAR_EXAMES))
			return "Destacar exames fora do valor de referência";
		else if (v.equalsIgnoreCase(DESATIVAR_ENVIO_MANUAL))
			return "Desativar envio de amostra manual na aba (host query)";
                else if (v.equalsIgnoreCase(ATUALIZAR_ABA_PRONTOS_AUTOMATICAMENTE))
			return "Atualizar aba prontos automaticamente";
		// Any key that matches none of the fourteen gets an empty label.
		return "";
	}
}
