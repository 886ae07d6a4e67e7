/*
 * Runs the Unimed Uberaba result submission and supplies its configuration dialog.
 * integrarOperadora reuses the inherited erros object, asks UberabaService to send results for the
 * default branch and this convenio using the stored configuration XML, and records every returned
 * log whose situation is not "E" as a send error. A service exception goes into the process errors
 * instead. configurar opens ConfiguradorIntegracaoOperadoraUnimedUberaba and returns either the
 * edited XML or the XML it was given.
 */
package evtevex.integracaooperadoras.sistemas.unimed.uberaba;

import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.Variaveis;
import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.DadosErrosIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.Laboratorio;

import java.awt.Window;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class IntegracaoOperadoraUnimedUberaba extends AbstractIntegracaoOperadora {

    /**
     * Text set as the integration hint while a run is in progress.
     */
    private static final String HINT_EXECUTANDO = "ENVIANDO RESULTADOS AO WEBSERVICE DA OPERADORA UNIMED UBERABA";

    private static final String PROCESSO_CARREGAR_PARAMETROS = "carregando parâmetros";
    private static final String PROCESSO_BUSCA_LOGS = "buscando logs de integração";
    private static final String PROCESSO_MONTA_LINHA = "montando linha de resultado";

    private String codigoLoginConfiguracao = null;
    private String senhaLoginConfiguracao = null;
    private String codigoLaboratorioConfiguracao = null;

    /**
     * Passed unchanged to UberabaService on every run; configurar returns new XML but does not
     * update this field.
     */
    private String xmlConfiguracao;

    /**
     * Construtor que recebe como parâmetro todos os dados necessários para a execução da integração.
     */
    public IntegracaoOperadoraUnimedUberaba(String xmlConfiguracao, int codigoConvenio) {
        this.xmlConfiguracao = xmlConfiguracao;
        // Assigns the inherited convenio field, which both the service call and the configuration
        // dialog receive.
        this.codigoConvenio = codigoConvenio;
    }

    /**
     * Método principal de execução de integração.
     */
    @Override
    public DadosErrosIntegracaoOperadora integrarOperadora() {
        // Limpa possíveis erros gravados anteriormente:
        if (erros == null) {
            // erros is created on the first run and reused afterwards; clearing its three lists
            // ensures that each run reports only its own failures.
            erros = new DadosErrosIntegracaoOperadora();
        } else {
            erros.errosEnvioResultado.clear();
            erros.errosLogin.clear();
            erros.errosProcesso.clear();
        }

        // Inicia integração:
        Laboratorio.setIconeIntegracaoOperadora(this, ICONE_EXECUTANDO);
        Laboratorio.setHintIntegracaoOperadora(this, HINT_EXECUTANDO);

        // Envia os resultados e registra como erro os logs que não ficaram com situação "E":
        try {
            // The convenio is sent as its decimal text, for example 12 becomes "12". If the
            // service throws, no logs are examined and the single exception is all that is
            // reported.
            List<LogIntegracaoOperadora> retorno = new UberabaService().enviarResultado(Variaveis.filialPadrao, String.valueOf(codigoConvenio), xmlConfiguracao);
            for (LogIntegracaoOperadora logIntegracaoOperadora : retorno) {
                // Only the exact situation "E" counts as success; any other value is recorded as a
                // send error whose message is the log's retorno text.
                if (!logIntegracaoOperadora.getSituacao().equals("E")) {
                    erros.errosEnvioResultado.add(new IntegracaoOperadoraException(new Exception(logIntegracaoOperadora.getRetorno()),
                            logIntegracaoOperadora.getRetorno(), "ENVIO RESULTADO", logIntegracaoOperadora));
                }
            }
        } catch (IntegracaoOperadoraException e) {
            // A failure of the service call as a whole is filed under process errors, separate
            // from the per-log send errors.
            erros.errosProcesso.add(e);
        }

        return erros;
    }

    /**
     * Abre a tela de configuração específica para a integração com a Unimed Uberaba, que por sua vez retornará um XML com
     * a configuração informada.
     */
    @Override
    public String configurar(Window parent, String xmlConfig) {
        ConfiguradorIntegracaoOperadoraUnimedUberaba config =
                ConfiguradorIntegracaoOperadoraUnimedUberaba.novaInstancia(parent, codigoConvenio);
        config.setXML(xmlConfig);
        config.setVisible(true);
        // Cancelling returns the incoming XML unchanged. After a confirmed close, the result is
        // whatever getXML builds, which is null if the builder failed.
        if (config.getOK()) {
            return config.getXML();
        } else {
            return xmlConfig;
        }
    }

    /**
     * Builds one message from up to four parts: the upper-cased process name, then " - " with
     * either the IntegracaoOperadoraException's own message or the other exception's toString,
     * then " - " with mensagemErro, then the log's branch, request, exam and material. For
     * example, nomeProcesso "carregando parâmetros" with new Exception("x") and message "m" gives
     * "CARREGANDO PARÂMETROS - java.lang.Exception: x - m". A SQLException also appends the last
     * command run on ConexaoTemporaria.
     */
    private IntegracaoOperadoraException montaExcecao(Exception excecao, LogIntegracaoOperadora log, String mensagemErro, String nomeProcesso) {
        StringBuilder buf = new StringBuilder();
        if (nomeProcesso != null) {
            buf.append(nomeProcesso.toUpperCase());
        }
        if (excecao instanceof IntegracaoOperadoraException) {
            buf.append(" - ").append(((IntegracaoOperadoraException) excecao).getMensagemErro());
        } else {
            if (excecao != null) {
                buf.append(" - ").append(excecao.toString());
            }
            if (excecao instanceof SQLException) {
                buf.append("\nÚltimo comando: ").append(ConexaoTemporaria.getUltimoComando());
            }
        }
        if (mensagemErro != null) {
            buf.append(" - ").append(mensagemErro);
        }
        if (log != null) {
            buf.append("\nDADOS DO LOG: filial = ").
                    append(log.getCodigoFilial()).
                    append(", requisição = ").
                    append(log.getCodigoRequisicao());
            buf.append(", exame = ").
                    append(log.getCodigoExame()).
                    append(", material = ").
                    append(log.getCodigoMaterial()).append(".");
        }
        IntegracaoOperadoraException novaExcecao = new IntegracaoOperadoraException(excecao, buf.toString(), nomeProcesso, log);
        // Copying the original stack trace makes the wrapper point at the site where the failure
        // happened rather than at this method.
        if (excecao != null) {
            novaExcecao.setStackTrace(excecao.getStackTrace());
        }
        return novaExcecao;
    }

    /**
     * Static entry point that delegates every argument, including the varargs comando array, to a
     * new UberabaService. Any IntegracaoOperadoraException it raises propagates to the caller.
     */
    public static void insereIntegracaoOperadora(Statement st, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocoloCodigo, String codigoFilial, String convenio, String codigoRequsicao, String codigoPaciente, String codigoExame, String codigoMaterial, String tipoOperacao, String... comando) throws IntegracaoOperadoraException {
        new UberabaService().insereIntegracaoOperadora(st, protocoloCodigo, codigoFilial, convenio, codigoRequsicao, codigoPaciente, codigoExame, codigoMaterial, tipoOperacao, comando);
    }
}
