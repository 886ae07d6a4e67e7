package evtevex.integracaooperadoras.sistemas.unimed.sinos;

import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.DadosErrosIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.Laboratorio;

import java.awt.Window;
import java.sql.Statement;
import java.util.List;

/**
 * Classe responsável pela integração com a Unimed Vale dos Sinos.
 */
public class IntegracaoOperadoraUnimedValeSinos extends AbstractIntegracaoOperadora {

    /**
     * XML de configuração
     */
    private String xmlConfiguracao;

    /**
     * Construtor da classe.
     *
     * @param xmlConfiguracao
     * @param codigoConvenio
     */
    public IntegracaoOperadoraUnimedValeSinos(String xmlConfiguracao, int codigoConvenio) {
	super();
	this.xmlConfiguracao = xmlConfiguracao;
	// codigoConvenio is inherited and is sent to the service as a string.
	this.codigoConvenio = codigoConvenio;
    }

    @Override
    public DadosErrosIntegracaoOperadora integrarOperadora() {
	// Inicializa os registros de erros
	if (erros == null) {
	    erros = new DadosErrosIntegracaoOperadora();
	} else {
	    erros.errosEnvioResultado.clear();
	    erros.errosLogin.clear();
	    erros.errosProcesso.clear();
	}

	// Seta o ícone de execução
	Laboratorio.setIconeIntegracaoOperadora(this, ICONE_EXECUTANDO);
	Laboratorio.setHintIntegracaoOperadora(this, ProcessosUnimedValeDosSinos.HINT_EXECUTANDO);

	try {
	    // Envia o resultado e devolve os objetos de erros que aconteceram
	    List<LogIntegracaoOperadora> retorno = new ValeDosSinosService()
		    .enviarResultado(String.valueOf(codigoConvenio), xmlConfiguracao);
	    for (LogIntegracaoOperadora logIntegracaoOperadora : retorno) {
	        // Only logs whose situation is exactly "E" are skipped. Every other situation becomes
	        // a result-sending error that carries the log and its returned message.
	        if (!logIntegracaoOperadora.getSituacao().equals("E")) {
	            erros.errosEnvioResultado
	                    .add(new IntegracaoOperadoraException(new Exception(logIntegracaoOperadora.getRetorno()),
	                            logIntegracaoOperadora.getRetorno(), "ENVIO RESULTADO", logIntegracaoOperadora));
	        }
	    }
	} catch (IntegracaoOperadoraException e) {
	    // A failure of the whole send stops the loop and is recorded as a process error. The
	    // holder is still returned.
	    erros.errosProcesso.add(e);
	}

	return erros;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Abre a janela de configuração do protocolo da Unimed Vale dos Sinos de acordo com as informações do XML.
     */
    @Override
    public String configurar(Window parent, String xmlConfig) {
	ConfiguradorIntegracaoOperadoraUnimedValeDosSinos config = ConfiguradorIntegracaoOperadoraUnimedValeDosSinos
	        .novaInstancia(parent);
	config.setXML(xmlConfig);
	// The dialog is modal here, so getOK is read only after the user closes it.
	config.setVisible(true);
	if (config.getOK()) {
	    return config.getXML();
	}

	// On cancel the caller gets back the XML it passed in, so the saved configuration is left
	// unchanged.
	return xmlConfig;
    }

    /**
     * Insere a integração na operadora.
     *
     * @param st
     * @param protocoloCodigo
     * @param valeDosSinosDTO
     * @param tipoOperacao
     * @param comando
     * @throws IntegracaoOperadoraException
     */
    public static void insereIntegracaoOperadora(Statement st,
	                                         FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocoloCodigo,
	                                         ValeDosSinosDTO valeDosSinosDTO,
	                                         String tipoOperacao,
	                                         String[] comando)
	    throws IntegracaoOperadoraException {
	// The caller's Statement is used and is not closed here. A new service instance is created on
	// every call.
	new ValeDosSinosService().insereIntegracaoOperadora(st, protocoloCodigo, valeDosSinosDTO, tipoOperacao,
	        comando);
    }
}
