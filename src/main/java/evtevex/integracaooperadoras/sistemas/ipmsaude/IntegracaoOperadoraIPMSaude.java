package evtevex.integracaooperadoras.sistemas.ipmsaude;

import evtevex.comum.ConexaoTemporaria;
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

/**
 * Connects the IPM Saúde send to the generic operator integration. It keeps the configuration XML
 * that is parsed on each run.
 */
public class IntegracaoOperadoraIPMSaude extends AbstractIntegracaoOperadora {
    private static final String HINT_EXECUTANDO = "ENVIANDO RESULTADOS AO WEBSERVICE DA OPERADORA IPM SAÚDE";

    private String xmlConfiguracao;

    public IntegracaoOperadoraIPMSaude(String xmlConfiguracao, int codigoConvenio) {
        this.xmlConfiguracao = xmlConfiguracao;
        // codigoConvenio is inherited. It is passed to the service as text and to the
        // configuration window.
        this.codigoConvenio = codigoConvenio;
    }

    /**
     * Builds one message from the process name in upper case, the cause, the extra message and the
     * log identifiers. A SQLException also gets the last executed command appended.
     */
    private IntegracaoOperadoraException montaExcecao(Exception excecao, LogIntegracaoOperadora log, String mensagemErro, String nomeProcesso) {
        StringBuilder buf = new StringBuilder();

        if (nomeProcesso != null)
            buf.append(nomeProcesso.toUpperCase());
        if (excecao instanceof IntegracaoOperadoraException)
            buf.append(" - ").append(((IntegracaoOperadoraException) excecao).getMensagemErro());
        else {
            if (excecao != null)
                buf.append(" - ").append(excecao.toString());
            if (excecao instanceof SQLException)
                buf.append("\nÚltimo comando: ").append(ConexaoTemporaria.getUltimoComando());
        }
        if (mensagemErro != null) buf.append(" - ").append(mensagemErro);
        if (log != null) {
            buf.append("\nDADOS DO LOG: filial = ").append(log.getCodigoFilial()).append(", requisição = ").append(log.getCodigoRequisicao());
            buf.append(", exame = ").append(log.getCodigoExame())
                    .append(", material = ").append(log.getCodigoMaterial())
                    .append(".");
        }
        IntegracaoOperadoraException novaExcecao = new IntegracaoOperadoraException(excecao, buf.toString(), nomeProcesso, log);
        // a exceção interna, se existir, terá o mesmo stack-trace que a externa
        if (excecao != null)
            novaExcecao.setStackTrace(excecao.getStackTrace());
        return novaExcecao;
    }

    /**
     * @param st                          Statement utilizado para acessar a base de dados referenciada
     * @param protocoloCodigo             protocolo de acesso ao webservice (conforme definido em FabricaIntegracaoOperadora)
     * @param codigoFilial                código da filial responsável pela requisição onde o exame se encotra cadastrado
     * @param convenio                    código do convenio desta requisição
     * @param codigoRequsicao             código da requisição
     * @param codigoPaciente              código do paciente desta requisição
     * @param codigoExame                 código do exame desta requisição
     * @param codigoMaterial              código do material
     * @param tipoOperacao                tipo de operação a ser executada
     * @param comando                     pares {tag, valor} com as demais informações necessárias para a utilização do webservice da operadora específica
     * @throws IntegracaoOperadoraException se o comando estiver incorreto ou o XML do log não puder ser criado
     */
    public static void insereIntegracaoOperadora(Statement st, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocoloCodigo, String codigoFilial, String convenio, String codigoRequsicao, String codigoPaciente, String codigoExame, String codigoMaterial, String tipoOperacao, String... comando) throws IntegracaoOperadoraException {
        new IPMSaudeService().insereIntegracaoOperadora(st, protocoloCodigo, codigoFilial, convenio, codigoRequsicao, codigoPaciente, codigoExame, codigoMaterial, tipoOperacao, comando);
    }

    /**
     * Preenche a interface abstrata com os resultados da operadora, indicando
     * os logs que retornaram rejeitados ou reprovados da integradora.
     * @return Um objeto DadosErrosIntegracaoOperadora com os resultados da operadora
     * */
    @Override
    public DadosErrosIntegracaoOperadora integrarOperadora() {
        // The errors object is reused between runs, so its lists are cleared to keep earlier
        // failures from being reported again.
        if (erros == null) {
            erros = new DadosErrosIntegracaoOperadora();
        } else {
            this.erros.errosEnvioResultado.clear();
            this.erros.errosLogin.clear();
            this.erros.errosProcesso.clear();
        }

        // The running icon and hint are set before the send, which may take one web service call
        // per result.
        Laboratorio.setIconeIntegracaoOperadora(this, ICONE_EXECUTANDO);
        Laboratorio.setHintIntegracaoOperadora(this, HINT_EXECUTANDO);

        try {
            // metodo para ver se os resultados do IPM Saude foram todos enviados ou algum retornou erro
            List<LogIntegracaoOperadora> retorno = new IPMSaudeService().enviarResultado(String.valueOf(codigoConvenio), xmlConfiguracao);

            // Null means there was nothing to send and no lookup failed, so nothing is added.
            if (retorno != null) {
                // Any situation other than "E" counts as an error, including "N" from lookup
                // failures and "R" from rejections.
                for (LogIntegracaoOperadora logIntegracaoOperadora : retorno) {
                    //se o log retornou algum error, vai ser gravado a menssagem de erro e vai ser considerado um erro a integração
                    if (!logIntegracaoOperadora.getSituacao().equals("E"))
                        erros.errosEnvioResultado.add(new IntegracaoOperadoraException(
                                new Exception(logIntegracaoOperadora.getRetorno()),
                                logIntegracaoOperadora.getRetorno(),
                                "ENVIO RESULTADO",
                                logIntegracaoOperadora));
                }
            }
        } catch (IntegracaoOperadoraException e) {
            // A failure of the whole batch (database, communication or address) is reported once
            // as a process error, with no per-log entries.
            erros.errosProcesso.add(e);
        }

        return erros;
    }

    /********************************************************************************************************************
     Mostra a janela de configuracoes da integracao da operadora.
     Se as configurações forem gravadas o retorno é xmlConfig com as alterações feitas.
     Se as configurações forem canceladas o retorno é xmlConfig inalterado.
     *********************************************************************************************************************/
    @Override
    public String configurar(Window parent, String xmlConfig) {
        ConfiguradorIntegracaoOperadoraIPMSaude configuradorIntegracaoOperadoraIPMSaude = ConfiguradorIntegracaoOperadoraIPMSaude.novaInstancia(parent, codigoConvenio);

        configuradorIntegracaoOperadoraIPMSaude.setXML(xmlConfig);
        configuradorIntegracaoOperadoraIPMSaude.setVisible(true);

        // Only a confirmed window returns its XML. Closing or cancelling falls through to the
        // original text.
        if (configuradorIntegracaoOperadoraIPMSaude.getOK()) return configuradorIntegracaoOperadoraIPMSaude.getXML();

        // configuração cancelada
        return xmlConfig;
    }
}
