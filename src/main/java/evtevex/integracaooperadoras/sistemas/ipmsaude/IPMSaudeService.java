/*
 * Sends laboratory exam results to the IPM Saúde web service and keeps the integration log rows in
 * step with the answers, with IPMSaudeDao doing all database work. enviarResultado reads the
 * settings from the configuration XML and loads the convenio's logs. It collects the
 * result-sending operations and posts each one to the SOAP port with a daily MD5 access key.
 * Rejected answers are saved on their log at once; accepted ones are passed to the DAO together at
 * the end. insereIntegracaoOperadora queues a new log row with an XML payload, and
 * consultaRequisicao asks the service about one requisition using the same key scheme.
 */
package evtevex.integracaooperadoras.sistemas.ipmsaude;

import atende.net.IdentificacaoRequisicao;
import atende.net.IdentificacaoResultado;
import atende.net.InformacoesListaResultados;
import atende.net.InformacoesRetornoRequisicao;
import atende.net.InformacoesRetornoResultado;
import atende.net.RetornoErro;
import atende.net.SAUIntegraLaboratorioLocator;

import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.ipmsaude.models.IPMSaudeVO;
import evtevex.integracaooperadoras.sistemas.ipmsaude.models.OperacaoIPMSaude;
import evtevex.integracaooperadoras.sistemas.ipmsaude.models.RetornoIPMSaudeVO;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.rpc.ServiceException;

import org.apache.commons.codec.digest.DigestUtils;

public class IPMSaudeService {
    private static final String TAG_EXPORTACAO_INTEGRACAO_OPERADORA = "integracaooperadora";
    private static final String TAG_EXPORTACAO_NOME_INTEGRACAO = "nomeintegracaooperadora";

    private IPMSaudeDao dao;
    /**
     * Starts as true and is never changed here, so every debug message and the debug-only block in
     * enviarResultado always print.
     */
    private boolean debug = true;

    public IPMSaudeService() {
        dao = new IPMSaudeDao();
    }

    /**
     * Converts a SQLException into an IntegracaoOperadoraException whose message includes the
     * driver's text, so callers handle only one exception type.
     */
    public ArrayList<LogIntegracaoOperadora> buscaLogs(String codigoConvenio) throws IntegracaoOperadoraException {
        try {
            return dao.buscaLogs(codigoConvenio);
        } catch (SQLException e) {
            throw new IntegracaoOperadoraException(e, "Não foi possível buscar os logs de integração.\n" + e.getMessage(), " buscando logs de integração", null);
        }
    }

    /**
     * Returns the DAO-updated logs plus the failed ones when any operation was sent, just the
     * failed logs when nothing could be sent, and null when there was neither.
     */
    public List<LogIntegracaoOperadora> enviarResultado(String codigoConvenio, String xmlConfiguracao) throws IntegracaoOperadoraException {
        IPMSaudeVO ipmSaudeVO = new IPMSaudeVO();
        // With an empty configuration the IPMSaudeVO keeps its defaults, and the URL and key are
        // then whatever the VO starts with.
        if (!Funcoes.textoVazio(xmlConfiguracao)) {
            String codigoCnes = null;
            Integer codigoProfissional = null;
            boolean enviarLaudoEmImagem = false;
            boolean enviarLaudoVersao2 = false;
            boolean enviarRodapeLaudo = false;

            if (!Funcoes.textoVazio(StringUtil.getValor(xmlConfiguracao, "cnes")))
                codigoCnes = StringUtil.getValor(xmlConfiguracao, "cnes");
            if (!Funcoes.textoVazio(StringUtil.getValor(xmlConfiguracao, "codigo")))
                codigoProfissional = Integer.parseInt(StringUtil.getValor(xmlConfiguracao, "codigo"));
            if (!Funcoes.textoVazio(StringUtil.getValor(xmlConfiguracao, "enviarLaudoEmImagem")))
                enviarLaudoEmImagem = StringUtil.getBoolean(StringUtil.getValor(xmlConfiguracao, "enviarLaudoEmImagem"));
            if (!Funcoes.textoVazio(StringUtil.getValor(xmlConfiguracao, "enviarLaudoVersao2")))
                enviarLaudoVersao2 = StringUtil.getBoolean(StringUtil.getValor(xmlConfiguracao, "enviarLaudoVersao2"));
            if (!Funcoes.textoVazio(StringUtil.getValor(xmlConfiguracao, "enviarRodapeLaudo")))
                enviarRodapeLaudo = StringUtil.getBoolean(StringUtil.getValor(xmlConfiguracao, "enviarRodapeLaudo"));

            if (codigoCnes != null)
                ipmSaudeVO.setCnes(codigoCnes);
            // Unlike the CNES and professional code, these values are copied without an emptiness
            // check.
            ipmSaudeVO.setChaveIntegracao(StringUtil.getValor(xmlConfiguracao, "chave"));
            ipmSaudeVO.setUrl(StringUtil.getValor(xmlConfiguracao, "enderecoWebService"));
            if (codigoProfissional != null)
                ipmSaudeVO.setCodigoProfissional(codigoProfissional);
            ipmSaudeVO.setNomeProfissional(StringUtil.getValor(xmlConfiguracao, "nome"));
            ipmSaudeVO.setCpfProfissional(StringUtil.getValor(xmlConfiguracao, "cpf"));
            ipmSaudeVO.setCnsProfissional(StringUtil.getValor(xmlConfiguracao, "cns"));
            ipmSaudeVO.setConselhoTipoProfissional(StringUtil.getValor(xmlConfiguracao, "conselho"));
            ipmSaudeVO.setConselhoNumeroProfissional(StringUtil.getValor(xmlConfiguracao, "numero"));
            ipmSaudeVO.setConselhoEstadoProfisisonal(StringUtil.getValor(xmlConfiguracao, "estado"));
            ipmSaudeVO.setCbosProfissional(StringUtil.getValor(xmlConfiguracao, "cbos"));
            ipmSaudeVO.setSexoProfissional(StringUtil.getValor(xmlConfiguracao, "sexo"));
            ipmSaudeVO.setEnviarCabecalhoLaudo(StringUtil.getValor(xmlConfiguracao, "enviaCabecalhoLaudo"));
            ipmSaudeVO.setEnviarLaudoEmImagem(enviarLaudoEmImagem);
            ipmSaudeVO.setEnviarLaudoVersao2(enviarLaudoVersao2);
            ipmSaudeVO.setEnviarRodapeLaudo(enviarRodapeLaudo);
        }
        // Every log for the convenio is loaded; later steps also use this full list to match
        // responses back to their log.
        ArrayList<LogIntegracaoOperadora> listaLogs = buscaLogs(codigoConvenio);
        //Separando os registros que sao de envio de resultado
        List<OperacaoIPMSaude> listaOperacoes = new ArrayList<OperacaoIPMSaude>();
        List<LogIntegracaoOperadora> erros = new ArrayList<LogIntegracaoOperadora>();

        for (LogIntegracaoOperadora logIntegracaoOperadora : listaLogs) {
            // Only result-sending logs become operations, and other operation types are ignored
            // here.
            if (logIntegracaoOperadora.getTipoOperacao() == AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.ENVIO_RESULTADO) {
                try {
                    // The DAO gets the growing list and its return value replaces it, so
                    // operations from all logs build up in one list.
                    listaOperacoes = dao.buscarResultados(logIntegracaoOperadora, listaOperacoes);
                } catch (IntegracaoOperadoraException e) {
                    // A log whose results cannot be read is marked "N" and kept only in memory as
                    // an error; it is not sent.
                    logIntegracaoOperadora.setRetorno(e.getMensagemErro());
                    logIntegracaoOperadora.setSituacao("N");

                    erros.add(logIntegracaoOperadora);
                }
            }
        }

        // The service is contacted only when at least one operation was built, and one locator
        // serves the whole loop.
        if (!listaOperacoes.isEmpty()) {
            try {
                List<RetornoIPMSaudeVO> listaRetornos = new ArrayList<RetornoIPMSaudeVO>();
                SAUIntegraLaboratorioLocator sauILL = new SAUIntegraLaboratorioLocator();

                for (OperacaoIPMSaude operacaoIPMSaude : listaOperacoes) {
                    LogIntegracaoOperadora lio = operacaoIPMSaude.getLogIntegracaoOperadora();
                    this.debug("Enviando F " + lio.getCodigoFilial() + " R " + lio.getCodigoRequisicao()
                            + " E " + lio.getCodigoExame()
                            + " M " + lio.getCodigoMaterial() + new Date());


                    InformacoesRetornoResultado informacoesRetornoResultado = null;

                    IdentificacaoResultado identificacaoResultado = new IdentificacaoResultado();

                    // The access key is recomputed for each send because it includes the current
                    // date.
                    identificacaoResultado.setChave(this.chaveAcesso(ipmSaudeVO.getCnes(), ipmSaudeVO.getChaveIntegracao()));
                    identificacaoResultado.setCnesprestador(ipmSaudeVO.getCnes());
                    // Each call carries exactly one result list, so there is one web-service round
                    // trip per operation.
                    identificacaoResultado.setListaresultados(new InformacoesListaResultados[]{operacaoIPMSaude.getInformacoesListaResultados()});

                    // A new URL is built from the configured address on each pass; a malformed
                    // address raises MalformedURLException, which the catch below turns into the
                    // "invalid link" message.
                    informacoesRetornoResultado = sauILL.getSAUIntegraLaboratorioPort(new URL(ipmSaudeVO.getUrl())).setResultado(identificacaoResultado);

                    System.out.println("=================");
                    System.out.println("Resultado:: " + operacaoIPMSaude.getInformacoesListaResultados().getResultado());

                    if (debug) {
                        System.out.println("========");
                        System.out.println("informacoesRetornoResultado: " + informacoesRetornoResultado);
                        System.out.println("informacoesRetornoResultado.getRetorno: " + informacoesRetornoResultado.getRetorno());
                        System.out.println("========");
                        System.out.println("requisicao: " + operacaoIPMSaude.getLogIntegracaoOperadora().getCodigoRequisicao()
                                + " / retorno ==== " + (informacoesRetornoResultado != null && !Funcoes.textoVazio(informacoesRetornoResultado.getRetorno()) ? informacoesRetornoResultado.getRetorno() : "infomacoes nulas"));
                    }

                    // The flag is overwritten for each error, so only the last error in the array
                    // decides it. The test uses contains, so an id such as "128" also counts.
                    boolean isRetornoCodigo28 = false;
                    RetornoErro[] arrayRetorno = informacoesRetornoResultado.getErro();

                    if (arrayRetorno != null) {
                        for (RetornoErro retorno : arrayRetorno) {
                            System.out.println("ERRO: "+ retorno.getDescricao() + "/ " + retorno.getId());
                            isRetornoCodigo28 = retorno.getId().contains("28");
                        }
                    }

                    // An answer that has errors and whose last error is not the 28 case is treated
                    // as a rejection.
                    if (!Funcoes.objectIsNull(informacoesRetornoResultado.getErro()) && !isRetornoCodigo28) {

                        // Finds the log for this requisition, branch, exam and material that is
                        // not already an error, so the rejection is stored on the right row.
                        LogIntegracaoOperadora log = this.logAtual(listaLogs, operacaoIPMSaude, erros);

                        if (!Funcoes.objectIsNull(log)) {
                            StringBuilder mensagemRetorno = new StringBuilder("");
                            // "R" marks the log as rejected by the integradora; this status is
                            // saved right after the message is built.
                            log.setSituacao("R");

                            // Error text is built as "(id) description" lines joined by newlines,
                            // for example "(25) ..." followed by "(9) ...".
                            for (RetornoErro retornoErro : informacoesRetornoResultado.getErro()) {
                                if (!mensagemRetorno.toString().isEmpty())
                                    mensagemRetorno.append("\n");

                                mensagemRetorno.append("(").append(retornoErro.getId()).append(") ").append(retornoErro.getDescricao());

                                // The extra hints are added only when the result text sent was
                                // empty. Both tests use contains, so id "15" matches the "5" test
                                // too.
                                if (retornoErro.getId().contains("25")
                                        && operacaoIPMSaude.getInformacoesListaResultados().getResultado().isEmpty()) {
                                    mensagemRetorno.append("\nProblemas ao converter o resultado para o padrão da integradora.");
                                }

                                if (retornoErro.getId().contains("5")
                                        && operacaoIPMSaude.getInformacoesListaResultados().getResultado().isEmpty()) {
                                    System.out.println("CNES inválido ou inexistente");
                                    mensagemRetorno.append("\nCNES inválido ou inexistente.");
                                }

                                // This test looks at the whole message built so far, so digits in
                                // ids or descriptions both count. The explanatory prefix goes in
                                // front of everything gathered up to that point.
                                if (mensagemRetorno.toString().contains("9")
                                        && mensagemRetorno.toString().contains("10")) {
                                    mensagemRetorno = new StringBuilder("O Exame não foi encontrado na base de dados da integradora. \n")
                                            .append(mensagemRetorno);
                                }
                            }
                            log.setRetorno(mensagemRetorno.toString());
                        }
                        if (log != null) {
                            // Rejected logs are written to the database at once and also go into
                            // erros, so logAtual will not pick them again and they are returned to
                            // the caller.
                            dao.salvarErro(log, log.getSituacao(), log.getRetorno());
                            erros.add(log);
                        }
                        // Skips the success path, so a rejected operation never reaches
                        // atualizarLogs.
                        continue;

                    } else {
                        RetornoIPMSaudeVO retornoIPMSaudeVO = new RetornoIPMSaudeVO();

                        retornoIPMSaudeVO.setInformacoesRetornoResultado(informacoesRetornoResultado);

                        // An error whose id contains "28" is treated as already registered: the
                        // answer is given a fixed message and added to the returns.
                        if (isRetornoCodigo28) {
                            retornoIPMSaudeVO.getInformacoesRetornoResultado().setRetorno("Laudo do exame já registrado na IPM.");
                            retornoIPMSaudeVO.setOperacaoIPMSaude(operacaoIPMSaude);
                            listaRetornos.add(retornoIPMSaudeVO);

                            LogIntegracaoOperadora log = this.logAtual(listaLogs, operacaoIPMSaude, erros);
                            if (log != null) {
                                // The matching log is also marked "R" with the same message
                                // through rejeitarErro. Because the answer is in listaRetornos,
                                // atualizarLogs processes it as well.
                                dao.rejeitarErro(log, "R", "Laudo do exame já registrado na IPM.");
                            }
                            continue;

                        }

                        // Answers without errors are kept with their operation so the DAO can
                        // match each answer to its log.
                        retornoIPMSaudeVO.setOperacaoIPMSaude(operacaoIPMSaude);
                        listaRetornos.add(retornoIPMSaudeVO);
                    }
                }

                // All accepted answers are saved together after the loop, and the failed logs are
                // added to the list the DAO returns.
                List<LogIntegracaoOperadora> logs = dao.atualizarLogs(listaRetornos, codigoConvenio);
                logs.addAll(erros);

                return logs;
            } catch (SQLException e) {
                throw new IntegracaoOperadoraException(e, "Não foi possível salvar as informações recebidas!", "comunicação com integradora", null);
            } catch (RemoteException | ServiceException e) {
                StringBuilder erro = new StringBuilder("A comunicação com a integradora não foi realizada! \n");
                if (e.getMessage().contains("envelope tag")) {
                    erro.append("Link do web service inválido.\n");
                    erro.append("Verifique o endereço informado para integração.");
                } else {
                    erro.append(e.getMessage());
                }
                throw new IntegracaoOperadoraException(e, erro.toString(), "comunicação com integradora", null);
            } catch (MalformedURLException e) {
                throw new IntegracaoOperadoraException(e, "A comunicação com a integradora não foi realizada! \n" +
                        "Link do web service inválido.\n" +
                        "Verifique o endereço informado para integração.", "comunicação com integradora", null);
            }
        } else {
            // Reached only when no operation could be built, so any reading failures are returned
            // and an empty run gives null.
            if (listaOperacoes.isEmpty() && !erros.isEmpty()) {
                return erros;
            }
        }
        return null;
    }

    /**
     * The varargs come as tag/value pairs after the fixed log columns, and an odd count is refused
     * before any database work.
     */
    public void insereIntegracaoOperadora(Statement st, FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora protocolo, String filial, String convenio, String codigoRequsicao, String codigoPaciente, String codigoExame, String codigoMaterial, String tipoOperacao, String... comando) throws IntegracaoOperadoraException {
        if (comando.length % 2 > 0) {
            throw new IntegracaoOperadoraException(null, "O comando informado esta incorreto", "IPMSaudeService", null);
        }
        // Se o convênio não estiver marcado para usar a integração com laboratórios não faz a
        // inserção dos dados na tabela LogIntegracaoOperadora

        if (!this.dao.isConvenioUtilizaIntegracaoOperadora(filial, convenio, st)) {
            // Convenios without the integration enabled return quietly, so callers do not need to
            // check first.
            return;
        }

        XMLStringBuilder xml = new XMLStringBuilder();

        xml.abrir(TAG_EXPORTACAO_INTEGRACAO_OPERADORA);
        // The payload always starts with the protocol description, followed by the caller's pairs
        // in their given order.
        xml.escrever(TAG_EXPORTACAO_NOME_INTEGRACAO, protocolo.getDescricao());

        // Steps by two: ("cnes", "123", "obs", "x") writes tag cnes with value 123, then tag obs
        // with value x.
        for (int i = 0; i < comando.length; i += 2) {
            xml.escrever(comando[i], comando[i + 1]);
        }

        try {
            xml.fechar(TAG_EXPORTACAO_INTEGRACAO_OPERADORA);
        } catch (XMLStringBuilderException e1) {
            throw new IntegracaoOperadoraException(e1, "Não foi possível criar o XML do log de integração com operadora de saúde.\n" + e1.getMessage(), "inserir log", null);
        }

        // The statement passed in is handed on, so the insert runs on the caller's connection
        // along with its other work.
        dao.insereIntegracaoOperadora(st, protocolo, filial, convenio, codigoRequsicao, codigoPaciente, codigoExame, codigoMaterial, tipoOperacao, xml);
    }

    public Registro getInformacaoRequisicao(Statement st, String codigoFilial, String codigoRequisicao) throws Exception {
        return dao.getInformacaoRequisicao(st, codigoFilial, codigoRequisicao);
    }

    /**
     * Returns the first log in the full list whose requisition, branch, exam and material equal
     * the operation's log, skipping logs already in erros; returns null when none matches.
     */
    private LogIntegracaoOperadora logAtual(ArrayList<LogIntegracaoOperadora> listaLogs, OperacaoIPMSaude operacaoIPMSaude, List<LogIntegracaoOperadora> erros) {
        for (LogIntegracaoOperadora lio : listaLogs) {
            // Requisition, branch and material are compared as strings via toString and
            // String.valueOf, so the two sides can hold different numeric types.
            if (operacaoIPMSaude.getLogIntegracaoOperadora().getCodigoRequisicao().toString().equals(String.valueOf(lio.getCodigoRequisicao())) &&
                    operacaoIPMSaude.getLogIntegracaoOperadora().getCodigoFilial().toString().equals(String.valueOf(lio.getCodigoFilial())) &&
                    operacaoIPMSaude.getLogIntegracaoOperadora().getCodigoExame().equals(lio.getCodigoExame()) &&
                    operacaoIPMSaude.getLogIntegracaoOperadora().getCodigoMaterial().toString().equals(String.valueOf(lio.getCodigoMaterial())) &&
                    !erros.contains(lio)
            ) {
                return lio;
            }
        }
        return null;
    }

    private String md5(String chaveAcesso) {
        return DigestUtils.md5Hex(chaveAcesso);
    }

    /**
     * Builds "CNES-chave-date-IPM", with the date as eight digits in ddMMyyyy order, and returns
     * its MD5 as lowercase hex. For example, CNES "123" and chave "abc" hash
     * "123-abc-<ddMMyyyy>-IPM", so the key changes every day.
     */
    private String chaveAcesso(String CNES, String chave) {
        StringBuilder buf = new StringBuilder(CNES);
        buf.append("-")
                .append(chave)
                .append("-")
                .append(Funcoes.formataData("ddMMyyyy", new Date()))
                .append("-IPM");
        return this.md5(buf.toString());
    }

    public IPMSaudeVO getConvenioUtilizaIntegracaoOperadora(Statement st, String codigoFilial, String codigoConvenio) throws IntegracaoOperadoraException {
        return dao.getConvenioUtilizaIntegracaoOperadora(st, codigoFilial, codigoConvenio);
    }

    /**
     * metodo is read by position: [0] is the requisition number, [1] the client CPF and [2] the
     * client CNS, so it must have at least three elements.
     */
    public InformacoesRetornoRequisicao consultaRequisicao(Statement st, String codigoFilial, String codigoConvenio, String[] metodo) throws RemoteException, ServiceException, MalformedURLException, IntegracaoOperadoraException {
        InformacoesRetornoRequisicao informacoesRetornoRequisicao;
        IPMSaudeVO ipmSaudeVO = this.getConvenioUtilizaIntegracaoOperadora(st, codigoFilial, codigoConvenio);
        Integer requisicao = null;
        // An empty requisition number is sent as null, which leaves the lookup to the CPF or CNS;
        // non-numeric text throws NumberFormatException.
        if (!metodo[0].isEmpty()) {
            requisicao = Integer.parseInt(metodo[0]);
        }

        IdentificacaoRequisicao identificacaoRequisicao = new IdentificacaoRequisicao();
        identificacaoRequisicao.setChave(this.chaveAcesso(ipmSaudeVO.getCnes(), ipmSaudeVO.getChaveIntegracao()));
        identificacaoRequisicao.setCnesprestador(String.valueOf(ipmSaudeVO.getCnes()));
        identificacaoRequisicao.setCodrequis(requisicao);
        identificacaoRequisicao.setClientecpf(metodo[1]);
        identificacaoRequisicao.setClientecns(metodo[2]);

        SAUIntegraLaboratorioLocator sauILL = new SAUIntegraLaboratorioLocator();
        // Here the address is set on the locator itself rather than passed as a URL, so a bad
        // address fails when the port is requested.
        sauILL.setSAUIntegraLaboratorioPortEndpointAddress(ipmSaudeVO.getUrl());
        informacoesRetornoRequisicao = sauILL.getSAUIntegraLaboratorioPort().getRequisicao(identificacaoRequisicao);

        return informacoesRetornoRequisicao;
    }

    /**
     * Printing depends on the debug field, which is fixed to true in this class.
     */
    private void debug(String mensagem) {
        if (this.debug) {
            System.out.println(mensagem);
        }
    }
}
