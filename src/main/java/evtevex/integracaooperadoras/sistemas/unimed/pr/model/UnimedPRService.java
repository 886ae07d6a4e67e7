/*
 * Sends laboratory exam results to the Unimed PR result registry web service and records the
 * outcome on each pending integration log. The public enviarResultado reads the convênio's
 * configuration XML into instance fields and loads the logs through UnimedPRDao. For each
 * result-sending log it loads the log's database records, validates them, builds an
 * EventosSumarioClinico tree and posts it through the Axis stub. The tree holds the beneficiary,
 * the information origin, and one lab exam entry per record with its analyte results and a PDF
 * report. Every builder reads the configuration fields, so they only hold the current convênio's
 * values after enviarResultado has filled them. Failures are caught per log, turned into a return
 * text and situation "R", and saved back through the DAO.
 */
package evtevex.integracaooperadoras.sistemas.unimed.pr.model;

import br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao.ArquivoLaudo;
import br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao.Descricao;
import br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao.ElementoTerm;
import br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao.EntidadeSaude;
import br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao.EventosSumarioClinico;
import br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao.EventosSumarioClinicoBeneficiario;
import br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao.EventosSumarioClinicoInformacaoClinica;
import br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao.EventosSumarioClinicoInformacaoClinicaExamesLaboratorio;
import br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao.EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorio;
import br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao.EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioDetalheAmostra;
import br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao.EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioFatores;
import br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao.EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioResultadosExameResultadoExame;
import br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao.EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioResultadosExameResultadoExameResultadosAnalitoResultadoAnalito;
import br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao.EventosSumarioClinicoOrigemInformacao;
import br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao.EventosSumarioClinicoOrigemInformacaoEntidade;
import br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao.EventosSumarioClinicoOrigemInformacaoEntidadeCodigoEntidade;
import br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao.EventosSumarioClinicoOrigemInformacaoEntidadeIdentificacaoEntidade;
import br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao.EventosSumarioClinicoOrigemInformacaoIdentificacaoProfissional;
import br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao.Medico;
import br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao.Profissional;
import br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao.RegistroResultadoExamePadrao_ServiceLocator;
import br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao.RespostaEventosSumarioClinico;
import br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao.TipoEntidade;
import br.com.unimed.integracao_res.schemas.servico.envio.resultado_exame.padrao_unimed.RegistroResultadoExamePadrao._envioDadosLaboratorioStub;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.integracaooperadoras.sistemas.AbstractIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.DadosErrosIntegracaoOperadora;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.integracaooperadoras.sistemas.util.LogIntegracaoOperadora;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.net.URL;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.axis.AxisFault;
import org.w3c.dom.Element;

public class UnimedPRService {

    /**
     * Collects non-fatal problems found while building result lines, such as a missing
     * unit-of-measure field; it is recreated at the start of each enviarResultado call and its
     * entries are never thrown.
     */
    private DadosErrosIntegracaoOperadora erros;
    /**
     * Shared DAO instance used for loading each log's records, updating logs and the Unimed PR
     * check.
     */
    private UnimedPRDao dao = new UnimedPRDao();
    private String xmlConfiguracao;
    /**
     * Web service address; the stub is built from new URL(url) on every send, so a malformed value
     * makes each log fail with MalformedURLException.
     */
    private String url;
    private String codigoLaboratorio;
    private String codigoUnimed;
    private String medicoExecutor;
    /**
     * validarCampos does not check this value; it is parsed with Long.parseLong for each exam, so
     * an empty or non-numeric value surfaces as NumberFormatException and rejects the log.
     */
    private String codigoMedico;
    private String ufMedico;
    private String conselhoMedico;
    private String usuario;
    private String senha;
    /**
     * Checked for non-empty text in validarCampos and later converted with Long.valueOf, so it
     * must also be numeric.
     */
    private String cnes;
    private String nomeEntidade;

    /**
     * Process name passed to montaExcecao for every error raised while turning result fields into
     * lines; montaExcecao upper-cases it as the message prefix.
     */
    private final static String PROCESSO_MONTA_LINHA = "montando linha de resultado";

    /**
     * Value of descricaoSituacao in the web service answer that marks a log as sent ("E"); any
     * other value marks it "R".
     */
    private final static String TRANSACAO_SUCESSO = "SUCESSO";

    /**
     * Returns the full list of logs loaded for the convênio, including those of other operation
     * types, which are left untouched; the result-sending ones come back with retorno and situacao
     * set and already saved.
     */
    public List<LogIntegracaoOperadora> enviarResultado(String codigoConvenio, String xmlConfiguracao) {

        ArrayList<LogIntegracaoOperadora> listaLogs = null;
        this.xmlConfiguracao = xmlConfiguracao;

        // Each value is taken by tag name from the configuration XML; they feed validarCampos and
        // every builder below, so they must be set before any log is processed.
        codigoLaboratorio = StringUtil.getValor(xmlConfiguracao, "codigoLaboratorio");
        codigoUnimed = StringUtil.getValor(xmlConfiguracao, "codigoUnimed");
        medicoExecutor = StringUtil.getValor(xmlConfiguracao, "nomeMedico");
        codigoMedico = StringUtil.getValor(xmlConfiguracao, "codigoMedico");
        ufMedico = StringUtil.getValor(xmlConfiguracao, "ufMedico");
        conselhoMedico = StringUtil.getValor(xmlConfiguracao, "conselhoMedico");
        url = StringUtil.getValor(xmlConfiguracao, "enderecoWebService");
        usuario = StringUtil.getValor(xmlConfiguracao, "usuario");
        senha = StringUtil.getValor(xmlConfiguracao, "senha");
        cnes = StringUtil.getValor(xmlConfiguracao, "cnes");
        nomeEntidade = StringUtil.getValor(xmlConfiguracao, "nomeEntidade");

        erros = new DadosErrosIntegracaoOperadora();

        listaLogs = getLogsIntegracao(codigoConvenio);
        // Logs are grouped by requisition code before each send, but the private enviarResultado
        // removes the entry it reads, so the map normally holds only the log just added and each
        // send covers that log's records.
        HashMap<String, ArrayList<LogIntegracaoOperadora>> mapRequisicoes = new HashMap<String, ArrayList<LogIntegracaoOperadora>>();
        for (LogIntegracaoOperadora log : listaLogs) {
            if (log.getTipoOperacao() == AbstractIntegracaoOperadora.TipoOperacaoIntegracaoOperadora.ENVIO_RESULTADO) {
                try {
                    String reqCodigo = log.getCodigoRequisicao().toString();
                    if (mapRequisicoes.containsKey(reqCodigo)) {
                        mapRequisicoes.get(reqCodigo).add(log);
                    } else {
                        ArrayList<LogIntegracaoOperadora> logsIntegracao = new ArrayList<LogIntegracaoOperadora>();
                        logsIntegracao.add(log);
                        mapRequisicoes.put(reqCodigo, logsIntegracao);
                    }

                    RespostaEventosSumarioClinico resposta = enviarResultado(mapRequisicoes, log);
                    // A null answer means the DAO returned no records for the log, so the log is
                    // neither changed nor updated.
                    if(null != resposta){
                        log.setRetorno(resposta.getDescricaoMensagem() + " " + resposta.getMensagemEnvioID());
                        // Example: descricaoSituacao "SUCESSO" gives situacao "E"; anything else
                        // gives "R", while the message and the send id go to retorno in both
                        // cases.
                        log.setSituacao(resposta.getDescricaoSituacao().equals(TRANSACAO_SUCESSO) ? "E" : "R");
                        atualizarLog(log, true);
                    }
                } catch (Exception e) {
                    String retorno = e.getMessage();
                    // Axis faults carry the service's own error in the fault detail; when the
                    // first detail element has at least two child nodes, its ns0:mensagem_erro and
                    // ns0:detalhe texts replace the generic exception message.
                    if (e instanceof AxisFault) {
                        Element[] faultDetails = ((AxisFault) e).getFaultDetails();

                        if (null != faultDetails && faultDetails.length >= 1 && faultDetails[0].getChildNodes().getLength() >= 2) {
                            String detalhe = faultDetails[0].getElementsByTagName("ns0:detalhe").item(0).getTextContent();
                            String mensagem = faultDetails[0].getElementsByTagName("ns0:mensagem_erro").item(0).getTextContent();

                            // Example: mensagem "X" and detalhe "Y" give the retorno "X:\nY".
                            retorno = String.format("%s:\n%s", mensagem, detalhe);
                        }
                    }

                    log.setRetorno(retorno);
                    log.setSituacao("R");
                    // If saving the rejected log also fails, Conexao.anulaSQL is called; only when
                    // that throws is the original exception's message shown through ErrorLogger,
                    // and processing continues with the next log either way.
                    try {
                        atualizarLog(log, true);
                    } catch (Exception e1) {
                        try {
                            Conexao.anulaSQL();
                        } catch (SQLException e2) {
                            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
                        }
                    }
                }
            }

        }
        return listaLogs;
    }

    /**
     * Both sent and rejected logs are saved with exportado set to true by the caller.
     */
    private void atualizarLog(LogIntegracaoOperadora log, boolean exportado) throws Exception {
        dao.atualizarLog(log, exportado);
    }

    /**
     * Takes each requisition's log list, removing its entry before use, and for the first log
     * whose records are found returns the service answer at once; returns null when no log in the
     * map has records.
     */
    private RespostaEventosSumarioClinico enviarResultado(HashMap<String, ArrayList<LogIntegracaoOperadora>> mapLogs, LogIntegracaoOperadora log) throws Exception {
        // Monta os dados de resultado de cada requisicao
        for (String key : mapLogs.keySet()) {

            ArrayList<LogIntegracaoOperadora> logs = mapLogs.get(key);
            // Removing the entry here, before any validation or send, means a failing log is also
            // dropped from the map.
            mapLogs.remove(key);

            for (LogIntegracaoOperadora logIntegracao : logs) {
                // A null list means there is no data for this log; the loop moves on without
                // sending.
                ArrayList<Registro> registros = dao.getDados(logIntegracao);
                if (registros != null) {
                    validarCampos(registros, logIntegracao);

                    EventosSumarioClinico sumario = new EventosSumarioClinico();
                    // Beneficiary and origin come from the first record, which carries the
                    // requisition-level columns; every record becomes one exam entry.
                    sumario.setBeneficiario(getBeneficiario(registros.get(0)));
                    sumario.setOrigemInformacao(getOrigemInformacao(registros.get(0)));
                    sumario.setInformacaoClinica(getInformacaoClinica(registros));

                    // A new stub is created for each send with the configured address and HTTP
                    // credentials.
                    _envioDadosLaboratorioStub envio = new _envioDadosLaboratorioStub(new URL(url), new RegistroResultadoExamePadrao_ServiceLocator());
                    envio.setUsername(usuario);
                    envio.setPassword(senha);

                    // Returning here ends the method after the first send, so at most one log is
                    // sent per call.
                    return envio.registroResultadoExameOperation(sumario);
                }
            }
        }
        return null;
    }

    /**
     * Checks configuration and record data in a fixed order and throws on the first failure, with
     * a message naming the filial and the convênio or requisição; the caller stores that message
     * as the log's retorno. Only the missing-password case throws IntegracaoOperadoraException,
     * the others a plain Exception.
     */
    private void validarCampos(ArrayList<Registro> registros, LogIntegracaoOperadora logIntegracao) throws Exception {
        Registro requisicao = registros.get(0);
        if (Funcoes.textoVazio(codigoUnimed)) {
            StringBuilder exception = new StringBuilder();
            exception.append("Código da unimed não informado. \n");
            exception.append("Filial ");
            exception.append(logIntegracao.getCodigoFilial()).append(" convênio ").append(logIntegracao.getCodigoConvenio());
            throw new Exception(exception.toString());
        }
        if (Funcoes.textoVazio(codigoLaboratorio)) {
            StringBuilder exception = new StringBuilder();
            exception.append("Código do laboratório não informado. \n");
            exception.append("Filial ");
            exception.append(logIntegracao.getCodigoFilial()).append(" convênio ").append(logIntegracao.getCodigoConvenio());
            throw new Exception(exception.toString());
        }
        if (Funcoes.textoVazio(usuario)) {
            StringBuilder exception = new StringBuilder();
            exception.append("Usuário não informado. \n");
            exception.append("Filial ");
            exception.append(logIntegracao.getCodigoFilial()).append(" convênio ").append(logIntegracao.getCodigoConvenio());
            throw new Exception(exception.toString());
        }
        if (Funcoes.textoVazio(cnes)) {
            StringBuilder exception = new StringBuilder();
            exception.append("CNES não informado ao convênio. \n");
            exception.append("Filial ");
            exception.append(logIntegracao.getCodigoFilial()).append(" convênio ").append(logIntegracao.getCodigoConvenio());
            throw new Exception(exception.toString());
        }
        if (Funcoes.textoVazio(senha)) {
            StringBuilder exception = new StringBuilder();
            exception.append("Senha não informado. \n");
            exception.append("Filial ");
            exception.append(logIntegracao.getCodigoFilial()).append(" convênio ").append(logIntegracao.getCodigoConvenio());
            throw new IntegracaoOperadoraException(new Exception(), exception.toString(), "Resultado", logIntegracao);
        }

        if (Funcoes.textoVazio(medicoExecutor)) {
            StringBuilder exception = new StringBuilder();
            exception.append("Médico executor não informado no cadastro do convênio. \n");
            exception.append("Filial ");
            exception.append(logIntegracao.getCodigoFilial()).append(" convênio ").append(logIntegracao.getCodigoConvenio());
            throw new Exception(exception.toString());
        }

        if (Funcoes.textoVazio(requisicao.getString("matricula"))) {
            StringBuilder exception = new StringBuilder();
            exception.append("Matricula não informada. \n");
            exception.append("Filial ");
            exception.append(logIntegracao.getCodigoFilial()).append(" requisição ").append(logIntegracao.getCodigoRequisicao());
            throw new Exception(exception.toString());
        }

        // Only 13 and 17 characters are accepted because getBeneficiario splits the registration
        // by exactly these lengths.
        if (requisicao.getString("matricula").length() != 13 && requisicao.getString("matricula").length() != 17) {
            StringBuilder exception = new StringBuilder();
            exception.append("Matricula deve conter 13 ou 17 dígitos. \n");
            exception.append("Filial ");
            exception.append(logIntegracao.getCodigoFilial()).append(" requisição ").append(logIntegracao.getCodigoRequisicao());
            throw new Exception(exception.toString());
        }

        // Every exam record needs an AMB code, sent as the exam code, and a conference date, used
        // as the report and validation time; one failing exam rejects the whole log.
        for (Registro exame : registros) {
            if (Funcoes.textoVazio(exame.getString("codigoamb"))) {
                StringBuilder exception = new StringBuilder();
                exception.append("Código amb não informado. \n");
                exception.append("Filial ");
                exception.append(logIntegracao.getCodigoFilial()).append(" requisição ").append(logIntegracao.getCodigoRequisicao());
                exception.append(" exame ").append(exame.getString("codigoexame"));
                exception.append(" material ").append(exame.getString("codigomaterial"));

                throw new Exception(exception.toString());
            }
            if (Funcoes.textoVazio(exame.getString("dataconferenciaexame"))) {
                StringBuilder exception = new StringBuilder();
                exception.append("Log não enviado porque o exame estava com situação LANÇADO. Quando for conferido novamente, novo log será gerado.\n");
                exception.append("Filial ");
                exception.append(logIntegracao.getCodigoFilial()).append(" requisição ").append(logIntegracao.getCodigoRequisicao());
                exception.append(" exame ").append(exame.getString("codigoexame"));
                exception.append(" material ").append(exame.getString("codigomaterial"));

                throw new Exception(exception.toString());
            }
        }
    }

    /**
     * Wraps the exam array in the two nesting levels the service schema expects.
     */
    private EventosSumarioClinicoInformacaoClinica getInformacaoClinica(ArrayList<Registro> registros) throws Exception {
        EventosSumarioClinicoInformacaoClinica informacaoClinica = new EventosSumarioClinicoInformacaoClinica();
        informacaoClinica.setExamesLaboratorio(getExamesLaboratorio(registros));

        return informacaoClinica;
    }

    private EventosSumarioClinicoInformacaoClinicaExamesLaboratorio getExamesLaboratorio(ArrayList<Registro> registros) throws Exception {
        EventosSumarioClinicoInformacaoClinicaExamesLaboratorio examesLaboratorio = new EventosSumarioClinicoInformacaoClinicaExamesLaboratorio();
        examesLaboratorio.setResultadoExamesLaboratorio(getResultadoExamesLaboratorio(registros));
        return examesLaboratorio;
    }

    /**
     * Builds one exam entry per record, in record order, each with its sample collection time,
     * final status, analyte results, executing entity and physician, and a PDF report rendered for
     * that single exam and material.
     */
    private EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorio[] getResultadoExamesLaboratorio(ArrayList<Registro> registros) throws Exception {
        EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorio[] list = new EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorio[registros.size()];
        EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioDetalheAmostra[] detalhesAmostras = new EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioDetalheAmostra[registros.size()];
        ArquivoLaudo[] listaLaudos = new ArquivoLaudo[registros.size()];
        Integer i = 0;

        Statement st = Conexao.getStatement();

        // The layout code is looked up once, from the first record's filial, convênio and destino,
        // using a statement from Conexao.
        String codigoLayoutConvenio = ExameUtil.getCodigoLayout(registros.get(0).getString("codigofilial"),
                registros.get(0).getString("codigoconvenio"),
                registros.get(0).getString("codigodestino"),
                st);

        for (Registro registro : registros) {

            EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorio exames = new EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorio();

            ElementoTerm elementoExame = new ElementoTerm();
            elementoExame.setDescricaoElemento(registro.getString("codigoexame"));
            // Only the digits of the AMB code are sent, e.g. "40.30.123-4" becomes "40301234"; the
            // exam's internal code goes in the description.
            elementoExame.setCodigoElemento(StringUtil.removeCaracteresNaoNumericos(registro.getString("codigoamb")));
            exames.setNomeExame(elementoExame);

            EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioDetalheAmostra detalheAmostra = new EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioDetalheAmostra();
            // A missing collection date falls back to the current time, as converterDateEmCalendar
            // does for null.
            detalheAmostra.setDataHoraColeta(converterDateEmCalendar(registro.getDate("dataColeta")));
            detalhesAmostras[i] = detalheAmostra;
            exames.setDetalheAmostra(new EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioDetalheAmostra[]{detalheAmostra});

            exames.setStatusGeralExame(new ElementoTerm("Final", "FIN"));

            Date date = new Date();
            // The overall status time is the moment of sending, expressed in the fixed GMT-03:00
            // zone.
            Calendar dataHoraStatusGeralExame = Calendar.getInstance(TimeZone.getTimeZone("GMT-03:00"));
            dataHoraStatusGeralExame.setTime(date);

            exames.setDataHoraStatusGeralExame(dataHoraStatusGeralExame);

            exames.setResultadosExame(getResultadoExame(registro, i, codigoLayoutConvenio));

            Medico medico = new Medico();
            medico.setNomeMedico(medicoExecutor);
            medico.setTipoConselho(conselhoMedico);
            // Long.parseLong throws NumberFormatException for an empty or non-numeric
            // codigoMedico, which rejects the whole log.
            medico.setCodigoConselho(Long.parseLong(codigoMedico));
            medico.setUFConselho(ufMedico);

            exames.setEntidadeExecutora(getEntidadeExecutora(registro));
            exames.setMedicoExecutor(medico);

            ArquivoLaudo laudo = new ArquivoLaudo();
            // The report name is the requisition, the exam and today's date joined by hyphens, in
            // the form "<requisição>-<exame>-dd-MM-yyyy.pdf".
            String arquivoPDF = registro.getString("codigorequisicao") + "-" + registro.getString("codigoexame") + "-" + Funcoes.formataData("dd-MM-yyyy", new Date()) +".pdf";
            laudo.setNomeArquivo(arquivoPDF);

            String[] examesEvtevex = new String[]{registro.getString("codigoexame")};
            String[] materiaisEvtevex = new String[]{registro.getString("codigomaterial")};
            // The PDF is rendered for just this exam and material; its bytes become the report
            // content and their count the declared file size.
            RetornoImpressaoResultados retorno = ImpressaoResultados.imprimirExames(null, null,
                    registro.getString("codigofilial"), registro.getString("codigorequisicao"), true, true,
                    null, examesEvtevex, materiaisEvtevex, true, null, true, true, null, true, "", true, false);

            laudo.setArquivo(retorno.getResultadoPdfWeb());
            laudo.setTipoArquivo("application/pdf");

            Calendar dataHoraLaudo = Calendar.getInstance(TimeZone.getTimeZone("GMT-03:00"));
            // Report time is the exam's conference date, which validarCampos requires to be
            // filled.
            dataHoraLaudo.setTime(registro.getDate("dataconferenciaexame"));
            laudo.setDataHoraLaudo(dataHoraLaudo);
            laudo.setTamanhoArquivo(retorno.getResultadoPdfWeb().length);
            laudo.setCategoriaArquivo("LABRES");

            listaLaudos[i] = laudo;

            exames.setLaudo(new ArquivoLaudo[]{laudo});

            // An empty factors object is sent for every exam.
            exames.setFatores(new EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioFatores());
            // The index advances only after the entry is complete, so the value passed to
            // getResultadoExame above equals the record's position in the array.
            list[i++] = exames;
        }

        return list;
    }

    /**
     * Converts to a Calendar in GMT-03:00; a null date gives the current time in the JVM's default
     * zone instead.
     */
    private Calendar converterDateEmCalendar(Date data) {
        if (null != data) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT-03:00"));
            c.setTime(data);
            return c;
        }
        return Calendar.getInstance();
    }

    /**
     * Uses only configuration, not the record: the accent-stripped entity name and the CNES parsed
     * with Long.valueOf, so a non-numeric CNES throws NumberFormatException.
     */
    private EntidadeSaude getEntidadeExecutora(Registro registro) {
        EntidadeSaude entidade = new EntidadeSaude();
        entidade.setNomeEntidade(StringUtil.removerAcentos(nomeEntidade));
        entidade.setCNES(Long.valueOf(cnes));
        return entidade;
    }

    /**
     * Builds the analyte results of one exam from the relationship XML configured for its layout.
     * Each "linha" names a description, a result field, a unit field and a reference-value field,
     * and those field names are looked up in the exam's result map. Lines whose result value is
     * empty are dropped.
     */
    private EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioResultadosExameResultadoExame[] getResultadoExame(Registro registro, Integer i, String codigoLayoutConvenio) throws Exception {

        /**
         * Pega o xml de relacionamento de resultados do exame
         */
        String xmlRelacionamentoLaudo = getXMLRelacionamentoLaudo(registro);
        String[] linhas = null;

        // Having no relationship XML, or XML without lines, means the exam cannot be mapped, so
        // the whole log is rejected.
        if (Funcoes.textoVazio(xmlRelacionamentoLaudo)) {
            throw new Exception("Campos de relacionamento não informados para o exame - " + registro.getString("codigoexame"));
        } else {
            linhas = StringUtil.getValores(xmlRelacionamentoLaudo, "linha");
            if (linhas.length <= 0) {
                throw new Exception("Campos de relacionamento não informados para o exame - " + registro.getString("codigoexame"));
            }

            Map<String, Object> mapaResultado = getMapaResultado(registro);

            String campo = "";
            String valorResultado = "";
            String unidadeMedida = "";
            String valorDeReferencia = "";
            int total = 0;

            // The first pass only counts lines with a non-empty result so the output array can be
            // sized exactly; the second pass uses the same test to decide which lines are stored.
            for (String linha : linhas) {
                String campoResultado = StringUtil.getValor(linha, "resultado");

                valorResultado = "";

                if (!Funcoes.textoVazio(campoResultado)) {
                    // Lookups lowercase the configured name, so a field matches only when the
                    // result map key is lowercase.
                    if (mapaResultado.get(campoResultado.toLowerCase()) != null) {
                        valorResultado = mapaResultado.get(campoResultado.toLowerCase()).toString();
                    }
                }
                if (!Funcoes.textoVazio(valorResultado)) {
                    total++;
                }
            }

            int contador = 0;
            long sequencia = 0;

            // An exam with no filled result at all is rejected rather than sent empty.
            if (total == 0) {
                throw new Exception("Campos de resultados não informados para o exame: " + registro.getString("codigoexame") + ", verifique o resultado do exame");
            } else {
                // Example: with three lines where the second has no value, total is 2 and the
                // stored entries carry sequence 1 and 3, because sequencia counts every line while
                // contador counts only stored ones.
                EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioResultadosExameResultadoExame[] resultados = new EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioResultadosExameResultadoExame[total];

                for (String linha : linhas) {
                    EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioResultadosExameResultadoExameResultadosAnalitoResultadoAnalito[] listaResultado = new EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioResultadosExameResultadoExameResultadosAnalitoResultadoAnalito[1];
                    EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioResultadosExameResultadoExame resultadoExame = new EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioResultadosExameResultadoExame();

                    campo = StringUtil.getValor(linha, "descricao");

                    String campoResultado = StringUtil.getValor(linha, "resultado");

                    valorResultado = "";
                    if (!Funcoes.textoVazio(campoResultado)) {
                        if (mapaResultado.get(campoResultado.toLowerCase()) != null) {
                            valorResultado = mapaResultado.get(campoResultado.toLowerCase()).toString();
                        }

                    }
                    unidadeMedida = "";
                    // An empty unit field is recorded in erros without stopping the send; a
                    // configured name that is not a key in the result map is sent as literal unit
                    // text.
                    String campoUnidadeMedida = StringUtil.getValor(linha, "unidademedida", true);
                    if (Funcoes.textoVazio(campoUnidadeMedida)) {
                        erros.errosProcesso.add(montaExcecao(new Exception(),
                                null,
                                "Não há valor para o campo \""
                                        + campoUnidadeMedida + "\" (configurado como campo de unidade de medida).",
                                PROCESSO_MONTA_LINHA));
                    } else {
                        unidadeMedida = "";
                        unidadeMedida = campoUnidadeMedida;
                        if (mapaResultado.get(campoUnidadeMedida.toLowerCase()) != null) {
                            unidadeMedida = mapaResultado.get(campoUnidadeMedida.toLowerCase()).toString();
                        }
                    }

                    sequencia++;

                    resultadoExame.setSequenciaResultado(sequencia);
                    resultadoExame.setNomeAnalito(new Descricao(StringUtil.removerAcentos(campo)));

                    if (!Funcoes.textoVazio(valorResultado)) {
                        EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioResultadosExameResultadoExameResultadosAnalitoResultadoAnalito resultado = new EventosSumarioClinicoInformacaoClinicaExamesLaboratorioResultadoExamesLaboratorioExamesLaboratorioResultadosExameResultadoExameResultadosAnalitoResultadoAnalito();
                        // Tag-like markup such as <b> is removed from the value before sending.
                        valorResultado = valorResultado.replaceAll("<.*?>", "");

                        // A unidade de medida vai junto com o valor; o campo de unidade recebe sempre "TEXT"
                        resultado.setUnidadeMedida("TEXT");
                        // Example: value "5,2" with unit "mg/dL" is sent as "5,2 mg/dL"; with unit
                        // "TEXT" in any case it becomes "5,2 " with a trailing space.
                        valorResultado = valorResultado + " " + (!unidadeMedida.equalsIgnoreCase("TEXT") ? unidadeMedida : "");

                        resultado.setValor(valorResultado);
                        listaResultado[0] = resultado;
                        resultadoExame.setResultadosAnalito(listaResultado);
                    }

                    // The reference value is attached only when its field resolves to non-empty
                    // text in the result map.
                    String campoValorReferencia = StringUtil.getValor(linha, "valorreferencia", true);
                    valorDeReferencia = "";

                    if (!Funcoes.textoVazio(campoValorReferencia)) {
                        if (mapaResultado.get(campoValorReferencia.toLowerCase()) != null) {
                            valorDeReferencia = mapaResultado.get(campoValorReferencia.toLowerCase()).toString();
                        }
                    }
                    if (!Funcoes.textoVazio(valorDeReferencia)) {
                        Descricao orientacaoIntervaloReferencia = new Descricao();
                        orientacaoIntervaloReferencia.setDescricao(valorDeReferencia);
                        resultadoExame.setOrientacaoIntervaloReferencia(orientacaoIntervaloReferencia);
                    }

                    // Validation time and result status time are both the exam's conference date,
                    // with the same null fallback as the collection date.
                    Calendar dataConferenciaExameFormatada = converterDateEmCalendar(registro.getDate("dataconferenciaexame"));
                    resultadoExame.setDataHoraValidacao(dataConferenciaExameFormatada);

                    resultadoExame.setStatusResultado(new ElementoTerm("Final", "FIN"));
                    resultadoExame.setDataHoraStatusResultado(dataConferenciaExameFormatada);

                    Descricao[] comentarios = new Descricao[1];
                    Descricao descricao = new Descricao();
                    // The methodology description is sent as the single comment on every line of
                    // the exam.
                    descricao.setDescricao(registro.getString("descricaometodologia"));
                    comentarios[0] = descricao;
                    resultadoExame.setComentarios(comentarios);

                    // Only lines that got an analyte result are stored, and contador never exceeds
                    // total because both passes apply the same test.
                    if (null != resultadoExame.getResultadosAnalito()) {
                        resultados[contador++] = resultadoExame;
                    }
                }
                return resultados;

            }
        }
    }

    /**
     * Loads every result field of the exam from its stored result text; any failure is rethrown as
     * IntegracaoOperadoraException with the PROCESSO_MONTA_LINHA prefix.
     */
    private Map<String, Object> getMapaResultado(Registro registro) throws IntegracaoOperadoraException {
        try {
            return Resultado.getTodosCamposResultado(registro.getString("resultado"), false);
        } catch (Exception e) {
            throw montaExcecao(e,
                    null,
                    "Não foi possível buscar os campos de resultado.\n" + e.getMessage(),
                    PROCESSO_MONTA_LINHA);
        }
    }

    /**
     * Finds the relationship XML for the record's layout, patient age and age type, parent exam
     * and material, and methodology. It returns the text inside its integracaounimedpr element, or
     * null when either the XML or that element is empty.
     */
    private String getXMLRelacionamentoLaudo(Registro registro) throws IntegracaoOperadoraException {

        String codigoLayoutConvenio = null;
        String xmlLayout = null;
        // Uses a temporary-connection statement, which the finally block closes on every path,
        // including errors.
        Statement st = ConexaoTemporaria.getStatement();
        try {
            codigoLayoutConvenio = ExameUtil.getCodigoLayout(registro.getString("codigofilial"),
                    registro.getString("codigoconvenio"),
                    registro.getString("codigodestino"),
                    st);

            xmlLayout = ExameUtil.pegaRelacionamentoExportaTextoIdade(registro.getString("codigofilial"),
                    registro.getInt("idadepaciente"),
                    registro.getString("tipoidadepaciente"),
                    codigoLayoutConvenio,
                    registro.getString("codigoexamepai"),
                    registro.getInt("codigomaterialpai"),
                    registro.getString("codigometodologia"),
                    st);

            if (Funcoes.textoVazio(xmlLayout)) {
                return null;
            }

            xmlLayout = StringUtil.getValor(xmlLayout, "integracaounimedpr");

            if (!Funcoes.textoVazio(xmlLayout)) {
                return xmlLayout;
            }
            return null;
        } catch (Exception e) {
            throw montaExcecao(e,
                    null,
                    "Não foi possível buscar o XML de associação de resultado.\n" + e.getMessage(),
                    PROCESSO_MONTA_LINHA);
        } finally {
            ConexaoTemporaria.fecharStatement(st);
        }
    }

    /**
     * The origin combines the laboratory entity with its identification as a non-health
     * professional; getEntidade runs before the CNPJ check in getProfissionalSaude.
     */
    private EventosSumarioClinicoOrigemInformacao getOrigemInformacao(Registro registro) throws Exception {
        EventosSumarioClinicoOrigemInformacao origem = new EventosSumarioClinicoOrigemInformacao();
        origem.setEntidade(getEntidade(registro));
        origem.setIdentificacaoProfissional(getIdentificacaoProfissional(registro));
        return origem;
    }

    private EventosSumarioClinicoOrigemInformacaoIdentificacaoProfissional getIdentificacaoProfissional(Registro registro) throws Exception {
        EventosSumarioClinicoOrigemInformacaoIdentificacaoProfissional profissional = new EventosSumarioClinicoOrigemInformacaoIdentificacaoProfissional();

        profissional.setProfissionalNaoSaude(getProfissionalSaude(registro));

        return profissional;
    }

    /**
     * Fills abbreviation and login with the accent-stripped entity name and requires the filial's
     * CNPJ, throwing when it is empty.
     */
    private Profissional getProfissionalSaude(Registro registro) throws Exception {
        Profissional profissional = new Profissional();

        String entidade = StringUtil.removerAcentos(nomeEntidade);
        profissional.setAbreviatura(entidade);

        String cnpjFilial = registro.getString("cnpjfilial");

        if (Funcoes.textoVazio(cnpjFilial)) {
            throw new Exception("CNPJ não informado no cadastro da filial");
        }
        // The class [.-/-] covers '.', '/' and '-', so "12.345.678/0001-90" becomes
        // "12345678000190".
        cnpjFilial = cnpjFilial.replaceAll("[.-/-]", "");
        profissional.setCadastroPessoaJuridica(cnpjFilial);

        profissional.setLoginProfissional(entidade);

        return profissional;
    }

    private EventosSumarioClinicoOrigemInformacaoEntidade getEntidade(Registro registro) {
        EventosSumarioClinicoOrigemInformacaoEntidade entidade = new EventosSumarioClinicoOrigemInformacaoEntidade();

        entidade.setNomeEntidade(StringUtil.removerAcentos(nomeEntidade));
        entidade.setCodigoEntidade(getCodigoEntidade(registro));
        entidade.setIdentificacaoEntidade(getIdentificaoEntidade(registro));

        return entidade;
    }

    /**
     * Here the CNPJ keeps only its digits, and the filial's own CNES column is sent rather than
     * the configured cnes.
     */
    private EventosSumarioClinicoOrigemInformacaoEntidadeIdentificacaoEntidade getIdentificaoEntidade(Registro registro) {
        EventosSumarioClinicoOrigemInformacaoEntidadeIdentificacaoEntidade origemEntidade = new EventosSumarioClinicoOrigemInformacaoEntidadeIdentificacaoEntidade();
        origemEntidade.setCNPJ(StringUtil.removeCaracteresNaoNumericos(registro.getString("cnpjfilial")));
        origemEntidade.setCNES(registro.getString("cnesfilial"));
        return origemEntidade;
    }

    /**
     * The entity code is always the configured laboratory code, typed as PRESTADOR.
     */
    private EventosSumarioClinicoOrigemInformacaoEntidadeCodigoEntidade getCodigoEntidade(Registro registro) {
        EventosSumarioClinicoOrigemInformacaoEntidadeCodigoEntidade codigoEntidade = new EventosSumarioClinicoOrigemInformacaoEntidadeCodigoEntidade();
        codigoEntidade.setTipo(TipoEntidade.PRESTADOR);
        codigoEntidade.setCodigo(codigoLaboratorio);
        return codigoEntidade;
    }

    /**
     * Splits the registration. With 17 characters, the first four are the Unimed code and the
     * remaining 13 the beneficiary code. With 13 characters, the configured codigoUnimed is used
     * and the whole value is the beneficiary code. Example: "00321234567890123" gives "0032" and
     * "1234567890123". Other lengths leave both empty, though validarCampos rejects them first.
     */
    private EventosSumarioClinicoBeneficiario getBeneficiario(Registro registro) throws Exception {
        EventosSumarioClinicoBeneficiario beneficiario = new EventosSumarioClinicoBeneficiario();

        String matricula = registro.getString("matricula");
        if (!Funcoes.textoVazio(matricula)) {
            // This local shadows the field of the same name, which is read below through this.
            String codigoUnimed = "";
            String codigoBeneficiario = "";

            if (matricula.length() == 17) {
                codigoUnimed = matricula.substring(0, 4);
                codigoBeneficiario = matricula.substring(4, 17);
            }


            if (matricula.length() == 13) {
                codigoUnimed = this.codigoUnimed;
                codigoBeneficiario = matricula;
            }

            beneficiario.setCodigoUnimed(codigoUnimed);
            beneficiario.setCodigoBeneficiario(codigoBeneficiario);
        }

        return beneficiario;
    }

    private ArrayList<LogIntegracaoOperadora> getLogsIntegracao(String codigoConvenio) {
        UnimedPRDao dao = new UnimedPRDao();
        return dao.getLogsIntegracao(codigoConvenio);
    }

    /**
     * Delegates to a new DAO instance, using the statement the caller supplies.
     */
    public void gravarExportaIntegracao(Statement st, UnimedPRVO unimed) throws Exception {
        UnimedPRDao dao = new UnimedPRDao();
        dao.gravarExportaIntegracao(st, unimed);
    }

    /**
     * Builds the message in a fixed order. It starts with the upper-cased process name, then the
     * cause: the nested message of an IntegracaoOperadoraException, or the cause's toString plus
     * the last SQL command for an SQLException. Then comes mensagemErro, and finally the log's
     * filial, requisition, exam and material when a log is given.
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
            buf.append("\nDADOS DO LOG: filial = ").append(log.getCodigoFilial()).append(", requisição = ").append(log.getCodigoRequisicao());
            buf.append(", exame = ").append(log.getCodigoExame()).
                    append(", material = ").append(log.getCodigoMaterial()).
                    append(".");
        }

        // Example: new Exception() with mensagemErro "X" and PROCESSO_MONTA_LINHA gives "MONTANDO
        // LINHA DE RESULTADO - java.lang.Exception - X".
        IntegracaoOperadoraException novaExcecao = new IntegracaoOperadoraException(excecao, buf.toString(), nomeProcesso, log);

        // Copying the cause's stack trace makes the wrapper point to where the original failure
        // happened rather than to this method.
        if (excecao != null) {
            novaExcecao.setStackTrace(excecao.getStackTrace());
        }

        return novaExcecao;
    }

    /**
     * Delegates to the shared DAO; SQL errors reach the caller unchanged.
     */
    public boolean isUnimedPR(String codigoFilial, String codigoConvenio) throws SQLException {
        return dao.isUnimedPR(codigoFilial, codigoConvenio);
    }

}
