package evtevex.laboratorio.interfaceamento.interfaces.envoy500;

import evtevex.laboratorio.interfaceamento.InterfaceamentoConfiguracao;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

public class InterfaceConfiguracao extends InterfaceamentoConfiguracao {
	
	/**
	 * These keys are written as each variable's "nome" and matched case-insensitively when reading
	 * it back, so renaming one stops saved configurations from loading into that field.
	 */
	private String TEMPO_SOLICITACAO_RESULTADO = "TempoSolicitacaoResultado";
	private String PREENCHER_CODIGO_AMOSTRA_ESPACO = "preencherCodigoAmostraEspaco";
	private String ENVIAR_MONTANDO_RACK = "EnviarMontandoRack";
	
	private int tempoSolicitacaoResultado;
	private boolean preencherCodigoAmostraEspaco;
	private boolean enviarMontandoRack;

	/**
	 * @return a string which contains all variables this interface need decoded in xml format. 
	 */
	@Override
	public String getXmlVariaveis() {
		// The parent's variables come first; if the builder fails, only that part is returned and
		// the three settings below are left out.
		String str = super.getXmlVariaveis();
		try {
			XMLStringBuilder xml = new XMLStringBuilder();
			//variavel que define se o id da amostra sera preenchido com espaco
			xml.abrir("variavel");
				xml.escrever("nome", PREENCHER_CODIGO_AMOSTRA_ESPACO);
				// Flags are stored as "1" or "0"; setXmlVariaveis reads only "1" as true.
				xml.escrever("valor", this.getPreencherCodigoAmostraEspaco() ? "1" : "0");
				xml.escrever("tipo", CHECK);
			xml.fechar("variavel");
			
			//variavel que define se o envio ao equipamento sera feito montando rack
			xml.abrir("variavel");
				xml.escrever("nome", ENVIAR_MONTANDO_RACK);
				xml.escrever("valor", this.getEnviarMontandoRack() ? "1" : "0");
				xml.escrever("tipo", CHECK);
			xml.fechar("variavel");
			
			//variavel que define o tempo de solicitacao de resultado
			xml.abrir("variavel");
				xml.escrever("nome", TEMPO_SOLICITACAO_RESULTADO);
				xml.escrever("valor", String.valueOf(this.getTempoSolicitacaoResultado()));
				xml.escrever("tipo", EDIT);
			xml.fechar("variavel");

			
			return str + xml.getXML();
		} catch (XMLStringBuilderException e) {
			e.printStackTrace();
			return str;
		}
	}

	/**
	 * @param xml with the string which codify all variables.
	 */
	@Override
	public void setXmlVariaveis(String xml) {
		// Names not listed here are skipped in this loop; the same xml is then passed to the
		// parent, which reads its own variables.
		String[] variaveis = StringUtil.getValores(xml, "variavel");
		for (String variavel : variaveis) {
			String nome = StringUtil.getValor(variavel, "nome");
			String valor = StringUtil.getValor(variavel, "valor");
			// Any value other than "1" (case-insensitive) turns the flag off.
			if (nome.equalsIgnoreCase(PREENCHER_CODIGO_AMOSTRA_ESPACO))
				this.setPreencherCodigoAmostraEspaco(StringUtil.getValor(variavel, "valor").equalsIgnoreCase("1") ? true : false);
			
			else if (nome.equalsIgnoreCase(ENVIAR_MONTANDO_RACK))
				this.setEnviarMontandoRack(StringUtil.getValor(variavel, "valor").equalsIgnoreCase("1") ? true : false);
			
			else if (nome.equalsIgnoreCase(TEMPO_SOLICITACAO_RESULTADO)) {
				// A non-numeric value leaves the previous time in place, because the setter below
				// just reassigns the current field.
				if (Funcoes.isNumeric(StringUtil.getValor(variavel, "valor")))
					tempoSolicitacaoResultado = Integer.parseInt(StringUtil.getValor(variavel, "valor"));
				this.setTempoSolicitacaoResultado(tempoSolicitacaoResultado);
			}
		}
		super.setXmlVariaveis(xml);
	}
	
	 /**
	 * @param variavel nome da variavel usada para setar os valores dos objetos
	 * @return um texto explicativo da variável a ser usada. 
	 */
	@Override
	public String getNomeVariavel(String variavel) {
		// Labels shown for each variable; the result-request time is in seconds.
		if (variavel.equalsIgnoreCase(PREENCHER_CODIGO_AMOSTRA_ESPACO))
			return "Preencher id da amostra com espa\u00e7o para enviar";
		else if (variavel.equalsIgnoreCase(ENVIAR_MONTANDO_RACK))
			return "Enviar para o equipamento montando rack";
		else if (variavel.equalsIgnoreCase(TEMPO_SOLICITACAO_RESULTADO))
			return "Tempo de Solicita\u00e7\u00e3o de Resultado (segundos)";
		return super.getNomeVariavel(variavel);
	}
	
	
	public boolean getPreencherCodigoAmostraEspaco() {
		return preencherCodigoAmostraEspaco;
	}
	public void setPreencherCodigoAmostraEspaco(boolean preencherCodigoAmostraEspaco) {
		this.preencherCodigoAmostraEspaco = preencherCodigoAmostraEspaco;
	}
	public boolean getEnviarMontandoRack() {
		return enviarMontandoRack;
	}
	public void setEnviarMontandoRack(boolean enviarMontandoRack) {
		this.enviarMontandoRack = enviarMontandoRack;
	}
	public int getTempoSolicitacaoResultado() {
		return tempoSolicitacaoResultado;
	}
	public void setTempoSolicitacaoResultado(int tempoSolicitacaoResultado) {
		this.tempoSolicitacaoResultado = tempoSolicitacaoResultado;
	} 
	
	

}
