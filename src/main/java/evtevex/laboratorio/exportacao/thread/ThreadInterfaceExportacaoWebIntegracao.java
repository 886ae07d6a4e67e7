/*
 * Drains a shared queue of parameter maps, each naming one exam of a requisition by filial,
 * requisição, exame and material codes, and saves and exports that result. Each map takes one of
 * two paths: either the result XML is signed, hashed and written back, or the exam status, web
 * copy, copy records and SMS, e-mail, push and WhatsApp logs are updated, with integration notices
 * added when situação is "C". Producers enqueue through addLog, and run walks the queue under a
 * lock, removing each map once it is processed. On a failure, run executes the map's "roolback"
 * SQL, empties this queue and the one of ThreadInterfaceExportacao, and ends the current pass. The
 * static helpers report how many maps are pending or empty the queue.
 */
package evtevex.laboratorio.exportacao.thread;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.laboratorio.interfaceamento.resultados.Exportacao;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.resultados.ResultadosUtil;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.laboratorio.util.PushUtil;
import evtevex.laboratorio.util.SMSUtil;
import evtevex.laboratorio.util.TipoPush;
import evtevex.laboratorio.util.TipoWhatsapp;
import evtevex.laboratorio.util.WhatsAppUtil;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.resultados.DadosParaConferenciaDTO;
import evtevex.service.resultados.DigitacaoConferenciaService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The queue is static, so every instance, the static helpers and addLog all share the same pending
 * work.
 */
public class ThreadInterfaceExportacaoWebIntegracao extends Thread {

    /**
     * After this many processed maps the loop requests a garbage collection and pauses 50 ms; for
     * example the 120th and the 240th item each trigger it, because the counter resets to zero.
     */
    private static final int QTDE_LOGS_LIMPAR_MEMORIA = 120;
    /**
     * Unbounded queue of work items whose keys mirror column names (fil_codigo, req_codigo,
     * exa_codigo, mco_codigo, rec_codigo and others). Being a ConcurrentLinkedQueue, it accepts
     * adds from addLog, which takes no lock, while run iterates it.
     */
    private static ConcurrentLinkedQueue<HashMap<Object, Object>> logsInterface = new ConcurrentLinkedQueue<>();
    /**
     * Items processed since the last memory-cleanup pause; only run reads or changes it.
     */
    private int qtdeExportada = 0;
    /**
     * Read once, at class load, from a file named debug.evtevex in the user's home directory.
     */
    public static boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");

    @Override
    public void run() {

        super.setName("Thread Interface Exportação, Classe - > ThreadInterfaceExportacaoWebIntegracao");
        // The loop has no exit condition; stopThread only empties the queue, and the thread keeps
        // polling it every 100 ms.
        while (true) {
            // The lock is held for a whole pass. Because the iterator is weakly consistent, maps
            // added by addLog during a pass may or may not be reached before the pass ends.
            synchronized (logsInterface) {
                Iterator i = logsInterface.iterator();
                HashMap<Object, Object> mapParams = null;
                while (i.hasNext()) {
                    try {
                        mapParams = (HashMap<Object, Object>) i.next();
                        // Conexao.arquivaSQL is called before and after each item. The map is
                        // removed only after processing returns normally.
                        Conexao.arquivaSQL();
                        processaInterfaceSalvarExportar(mapParams);
                        i.remove();
                        Conexao.arquivaSQL();
                        qtdeExportada++;
                        // Every QTDE_LOGS_LIMPAR_MEMORIA successful items, the loop asks the JVM
                        // to collect garbage, resets the counter and pauses briefly.
                        if (qtdeExportada >= QTDE_LOGS_LIMPAR_MEMORIA) {
                            System.gc();
                            qtdeExportada = 0;
                            Thread.sleep(50);
                        }
                    } catch (Exception e) {
                        try {
                            Conexao.anulaSQL();
                            // The rollback SQL is whatever text the producer stored under the
                            // "roolback" key, executed for that map's filial. The exception path
                            // then clears both export queues, reports the error and leaves the
                            // inner loop.
                            Conexao.executePerformance(mapParams.get("fil_codigo").toString(), Conexao.getStatement(), mapParams.get("roolback").toString(), true);
                            Conexao.arquivaSQL();
                            ThreadInterfaceExportacao.stopThread();
                            stopThread();
                            e.printStackTrace();
                            ErrorLogger.mostraMensagem(null, " Não foi possível finaliza o processamento da thread ThreadInterfaceExportacaoWebIntegracao ", e.getStackTrace());
                            // The break ends only this pass; the outer loop sleeps and resumes on
                            // whatever is queued later.
                            break;
                        } catch (SQLException e2) {

                        }
                    }
                    // 50 ms pause between items within a pass.
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // 100 ms pause between passes, including when the queue is empty.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns true when no maps are pending, so a true result means the queue is idle.
     */
    public boolean exportando() {
        return logsInterface.isEmpty();
    }
    
    /**
     * Static form of exportando: true when the shared queue is empty.
     */
    public static boolean exportandoLogs() {
        return logsInterface.isEmpty();
    }

    /**
     * Number of maps still pending; the current one stays counted until it is removed after
     * processing.
     */
    public int getQuantidadeExportacao() {
        return logsInterface.size();
    }
    
    public static int getQuantidadeLogs() {
        return logsInterface.size();
    }

    /**
     * Discards every pending map without stopping the run loop.
     */
    public static void stopThread() {
        logsInterface.clear();
    }
    
    /**
     * Reads exr_integracaohospital for one exam-requisition row not flagged exr_excluido. Filial,
     * requisição and material are trimmed and parsed as long, for example " 3 " becomes 3, while
     * the exam code is bound as text. Any exception, including a non-numeric code, is printed and
     * yields "", the same as no matching row.
     */
    private String getExrIntegracaoHospital(Statement st, String codFilial, String codRequisicao, String codExame, String codMaterial) {
        StringBuilder sql = new StringBuilder();
        sql.append(" select exr_integracaohospital from examerequisicao ");
        sql.append(" where exr_excluido = false  and fil_codigo = ?");
        sql.append(" and req_codigo = ?");
        sql.append(" and exa_codigo = ?");
        sql.append(" and mco_codigo = ?");
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = st.getConnection().prepareStatement(sql.toString());
            ps.setLong(1, Long.parseLong(codFilial.trim()));
            ps.setLong(2, Long.parseLong(codRequisicao.trim()));
            ps.setString(3, codExame);
            ps.setLong(4, Long.parseLong(codMaterial.trim()));
            rs = ps.executeQuery();
            // Only the first matching row is read.
            return rs.next() ? rs.getString("exr_integracaohospital") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            DBUtil.fecharResultSet(rs);
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Processes one map. Variaveis.exportandoInterface is set to true while the work runs and back
     * to false after both statements are closed. Any exception propagates to run, which then takes
     * the rollback path for this map.
     */
    private void processaInterfaceSalvarExportar(HashMap<Object, Object> mapParams) throws Exception {

        Variaveis.exportandoInterface = true;
        // Two statements from Conexao; st carries most of the work, and st2 goes to helpers that
        // take a second statement.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        String xmlAssinado = null;
        // The signing branch runs only when "assinarXml" is present and its text is "true" in any
        // letter case; a missing key or any other text selects the status branch.
        if ((mapParams.get("assinarXml") != null) && (Boolean.valueOf(mapParams.get("assinarXml").toString()))) {
            // Signing uses the raw resultado passed through StringUtil.textoDB, the patient name
            // and sex from the map, the birth date read from the database and formatted
            // dd-MM-yyyy, and the "dataAssinatura" date.
            xmlAssinado = ResultadosUtil.assinarXML(
                    st,
                    st2,
                    getFilial(mapParams),
                    StringUtil.textoDB(getResultado(mapParams)),
                    Variaveis.login,
                    getRequisicao(mapParams),
                    getExame(mapParams),
                    getMaterial(mapParams),
                    mapParams.get("pac_nome").toString(),
                    mapParams.get("pac_sexo").toString(),
                    Funcoes.formataData("dd-MM-yyyy", BDUtil.getDataNacimentoPacienteSemSynchronized(getFilial(mapParams), getRequisicao(mapParams))),
                    (Date) mapParams.get("dataAssinatura"));

            // The hash covers the signed XML, or the unsigned resultado when signing returned
            // null. "componentes" must hold a List of AWT components.
            ResultadosUtil.gravarHashResultadoPerformance(
                    st,
                    getFilial(mapParams),
                    getRequisicao(mapParams),
                    getExame(mapParams),
                    getMaterial(mapParams),
                    mapParams.get("pac_nome").toString(),
                    (xmlAssinado != null ? xmlAssinado : getResultado(mapParams)),
                    (List<java.awt.Component>) mapParams.get("componentes"),
                    Variaveis.login,
                    ParametrosGerais.getDigitosTuboFilial(),
                    ParametrosGerais.getDigitosTuboRequisicao());

            // The update is built by concatenation: text values go through DBUtil.bdText and
            // numeric codes through Long.parseLong. For example, filial "2", req "1500" and
            // material "1" give fil_codigo = 2, req_codigo = 1500 and mco_codigo = 1, and a
            // non-numeric code throws before any update runs.
            StringBuffer query = new StringBuffer();
            query.append("update examerequisicao set ");
            query.append("exr_resultado = ").append(DBUtil.bdText((xmlAssinado != null ? xmlAssinado : getResultado(mapParams))));
            // The certificate date is written in quotes as yyyy-MM-dd HH:mm:ss.
            query.append(", exr_datacertificado = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", (Date) mapParams.get("dataAssinatura"))).append("' ");
            query.append(" where fil_codigo = ");
            query.append(Long.parseLong(getFilial(mapParams).trim()));
            query.append(" and req_codigo = ");
            query.append(Long.parseLong(getRequisicao(mapParams).trim()));
            query.append(" and exa_codigo = ");
            query.append(DBUtil.bdText(getExame(mapParams)));
            query.append(" and mco_codigo = ");
            query.append(Long.parseLong(getMaterial(mapParams).trim()));

            Conexao.executeUpdatePerformance(getFilial(mapParams), st, query.toString());

        } else {

            // The web base is touched only when baseWeb is present and non-empty. The list
            // alternates field names and values, so situação "C" yields six entries, with the
            // signer's name and login added to the situação pair.
            if ((mapParams.get("baseWeb") != null) && (!getBaseWeb(mapParams).isEmpty())) {

                ArrayList list = new ArrayList();
                list.add("situacaoExameRequisicao");
                list.add(mapParams.get("situacao").toString());
                if (mapParams.get("situacao").toString().equals("C")) {
                    list.add("nomeAssinaturaExameRequisicao");
                    list.add(Variaveis.nomeUsuario);
                    list.add("assinaturaExameRequisicao");
                    list.add(Variaveis.login);
                }

                Exportacao.alterarExameRequisicaoWeb(false, st, getFilial(mapParams), getRequisicao(mapParams), getExame(mapParams), getMaterial(mapParams), getBaseWeb(mapParams),
                        (String[]) list.toArray(new String[list.size()]));
            }

            // Sets situation code 8 with the map's user, or the login when usr_codigo is absent,
            // first on this exam and then on all its child exams.
            BDUtil.setExmSituacaoEAssinaturaPerformance(st, getFilial(mapParams), getInterface(mapParams), getRequisicao(mapParams), getExame(mapParams), String.valueOf(getMaterial(mapParams)),
                    getRecipiente(mapParams), 8, getUsuario(mapParams));

            BDUtil.setExmSituacaoTodosFilhosPerformance(st, getFilial(mapParams), getInterface(mapParams), getRequisicao(mapParams), getExame(mapParams), String.valueOf(getMaterial(mapParams)),
                    getRecipiente(mapParams), 8);

            // The exportapdf insert SQL runs only when it is supplied, non-empty and no exportapdf
            // row yet exists for the same filial, requisição, exame, material and recipiente, so
            // re-processing a map does not insert it twice.
            if (((mapParams.get("insertexportapdf") != null) && (!mapParams.get("insertexportapdf").toString().isEmpty())) && (!verificaSeJaPossuiLog(mapParams))) {
                st.execute(mapParams.get("insertexportapdf").toString());
            }

            // The steps from here run in order on st: web page order, the change record for apoio,
            // the filial copy record, then the SMS, e-mail, push and WhatsApp logs of type
            // RESULTADO.
            ExportaWeb2.atualizaPaginaOrdemExameWeb(st,
                    getFilial(mapParams),
                    getRequisicao(mapParams),
                    getExame(mapParams),
                    getMaterial(mapParams), getBaseWeb(mapParams));

            Util.gravaAlteracaoExameRequisicaoParaApoio(st,
                    getFilial(mapParams),
                    getRequisicao(mapParams),
                    getExame(mapParams),
                    String.valueOf(getMaterial(mapParams)));

            // Filial and material are parsed with Integer.parseInt without trim, so they must be
            // plain digits within int range.
            ExportaFiliais.gravaRequisicao(Integer.parseInt(getFilial(mapParams)), Long.parseLong(getRequisicao(mapParams)), getExame(mapParams), Integer.parseInt(getMaterial(mapParams)),
                    "U", "U", st);

            SMSUtil.criaLogSmsComDadosRequisicao(getFilial(mapParams), getRequisicao(mapParams),
                    ExportaSMS.TipoSMS.RESULTADO, st, st2,
                    ParametrosGerais.getTipoIntegracao(),
                    ParametrosGerais.getDigitosTuboFilial(),
                    ParametrosGerais.getDigitosTuboRequisicao(),
                    ParametrosGerais.isOcultarApenasFaturamento(),
                    false,
                    ParametrosGerais.getConferencia());

            // The e-mail log looks up the web base and base type for the filial from the database
            // rather than using the map's baseWeb.
            EmailUtil.criaLogEmail(getFilial(mapParams),
                    getRequisicao(mapParams),
                    null, EmailUtil.TipoEmail.RESULTADO,
                    st, ParametrosGerais.getTipoIntegracao(),
                    ParametrosGerais.getDigitosTuboFilial(),
                    ParametrosGerais.getDigitosTuboRequisicao(),
                    DBUtil.buscaBaseWeb(st, getFilial(mapParams)),
                    Variaveis.login,
                    DBUtil.buscaTipoBase(st, getFilial(mapParams)));

            PushUtil.criaLogPushComDadosRequisicao(getFilial(mapParams), getRequisicao(mapParams), TipoPush.RESULTADO, st, st2,
                    ParametrosGerais.getDigitosTuboFilial(),
                    ParametrosGerais.getDigitosTuboRequisicao(),
                    ParametrosGerais.getTipoIntegracao(),
                    ParametrosGerais.getConferencia());

            WhatsAppUtil.criaLogWhatsappComDadosRequisicao(getFilial(mapParams), getRequisicao(mapParams), TipoWhatsapp.RESULTADO,
                    st, st2,
                    ParametrosGerais.getConferencia(),
                    ParametrosGerais.getDigitosTuboFilial(),
                    ParametrosGerais.getDigitosTuboRequisicao(),
                    ParametrosGerais.getTipoIntegracao(),
                    DBUtil.buscaBaseWeb(st, getFilial(mapParams)));

            // Conferred results ("C") also notify the hospital, operator and IDS integrations.
            // Patient name, sex and birth date come from the database row, and the other codes
            // come from the map.
            if (mapParams.get("situacao").toString().equals("C")) {

                Registro regIntegracao = DigitacaoConferenciaService.getInformacaoRequisicao(st, getFilial(mapParams), getRequisicao(mapParams), getExame(mapParams), getMaterial(mapParams));

                DadosParaConferenciaDTO dadosConferencia = new DadosParaConferenciaDTO.Builder()
                        .filial(getFilial(mapParams))
                        .requisicao(getRequisicao(mapParams))
                        .exame(getExame(mapParams))
                        .material(String.valueOf(getMaterial(mapParams)))
                        .codigoPaciente(getPaciente(mapParams))
                        .codigoConvenio(getConvenio(mapParams))
                        .nomePaciente(regIntegracao.getString("pac_nome"))
                        .sexo(regIntegracao.getString("pac_sexo"))
                        .dataNascimento(regIntegracao.getString("pac_datanascimento"))
                        .idade(getIdade(mapParams))
                        .anoMes(getAnoMes(mapParams))
                        .codigoLayout(getLayout(mapParams))
                        .codigoMetodo(getMetodologia(mapParams))
                        .exameRequisicaoSolicitadoTISS(regIntegracao.getBoolean("exr_solicitadotiss"))
                        .requisicaoCodigoIPM(regIntegracao.getString("req_codigoipm"))
                        .exameRequisicaoCodigoIPM(regIntegracao.getString("exr_codigoipm"))
                        .requisicaoGuia(regIntegracao.getString("req_guia"))
                        .exameRequisicaoCodigoAutorizacao(regIntegracao.getString("exr_codautorizacao"))
                        .xmlAgendamentoIDS(regIntegracao.getString("req_xmlagendamentoids"))
                        .requisicaoIdSolicitacaoSalux(regIntegracao.getString("req_idsolicitacaosalux"))
                        .exameRequisicaoSequencialSalux(regIntegracao.getString("exr_sequencialsalux"))
                        .requisicaoIntegracaoHospital(regIntegracao.getString("req_integracaohospital"))
                        .exameRequisicaoIntegracaoHospital(regIntegracao.getString("exr_integracaohospital"))
                        .build();
                // The operator's integration type comes from the convênio of this filial and is
                // then mapped to a protocol code for the notification.
                String tipoIntegracaoOperadoraConvenio = new ConvenioService().getTipoIntegracaoOperadoraSaude(getFilial(mapParams), getConvenio(mapParams));

                DigitacaoConferenciaService digConfService = new DigitacaoConferenciaService();
                digConfService.notificarIntegracoesResultadoConferido(st,
                                                                    dadosConferencia,
                                                                    ParametrosGerais.getProtocoloIntegracaoHospital(),
                                                                    FabricaIntegracaoOperadora.ProtocoloIntegracaoOperadora.getProtocoloCodigo(tipoIntegracaoOperadoraConvenio),
                                                                    ParametrosGerais.isIntegracaoIds(),
                                                                    Variaveis.login,
                                                                    true,
                                                                    ParametrosGerais.getFiliaisIntegracaoHospital(),
                                                                    ParametrosLocais.getParametro("xmlHospital"),
                                                                    "U",
                                                                    ParametrosGerais.getTipoIntegracao(),
                                                                    false,
                                                                    ParametrosGerais.getEventoGeradorIntegracaoHospital());
            }

        }
        

        // Both statements are closed once the chosen branch has finished.
        Conexao.fecharStatement(st, st2);

        Variaveis.exportandoInterface = false;
    }

    /**
     * Opens its own statement, separate from the caller's, and returns true if any exportapdf row
     * matches the five codes. The nested finally closes the statement even when ps.close throws.
     * Unlike getExrIntegracaoHospital, SQL and parse errors propagate, so they fail the whole
     * item.
     */
    private boolean verificaSeJaPossuiLog(HashMap<Object, Object> mapParams) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("select * from exportapdf where fil_codigo = ?");
        sql.append(" and req_codigo = ?");
        sql.append(" and exa_codigo = ?");
        sql.append(" and mco_codigo = ?");
        sql.append(" and rec_codigo = ?");
        Statement stLog = Conexao.getStatement();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = stLog.getConnection().prepareStatement(sql.toString());
            ps.setLong(1, Long.parseLong(getFilial(mapParams).trim()));
            ps.setLong(2, Long.parseLong(getRequisicao(mapParams).trim()));
            ps.setString(3, getExame(mapParams));
            ps.setLong(4, Long.parseLong(getMaterial(mapParams).trim()));
            ps.setLong(5, Long.parseLong(getRecipiente(mapParams).trim()));
            rs = ps.executeQuery();
            return rs.next();
        } finally {
            DBUtil.fecharResultSet(rs);
            try {
                if (ps != null) {
                    ps.close();
                }
            } finally {
                stLog.close();
            }
        }
    }

    /**
     * The getters below call toString on the map value, so a missing key throws
     * NullPointerException and sends the item to the rollback path.
     */
    private String getConvenio(HashMap<Object, Object> mapParams) {
        return mapParams.get("con_codigo").toString();
    }

    private String getResultado(HashMap<Object, Object> mapParams) {
        return mapParams.get("resultado").toString();
    }

    private String getMetodologia(HashMap<Object, Object> mapParams) {
        return mapParams.get("met_codigo").toString();
    }

    private String getIdade(HashMap<Object, Object> mapParams) {
        return mapParams.get("req_idade").toString();
    }

    private String getLayout(HashMap<Object, Object> mapParams) {
        return mapParams.get("lay_codigo").toString();
    }

    private String getInterface(HashMap<Object, Object> mapParams) {
        return mapParams.get("int_codigo").toString();
    }

    private String getRecipiente(HashMap<Object, Object> mapParams) {
        return mapParams.get("rec_codigo").toString();
    }

    /**
     * Falls back to the current login when the producer gave no user.
     */
    private String getUsuario(HashMap<Object, Object> mapParams) {
        return mapParams.get("usr_codigo") != null ? mapParams.get("usr_codigo").toString() : Variaveis.login;
    }

    private String getAnoMes(HashMap<Object, Object> mapParams) {
        return mapParams.get("req_anomes").toString();
    }

    /**
     * A missing baseWeb becomes "", which callers pass on as the base name.
     */
    private String getBaseWeb(HashMap<Object, Object> mapParams) {
        return mapParams.get("baseWeb") != null ? mapParams.get("baseWeb").toString() : "";
    }

    private String getMaterial(HashMap<Object, Object> mapParams) {
        return mapParams.get("mco_codigo").toString();
    }

    private String getPaciente(HashMap<Object, Object> mapParams) {
        return mapParams.get("pac_codigo").toString();
    }

    private String getExame(HashMap<Object, Object> mapParams) {
        return mapParams.get("exa_codigo").toString();
    }

    private String getRequisicao(HashMap<Object, Object> mapParams) {
        return mapParams.get("req_codigo").toString();
    }

    private String getFilial(HashMap<Object, Object> mapParams) {
        return mapParams.get("fil_codigo").toString();
    }

    /**
     * Null maps are ignored. Nothing checks for duplicates, so the same map added twice is
     * processed twice. No lock is taken, so adding does not wait for a running pass.
     */
    public static void addLog(HashMap<Object, Object> log) {
        if (log != null) {
            logsInterface.add(log);
        }
    }
    
}
