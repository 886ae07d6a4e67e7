/*
 * Saves results received from an instrument interface into the matching exam records, then decides
 * whether each exam can be released automatically. The public salvaDados entry checks that the
 * request exists, optionally widens it to grouped guides, and writes the data into split child
 * exams of parent exams and into the plain exam. When anything was written it shows a message and
 * may run validarLiberacaoExame. That method rebuilds the entry form with Digitacao, flags
 * out-of-range fields, and either releases the exam directly or runs automatic conference and
 * export. Situation codes below 7 are treated as still writable throughout.
 */
package evtevex.laboratorio.interfaceamento.exames;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.resultados.Exportacao;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResolvedorResultado {

    /**
     * Permission code passed to Acesso.getAcesso; both automatic release paths in
     * validarLiberacaoExame require it to be granted.
     */
    private static final long EXPORTAR_NORMAL_AUTOMATICAMENTE = 1001003008L;

    /**
     * Convenience overload: reuses rec_codigo as the split-lookup tube code and passes an empty
     * flag list.
     */
    public static void salvaDados(Statement st, Statement st2, String fil_codigo, String int_codigo, String req_codigo, String exa_codigo,
            String mco_codigo, String rec_codigo, String exr_lotereag, String exr_serialreag, Map<String, Object> dados, boolean validarLiberado,
            AbstractInterfaceamentoListener listener) throws Exception {
        ResolvedorResultado.salvaDados(st, st2, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, rec_codigo, exr_lotereag,
                exr_serialreag, dados, (List<String>) Collections.EMPTY_LIST, validarLiberado, listener);
    }

    /**
     * Overload with a separate split-lookup tube code (rec_kodigo) but no flags, which become an
     * empty list.
     */
    public static void salvaDados(Statement st, Statement st2, String fil_codigo, String int_codigo, String req_codigo, String exa_codigo,
            String mco_codigo, String rec_codigo, String rec_kodigo, String exr_lotereag, String exr_serialreag, Map<String, Object> dados,
            boolean validarLiberado, AbstractInterfaceamentoListener listener) throws Exception {
        ResolvedorResultado.salvaDados(st, st2, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, rec_kodigo, exr_lotereag,
                exr_serialreag, dados, (List<String>) Collections.EMPTY_LIST, validarLiberado, listener);
    }

    /**
     * Overload with flags; rec_codigo is reused as rec_kodigo.
     */
    public static void salvaDados(Statement st, Statement st2, String fil_codigo, String int_codigo, String req_codigo, String exa_codigo,
            String mco_codigo, String rec_codigo, String exr_lotereag, String exr_serialreag, Map<String, Object> dados, List<String> flags, boolean validarLiberado,
            AbstractInterfaceamentoListener listener) throws Exception {
        ResolvedorResultado.salvaDados(st, st2, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, rec_codigo, exr_lotereag,
                exr_serialreag, dados, flags, validarLiberado, listener);
    }

    /**
     * rec_kodigo is used only to find split records and their parents, while rec_codigo identifies
     * the plain exam, the release checks and the error message.
     */
    public static void salvaDados(Statement st, Statement st2, String fil_codigo, String int_codigo, String req_codigo, String exa_codigo,
            String mco_codigo, String rec_codigo, String rec_kodigo, String exr_lotereag, String exr_serialreag, Map<String, Object> dados, List<String> flags,
            boolean validarLiberado, AbstractInterfaceamentoListener listener) throws Exception {
        boolean recebeu_ok = false;
        // Computed once up front for the final release check; being String.valueOf of an int, a
        // negative method code still becomes a string here and is only rejected later inside
        // validarLiberacaoExame.
        String metCodigo = String.valueOf(BDUtil.getExameMetodo(fil_codigo, exa_codigo, mco_codigo, int_codigo));
        if (BDUtil.existeRequisicaoInterface(fil_codigo, int_codigo, req_codigo)) {
            ArrayList<String> requisicoes = new ArrayList<String>();
            // With guide grouping enabled the same result is written to every request returned by
            // getReqMultiGuias; otherwise only to req_codigo.
            if (ParametrosGerais.isAgruparGuiasInterface()) {
                requisicoes = BDUtil.getReqMultiGuias(fil_codigo, req_codigo);
            } else {
                requisicoes.add(req_codigo);
            }
            boolean isExameDesmembrado = false;
            ExameMaterial[] pais = null;
            for (String requisicao : requisicoes) {
                if (BDUtil.existeDesmembramento(fil_codigo, int_codigo, requisicao, rec_kodigo, exa_codigo, mco_codigo)) {
                    pais = BDUtil.getDesmExamesPai(fil_codigo, int_codigo, requisicao, rec_kodigo, exa_codigo, mco_codigo);
                    for (ExameMaterial ePai : pais) {
                        // The parent's tube code is looked up and passed as rec_codigo to
                        // salvaExameDesmembrado, so the parent record is addressed by its own tube
                        // while rec_kodigo still locates the split child.
                        String tuboPai = BDUtil.getExameDesmembradoTuboPai(fil_codigo, requisicao, rec_kodigo, int_codigo, ePai.getNomeExame(),
                                ePai.getCodigoMaterial());
                        boolean salvou = ResolvedorResultado.salvaExameDesmembrado(st, fil_codigo, int_codigo, requisicao, exa_codigo, mco_codigo,
                                tuboPai, rec_kodigo, exr_lotereag, exr_serialreag, dados, flags);
                        // salvou is computed before the OR, so every parent save runs even after
                        // an earlier one succeeded.
                        recebeu_ok = recebeu_ok || salvou;
                    }
                    isExameDesmembrado = true;
                }
                //tenta salvar o exame mesmo sendo desmembrado
                boolean salvou = ResolvedorResultado.salvaExameNaoDesmembrado(st, fil_codigo, int_codigo, requisicao, exa_codigo, mco_codigo,
                        rec_codigo, exr_lotereag, exr_serialreag, dados, flags);
                // Same pattern: the plain save is always attempted for each request, split or not,
                // and any success counts.
                recebeu_ok = recebeu_ok || salvou;
            }
            // The message and all release checks happen only when at least one save reported
            // success; otherwise the call ends silently.
            if (recebeu_ok) {
                StringBuilder msg = new StringBuilder("Resultado de exame recebido com sucesso para ");
                // The patient name comes from req_codigo, not from the grouped requests.
                msg.append(BDUtil.getNomePaciente(fil_codigo, req_codigo));
                Variaveis.equip.novaMensagem(msg.toString(), 0, 10000);
                if (isExameDesmembrado) {
                    if (pais == null) {
                        pais = BDUtil.getDesmExamesPai(fil_codigo, int_codigo, req_codigo, rec_kodigo, exa_codigo, mco_codigo);
                    }
                    for (ExameMaterial pai : pais) {
                        // A parent is validated only when its whole split group is ready; this
                        // check and the release use req_codigo, not each grouped request.
                        if (BDUtil.isGrupoInteiroPronto(fil_codigo, int_codigo, req_codigo, pai.getString(), pai.getCodigoMaterial(), rec_codigo)) {
                            String metCodigoPai = String.valueOf(BDUtil.getExameMetodo(fil_codigo, pai.getString(), pai.getCodigoMaterial(), int_codigo));
                            ResolvedorResultado.validarLiberacaoExame(st, st2, fil_codigo, req_codigo, rec_codigo, pai.getCodigoMaterial(), int_codigo,
                                    pai.getString(), metCodigoPai, listener);
                        }
                    }
                }
                // validarLiberado governs release of the received exam itself, independent of the
                // parent releases above.
                if (validarLiberado) {
                    ResolvedorResultado.validarLiberacaoExame(st, st2, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, exa_codigo, metCodigo,
                            listener);
                }
            }
        } else {
            // Unknown or non-interfaced request: the codes are recorded as an exception, shown to
            // the user, and an alert is raised.
            StringBuilder msg = new StringBuilder("Requisição inexistente ou não interfaceada: ");
            msg.append(fil_codigo);
            msg.append(" ");
            msg.append(req_codigo);
            msg.append(" ");
            msg.append(rec_codigo);
            Variaveis.equip.adicionarExcecao(msg.toString());
            Variaveis.equip.novaMensagem(msg.toString(), 1, 5000);
            // The alert is raised only when the list of ready exams exists.
            if (Variaveis.equip != null && Variaveis.equip.examesProntos != null) {
                Variaveis.equip.examesProntos.alertarUsuario();
            }
        }
    }

    /**
     * Returns true whenever the exam exists, even if its situation is 7 or more and nothing is
     * written, so a locked exam still counts as received.
     */
    private static boolean salvaExameNaoDesmembrado(Statement st, String fil_codigo, String int_codigo, String req_codigo, String exa_codigo,
            String mco_codigo, String rec_codigo, String exr_lotereag, String exr_serialreag, Map<String, Object> dados, List<String> flags) throws SQLException,
            Exception {
        boolean recebeu_ok = false;
        if (BDUtil.existeExame(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo)) {
            recebeu_ok = true;
            // Reagent lot and serial are stored before the situation check, so they are written
            // even for exams at situation 7 or above.
            BDUtil.setReagenteLoteESerial(st, fil_codigo, exa_codigo, mco_codigo, req_codigo, exr_lotereag, exr_serialreag);
            Exame exame = new Exame(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, rec_codigo);
            int sit = exame.getSituacaoExame();
            if (sit < 7) {
                exame.putDados(dados);
                exame.putFlags(flags);
                // Only situations 0 to 6 reach here, so 0, 1 and 2 become 2 and 3 to 6 become 4;
                // for example situation 3 is saved as 4.
                exame.setSituacaoExame(sit > 2 && sit != 7 ? 4 : 2);
                exame.salvaDados(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
            }
        }
        return recebeu_ok;
    }

    /**
     * Returns true as soon as a split exists for the child, whether or not any parent ends up
     * being written.
     */
    private static boolean salvaExameDesmembrado(Statement st, String fil_codigo, String int_codigo, String req_codigo, String exa_codigo,
            String mco_codigo, String rec_codigo, String rec_kodigo, String exr_lotereag, String exr_serialreag, Map<String, Object> dados, List<String> flags)
            throws SQLException, Exception {
        boolean recebeu_ok = false;
        if (BDUtil.existeDesmembramento(fil_codigo, int_codigo, req_codigo, rec_kodigo, exa_codigo, mco_codigo)) {
            recebeu_ok = true;
            ExameMaterial[] pais = BDUtil.getDesmExamesPai(fil_codigo, int_codigo, req_codigo, rec_kodigo, exa_codigo, mco_codigo);
            // The child's exam and material codes are kept because exa_codigo and mco_codigo are
            // reassigned to each parent inside the loop.
            String exa_kodigo = exa_codigo;
            String mco_kodigo = mco_codigo;
            for (ExameMaterial pai : pais) {
                exa_codigo = pai.getNomeExame();
                mco_codigo = pai.getCodigoMaterial();
                // Parents at situation 7 or higher are skipped entirely, including the reagent
                // update and group status.
                int sit_pai = BDUtil.getExmSituacao(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
                if (sit_pai < 7) {
                    BDUtil.setReagenteLoteESerial(st, fil_codigo, exa_codigo, mco_codigo, req_codigo, exr_lotereag, exr_serialreag);
                    // The child's own situation is read under the parent, using both parent and
                    // child codes.
                    int situacao_filho = BDUtil.getDesmSituacao(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, exa_kodigo,
                            mco_kodigo);
                    if (situacao_filho < 7) {
                        Exame exame = new Exame(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, rec_kodigo);
                        // rack_position is also stored under its plain name, besides the
                        // child-specific copy written in the loop below.
                        if (dados.get("rack_position") != null) {
                            exame.setValor("rack_position", dados.get("rack_position"));
                        }
                        Set<String> keyset = dados.keySet();
                        for (String key : keyset) {
                            // Each key is renamed with montaCampoExameFilho so the parent record
                            // holds this child's values in child-specific fields.
                            String campo = Exame.montaCampoExameFilho(exa_kodigo, mco_kodigo, key);
                            exame.setValor(campo, dados.get(key));
                        }
                        exame.putFlags(flags);
                        // mco_kodigo must be numeric, since new Integer throws
                        // NumberFormatException otherwise.
                        exame.setSituacaoExameFilho(new ExameMaterial(exa_kodigo, new Integer(mco_kodigo)), situacao_filho <= 2 ? 2 : 4); //situacao 2 ou 4 conforme a situacao atual do filho
                        exame.salvaDados(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, rec_kodigo);
                    }
                    // After the child is saved, the parent becomes 2 when the whole group is
                    // ready, 4 when the whole group is marked for repeat, and otherwise keeps its
                    // situation.
                    if (BDUtil.isGrupoInteiroPronto(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo)) {
                        BDUtil.setExmSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, 2);
                    } else if (BDUtil.isGrupoInteiroRepetido(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo)) {
                        BDUtil.setExmSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, 4);
                    }
                }
            }
        }
        return recebeu_ok;
    }

    /**
     * Reloads the stored exam rather than using the freshly received map, so values from earlier
     * saves take part in the range checks and conference.
     */
    public static void validarLiberacaoExame(Statement st, Statement st2, String fil_codigo, String req_codigo, String rec_codigo, String mco_codigo,
            String int_codigo, String exa_codigo, String metCodigo, AbstractInterfaceamentoListener listener) throws Exception {
        Exame exame = new Exame(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, rec_codigo);
        exame.putDados(ExameUtil.getDadosExameRequisicao(req_codigo, exa_codigo, mco_codigo, fil_codigo, false, false));
        Map<String, Object> dados = exame.getDados();
        String pac_codigo = BDUtil.getCodigoPaciente(fil_codigo, req_codigo);
        // Earlier results for the same patient, exam, material and method feed Digitacao for
        // history comparisons.
        Map<Integer, String> res_anteriores = BDUtil.getExmResultadosAnteriores(fil_codigo, pac_codigo, req_codigo, exa_codigo, mco_codigo, metCodigo);
        Registro reg = BDUtil.getDadosRequisicao(fil_codigo, req_codigo);
        // A missing request row, or a missing exam row below, ends the method without any change.
        if (reg != null) {
            String con_codigo = reg.getString("con_codigo");
            String des_codigo = reg.getString("des_codigo");
            String req_idade = reg.getString("req_idade");
            String req_anomes = reg.getString("req_anomes");

            reg = BDUtil.getDadosExameRequisicaoEvtevex(fil_codigo, req_codigo, exa_codigo, mco_codigo);
            if (reg != null) {
                String exr_resultado = reg.getString("exr_resultado");
                String exr_situacao = reg.getString("exr_situacao");
                // The method is read again as an int; a negative value stops validation before any
                // situation change.
                int met_codigo = BDUtil.getExameMetodo(fil_codigo, exa_codigo, mco_codigo, int_codigo);
                if (met_codigo < 0) {
                    return; //deveria conter o método
                }
                // Situation "P" marks a partially saved result, whose stored exr_resultado then
                // replaces the age-based layout as the form attributes.
                boolean salvoParcial = (exr_situacao != null && exr_situacao.equalsIgnoreCase("P"));
                String lay_codigo = ExameUtil.getCodigoLayout(fil_codigo, con_codigo, des_codigo);
                // req_idade and mco_codigo must be numeric; Integer.parseInt throws
                // NumberFormatException otherwise and the exception leaves this method.
                String elm_formato = ExameUtil.pegaLayoutIdade(fil_codigo, Integer.parseInt(req_idade), req_anomes, lay_codigo, exa_codigo,
                        Integer.parseInt(mco_codigo), met_codigo, "elm_formato");

                Map<String, Map<String, String>> historicos = ExameUtil.getHistoricos(exa_codigo, fil_codigo);
                // When the exam has no history entries by code, the branch-wide histories are
                // loaded instead.
                if (!historicos.isEmpty() && historicos.get("historicoporcodigo").isEmpty()) {
                    historicos = ExameUtil.getHistoricos(null, fil_codigo);
                }

                String atributos = salvoParcial ? exr_resultado : elm_formato; //usa o layout do exame salvo parcial
                Digitacao digi = new Digitacao();
                // Previous results are ordered with 0 when the general parameter is "C", and with
                // 1 otherwise.
                digi.carregarCampos(atributos, dados, null,
                        historicos.get("historicoporcodigo"), historicos.get("historicopormnemonico"), res_anteriores, true,
                        ParametrosGerais.getOrdenarExamesAnteriores().equals("C") ? 0 : 1, null, null);

                //le o tipo de calculo da conferencia automatica nos parametros do layout
                String parametros = StringUtil.getValor(atributos, "parametros");
                // The calculation type sits nested as parametros, then conferenciaAutomatica, then
                // tipoCalculo, with CDATA stripped; an empty value counts as "Desativada".
                String xml = StringUtil.getValor(parametros, "conferenciaAutomatica");
                String tipoCalculo = StringUtil.limpaCdata(StringUtil.getValor(xml, "tipoCalculo"));
                if (Funcoes.textoVazio(tipoCalculo)) {
                    tipoCalculo = "Desativada";
                }
                boolean isPodeConferirResultado = !tipoCalculo.equalsIgnoreCase("Desativada");

                // Any out-of-range field marks the exam as altered with 1, whichever release path
                // follows.
                if (digi.possuiCamposForaDaReferencia()) {
                    BDUtil.setValorAlterado(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, 1);
                }

                // With conference disabled, automatic release needs no out-of-range fields, the
                // permission, and an exam that allows automatic validation; this path never
                // exports.
                if (!isPodeConferirResultado) {
                    if (!digi.possuiCamposForaDaReferencia()
                            && Acesso.getAcesso(EXPORTAR_NORMAL_AUTOMATICAMENTE)
                            && BDUtil.getExamePermiteValidarAutomatico(fil_codigo, exa_codigo, mco_codigo, int_codigo)) {
                        alterarSituacaoResultado(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, exa_codigo);
                    }
                } else {
                    // With conference enabled, out-of-range fields do not block release by
                    // themselves; the conference result decides.
                    isPodeConferirResultado = ExameUtil.validarResultadoDeConferenciaAutomatica(fil_codigo, req_codigo, pac_codigo, exa_codigo,
                            String.valueOf(mco_codigo), metCodigo, int_codigo, digi.getResultadoDigitacao());
                    if (isPodeConferirResultado) {
                        if (Acesso.getAcesso(EXPORTAR_NORMAL_AUTOMATICAMENTE)
                                && BDUtil.getExamePermiteValidarAutomatico(fil_codigo, exa_codigo, mco_codigo, int_codigo)) {

                            alterarSituacaoResultado(st, fil_codigo, req_codigo, rec_codigo, mco_codigo, int_codigo, exa_codigo);

                            //finalmente, tenta exportar o exame para o LIS
                            if (listener.equipamento.configuracao.getExportarExamesValidadosAutomaticamente()) {
                                if (!Funcoes.textoVazio(Variaveis.login)) {
                                    Exportacao.exportarExame(listener.equipamento, st, st2, fil_codigo, req_codigo, int_codigo, exa_codigo, mco_codigo,
                                            rec_codigo, digi.getResultadoDigitacao(), digi.getResultado());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Situation 2 or anything at 7 and above becomes 7, everything else becomes 4; for example 2
     * becomes 7 and 0 becomes 4. An SQLException is logged and Conexao.anulaSQL is called, but
     * nothing is rethrown, so the caller carries on, including any export.
     */
    private static void alterarSituacaoResultado(Statement st, String fil_codigo, String req_codigo, String rec_codigo, String mco_codigo,
            String int_codigo, String exa_codigo) {
        try {
            int sit = BDUtil.getExmSituacao(fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo);
            BDUtil.setExmSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo,
                    (sit == 2 || sit >= 7) ? 7 : 4); //liberar
            // Conexao.arquivaSQL is called only after the situation update succeeded.
            Conexao.arquivaSQL();
        } catch (SQLException ex) {
            try {
                ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace());
                Conexao.anulaSQL();
            } catch (SQLException e) {
                //ignora
            }
        }
    }
}
