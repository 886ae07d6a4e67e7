package evtevex.integracaooperadoras.sistemas.unimed.sinos;

/**
 * Texts that name the step being run during the send. HINT_EXECUTANDO is shown as the integration
 * hint while integrarOperadora runs.
 */
public final class ProcessosUnimedValeDosSinos {

    /**
     * Dica que identifica o processo em execução.
     */
    protected static final String HINT_EXECUTANDO = "ENVIANDO RESULTADOS AO WEBSERVICE DA OPERADORA UNIMED VALE DOS SINOS";

    /**
     * Processo de início do envio do arquivo ao webservice
     */
    protected static final String PROCESSO_CARREGAR_PARAMETROS = "carregando parâmetros";

    /**
     * Processo de busca dos logs não integrados com a integração
     */
    protected static final String PROCESSO_BUSCA_LOGS = "buscando logs de integração";

    /**
     * Processo de montagem da linha do body com os dados do banco
     */
    protected static final String PROCESSO_MONTA_LINHA = "montando linha de resultado";

    /**
     * Construtor da classe.
     */
    private ProcessosUnimedValeDosSinos() {
	// Throwing here keeps this constants holder from ever being instantiated.
	super();
	throw new IllegalStateException("Classe de Utilidade");
    }

}
