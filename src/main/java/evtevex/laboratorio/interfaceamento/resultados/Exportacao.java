/*
 * Exports exam results that an equipment interface left validated (interface situation 7) into the
 * exam request records and then spreads them to the web base, other branches and patient
 * notifications. exportarExames walks every validated row and exportarExame handles a single one;
 * both end in recuperaDadosSalvaResultados. That method rebuilds a Resultado from request data,
 * checks its conditions, and saves either the full result (salvarResultado, signed when the user
 * holds the conference access) or a partial one (salvarParcial). It then moves the interface rows
 * to situation 8 and starts two background threads: one for web, branch and messaging exports, one
 * for integration notices on checked results. The private helpers pick an exam layout by patient
 * age.
 */
package evtevex.laboratorio.interfaceamento.resultados;

import evtevex.apoio.util.Util;
import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.integracaooperadoras.sistemas.FabricaIntegracaoOperadora;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.configurador.acoes.AbstractAcoes;
import evtevex.laboratorio.configurador.acoes.FabricaAcoes;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.exportacao.thread.ExportaSMS;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.exames.Exame;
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
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.CertificadoException;
import evtevex.util.sql.SalvaDadosException;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Exportacao {

    /**
     * Access key passed to Acesso.getAcesso. When the logged user holds it, exported results are
     * saved as checked ("C"), signed, with assinatura fields filled, instead of released ("L").
     */
    public static final long CONSIDERAR_LIBERADO_COMO_CONFERENCIA = 1001003007L;

    /**
     * Lê de banco de dados todos os exames e resultados validados (situação =
     * 7) e exporta
     *
     * @param equip
     * @param res
     * @throws java.lang.Exception
     */
    public static void exportarExames(AbstractInterfaceamento equip, Resultado res) throws Exception {
        // Every row in this batch uses the default branch and the logged user; the rows themselves
        // do not supply either.
        String fil_codigo = Variaveis.filialPadrao;
        String usr_codigo = Variaveis.login;
        boolean conferido = Acesso.getAcesso(Exportacao.CONSIDERAR_LIBERADO_COMO_CONFERENCIA);
        // Passing null as exam code loads the histories of every exam in the branch once, and that
        // same map is shared by all rows in the loop.
        Map<String, Map<String, String>> historicos = ExameUtil.getHistoricos(null, fil_codigo);
        // s and s2 are reused for the save of every row, while the validated-rows query runs on
        // its own statement so its cursor is not disturbed by those saves.
        Statement s = Conexao.getStatement();
        Statement s2 = Conexao.getStatement();
        // The flag is false when equip is null, so in that case the query does not select
        // exr_resposta at all.
        ResultSet rs = Exportacao.getTodosValidados(Conexao.getStatement(), (equip != null && !equip.configuracao.getNaoProcessarRespostasExames()));
        // A null ResultSet from Conexao is treated as no rows, and the loop does nothing.
        while (rs != null && rs.next()) {
            String req_codigo = rs.getString("req_codigo");
            String exa_codigo = rs.getString("exa_codigo");
            int mco_codigo = rs.getInt("mco_codigo");
            String rec_codigo = rs.getString("rec_codigo");
            // Campos necessários por causa do layout do exame
            String con_codigo = rs.getString("con_codigo");
            String des_codigo = rs.getString("des_codigo");
            int req_idade = rs.getInt("req_idade");
            String req_anomes = rs.getString("req_anomes");
            String int_codigo = rs.getString("int_codigo");
            String metCodigo = rs.getString("met_codigo");
            String codigoApoiado = rs.getString("req_codigoapoiado");
            String exameIntegracaoHospital = rs.getString("exr_integracaohospital");
            Map<String, Object> resposta = null;
            // The equip check comes first so that rs.getString("exr_resposta") is only reached
            // when the query was built with that column; reordering the conditions would read a
            // column that may not exist.
            if (equip != null && !equip.configuracao.getNaoProcessarRespostasExames() && !DBUtil.campoNull(rs.getString("exr_resposta")) && !Funcoes.textoVazio(rs.getString("exr_resposta"))) {
                // Only a response that is neither SQL null nor empty text is parsed into the field
                // map that Resultado receives as external values; otherwise resposta stays null.
                resposta = Resultado.getCamposResultado(rs.getString("exr_resposta"));
            }
            // The request code is padded with Funcoes.preencheZero to the configured tube request
            // digit count before it is used for lookups and updates.
            req_codigo = Funcoes.preencheZero(req_codigo, ParametrosGerais.getDigitosTuboRequisicao());
            // The null passed as resultadoCompletoAtual makes recuperaDadosSalvaResultados fall
            // back to res.getResultado(); the returned message is ignored here, so refused rows
            // simply stay in situation 7.
            recuperaDadosSalvaResultados(equip, s, s2, fil_codigo, int_codigo, usr_codigo, conferido, req_codigo, exa_codigo, mco_codigo,
                    rec_codigo, con_codigo, des_codigo, req_idade, req_anomes, codigoApoiado, historicos, resposta, res, metCodigo, null, exameIntegracaoHospital);

        }
    }

    /**
     * Convenience overload that records the logged user as the typist of the result.
     */
    public static String exportarExame(AbstractInterfaceamento equip, Statement st,
            Statement st2, String fil_codigo, String req_codigo, String int_codigo, String exa_codigo,
            String mco_codigo, String rec_codigo, Resultado res, String resultadoAtual) throws Exception {
        return Exportacao.exportarExame(equip, st, st2, fil_codigo, req_codigo, int_codigo,
                exa_codigo, mco_codigo, rec_codigo, Variaveis.login, res, resultadoAtual);
    }

    /**
     * Exporta o exame rec_codigo - amostra
     *
     * @param equip
     * @param st
     * @param st2
     * @param fil_codigo
     * @param req_codigo
     * @param int_codigo
     * @param exa_codigo
     * @param mco_codigo
     * @param rec_codigo
     * @param usr_codigo
     * @param res
     * @throws java.lang.Exception
     */
    public static String exportarExame(AbstractInterfaceamento equip, Statement st,
            Statement st2, String fil_codigo, String req_codigo, String int_codigo, String exa_codigo,
            String mco_codigo, String rec_codigo, String usr_codigo, Resultado res, String resultadoAtual) throws Exception {
        // Stays empty when no validated interface row matches the key, which callers can read as
        // nothing to report.
        String retorno = "";
        boolean conferido = Acesso.getAcesso(Exportacao.CONSIDERAR_LIBERADO_COMO_CONFERENCIA);
        // Histories are first loaded for this exam only. If the loaded map has the
        // "historicoporcodigo" entry but it is empty, the whole branch is reloaded with a null
        // exam code. An entirely empty map is kept as it is.
        Map<String, Map<String, String>> historicos = ExameUtil.getHistoricos(exa_codigo, fil_codigo);
        if (!historicos.isEmpty() && historicos.get("historicoporcodigo").isEmpty()) {
            historicos = ExameUtil.getHistoricos(null, fil_codigo);
        }
        // Unlike exportarExames, the flag here is true when equip is null, so calls without an
        // equipment do select and use exr_resposta.
        ResultSet rs = Exportacao.getUnicoValidado(st, fil_codigo, int_codigo, req_codigo,
                exa_codigo, mco_codigo, (equip == null || (equip != null && !equip.configuracao.getNaoProcessarRespostasExames())));
        // Only the first matching row is exported; the key covers branch, interface, request, exam
        // and material.
        if (rs != null && rs.next()) {
            // Campos necessários por causa do layout do exame
            String con_codigo = rs.getString("con_codigo");
            String des_codigo = rs.getString("des_codigo");
            int req_idade = rs.getInt("req_idade");
            String req_anomes = rs.getString("req_anomes");
            String metCodigo = rs.getString("met_codigo");
            String codigoApoiado = rs.getString("req_codigoapoiado");
            String exameIntegracaoHospital = rs.getString("exr_integracaohospital");
            Map<String, Object> resposta = null;
            // The same flag as the query is tested again so exr_resposta is only read when it was
            // selected; the final trim check also rejects a response made only of spaces.
            if ((equip == null || (equip != null && !equip.configuracao.getNaoProcessarRespostasExames()))
                    && !DBUtil.campoNull(rs.getString("exr_resposta")) && !Funcoes.textoVazio(rs.getString("exr_resposta"))
                    && !(rs.getString("exr_resposta").trim().length() <= 0)) {
                resposta = Resultado.getCamposResultado(rs.getString("exr_resposta"));
            }
            // mco_codigo arrives as text and is parsed here, so a non-numeric material code throws
            // NumberFormatException before anything is saved.
            retorno = recuperaDadosSalvaResultados(equip, st, st2, fil_codigo, int_codigo, usr_codigo, conferido,
                    req_codigo, exa_codigo,
                    Integer.parseInt(mco_codigo), rec_codigo, con_codigo, des_codigo, req_idade, req_anomes, codigoApoiado,
                    historicos, resposta, res, metCodigo, resultadoAtual, exameIntegracaoHospital);
        }
        return retorno;
    }

    /**
     * Returns an empty string when the result was saved, or a message when the export was refused;
     * the two background threads it starts report nothing back to this return value.
     */
    public static String recuperaDadosSalvaResultados(AbstractInterfaceamento equip, Statement st, Statement st2,
            String fil_codigo, String int_codigo, String usr_codigo, boolean conferido, String req_codigo, String exa_codigo,
            int mco_codigo, String rec_codigo,
            String con_codigo, String des_codigo, int req_idade, String req_anomes, String codigoApoiado, Map<String, Map<String, String>> historicos,
            Map<String, Object> externos, Resultado res,
            String metCodigo, String resultadoCompletoAtual, String exameIntegracaoHospital) throws SQLException, Exception {
        String retorno = "";
        // Export is allowed only when the exam request has no situation yet or is partial ("P");
        // any other situation goes to the else branch at the end.
        String situacao = BDUtil.getReqSituacao(fil_codigo, req_codigo, exa_codigo, mco_codigo);
        if (Funcoes.textoVazio(situacao) || situacao.equals("P")) {
            // The Exame carries the request keys and, after putDados, the request data that the
            // new Resultado needs and the collection date read below.
            Exame exame = new Exame(
                    fil_codigo,
                    int_codigo,
                    req_codigo,
                    exa_codigo,
                    String.valueOf(mco_codigo),
                    rec_codigo);
            exame.putDados(ExameUtil.getDadosExameRequisicao(req_codigo, exa_codigo, String.valueOf(mco_codigo), fil_codigo,
                    false, false));
            // The layout depends on the request's convenio and destination codes, and with the
            // patient age it selects the format template.
            String lay_codigo = ExameUtil.getCodigoLayout(fil_codigo, con_codigo, des_codigo);
            int met_codigo = BDUtil.getExameMetodo(fil_codigo, exa_codigo, Integer.toString(mco_codigo), int_codigo);
            // A negative method code means no method was found for this exam, material and
            // interface; the method stops before writing anything and without notifying equip.
            if (met_codigo < 0) {
                return "Não foi possível encontrar o método do Exame";
            }
            // elm_formato is the format template of the layout band for the patient's age; it
            // becomes the result text when neither caller nor Resultado supplies one.
            String elm_formato = ExameUtil.pegaLayoutIdade(fil_codigo, req_idade, req_anomes,
                    lay_codigo, exa_codigo, mco_codigo, met_codigo, "elm_formato");
            String pac_codigo = BDUtil.getCodigoPaciente(fil_codigo, req_codigo);
            // Earlier results of the same patient for this exam and material are handed to the new
            // Resultado.
            Map<Integer, String> resAnteriores = BDUtil.getExmResultadosAnteriores(fil_codigo, pac_codigo, req_codigo, exa_codigo, String.valueOf(mco_codigo), metCodigo);
            Date data = (Date) exame.getValor("datacoletaexame");
            Date hora = (Date) exame.getValor("datacoletaexame");
            // This is read from the caller's Resultado before res is replaced below, so it must
            // stay ahead of the reassignment; res must not be null here.
            String resultadoAtual = res.getResultadoAnterior(data, hora);
            // Result text precedence: the caller's full result, else the caller's Resultado text,
            // else the layout template. From exportarExames the first is null, so
            // res.getResultado() is used, and if that is empty elm_formato is.
            String resultadoAux = Funcoes.textoVazio(resultadoCompletoAtual) ? res.getResultado() : resultadoCompletoAtual;
            resultadoAux = Funcoes.textoVazio(resultadoAux) ? elm_formato : resultadoAux;
            // The parameter is replaced by a Resultado built from request data, external responses
            // and histories; the ordering argument is 0 when the previous-results ordering
            // parameter is "C" and 1 for any other value.
            res = new Resultado(null, resultadoAux, exame.getDados(), externos, historicos.get("historicoporcodigo"), historicos.get("historicopormnemonico"), resAnteriores, null, true,
                    (ParametrosGerais.getOrdenarExamesAnteriores().equals("C")) ? 0 : 1,
                    false, resultadoAtual);
            // Components are refreshed before the condition check so the check sees the values
            // just loaded.
            res.atualizarComponentes();
            // A result that fails the exam conditions is not saved; the message is added to the
            // equipment's exception list and shown, and the interface row keeps situation 7.
            if (!res.verificarCondicao()) {
                retorno = "Requisição: " + req_codigo + ", Exame: " + exa_codigo;
                retorno += " - Não pode ser exportado por não satisfazer as condições do exame.";
                if (equip != null) {
                    equip.adicionarExcecao(retorno);
                    equip.novaMensagem(retorno, 1, 5000);
                }
                return retorno;
            }
            // Only the exam's partial-save flag is used from this data.
            DadosExames exa = ExameUtil.getDadosExameSimples(fil_codigo, exa_codigo,
                    new DadosMaterial(mco_codigo, "", false, false));
            // An exam without partial save is always treated as complete; with partial save,
            // resultadoCompleto(true) decides.
            boolean res_completo = true;
            if (exa.getSalvarParcial()) {
                res_completo = res.resultadoCompleto(true);
            }
            // An incomplete result is saved in its partial form from the Resultado rather than the
            // full text.
            String resultado = res_completo ? resultadoAux : res.getResultadoParcial();
            // Both verifiers return an int, and only the value 1 turns the matching flag on.
            boolean situacaoCompulsoria = res.verificarValidacaoCompulsoria() == 1;
            boolean validacaoResultadoCritico = res.verificarValidacaoResultadoCritico() == 1;
            // A complete result goes through salvarResultado (situation C or L) and then updates
            // the automatic conference data; an incomplete one is stored with situation P.
            if (res_completo) {
                salvarResultado(st, st2, fil_codigo, pac_codigo, req_codigo, exa_codigo,
                        String.valueOf(mco_codigo), usr_codigo, resultado, res.getResultadoAnterior(data, hora), data, hora, conferido, metCodigo, situacaoCompulsoria,
                        validacaoResultadoCritico
                );
                ExameUtil.atualizaDadosConferenciaAutomatica(fil_codigo, req_codigo, exa_codigo, String.valueOf(mco_codigo), int_codigo);
            } else {
                salvarParcial(st, fil_codigo, req_codigo, exa_codigo, String.valueOf(mco_codigo), usr_codigo, resultado, situacaoCompulsoria, validacaoResultadoCritico);
            }
            // The interface row and its children move to situation 8 for both complete and partial
            // saves, so the queries filtering ier_situacao = 7 no longer return them.
            BDUtil.setExmSituacaoEAssinatura(st, fil_codigo, int_codigo, req_codigo,
                    exa_codigo, String.valueOf(mco_codigo), rec_codigo,
                    8, usr_codigo);
            BDUtil.setExmSituacaoTodosFilhos(st, fil_codigo, int_codigo, req_codigo,
                    exa_codigo, String.valueOf(mco_codigo), rec_codigo,
                    8);
            // When the equipment is configured so, the other recipients of this exam in the
            // interface are cancelled with situation 10.
            if (equip != null && equip.configuracao != null
                    && equip.configuracao.getRemoverOutrosRecipientesDaInterfaceNaExportacao()) {
                // cancela na interface os demais recipientes do exame (situação 10)
                BDUtil.cancelaExameInterface(st, fil_codigo, int_codigo, req_codigo, exa_codigo,
                        String.valueOf(mco_codigo), rec_codigo,
                        10);
            }
            // Re-read after the saves, so it normally holds the C, L or P written above; both
            // threads branch on this value.
            situacao = BDUtil.getReqSituacao(fil_codigo, req_codigo, exa_codigo, mco_codigo);
            // Lambdas may only capture effectively final locals, and situacao and res were
            // reassigned above, so the values are copied into final variables first.
            final String rec_codigoThread = rec_codigo;
            final String fil_codigoThread = fil_codigo;
            final String int_codigoThread = int_codigo;
            final String req_codigoThread = req_codigo;
            final String exa_codigoThread = exa_codigo;
            final int mco_codigoThread = mco_codigo;
            final String situacaoThread = situacao;
            final String resultadoThread = resultado;
            final String lay_codigoThread = lay_codigo;
            final String req_anomesThread = req_anomes;
            final int req_idadeThread = req_idade;
            final int met_codigoThread = met_codigo;
            final Map<String, Map<String, String>> historicosThread = historicos;

            //<editor-fold defaultstate="collapsed" desc="Thread 1: exportarWeb(...) etc...">
            new Thread(() -> {
                // This thread opens its own two statements and closes them in finally; it runs
                // after the method may have returned, so nothing it does changes the return value.
                Statement st1 = Conexao.getStatement();
                Statement st2Thread = Conexao.getStatement();
                try {
                    // Once the exam is no longer partial, it is removed from every other interface
                    // that handles this exam and material; the current interface was already moved
                    // to situation 8.
                    if (!situacaoThread.equals("P")) {
                        ArrayList<String> interfaces = BDUtil.getInterfacesExame(fil_codigoThread, exa_codigoThread, String.valueOf(mco_codigoThread));
                        for (String i : interfaces) {
                            if (!i.equalsIgnoreCase(int_codigoThread)) {
                                // A interface corrente foi tratada acima
                                BDUtil.deletarExameInterface(st1, fil_codigoThread, i, req_codigoThread,
                                        exa_codigoThread, String.valueOf(mco_codigoThread), rec_codigoThread);
                            }
                        }
                    }
                    // Queues the web base update with the saved result text, layout and age data.
                    exportarWeb(situacaoThread, resultadoThread, fil_codigoThread, req_codigoThread, exa_codigoThread,
                            String.valueOf(mco_codigoThread), lay_codigoThread, req_anomesThread, String.valueOf(req_idadeThread),
                            String.valueOf(met_codigoThread), historicosThread);
                    // grava alteração feita pela interface para ser enviada para o apoiado
                    Util.gravaAlteracaoExameRequisicaoParaApoio(st1, fil_codigoThread, req_codigoThread, exa_codigoThread, String.valueOf(mco_codigoThread));
                    // Branch and request codes are parsed to int here, so non-numeric codes end
                    // the thread through the catch.
                    ExportaFiliais.gravaRequisicao(
                            Integer.parseInt(fil_codigoThread),
                            Integer.parseInt(req_codigoThread),
                            exa_codigoThread,
                            mco_codigoThread,
                            "U",
                            "U",
                            st1
                    );
                    // Each of the four notification channels (SMS, email, push, WhatsApp) is
                    // queued only when its own ready-exam block is off for this request.
                    if (!SMSUtil.isBloquearSMSExamePronto(fil_codigoThread, req_codigoThread, st1)) {
                        SMSUtil.criaLogSmsComDadosRequisicao(fil_codigoThread, req_codigoThread,
                                ExportaSMS.TipoSMS.RESULTADO,
                                st1,
                                st2Thread,
                                ParametrosGerais.getTipoIntegracao(),
                                ParametrosGerais.getDigitosTuboFilial(),
                                ParametrosGerais.getDigitosTuboRequisicao(),
                                ParametrosGerais.isOcultarApenasFaturamento(),
                                false, ParametrosGerais.getConferencia()
                        );
                    }
                    if (!EmailUtil.isBloquearEmailExamePronto(fil_codigoThread, req_codigoThread, st1)) {
                        EmailUtil.criaLogEmail(fil_codigoThread, req_codigoThread, null,
                                EmailUtil.TipoEmail.RESULTADO,
                                st1,
                                ParametrosGerais.getTipoIntegracao(),
                                ParametrosGerais.getDigitosTuboFilial(),
                                ParametrosGerais.getDigitosTuboRequisicao(),
                                DBUtil.buscaBaseWeb(st1, fil_codigoThread),
                                Variaveis.login,
                                DBUtil.buscaTipoBase(st1, fil_codigoThread));
                    }
                    if (!PushUtil.isBloquearPushExamePronto(fil_codigoThread, req_codigoThread, st1)) {
                        PushUtil.criaLogPushComDadosRequisicao(
                                fil_codigoThread,
                                req_codigoThread,
                                TipoPush.RESULTADO,
                                st1,
                                st2Thread,
                                ParametrosGerais.getDigitosTuboFilial(),
                                ParametrosGerais.getDigitosTuboRequisicao(),
                                ParametrosGerais.getTipoIntegracao(),
                                ParametrosGerais.getConferencia()
                        );
                    }
                    if (!WhatsAppUtil.isBloquearWhatsappExamePronto(fil_codigoThread, req_codigoThread, st1)) {
                        WhatsAppUtil.criaLogWhatsappComDadosRequisicao(
                                fil_codigoThread,
                                req_codigoThread,
                                TipoWhatsapp.RESULTADO,
                                st1,
                                st2Thread,
                                ParametrosGerais.getConferencia(),
                                ParametrosGerais.getDigitosTuboFilial(),
                                ParametrosGerais.getDigitosTuboRequisicao(),
                                ParametrosGerais.getTipoIntegracao(),
                                DBUtil.buscaBaseWeb(st1, fil_codigoThread)
                        );
                    }
                } catch (Exception e) {
                    // Any failure ends the thread silently and skips every later step, such as the
                    // notifications after a failed web export.
                    return;
                } finally {
                    // Both statements are closed on success and on failure.
                    Conexao.fecharStatement(st1, st2Thread);
                }
            }).start();
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="Thread 2: notifica integrações do resultado conferido">
            final String fil_codigoThread2 = fil_codigo;
            // Second set of final copies for the integration thread, using the situation re-read
            // after the save.
            final String req_codigoThread2 = req_codigo;
            final String exa_codigoThread2 = exa_codigo;
            final int mco_codigoThread2 = mco_codigo;
            final String met_codigoThread2 = metCodigo;
            final String con_codigoThread = con_codigo;
            final String pac_codigoThread = pac_codigo;
            final int req_idadeThread2 = req_idade;
            final String req_anomesThread2 = req_anomes;
            final String lay_codigoThread2 = lay_codigo;
            final String situacaoThread2 = situacao;
                    new Thread(() -> {
                        // Own statement for this thread, closed in finally.
                        Statement st1 = Conexao.getStatement();
                        try {
                            // Integrations are notified only for checked ("C") results; released
                            // and partial results do nothing here.
                            if (situacaoThread2.equals("C")) {

                                // Fetches the patient and integration fields of this exam request
                                // that the DTO needs.
                                Registro regIntegracao = DigitacaoConferenciaService.getInformacaoRequisicao(st1, fil_codigoThread2, req_codigoThread2, exa_codigoThread2, String.valueOf(mco_codigoThread2));

                                // The DTO joins values known in this method (keys, layout, age,
                                // method) with the fields just read from the request.
                                DadosParaConferenciaDTO dadosConferencia = new DadosParaConferenciaDTO.Builder()
                                        .filial(fil_codigoThread2)
                                        .requisicao(req_codigoThread2)
                                        .exame(exa_codigoThread2)
                                        .material(String.valueOf(mco_codigoThread2))
                                        .codigoPaciente(pac_codigoThread)
                                        .codigoConvenio(con_codigoThread)
                                        .nomePaciente(regIntegracao.getString("pac_nome"))
                                        .sexo(regIntegracao.getString("pac_sexo"))
                                        .dataNascimento(regIntegracao.getString("pac_datanascimento"))
                                        .codigoLayout(lay_codigoThread2)
                                        .idade(String.valueOf(req_idadeThread2))
                                        .anoMes(req_anomesThread2)
                                        .codigoMetodo(met_codigoThread2)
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

                                // The health operator integration type of the request's convenio
                                // is turned into a protocol code for the notifier.
                                String tipoIntegracaoOperadoraConvenio = new ConvenioService().getTipoIntegracaoOperadoraSaude(fil_codigoThread2, req_codigoThread2);

                                DigitacaoConferenciaService digConfService = new DigitacaoConferenciaService();

                                digConfService.notificarIntegracoesResultadoConferido(st1, dadosConferencia,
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
                                        ParametrosGerais.getEventoGeradorIntegracaoHospital()
                                        );
                                // Runs only after the notification succeeds; the catch calls
                                // Conexao.anulaSQL instead.
                                Conexao.arquivaSQL();
                            }
                        } catch (Exception e) {
                            // A failure in anulaSQL is only printed, so the original error is
                            // still shown below.
                            try {
                                Conexao.anulaSQL();
                            } catch (SQLException e1) {
                                e1.printStackTrace();
                            }
                            // Unlike the first thread, failures here are shown to the user through
                            // the error logger.
                            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
                            return;
                        } finally {
                            Conexao.fecharStatement(st1);
                        }
                    }).start();
            //</editor-fold>

        } else {
            String sit = Tipos.tipoSituacaoExame(situacao);
            retorno = "Requisição: " + req_codigo + ", Exame: " + exa_codigo
                    + " - Não pode ser exportado por encontrar-se como \"" + sit + "\"";
            if (equip != null) {
                equip.adicionarExcecao(retorno);
                equip.novaMensagem(retorno, 1, 5000);
            }
        }
        return retorno;
    }

    /**
     * Lists every interface row in situation 7 for the equipment and branch filter from BDUtil,
     * ordered by request. The left joins keep interface rows that lack a request, exam request or
     * interface method, with nulls in those columns.
     */
    public static ResultSet getTodosValidados(Statement st, boolean validarRespostasExames) throws SQLException {
        String situacao = String.valueOf(7);
        StringBuilder query = new StringBuilder();
        query.append("select a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, b.des_codigo, ");
        query.append(" b.con_codigo, b.req_idade, b.req_codigoapoiado, b.req_anomes, a.int_codigo, d.int_codigo, d.met_codigo, c.exr_integracaohospital ");
        // exr_resposta is selected only on request; callers must not read that column when this
        // flag is false.
        if (validarRespostasExames) {
            query.append(", c.exr_resposta ");
        }
        query.append(" from interfaceexamerequisicao a ");
        query.append(" left join examerequisicao c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
        query.append(" left join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        query.append(" left join examematinterface d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo and a.int_codigo = d.int_codigo ");
        query.append(" where ");
        query.append(BDUtil.montaSQLEquipamentoFilial());
        query.append(" and a.ier_situacao = ");
        query.append(situacao);
        query.append(" order by a.req_codigo");
        return Conexao.executeQuery(st, query.toString());
    }

    /**
     * Delegates to the performance variant with the same arguments.
     */
    public static ResultSet getUnicoValidado(Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String exa_codigo, String mco_codigo, boolean validarRespostasExames) throws SQLException {
        return getUnicoValidadoPerformance(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, validarRespostasExames);
    }

    /**
     * Same join as getTodosValidados for one branch, interface, request, exam and material key in
     * situation 7, also returning the interface, exam request and result columns.
     */
    public static ResultSet getUnicoValidadoPerformance(Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String exa_codigo, String mco_codigo, boolean validarRespostasExames) throws SQLException {
        String situacao = String.valueOf(7);
        StringBuilder query = new StringBuilder();
        query.append("select a.req_codigo, a.exa_codigo, a.mco_codigo, a.rec_codigo, b.des_codigo, d.met_codigo, ");
        query.append("b.con_codigo, b.req_idade, b.req_codigoapoiado, b.req_anomes, a.ier_situacao, a.ier_confautomatica, ");
        query.append("c.exr_situacao, c.exr_resultado, c.exr_integracaohospital ");
        if (validarRespostasExames) {
            query.append(", c.exr_resposta ");
        }
        query.append(" from interfaceexamerequisicao a ");
        query.append(" left join examerequisicao c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
        query.append(" left join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        query.append(" left join examematinterface d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo and a.int_codigo = d.int_codigo ");
        // Keys are written into the SQL as literals: branch, interface, request and material
        // unquoted, so they must be numeric text, and the exam code inside quotes.
        query.append(" where a.fil_codigo = ");
        query.append(fil_codigo);
        query.append(" and a.int_codigo = ");
        query.append(int_codigo);
        query.append(" and a.req_codigo = ");
        query.append(req_codigo);
        query.append(" and a.exa_codigo = \'");
        query.append(exa_codigo);
        query.append("\' and a.mco_codigo = ");
        query.append(mco_codigo);
        query.append(" and a.ier_situacao = ");
        query.append(situacao);
        query.append(" order by a.req_codigo");
        return Conexao.executeQueryPerformance(st, query.toString());
    }

    /**
     * Salva dados do exame
     *
     * @param st
     * @param fil_codigo
     * @param req_codigo
     * @param exa_codigo
     * @param mco_codigo
     * @param usr_codigo
     * @param res_parcial
     * @throws SQLException
     */
    public static void salvarParcial(Statement st, String fil_codigo, String req_codigo,
            String exa_codigo, String mco_codigo, String usr_codigo, String res_parcial, boolean situacaoCompulsoria, boolean validacaoResultadoCritico) throws SQLException {
        // Delegates to salvarParcialPerformance with the same arguments.
        salvarParcialPerformance(st, fil_codigo, req_codigo, exa_codigo, mco_codigo, usr_codigo,
                res_parcial, situacaoCompulsoria, validacaoResultadoCritico);
    }

    /**
     * Salva o resultado parcial do exame
     *
     * @param st
     * @param fil_codigo
     * @param req_codigo
     * @param exa_codigo
     * @param mco_codigo
     * @param usr_codigo
     * @param res_parcial
     * @throws SQLException
     */
    public static void salvarParcialPerformance(Statement st, String fil_codigo, String req_codigo,
            String exa_codigo, String mco_codigo, String usr_codigo, String res_parcial, boolean situacaoCompulsoria, boolean validacaoResultadoCritico) throws SQLException {
        // Updates the exam request to situation P with the partial text, the typist and the
        // current timestamp as the typing date.
        StringBuilder query = new StringBuilder();
        query.append("update examerequisicao set ");
        query.append("exr_datadigita = current_timestamp ");
        // The boolean is written as the SQL literal true or false.
        query.append(", exr_compulsorio = " + situacaoCompulsoria);
        // A critical result stores the current time formatted as yyyy-MM-dd HH:mm:ss in quotes;
        // otherwise the column is set to null.
        query.append(", exr_dataresultadocritico = " + (validacaoResultadoCritico ? "\'" + Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date()) + "\'" : "null") + ",");
        query.append(" exr_resultado = ");
        // The partial text is escaped with StringUtil.textoDBEscape before being placed in the
        // SQL.
        query.append(StringUtil.textoDBEscape(res_parcial));
        query.append(", exr_situacao = \'");
        query.append("P");
        query.append("\', usr_coddigitador = ");
        query.append(DBUtil.bdText(usr_codigo));
        query.append(" where fil_codigo = ");
        query.append(fil_codigo);
        query.append(" and req_codigo = ");
        query.append(req_codigo);
        query.append(" and exa_codigo = \'");
        query.append(exa_codigo);
        query.append("\' and mco_codigo = ");
        query.append(mco_codigo);
        // The situation log is written before the update runs, so it is recorded even if the
        // update then fails.
        DBUtil.gravaLogSituacaoExameRequisicaoPerformance(st, fil_codigo, req_codigo, exa_codigo, mco_codigo, "P", false);
        Conexao.executeUpdatePerformance(fil_codigo, st, query.toString());
    }

    /**
     * Salva dados do exame
     *
     * @param st
     * @param fil_codigo
     * @param req_codigo
     * @param exa_codigo
     * @param mco_codigo
     * @param usr_codigo
     * @param resultado
     * @param res_anterior
     * @throws SQLException
     * @throws java.security.NoSuchAlgorithmException
     */
    public static void salvarResultado(Statement st, Statement st2, String fil_codigo, String pac_codigo,
            String req_codigo,
            String exa_codigo, String mco_codigo, String usr_codigo, String resultado,
            String res_anterior, Date dataColeta, Date horaColeta, boolean conferido, String metCodigo,
            boolean situacaoCompulsoria, boolean validacaoResultadoCritico
    ) throws SQLException, NoSuchAlgorithmException, SalvaDadosException, CertificadoException, Exception {
        // Saves a complete result: updates the exam request, replaces the patient's control row
        // for this exam and, for checked results, stores signature data, a result hash and runs
        // conference actions.
        StringBuilder query = new StringBuilder();
        /**
         * Criando a assinatura
         */
        String xmlAssinado = null;
        // One timestamp is used both for the XML signature and for the certificate data written
        // later, so the two match.
        Date dataAssinatura = new Date();              
        // Patient name, sex and birth date are read once and used for the signature and for the
        // result hash.
        Map<String,String> pacienteDados = BDUtil.getDadosPacienteMaps(fil_codigo,req_codigo);
        // Only checked results are signed; a released result keeps xmlAssinado null.
        if(conferido){//Não é necessário assinar XML de resultado parcial.
            xmlAssinado = ResultadosUtil.assinarXML(st, st2, fil_codigo, StringUtil.textoDB(resultado), 
                    Variaveis.login, req_codigo, exa_codigo, mco_codigo, pacienteDados.get("pac_nome"), pacienteDados.get("pac_sexo"),
                    pacienteDados.get("pac_datanasc"), dataAssinatura);    
        }        
        // A blank typist falls back to the logged user, who is then also recorded as the signer.
        if (Funcoes.textoVazio(usr_codigo)) { // se o usr_codigo vier em branco
            // o usuario logado é o mesmo que
            // digitou o resultado
            usr_codigo = Variaveis.login;
        }
        query.append("update examerequisicao set ");
        // The signing date column is only touched for checked results.
        if (conferido) {
            query.append("exr_dataassina = current_timestamp, ");
        }
        query.append("exr_datadigita = current_timestamp, ");
        query.append("exr_compulsorio = " + situacaoCompulsoria + ", ");
        query.append("exr_resultado = ");
        // The signed XML replaces the plain result text when a signature was produced.
        query.append(DBUtil.bdText((xmlAssinado!=null)?xmlAssinado:resultado));
        query.append(", exr_situacao = \'");
        // Checked results get situation "C", the others "L"; the same letter goes into the
        // situation log below.
        query.append(conferido ? "C" : "L");
        query.append("\',usr_coddigitador = ");
        query.append(DBUtil.bdText(usr_codigo));
        // metCodigo is appended without quotes, so it must be numeric text.
        query.append(" ,met_codigo = ").append(metCodigo);
        query.append(", exr_dataresultadocritico = " + (validacaoResultadoCritico ? "\'" + Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date()) + "\'" : "null"));
        if (conferido) {
            query.append(", usr_codassina = ");
            query.append(DBUtil.bdText(usr_codigo));
        }
        query.append(" where fil_codigo = ");
        query.append(fil_codigo);
        query.append(" and req_codigo = ");
        query.append(req_codigo);
        query.append(" and exa_codigo = \'");
        query.append(exa_codigo);
        query.append("\' and mco_codigo = ");
        query.append(mco_codigo);
        // As in the partial save, the log entry is written before the update.
        DBUtil.gravaLogSituacaoExameRequisicao(st, fil_codigo, req_codigo, exa_codigo, mco_codigo, conferido ? "C" : "L", false);
        Conexao.executeUpdate(fil_codigo, st, query);
        // The builder is cleared here; the rest of the method works with the params map instead of
        // SQL text.
        query.delete(0, query.length());
        // Missing collection date or time fall back to now, formatted as MM/dd/yyyy and
        // HH:mm:ss.SSS.
        String date = Funcoes.formataData("MM/dd/yyyy", dataColeta == null ? new Date() : dataColeta);
        String time = Funcoes.formataData("HH:mm:ss.SSS", horaColeta == null ? new Date() : horaColeta);
        // Branch, patient and result are stored under two names each because the control helpers
        // and the conference actions read different keys.
        Map<String, Object> params = new HashMap<>();
        params.put("fil_codigo", fil_codigo);
        params.put("pac_codigo", pac_codigo);
        params.put("exa_codigo", exa_codigo);
        params.put("mco_codigo", mco_codigo);
        params.put("met_codigo", metCodigo);
        params.put("exc_data", date);
        params.put("exc_hora", time);
        params.put("req_codigo", req_codigo);
        // The control row keeps the previous result, and resultadoexame the new one.
        params.put("exc_resultado", res_anterior);
        params.put("codigofilial", fil_codigo);
        params.put("codigopaciente", pac_codigo);
        params.put("resultadoexame", resultado);
        // The old control row is deleted before inserting, so repeated exports leave one row
        // instead of duplicates.
        ExameUtil.deletaExamesControle(params, st);
        ExameUtil.insereExameControle(params, st, true);
        // The certificate data, the hash and the actions run only for checked results, after the
        // exam request update.
        if(conferido)ResultadosUtil.atualizaDadosCertificadoDigitalExameRequisicao(fil_codigo,req_codigo,exa_codigo,mco_codigo,st,dataAssinatura);
        if(conferido)ResultadosUtil.gravarHashResultado(st,fil_codigo,req_codigo,exa_codigo,mco_codigo,pacienteDados.get("pac_nome"), xmlAssinado, Variaveis.login, ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboRequisicao());
        // params is created as a HashMap above, so this cast always holds.
        if(conferido)invocaAcoesConferencia(resultado, (HashMap)params);
    }

    /**
     * Runs the conference actions declared in the result XML. It walks the nested tags exame,
     * parametros and acoesexame and returns at the first one that is empty; each acao with a
     * non-empty tipo is resolved through FabricaAcoes, and only actions whose event type is result
     * conference receive their XML and the data map.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void invocaAcoesConferencia(String xmlResultado, HashMap<String,Object> mapaDados){
        if (Funcoes.textoVazio(xmlResultado))return;
        // Obtendo a tag <exame>
        String exame = StringUtil.getValor(xmlResultado, "exame");
        if (Funcoes.textoVazio(exame))return;
        String parametros = StringUtil.getValor(exame, "parametros");
        if (Funcoes.textoVazio(parametros))return;
        String acoesExames = StringUtil.getValor(parametros, "acoesexame");
        if (Funcoes.textoVazio(acoesExames))return;
        String[] acoes = StringUtil.getValores(acoesExames, "acao");
        for(String acao : acoes){          
            String nomeInterno = StringUtil.getValor(acao, "tipo");
            // An acao without a tipo is skipped and the remaining actions still run.
            if (Funcoes.textoVazio(nomeInterno))continue;
            AbstractAcoes instancia = FabricaAcoes.getAcaoNomeInterno(nomeInterno);
            if(instancia.getTipoEvento().equals(AbstractAcoes.TiposEventosAcoes.CONFERENCIA_RESULTADO)){
                instancia.setXML(acao);
                instancia.executarAcao(mapaDados);
            }
        }
        return;
    }

    /**
     * Corrige a pontuação decimal para casos onde o laboratório utiliza o
     * padrão americano e elas estão como ponto em vez de vírgula
     *
     * @param dados mapa de dados inseridos
     * @return mapa de dados revisado
     */
    public static Map<String, Object> corrigePontuacaoDecimal(Map<String, Object> dados) {
        // Replaces every dot with a comma in all values except observation fields. Each value goes
        // through String.valueOf, so a null value becomes the text "null". The map is changed in
        // place and the same map is returned. Only existing keys are overwritten, so the key set
        // does not change while being iterated.
        Set<String> keyset = dados.keySet();
        for (String key : keyset) {
            // The pattern matches observacao_ followed by two digits with the first 0 to 2, such
            // as observacao_05 or observacao_29; observacao_3 and observacao_30 do not match and
            // are converted.
            if (!key.matches("observacao_[012]{1}[0-9]{1}")) { // se não for observação, não mexer
                String valor = String.valueOf(dados.get(key));
                // Every dot is replaced, not only the decimal one: "12.5" becomes "12,5" and
                // "1.234.5" becomes "1,234,5".
                valor = valor.replaceAll("\\.", ",");
                dados.put(key, valor);
            }
        }
        return dados;
    }

    /**
     * Acrescenta espaços na frente dos campos numéricos
     *
     * @param dados mapa de dados inseridos
     * @return campos com numeros formatados
     */
    public static Map<String, Object> gambiarraNoResultado(Map<String, Object> dados) {
        // Puts two spaces in front of values that look like non-negative numbers with an optional
        // comma decimal, skipping the same observation keys as corrigePontuacaoDecimal. Values
        // become text, and the map is changed in place and returned.
        Set<String> keyset = dados.keySet();
        for (String key : keyset) {
            if (!key.matches("observacao_[012]{1}[0-9]{1}")) { // se não for observação, não mexer
                String valor = String.valueOf(dados.get(key));
                // "12" and "12,5" become "  12" and "  12,5"; "12.5", "-3" and ",5" do not match
                // and stay as they are, so dotted numbers need corrigePontuacaoDecimal first to be
                // padded.
                if (valor.matches("\\d+(\\,\\d+)?")) { // valor numérico int ou float
                    valor = "  " + valor;
                }
                dados.put(key, valor);
            }
        }
        return dados;
    }

    /**
     * Exporta o exame para o site
     *
     * @param situacao situacao atual do exame
     * @param resultado resultado atual do exame
     * @param fil_codigo filial do código
     * @param req_codigo código da requisição
     * @param exa_codigo exame que será exportado
     * @param mco_codigo material usado no exame
     * @param lay_codigo layout do exame
     * @param req_anomes
     * @param req_idade
     * @param met_codigo método utilizado no exame
     * @param historicos
     */
    public static void exportarWeb(String situacao, String resultado, String fil_codigo, String req_codigo,
            String exa_codigo, String mco_codigo, String lay_codigo, String req_anomes, String req_idade,
            String met_codigo, Map<String, Map<String, String>> historicos) throws Exception {
        // The three statements belong to this method and are closed in finally; any exception is
        // swallowed, so callers never see web export failures.
        Statement st = Conexao.getStatement(), st2 = Conexao.getStatement(),
                st3 = Conexao.getStatement();
        try {
            String nomeUsu = Variaveis.nomeUsuario;
            // recuperando código da base web
            String baseWeb = ExportaWeb.getCodigoBaseWeb(st, fil_codigo);
            if (!Funcoes.textoVazio(baseWeb)) {
                boolean resultadoPdf = ExportaWeb.isGerarPdfResultado(st, fil_codigo);
                // The generated map may contain the "laudo" text and an "imagens" map keyed by
                // image number.
                Map map = ResultadosUtil.geraResultadoParaWeb(st, st2, st3, fil_codigo, req_codigo, exa_codigo, mco_codigo);
                // The list holds alternating field names and values, the shape
                // alterarExameRequisicaoWeb expects in campos.
                ArrayList<String> list = new ArrayList<>();
                list.add("situacaoExameRequisicao");
                list.add(situacao);
                // When the base web receives PDF results, the text report and text result are not
                // sent.
                if (!resultadoPdf) {
                    String laudo = (map != null && map.get("laudo") != null ? (String) map.get("laudo") : "");
                    // Request age and material code are parsed to int, so non-numeric values end
                    // the export through the catch.
                    String formatoTexto = ResultadosUtil.geraResultadoTextoParaWeb(fil_codigo, Integer.parseInt(req_idade), req_anomes,
                            lay_codigo, exa_codigo, Integer.parseInt(mco_codigo), met_codigo, resultado, st);
                    list.add("resultadoExameRequisicao");
                    list.add(laudo);
                    list.add("resultadoTextoExameRequisicao");
                    list.add(formatoTexto);
                }
                // Signer name and login are sent only for checked results.
                if (situacao.equals("C")) {
                    list.add("nomeAssinaturaExameRequisicao");
                    list.add(nomeUsu);
                    list.add("assinaturaExameRequisicao");
                    list.add(Variaveis.login);
                }
                // inserir false queues the exam as an update ("A").
                Exportacao.alterarExameRequisicaoWeb(false, st, fil_codigo, req_codigo, exa_codigo,
                        mco_codigo, list.toArray(new String[list.size()]));
                // Images are queued only when the generated map exists;
                // inserirExameRequisicaoImagemWeb also skips an empty image map.
                if (map != null) {
                    Exportacao.inserirExameRequisicaoImagemWeb(st, fil_codigo, req_codigo, exa_codigo,
                            mco_codigo, (Map<Integer, String>) map.get("imagens"));
                }
            }
            // Runs outside the base web check; the page order update receives the branch, request
            // and base web code.
            Exportacao.atualizaPaginaOrdemExameWeb(st, fil_codigo, req_codigo, lay_codigo, req_anomes, req_idade, historicos.get("historicoporcodigo"));
        } catch (Exception e) {
        } finally {
            Conexao.fecharStatement(st, st2, st3);
        }
    }

    public static void alterarExameRequisicaoWeb(boolean inserir, Statement st, String fil_codigo, String req_codigo,
            String exa_codigo, String mco_codigo, String... campos) throws Exception {
        // Looks up the branch's base web code; a null code queues nothing, while exportarWeb also
        // skips an empty code.
        String baseWeb = ExportaWeb.getCodigoBaseWeb(st, fil_codigo);

        if (baseWeb != null) {
            Exportacao.alterarExameRequisicaoWeb(inserir, st, fil_codigo, req_codigo, exa_codigo, mco_codigo, baseWeb, campos);
        }
    }

    /**
     * Queues one "requisicaoexame" row: the request code formatted for integration, base, exam,
     * material and send date, followed by the caller's campos, which must be name/value pairs in
     * order. inserir selects operation "I", otherwise "A".
     */
    public static void alterarExameRequisicaoWeb(boolean inserir, Statement st, String fil_codigo, String req_codigo,
            String exa_codigo, String mco_codigo, String baseWeb, String... campos) throws Exception {
        if (baseWeb != null) {
            ArrayList<String> tmp = new ArrayList<>();
            tmp.add("codigoRequisicao");
            tmp.add(IntegracaoUtil.formataCodigoRequisicao(fil_codigo, req_codigo, st));
            tmp.add("codigoBase");
            tmp.add(baseWeb);
            tmp.add("codigoExameRequisicao");
            tmp.add(exa_codigo);
            tmp.add("materialExameRequisicao");
            tmp.add(mco_codigo);
            tmp.add("dataEnvioExameRequisicao");
            tmp.add("current_timestamp");
            for (String campo : campos) {
                tmp.add(campo);
            }
            String operacao = inserir ? "I" : "A";
            DBUtil.insereExportaWeb(fil_codigo, st, "requisicaoexame", operacao, true, tmp.toArray(new String[tmp.size()]));
        }
    }

    /**
     * Looks up the base web code and delegates; a null code queues nothing.
     */
    public static void inserirExameRequisicaoImagemWeb(Statement st, String fil_codigo, String req_codigo,
            String exa_codigo, String mco_codigo, Map<Integer, String> imagens) throws SQLException {
        // recuperando código da base web
        String baseWeb = ExportaWeb.getCodigoBaseWeb(st, fil_codigo);

        Exportacao.inserirExameRequisicaoImagemWeb(st, fil_codigo, req_codigo, exa_codigo, mco_codigo, imagens, baseWeb);
    }

    /**
     * Queues one "requisicaoexameimagem" insert per image. Each image gets a copy of the common
     * pairs, so pairs from one image never leak into the next; two images give two inserts of
     * twelve strings each.
     */
    public static void inserirExameRequisicaoImagemWeb(Statement st, String fil_codigo, String req_codigo,
            String exa_codigo, String mco_codigo, Map<Integer, String> imagens, String baseWeb) throws SQLException {
        if (baseWeb != null && imagens != null && !imagens.isEmpty()) {
            ArrayList<String> tmp = new ArrayList<>();
            tmp.add("codigoRequisicao");
            tmp.add(IntegracaoUtil.formataCodigoRequisicao(fil_codigo, req_codigo, st));
            tmp.add("codigoBase");
            tmp.add(baseWeb);
            tmp.add("codigoExameRequisicao");
            tmp.add(exa_codigo);
            tmp.add("materialExameRequisicao");
            tmp.add(mco_codigo);
            for (Integer img : imagens.keySet()) {
                ArrayList<String> aux = new ArrayList<>(tmp);
                aux.add("codigoImagemExame");
                aux.add(img.toString());
                aux.add("imagemExame");
                aux.add(imagens.get(img));
                DBUtil.insereExportaWeb(fil_codigo, st, "requisicaoexameimagem", "I",
                        aux.toArray(new String[aux.size()]));
            }
        }
    }

    /**
     * Looks up the base web code for the branch and delegates to ExportaWeb with the branch,
     * request and that code.
     */
    public static void atualizaPaginaOrdemExameWeb(Statement st, String fil_codigo, String req_codigo,
            String lay_codigo, String req_anomes, String req_idade, Map<String, String> historicos) throws Exception {
        String baseWeb = ExportaWeb.getCodigoBaseWeb(st, fil_codigo);

        ExportaWeb.atualizaPaginaOrdemExameWeb(st, fil_codigo, req_codigo, baseWeb);
    }

    /**
     * Variant for callers that already hold the base web code; it passes it on without looking it
     * up again.
     */
    public static void atualizaPaginaOrdemExameWeb(Statement st, String fil_codigo, String req_codigo,
            String lay_codigo, String req_anomes, String req_idade, Map<String, String> historicos, String baseWeb) throws Exception {

        ExportaWeb.atualizaPaginaOrdemExameWeb(st, fil_codigo, req_codigo, baseWeb);
    }

    /**
     * Recupera todos os Exames da requisição
     *
     * @param req_codigo
     * @param lay_codigo
     * @param req_anomes
     * @param req_idade
     * @param historicos
     * @return
     * @throws Exception
     */
    private static ArrayList<Registro> carregarExames(String req_codigo, String lay_codigo, String req_anomes, String req_idade, Map<String, String> historicos) throws Exception {
        // Loads every exam of a request in the default branch with its material, page and order
        // data, a computed billed flag and the result from pegaResultadoExame, then builds one
        // Registro per row through carregarRegistro.
        Statement st = Conexao.getStatement();
        StringBuilder bui = new StringBuilder("select b.exa_codigo, b.exa_descricao, b.exa_salvaparcial, a.exr_situacao, pegaResultadoExame(a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo) as exr_resultado, ");
        bui.append("a.exr_datadigita, a.exr_dataassina, a.exr_dataimpresso, a.exr_datamaterial, a.exr_vlrexame, a.exr_vlrmaterial, a.exr_descricaomaterial, a.exr_naofaturar, ");
        bui.append("a.usr_coddigitador, a.usr_codassina, a.usr_codimpressao, ");
        bui.append("c.mco_codigo, c.mco_descricao, c.mco_abreviatura, d.prz_codigo, d.emc_solicitarjejum, d.emc_pagina, d.emc_ordem, (a.exr_datafatura is not null) as ");
        bui.append("faturado");
        bui.append(" from examerequisicao a left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
        bui.append("left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo ");
        bui.append("left join examematcoleta d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
        // The sector join, the default-sector filter and the sector ordering share one parameter;
        // the filter and ordering use alias e, which only exists when the join is added.
        if (ParametrosGerais.getOrdenarSetor()) {
            bui.append("left join examesetor e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo ");
        }
        bui.append("where a.fil_codigo = ");
        bui.append(Variaveis.filialPadrao);
        bui.append(" and a.req_codigo = ");
        bui.append(req_codigo);
        if (ParametrosGerais.getOrdenarSetor()) {
            bui.append(" and e.ese_default = true");
        }
        bui.append(" order by ");
        if (ParametrosGerais.getOrdenarSetor()) {
            bui.append("e.set_codigo, ");
        }
        bui.append("d.emc_pagina, d.emc_ordem, d.exa_codigo, d.mco_codigo ");
        ResultSet rs = Conexao.executeQuery(st, bui.toString());
        int qtdeExames = 0;
        while (rs.next()) {
            qtdeExames++;
        }
        // The rows are walked twice, so the cursor is rewound here; this needs a scrollable
        // ResultSet from Conexao.
        rs.beforeFirst();
        ArrayList<Registro> lista = new ArrayList<>();
        while (rs.next()) {
            lista.add(carregarRegistro(rs, req_codigo, lay_codigo, req_anomes, req_idade, historicos));
        }
        // Closed only after every Registro has been built from the cursor.
        Conexao.fecharStatement(st);
        return lista;
    }

    /**
     * Recupera o Exame do Paciente de acordo dados do Exame, material, idade,
     * ano/mês, laytout e exames sem dados vindo do banco
     *
     * @param rs
     * @param req_codigo
     * @param lay_codigo
     * @param req_anomes
     * @param req_idade
     * @param historicos
     * @return
     * @throws Exception
     */
    private static Registro carregarRegistro(ResultSet rs, String req_codigo, String lay_codigo, String req_anomes, String req_idade, Map<String, String> historicos) throws Exception {
        // Starts from the exam row and merges in the layout chosen for the patient's age. Exams
        // with their own histories get that exam's by-code history map; otherwise the map passed
        // in is used. An exam without a matching layout is marked with situation "semLayout".
        Registro reg = new Registro(rs);
        Registro tmp = selecionarExameDoPaciente(rs.getString("exa_codigo"), rs.getString("mco_codigo"), lay_codigo, req_anomes, req_idade);
        if (tmp != null) {
            reg.carregar(tmp);
            Map<String, Map<String, String>> his = ExameUtil.getHistoricos(rs.getString("exa_codigo"), Variaveis.filialPadrao);
            reg.setValor("historicos", (his.isEmpty() ? historicos : his.get("historicoporcodigo")));
        } else {
            reg.setValor("exr_situacao", "semLayout");
        }
        // Medications whose active principles affect this exam and material are attached as a
        // ResultSet.
        reg.setValor("principios", getMedicamentoExame(req_codigo, rs.getString("exa_codigo"), rs.getString("mco_codigo")));
        reg.setValor("trocarModelo", Boolean.FALSE);
        return reg;
    }

    /**
     * Seleciona o Exame do Paciente de acordo com idade do paciente
     *
     * @param exa_codigo
     * @param mco_codigo
     * @param lay_codigo
     * @param req_anomes
     * @param req_idade
     * @return
     * @throws Exception
     */
    private static Registro selecionarExameDoPaciente(String exa_codigo, String mco_codigo, String lay_codigo, String req_anomes, String req_idade) throws Exception {
        // Chooses the layout row for an exam and material by patient age and then loads that
        // layout's methods and default format. Returns null when no statement is available or no
        // row qualifies.
        Registro reg = null;
        Statement st = Conexao.getStatement();
        if (st != null) {
            // A non-numeric layout code becomes -1, and that value is what each row's lay_codigo
            // is compared with.
            int codLay = (lay_codigo.matches("[0-9]+") ? Integer.parseInt(lay_codigo) : -1);
            StringBuilder bui = new StringBuilder();
            bui.append("select b.lay_codigo, b.ela_idadeini, b.ela_idadefim, b.ela_idadeinitipo, b.ela_idadefimtipo, b.ela_padrao, a.met_codigo ");
            bui.append("from examematcoleta a ");
            bui.append("left join examelayout b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo ");
            bui.append("where a.fil_codigo = ");
            bui.append(Variaveis.filialPadrao);
            bui.append(" and a.exa_codigo = '");
            bui.append(exa_codigo);
            bui.append("' and a.mco_codigo = ");
            bui.append(mco_codigo);
            ResultSet rs = Conexao.executeQuery(st, bui.toString());
            int linha = 0;
            boolean padrao, interValido, idadeZero;
            int idIni, idFin;
            String tpIni, tpFin;
            while (rs.next()) {
                padrao = rs.getBoolean("ela_padrao");
                idIni = rs.getInt("ela_idadeini");
                idFin = rs.getInt("ela_idadefim");
                tpIni = rs.getString("ela_idadeinitipo");
                tpFin = rs.getString("ela_idadefimtipo");
                // A row matches by interval when it has the request's layout and the patient age
                // falls within its age band.
                interValido = (codLay == rs.getInt("lay_codigo") && intervaloValido(idIni, idFin, tpIni, tpFin, req_anomes, req_idade));
                idadeZero = (codLay == rs.getInt("lay_codigo") && idIni == 0 && idFin == 0);
                // The first default row is taken only if nothing was chosen yet; later zero-age
                // rows of the same layout replace the choice, and an interval match replaces it
                // and ends the search. Example: default at row 1, zero-age at row 3 and interval
                // at row 4 leave row 4.
                if ((padrao && linha == 0) || idadeZero || interValido) {
                    linha = rs.getRow();
                    if (interValido) {
                        break;
                    }
                }
            }
            if (linha > 0) {
                // Moves back to the chosen row by position, which again needs a scrollable
                // ResultSet.
                rs.first();
                while (rs.getRow() < linha && rs.next()) {
                }
                reg = new Registro(rs);
                bui.delete(0, bui.length());
                // Loads the methods of the chosen layout and age band, whose columns are read from
                // the chosen row before rs is replaced by this query.
                bui.append("select a.elm_formato, b.met_codigo, b.met_descricao from examelayoutmetodo a ");
                bui.append("left join metodologia b on a.fil_codigo = b.fil_codigo and a.met_codigo = b.met_codigo ");
                bui.append("where a.fil_codigo = ");
                bui.append(Variaveis.filialPadrao);
                bui.append(" and a.exa_codigo = '");
                bui.append(exa_codigo);
                bui.append("' and a.mco_codigo = ");
                bui.append(mco_codigo);
                bui.append(" and a.lay_codigo = ");
                bui.append(rs.getString("lay_codigo"));
                bui.append(" and a.ela_idadeini = ");
                bui.append(rs.getString("ela_idadeini"));
                bui.append(" and a.ela_idadefim = ");
                bui.append(rs.getString("ela_idadefim"));
                bui.append(" and a.ela_idadefimtipo = '");
                bui.append(rs.getString("ela_idadefimtipo"));
                bui.append("' and a.ela_idadeinitipo = '");
                bui.append(rs.getString("ela_idadeinitipo"));
                bui.append("'");
                rs = Conexao.executeQuery(st, bui.toString());
                while (rs.next()) {
                    // formatoPadrao comes from the method equal to the one configured for the exam
                    // and material; if none matches it is not set.
                    if (rs.getInt("met_codigo") == reg.getInt("met_codigo")) {
                        reg.setValor("formatoPadrao", rs.getString("elm_formato"));
                        break;
                    }
                }
                // The methods are exposed as a two-column model with headings Código and
                // Descrição.
                reg.setValor("metodos", new ModeloResultSet(rs, "Código", "met_codigo", "Descrição", "met_descricao"));
            }
        }
        return reg;
    }

    /**
     * Tests whether the patient age falls inside a layout age band after turning all three ages
     * into days: years multiply by 365, months by 31, and any other type is taken as days.
     * Example: a patient of 2 years is 730 days; a band from 1 month to 3 years is 31 to 1095, so
     * the result is true. A null req_anomes gives false, and a non-numeric req_idade throws.
     */
    private static boolean intervaloValido(int idadeInicial, int idadeFinal, String tipoIni, String tipoFin, String req_anomes, String req_idade) throws Exception {
        boolean ret = false;
        String tipoIdade = req_anomes;
        int idIni, idFin, idPac;
        int idadePaciente = Integer.parseInt(req_idade);
        if (tipoIdade != null) {
            if (tipoIdade.equalsIgnoreCase("A")) {
                idPac = idadePaciente * 365;
            } else if (tipoIdade.equalsIgnoreCase("M")) {
                idPac = idadePaciente * 31;
            } else {
                idPac = idadePaciente;
            }
            if (tipoIni.equalsIgnoreCase("A")) {
                idIni = idadeInicial * 365;
            } else if (tipoIni.equalsIgnoreCase("M")) {
                idIni = idadeInicial * 31;
            } else {
                idIni = idadeInicial;
            }
            if (tipoFin.equalsIgnoreCase("A")) {
                idFin = idadeFinal * 365;
            } else if (tipoFin.equalsIgnoreCase("M")) {
                idFin = idadeFinal * 31;
            } else {
                idFin = idadeFinal;
            }
            ret = (idIni <= idPac && idPac <= idFin);
        }
        return ret;
    }

    /**
     * Returns the lay_cabec column of the given layout in the default branch, or an empty string
     * when there is no statement or no row; the statement is closed on both paths.
     */
    private static String getCabecalhoRodape(String codigoLayout) throws Exception {
        Statement st = Conexao.getStatement();
        if (st != null) {
            StringBuilder bui = new StringBuilder("select lay_cabec from layout where fil_codigo = ");
            bui.append(Variaveis.filialPadrao);
            bui.append(" and lay_codigo = ");
            bui.append(codigoLayout);
            ResultSet rs = Conexao.executeQuery(st, bui.toString());
            if (rs.next()) {
                String cabecalho = rs.getString("lay_cabec");
                Conexao.fecharStatement(st);
                return cabecalho;
            }
        }
        Conexao.fecharStatement(st);
        return "";
    }

    /**
     * Lists medications of the request whose active principles are linked to this exam and
     * material in the default branch. The statement is not closed here because closing it would
     * close the returned ResultSet; null is returned when no statement is available.
     */
    private static ResultSet getMedicamentoExame(String req_codigo, String exa_codigo, String mco_codigo) throws Exception {
        Statement st = Conexao.getStatement();
        if (st != null) {
            StringBuilder bui = new StringBuilder();
            bui.append("select a.mto_descricao, a.mto_indicacao, a.mto_interacao, d.prc_mensagem, d.prc_descricao, ");
            bui.append("e.exa_codigo, e.mco_codigo, e.exp_mensagem, e.exp_diminuif, e.exp_diminuia, e.exp_aumentof, e.exp_aumentoa ");
            bui.append("from medicamentos a ");
            bui.append("left join medprincipios b on a.mto_codigo = b.mto_codigo ");
            bui.append("left join requisicaomedicamento c on b.mto_codigo = c.mto_codigo and b.fil_codigo = c.fil_codigo ");
            bui.append("left join principios d on b.prc_codigo = d.prc_codigo and b.fil_codigo = d.fil_codigo ");
            bui.append("left join examesprincipios e on b.prc_codigo = e.prc_codigo ");
            bui.append("where c.req_codigo = ");
            bui.append(req_codigo);
            bui.append(" and e.fil_codigo = ");
            bui.append(Variaveis.filialPadrao);
            bui.append(" and e.exa_codigo = '");
            bui.append(exa_codigo);
            bui.append("' and e.mco_codigo = ");
            bui.append(mco_codigo);
            return Conexao.executeQuery(st, bui.toString());
        }
        return null;
    }

}
