/*
 * Reads and updates lab requisitions (table requisicao) and their exam rows (table
 * examerequisicao) by building SQL text and running it through Conexao. The key-map lookups load
 * one requisition as a bean or VO and attach its exams through ExameRequisicaoDao. They also
 * attach the exams of every requisition that RecepcaoUtil.verificaMultiGuias links to it. The
 * situation-changing methods first select the matching exam rows, write one log row per exam
 * through DBUtil, and then issue a single update with the same filter. Methods whose names end in
 * SemCommit make no commit call anywhere in this class.
 */
package evtevex.model.dao.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.recepcao.AgendamentoBean;
import evtevex.model.bean.recepcao.RequisicaoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lookups arrive as a map from column name to value, as ThreadBeanDaoMultiplasChaves requires. The
 * same map is reused to fetch the requisition's exams, so every key must also be a column of
 * examerequisicao.
 */
public class RequisicaoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        // Each map entry becomes "column=value", with the value formatted by getValorParaBanco.
        // For example, {fil_codigo=1, req_codigo=50} yields " where fil_codigo=1 and
        // req_codigo=50" in the map's iteration order. Order does not matter because the parts are
        // joined with "and".
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        String where = " where " + StringUtil.implode(wheres, " and ");
        Set aux = load(RequisicaoBean.class, where);
        // Zero rows and several rows are both reported as null, so only a key map that identifies
        // exactly one requisition produces a result.
        if ((aux == null) || (aux.size() == 0) || (aux.size() > 1)) {
            return null;
        }
        RequisicaoBean req = (RequisicaoBean) aux.toArray()[0];
        // The caller's key map is passed unchanged, so the exam list covers only this requisition.
        // Linked requisitions are handled separately below.
        req.setExames(new ExameRequisicaoDao().getVOs(chaves));
        try {
            //COLETA UNIFICADA
            Integer[] reqs = RecepcaoUtil.verificaMultiGuias(req.getFilial().getCodigo().toString(), req.getCodigo().toString());
            // The linked codes are stored even when null, so callers can read the array directly
            // instead of checking the exam list.
            req.setRequisicoesMultiguia(reqs);
            if (reqs != null && reqs.length > 0) {
                ArrayList<ExameRequisicaoVO> lista = new ArrayList<ExameRequisicaoVO>();
                for (int i = 0; i < reqs.length; i++) {
                    // Builds a fresh two-key map per linked requisition. The branch is given as a
                    // String and the requisition as the Integer from the array.
                    Map<String, Object> chaveMulti = new HashMap<String, Object>();
                    chaveMulti.put("fil_codigo", req.getFilial().getCodigo().toString());
                    chaveMulti.put("req_codigo", reqs[i]);
                    ArrayList<ExameRequisicaoVO> auxLista = new ExameRequisicaoDao().getVOs(chaveMulti);
                    // Null or empty results from a linked requisition are skipped, so the combined
                    // list holds only real exam rows. It can still be empty if every linked
                    // requisition has none.
                    if (auxLista != null && auxLista.size() > 0) {
                        lista.addAll(auxLista);
                    }
                }
                // Holds the exams of all linked requisitions in one flat list, in the order the
                // codes were returned. The requisition's own exams are not included here.
                req.setExamesMultiguia(lista);
            }

            return req;
        } catch (Exception e) {
            // Any failure while resolving linked guides is rethrown keeping only its message. The
            // stack trace and cause are not carried along.
            throw new ThreadDaoException(e.getMessage());
        }
    }

    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        // Builds the where clause exactly as getBean does. The VO path differs only in loading
        // RequisicaoVO through loadVO.
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }

        String where = " where " + StringUtil.implode(wheres, " and ");

        Set aux = loadVO(RequisicaoVO.class, where);
        // Returns null unless exactly one requisition matches the key map.
        if ((aux == null) || (aux.size() == 0) || (aux.size() > 1)) {
            return null;
        }
        RequisicaoVO req = (RequisicaoVO) aux.toArray()[0];
        // Exams are fetched with the caller's key map, so keys must be valid examerequisicao
        // columns as well.
        req.setExames(new ExameRequisicaoDao().getVOs(chaves));

        try {
            //COLETA UNIFICADA
            Integer[] reqs = RecepcaoUtil.verificaMultiGuias(req.getFilial().getCodigo().toString(), req.getCodigo().toString());
            req.setRequisicoesMultiguia(reqs);
            if (reqs != null && reqs.length > 0) {
                ArrayList<ExameRequisicaoVO> lista = new ArrayList<ExameRequisicaoVO>();
                for (int i = 0; i < reqs.length; i++) {
                    // One key map per linked requisition, using the loaded requisition's branch
                    // and the linked requisition code.
                    Map<String, Object> chaveMulti = new HashMap<String, Object>();
                    chaveMulti.put("fil_codigo", req.getFilial().getCodigo().toString());
                    chaveMulti.put("req_codigo", reqs[i]);
                    ArrayList<ExameRequisicaoVO> auxLista = new ExameRequisicaoDao().getVOs(chaveMulti);
                    if (auxLista != null && auxLista.size() > 0) {
                        lista.addAll(auxLista);
                    }
                }
                // Combined exams of all linked requisitions, excluding this requisition's own
                // exams.
                req.setExamesMultiguia(lista);
            }
            return req;
        } catch (Exception e) {
            // Errors from the multi-guide expansion are wrapped in ThreadDaoException with the
            // message only.
            throw new ThreadDaoException(e.getMessage());
        }

    }

    @Override
    @Deprecated
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    @Deprecated
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        // The branch is always taken from Variaveis.filialPadrao. Requisitions of other branches
        // cannot be found through this overload, and unlike the map version no exams are attached.
        String where = " where fil_codigo = " + Variaveis.filialPadrao + " and req_codigo = " + codigo;

        Set requisicoes = loadVO(RequisicaoVO.class, where);

        // Null when the code matches no row or more than one row in the default branch.
        if ((requisicoes == null) || (requisicoes.size() == 0) || (requisicoes.size() > 1)) {
            return null;
        }

        return (AbstractThreadVO) requisicoes.toArray()[0];
    }

    /**
     * Null branch, requisition or situation makes the method return without touching the database.
     */
    public void atualizarSituacaoExamesSemResultadoAColetarSemCommit(String filial, String requisicao, String situacao) throws SQLException {
        if ((filial == null) || (requisicao == null) || (situacao == null)) {
            return;
        }
        // This statement is used for the log writes and the final update. The select runs on a
        // separate statement so its open result set is not closed when the log rows are written,
        // as JDBC closes a statement's current result set when it executes again.
        Statement st = Conexao.getStatement();
        StringBuilder bufLogSituacao = new StringBuilder();
        bufLogSituacao.append(" select exa_codigo as exame ");
        bufLogSituacao.append("       ,mco_codigo as material ");
        bufLogSituacao.append("       ,exr_situacao as situacao ");
        bufLogSituacao.append("   from examerequisicao ");
        bufLogSituacao.append("  where fil_codigo = ").append(filial);
        bufLogSituacao.append("    and req_codigo = ").append(requisicao);
        // Picks exams with no situation (null or empty) or with situation "T". Rows already at "T"
        // are therefore logged and rewritten again.
        bufLogSituacao.append("    and ((exr_situacao IS NULL or exr_situacao = '') or exr_situacao = '").append("T").append("') ");
        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), bufLogSituacao);
        // When no exam matches, nothing is logged and no update is issued. The do-while then
        // writes one log row per matched exam with the new situation and Variaveis.login.
        if (rs.next()) {
            do {
                DBUtil.gravaLogSituacaoExameRequisicao(st, filial, requisicao, rs.getString("exame"), rs.getString("material"), Variaveis.login, situacao, false);
            } while (rs.next());

            StringBuilder buf = new StringBuilder();
            buf.append(" update examerequisicao ");
            buf.append("    set exr_situacao = '").append(situacao).append("' ");
            buf.append("  where fil_codigo = ").append(filial);
            buf.append("    and req_codigo = ").append(requisicao);
            // Uses the same filter as the select, so the update targets the rows that were just
            // logged.
            buf.append("    and ((exr_situacao IS NULL or exr_situacao = '') or exr_situacao = '").append("T").append("') ");
            Conexao.executeUpdate(filial, st, buf.toString());
        }


        if (ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.MV) {

        }
    }

    /**
     * Same select, log and update sequence as the "T" variant, but the filter accepts exams with
     * no situation or with situation "F".
     */
    public void atualizarSituacaoExamesSemResultadoFaltaMaterialSemCommit(String filial, String requisicao, String situacao) throws SQLException {
        if ((filial == null) || (requisicao == null) || (situacao == null)) {
            return;
        }
        // Shared by the log writes and the update. The select uses its own statement so its result
        // set stays open during the loop.
        Statement st = Conexao.getStatement();
        StringBuilder bufLogSituacao = new StringBuilder();
        bufLogSituacao.append(" select exa_codigo as exame ");
        bufLogSituacao.append("       ,mco_codigo as material ");
        bufLogSituacao.append("       ,exr_situacao as situacao ");
        bufLogSituacao.append("   from examerequisicao ");
        bufLogSituacao.append("  where fil_codigo = ").append(filial);
        bufLogSituacao.append("    and req_codigo = ").append(requisicao);
        // Rows with a null or empty situation, or with "F", are the ones logged and later updated.
        bufLogSituacao.append("    and ((exr_situacao IS NULL or exr_situacao = '') or exr_situacao = '").append("F").append("') ");
        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), bufLogSituacao);
        // No update happens when no row matched, so calling this on a requisition without such
        // exams has no effect.
        if (rs.next()) {
            do {
                DBUtil.gravaLogSituacaoExameRequisicao(st, filial, requisicao, rs.getString("exame"), rs.getString("material"), Variaveis.login, situacao, false);
            } while (rs.next());

            StringBuilder buf = new StringBuilder();
            buf.append(" update examerequisicao ");
            buf.append("    set exr_situacao = '").append(situacao).append("' ");
            // situação "a coletar" também grava data e usuário de coleta
            if (situacao.equalsIgnoreCase("T")) {
                buf.append(", usr_codcoletar = '").append(Variaveis.login).append("' ");
                buf.append(", exr_datacoletar = '" + Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSS", new Date()) + "' ");
            }
            buf.append("  where fil_codigo = ").append(filial);
            buf.append("    and req_codigo = ").append(requisicao);
            // Repeats the select's filter so only the logged exams change.
            buf.append("    and ((exr_situacao IS NULL or exr_situacao = '') or exr_situacao = '").append("F").append("') ");
            Conexao.executeUpdate(filial, st, buf.toString());
        }


        if (ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.MV) {

        }
    }

    /**
     * Narrowest variant: only exams whose situation is null or empty are logged and updated. Exams
     * that already have any situation are left alone.
     */
    public void atualizarSituacaoExamesSemResultadoSemCommit(String filial, String requisicao, String situacao) throws SQLException {
        if ((filial == null) || (requisicao == null) || (situacao == null)) {
            return;
        }
        // Shared by the logging and the update. The query result set is read from a separate
        // statement.
        Statement st = Conexao.getStatement();
        StringBuilder bufLogSituacao = new StringBuilder();
        bufLogSituacao.append(" select exa_codigo as exame ");
        bufLogSituacao.append("       ,mco_codigo as material ");
        bufLogSituacao.append("       ,exr_situacao as situacao ");
        bufLogSituacao.append("   from examerequisicao ");
        bufLogSituacao.append("  where fil_codigo = ").append(filial);
        bufLogSituacao.append("    and req_codigo = ").append(requisicao);
        bufLogSituacao.append("    and (exr_situacao IS NULL or exr_situacao = '') ");
        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), bufLogSituacao);

        // With no matching exam the method ends without logging or updating.
        if (rs.next()) {
            do {
                DBUtil.gravaLogSituacaoExameRequisicao(st, filial, requisicao, rs.getString("exame"), rs.getString("material"), Variaveis.login, situacao, false);
            } while (rs.next());

            StringBuilder buf = new StringBuilder();
            buf.append(" update examerequisicao ");
            buf.append("    set exr_situacao = '").append(situacao).append("' ");
            buf.append("  where fil_codigo = ").append(filial);
            buf.append("    and req_codigo = ").append(requisicao);
            // Same filter as the select, so exams that already have a situation keep it.
            buf.append("    and (exr_situacao IS NULL or exr_situacao = '') ");
            Conexao.executeUpdate(filial, st, buf.toString());
        }
    }

    /**
     * Writes the final situation, material date and delivery forecast for each exam of the
     * requisition that also appears in the given list. Null branch, requisition or list returns
     * immediately. The usuario parameter is stored in the user columns, while the log rows use
     * Variaveis.login.
     */
    public void finalizarAgendamentoRequisicaoSemCommit(String filial, String requisicao, List<ExameRequisicaoVO> exameRequisicaoVOsAgendados, String usuario) throws SQLException {
        if ((filial == null) || (requisicao == null || (exameRequisicaoVOsAgendados == null))) {
            return;
        }
        // Three statements are needed: one keeps the select's result set open, one writes
        // situation logs, and one runs the per-exam updates. Executing on the select's statement
        // would close its result set mid-loop.
        Statement st = Conexao.getStatement();
        Statement stAtualizaExame = Conexao.getStatement();
        Statement stAtualizaSituacao = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        buf.append(" select emc.prz_codigo as codigoPrazo ");
        buf.append("       ,exr.exa_codigo as codigoExame ");
        buf.append("       ,exr.mco_codigo as codigoMaterial ");
        buf.append("       ,exr.exr_situacao as situacaoExame ");
        buf.append("       ,exr.exr_datacoletar as dataColetarExame ");
        buf.append("       ,exr.usr_codcoletar as usuarioColetarExame ");
        buf.append("       ,req.con_codigo as codigoConvenio ");
        buf.append("       ,req.req_codigo as reqCodigo ");
        buf.append("       ,exr.fil_codigo as filial ");
        buf.append("       ,exr.exr_dataguia as dataGuia ");
        buf.append("       ,req.des_codigo as codigoDestino ");
        buf.append("       ,req.req_dtfatura as dataFatura ");
        buf.append("  from examerequisicao exr ");
        buf.append("  join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
        buf.append("  left Join agendamentoexamerequisicao agx ON agx.fil_codigo = exr.fil_codigo AND agx.req_codigo = exr.req_codigo AND agx.exa_codigo = exr.exa_codigo AND agx.mco_codigo = exr.mco_codigo ");
        // Inner joins with requisicao and examematcoleta mean that an exam with no examematcoleta
        // row for the branch is not returned, and so is not updated here.
        buf.append("  join examematcoleta emc on exr.fil_codigo = emc.fil_codigo and exr.exa_codigo = emc.exa_codigo and exr.mco_codigo = emc.mco_codigo ");
        buf.append(" where exr.fil_codigo = ").append(filial);
        buf.append("   and exr.req_codigo = ").append(requisicao);
        // Rows cover every exam of the requisition. Each carries the prazo code, the current
        // situation, the collection user and date, the convenio, the destination, the guide date
        // and the billing date that the loop needs.
        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        try {
            // Captured once so that every exam stamped in this run gets the same collection
            // timestamp.
            Date dataAtual = new Date();
            while (rs.next()) {
                ExameRequisicaoVO exameRequisicaoVO = null;
                // Linear search for the listed exam matching this row. The exam code is compared
                // case-insensitively, and material, requisition and branch must be equal. Rows
                // with no match are skipped entirely.
                for (ExameRequisicaoVO exrRequisicaoVO : exameRequisicaoVOsAgendados) {
                    if (exrRequisicaoVO.getExame().getCodigo().equalsIgnoreCase(rs.getString("codigoExame"))
                            && exrRequisicaoVO.getMaterial().getCodigo().equals(rs.getInt("codigoMaterial"))
                            && exrRequisicaoVO.getRequisicao().equals(rs.getInt("reqCodigo"))
                            && exrRequisicaoVO.getFilial().getCodigo().equals(rs.getInt("filial"))) {
                        exameRequisicaoVO = exrRequisicaoVO;
                        break;
                    }
                }
                if (exameRequisicaoVO != null) {
                    Date entrega = null;
                    // A delivery date is computed only when the listed exam has a material date.
                    // Otherwise entrega stays null and the forecast is cleared below.
                    if (exameRequisicaoVO.getDataMaterial() != null) {
                        entrega = ExameUtil.calculaDataEntrega(
                                filial,
                                rs.getString("codigoPrazo"),
                                rs.getString("codigoExame"),
                                rs.getString("codigoMaterial"),
                                rs.getString("codigoConvenio"),
                                exameRequisicaoVO.getDataMaterial(), rs.getString("codigoDestino"), new Date());
                    }
                    // The select text has already been executed, so the buffer is emptied and
                    // reused to build this exam's update.
                    buf.setLength(0);
                    buf.append(" update examerequisicao ");
                    // A null situation in the listed exam is written as an empty string.
                    buf.append(" set exr_situacao = '").append(exameRequisicaoVO.getSituacao() == null ? "" : exameRequisicaoVO.getSituacao()).append("' ");
                    if (exameRequisicaoVO.getSituacao() != null) {
                        if (exameRequisicaoVO.getSituacao().equalsIgnoreCase("T")) {
                            // The collection user is overwritten only when none is stored or the
                            // stored situation differs from the new one. Example: stored "T" with
                            // a user, new "T": the user is kept. Stored "F", new "T": the user is
                            // replaced by usuario.
                            if (rs.getString("usuarioColetarExame") == null || !rs.getString("situacaoExame").equalsIgnoreCase(exameRequisicaoVO.getSituacao())) {
                                buf.append(", usr_codcoletar = '").append(usuario).append("' ");
                            }
                            // Same rule for the collection date: it is kept when already set and
                            // the situation is unchanged. Otherwise it is set to the run's
                            // timestamp.
                            if (rs.getString("dataColetarExame") == null || !rs.getString("situacaoExame").equalsIgnoreCase(exameRequisicaoVO.getSituacao())) {
                                buf.append(" , exr_datacoletar = '" + Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSS", dataAtual) + "' ");
                            }
                        }
                    }
                    // exames com data de guia recebem a data de fatura da requisição
                    if (!Funcoes.textoVazio(rs.getString("dataGuia"))) {
                        // The requisition's billing date is copied as the text the driver
                        // returned, without reformatting.
                        buf.append(", exr_dataguia = '").append(rs.getString("dataFatura")).append("' ");
                    }
                    // A missing material date clears exr_datamaterial instead of leaving the old
                    // value.
                    if (exameRequisicaoVO.getDataMaterial() != null) {
                        buf.append(" ,exr_datamaterial = '" + Funcoes.formataData("yyyy-MM-dd HH:mm:ss", exameRequisicaoVO.getDataMaterial()) + "' ");
                    } else {
                        buf.append(" ,exr_datamaterial = null ");
                    }
                    buf.append(" ,usr_codmaterial = '").append(usuario).append("' ");
                    buf.append(" ,exr_dataentregaprev = ");
                    // With a computed delivery date the forecast is written as a timestamp.
                    // Otherwise the column is set to null.
                    if (entrega != null && !entrega.toString().isEmpty()) {
                        buf.append("'" + Funcoes.formataData("yyyy-MM-dd HH:mm:ss", entrega) + "'");
                    } else {
                        buf.append("null ");
                    }
                    // The notify flag is the inverse of having a forecast. Example: entrega
                    // computed gives false, entrega null gives true.
                    buf.append("       ,exr_avisarentrega = ").append(entrega != null && !entrega.toString().isEmpty() ? "false" : "true");
                    buf.append("  where fil_codigo = ").append(filial);
                    buf.append("    and req_codigo = ").append(requisicao);
                    // The update key includes exam code and material, so only this single exam row
                    // changes.
                    buf.append("    and exa_codigo = '").append(exameRequisicaoVO.getExame().getCodigo()).append("' ");
                    buf.append("    and mco_codigo = ").append(exameRequisicaoVO.getMaterial().getCodigo());
                    // The log row is written before the update and records the situation taken
                    // from the listed exam.
                    DBUtil.gravaLogSituacaoExameRequisicao(stAtualizaSituacao, filial, requisicao, rs.getString("codigoExame"), rs.getString("codigoMaterial"), Variaveis.login, exameRequisicaoVO.getSituacao(), false);
                    Conexao.executeUpdate(filial, stAtualizaExame, buf.toString());

                    if (ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.MV) {

                    }

                    // For situation "R" the exam's interfacing status is reset to 0. A
                    // SQLException there is shown through ErrorLogger and does not stop the loop
                    // over the remaining exams.
                    if ("R".equalsIgnoreCase(exameRequisicaoVO.getSituacao())) {
                        try {

                            DBUtil.setExameSituacaoInterfaceamento(Conexao.getStatement(), filial, requisicao, exameRequisicaoVO.getExame().getCodigo(), String.valueOf(exameRequisicaoVO.getMaterial().getCodigo()), 0);
                        } catch (SQLException e) {
                            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), RequisicaoDao.class.getSimpleName() + " (419)");
                        }
                    }
                }
            }

        } finally {
            // Closes the select, log and update statements even when an exception ends the loop
            // early.
            Conexao.fecharStatement(st, stAtualizaSituacao, stAtualizaExame);


        }
    }

    /**
     * Flags the requisition as originating from scheduling. Only when agendamentoFinalizado is
     * true is its exclusion flag and date cleared as well.
     */
    public void marcarOrigemRequisicaoAgendamentoSemCommit(String filial, String requisicao, boolean agendamentoFinalizado) throws SQLException {
        if ((filial == null) || (requisicao == null)) {
            return;
        }
        StringBuilder buf = new StringBuilder();
        buf.append(" update requisicao ");
        buf.append("    set req_origemagendamento = true ");
        if (agendamentoFinalizado) {
            buf.append("     ,req_excluida = false ");
            buf.append("     ,req_dataexcluida = null ");
        }
        buf.append("  where fil_codigo = ").append(filial);
        buf.append("    and req_codigo = ").append(requisicao);
        Conexao.executeUpdate(filial, Conexao.getStatement(), buf.toString());
    }

    /**
     * Sets the billing date, the requisition date and the time from one Date. Null branch,
     * requisition or date returns without changes.
     */
    public void atualizaDatasAgendamentoFinalizadoSemCommit(String filial, String requisicao, Date data) throws SQLException {
        if ((filial == null) || (requisicao == null) || (data == null)) {
            return;
        }
        StringBuilder buf = new StringBuilder();
        buf.append(" update requisicao ");
        buf.append("    set req_dtfatura = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", data)).append("' ");
        buf.append("       ,req_data = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", data)).append("' ");
        buf.append("       ,req_hora = '").append(Funcoes.formataHora(data, false)).append("' ");
        buf.append("  where fil_codigo = ").append(filial);
        buf.append("    and req_codigo = ").append(requisicao);

        // Guide dates of the exams are updated before the requisition row itself, using the same
        // date value.
        atualizaDataGuiaRequisicao(filial, requisicao, data);

        Conexao.executeUpdate(filial, Conexao.getStatement(), buf.toString());
    }

    /**
     * Moves every exam's guide date to the given date, but only for exams that already have a
     * non-blank guide date. The others are left unchanged.
     */
    public void atualizaDataGuiaRequisicao(String filial, String requisicao, Date data) throws SQLException {
        if ((filial == null) || (requisicao == null) || (data == null)) {
            return;
        }
        // This statement holds the result set for the loop. Each update below gets its own
        // statement from Conexao so the iteration is not closed.
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();
        buf.append(" select exa_codigo, mco_codigo ");
        buf.append("       ,exr.exr_dataguia as dataGuia ");
        buf.append("  from examerequisicao exr ");
        buf.append(" where exr.fil_codigo = ").append(filial);
        buf.append("   and exr.req_codigo = ").append(requisicao);
        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        while (rs.next()) {
            buf.setLength(0);
            // The buffer is cleared on every row. When the guide date is blank, nothing is built
            // and no update runs for that exam.
            if (!Funcoes.textoVazio(rs.getString("dataGuia"))) {
                buf.append(" update examerequisicao set ");
                buf.append(" exr_dataguia = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", data)).append("' ");
                buf.append(" where fil_codigo = ").append(filial);
                buf.append("   and req_codigo = ").append(requisicao);
                buf.append("   and exa_codigo = '").append(rs.getString("exa_codigo")).append("' ");
                // The material code is appended as the text read from the row, keyed together with
                // the exam code.
                buf.append("   and mco_codigo = ").append(rs.getString("mco_codigo"));
                Conexao.executeUpdate(filial, Conexao.getStatement(), buf.toString());
            }
        }
    }

    /**
     * Clears the exclusion and marks the requisition as originating from scheduling, without
     * recording any reason.
     */
    public void desvincularRequisicaoAgendamento(String filial, String codigoRequisicao) throws SQLException {
        if ((filial == null) || (codigoRequisicao == null)) {
            return;
        }
        StringBuilder buf = new StringBuilder();
        buf.append(" update requisicao ");
        buf.append("    set req_excluida = false ");
        buf.append("       ,req_dataexcluida = NULL ");
        buf.append("       ,req_origemagendamento = true ");
        buf.append("  where fil_codigo = ").append(filial);
        buf.append("    and req_codigo = ").append(codigoRequisicao);

        Conexao.executeUpdate(filial, Conexao.getStatement(), buf.toString());
    }

    /**
     * Marks the requisition excluded but leaves req_dataexcluida null. The reason text is the
     * login, a space, the formatted current date and a fixed sentence.
     */
    public void desvincularRequisicaoAgendamentoCancelamento(String filial, String codigoRequisicao) throws SQLException {
        if ((filial == null) || (codigoRequisicao == null)) {
            return;
        }
        StringBuilder buf = new StringBuilder();
        buf.append(" update requisicao ");
        buf.append("    set req_excluida = true ");
        buf.append("       ,req_dataexcluida = NULL ");
        buf.append("       ,req_origemagendamento = true ");
        buf.append("       ,req_motivoexclusao = '").append(Variaveis.login).append(" ").append(Funcoes.formataData(new Date())).append(" Requisição cancelada na tela de agendamento").append("'");
        buf.append("  where fil_codigo = ").append(filial);
        buf.append("    and req_codigo = ").append(codigoRequisicao);

        Conexao.executeUpdate(filial, Conexao.getStatement(), buf.toString());
    }

    /**
     * Counts appointments for the requisition, considering only requisitions that are both
     * excluded and flagged as originating from scheduling. Appointments in situation "C" or "R"
     * are left out. Null arguments return 0.
     */
    public int getQuantidadeAgendamentos(String filial, String codigoRequisicao) throws SQLException {
        if ((filial == null) || (codigoRequisicao == null)) {
            return 0;
        }
        StringBuilder buf = new StringBuilder();
        buf.append(" select count(1) as qtde ");
        buf.append("   from agendamento agd ");
        buf.append("   join requisicao req on agd.fil_codigo = req.fil_codigo and agd.req_codigo = req.req_codigo and req.req_excluida and req.req_origemagendamento ");
        buf.append("  where agd.fil_codigo = ").append(filial);
        buf.append("    and agd.req_codigo = ").append(codigoRequisicao);
        buf.append("    and agd.agd_situacao NOT IN ('").append("C").append("', '").append("R").append("') ");
        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
        // count(1) always returns one row, so the else branch is a fallback that yields 0.
        if (rs.next()) {
            return rs.getInt("qtde");
        } else {
            return 0;
        }
    }

    /**
     * Excludes the requisition with the current timestamp. Returns the count given by
     * Conexao.executeUpdate, or 0 when an argument is null.
     */
    public int marcarRequisicaoExcluida(String filial, String codigoRequisicao) throws SQLException {
        if ((filial == null) || (codigoRequisicao == null)) {
            return 0;
        }
        StringBuilder buf = new StringBuilder();
        buf.append(" update requisicao ");
        buf.append("    set req_excluida = true ");
        buf.append("       ,req_dataexcluida = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date())).append("' ");
        buf.append("  where fil_codigo = ").append(filial);
        buf.append("    and req_codigo = ").append(codigoRequisicao);

        int qtde = Conexao.executeUpdate(filial, Conexao.getStatement(), buf.toString());
        if (ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.MV) {

        }

        return qtde;
    }

    /**
     * Applies the exclusion flag and timestamp to every exam row of the requisition, whatever its
     * situation. Returns the count from Conexao.executeUpdate, or 0 for null arguments.
     */
    public int marcarExamesRequisicaoExcluidos(String filial, String codigoRequisicao) throws SQLException {
        if ((filial == null) || (codigoRequisicao == null)) {
            return 0;
        }
        StringBuilder buf = new StringBuilder();
        buf.append(" update examerequisicao ");
        buf.append("    set exr_excluido = true ");
        buf.append("       ,exr_dataexcluido = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date())).append("' ");
        buf.append("  where fil_codigo = ").append(filial);
        buf.append("    and req_codigo = ").append(codigoRequisicao);

        int qtde = Conexao.executeUpdate(filial, Conexao.getStatement(), buf.toString());
        if (ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.MV) {

        }

        return qtde;
    }

    /**
     * Sets the requisition's delivery forecast to the latest exam forecast, via a subquery on the
     * same branch and requisition. The forecast time comes from the VO. With no exam rows, max
     * yields NULL and the forecast becomes null.
     */
    public void gravaMaiorDataEntregaSemCommit(RequisicaoVO requisicaoVO) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append(" update requisicao SET req_dataentregaprev = (select max(exr_dataentregaprev) ");
        sql.append("   from examerequisicao where req_codigo = ");
        sql.append(requisicaoVO.getCodigo());
        sql.append("    and fil_codigo = ");
        sql.append(requisicaoVO.getFilial().getCodigo()).append(")");
        sql.append(", req_horaentregaprev = '").append(requisicaoVO.getHora()).append("'");
        sql.append("  where fil_codigo = ").append(requisicaoVO.getFilial().getCodigo());
        sql.append("    and req_codigo = ").append(requisicaoVO.getCodigo());

        // Runs on the connection chosen by Variaveis.filialPadrao, not by the VO's branch.
        Conexao.execute(Variaveis.filialPadrao, Conexao.getStatement(), sql.toString());
    }

    /**
     * Wraps the static query with a statement it opens and always closes. The result starts as
     * 0.0000 (scale 4), and that value is returned when the query raises SQLException.
     */
    public BigDecimal valorExameCustoSimples(String codExame, String codMatCol, String codFilial) {
        Statement st = Conexao.getStatement();
        BigDecimal retorno = BigDecimal.ZERO.setScale(4);
        try {
            retorno = valorExameCustoSimples(st, codExame, codMatCol, codFilial);
        } catch (SQLException e) {
            new ThreadDaoException("Não foi possível finalizar consulta de custo simples do exame.");
        } finally {
            Conexao.fecharStatement(st);
        }
        return retorno;
    }

    /**
     * The caller owns the statement. Exam codes are compared upper-cased on both sides, so "abc"
     * and "ABC" match the same row. A null cost becomes '0.0000' through coalesce, and no matching
     * row returns 0.0000 with scale 4.
     */
    public static BigDecimal valorExameCustoSimples(Statement st, String codExame, String codMatCol, String codFilial) throws SQLException {
        ResultSet rs = null;
        StringBuilder sql = new StringBuilder();
        sql.append(" select coalesce(emc_custosimples, '0.0000') as valorCustoSimples from examematcoleta ");
        sql.append("  where upper(exa_codigo) = upper('").append(escaparAspas(codExame)).append("')");
        sql.append(" and mco_codigo = ").append(codMatCol);
        sql.append(" and fil_codigo = ").append(codFilial);

        rs = st.executeQuery(sql.toString());
        if (rs.next()) {
            return rs.getBigDecimal("valorCustoSimples");
        }
        return BigDecimal.ZERO.setScale(4);
    }

    /**
     * Three results: 0 for null arguments, -1 when the requisition does not exist, and otherwise
     * con_codigo. A SQL NULL convenio is also read as 0 by getInt.
     */
    public int getCodigoConvenio(String filial, String codigoRequisicao) throws SQLException {
        if ((filial == null) || (codigoRequisicao == null)) {
            return 0;
        }
        StringBuilder buf = new StringBuilder();
        buf.append(" select con_codigo ");
        buf.append("   from requisicao ");
        buf.append("  where fil_codigo = ").append(filial);
        buf.append("    and req_codigo = ").append(codigoRequisicao);

        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
        if (rs.next()) {
            return rs.getInt(1);
        } else {
            return -1;
        }
    }

    /**
     * Finds the requisition whose req_codigoapoiado equals the transaction code, with quotes
     * doubled. Returns {branch, code} from the first row, or null when none matches.
     */
    public String[] buscaRequisicaoAgendamentoIDS(String codigoTransacao) throws SQLException {
        String[] result = null;
        StringBuilder buf = new StringBuilder();
        buf.append(" select req_codigo as codigo ");
        buf.append("       ,fil_codigo as filial ");
        buf.append("   from requisicao ");
        buf.append("  where req_codigoapoiado = '").append(escaparAspas(codigoTransacao)).append("' ");
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                result = new String[]{rs.getString("filial"), rs.getString("codigo")};
            }
        } finally {
            // Errors while closing the statement are swallowed, so they cannot replace an
            // exception from the query or discard the result.
            try {
                Conexao.fecharStatement(st);
            } catch (Exception ignored) {
            }
        }

        return result;
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        String where = " where fil_codigo = " + filial + " and req_codigo = " + codigo;

        Set requisicoes = loadVO(RequisicaoVO.class, where);

        if ((requisicoes == null) || (requisicoes.size() == 0) || (requisicoes.size() > 1)) {
            return null;
        }

        return (AbstractThreadVO) requisicoes.toArray()[0];
    }

    /**
     * When several appointments exist, the loop keeps the agd_situacao of the last row read. Any
     * exception is printed and the method returns whatever was read so far, or null.
     */
    public String buscaSituacaoDeAgendamento(String codigoRequisicao, String codigoFilial) {
        StringBuffer sql = new StringBuffer();
        sql.append("select agd_situacao from agendamento where req_codigo = ");
        sql.append(codigoRequisicao);
        sql.append(" and fil_codigo = ");
        sql.append(codigoFilial);
        String result = null;
        Statement st = null;
        ResultSet rs = null;
        try {

            st = Conexao.getStatement();
            rs = Conexao.executeQuery(st, sql.toString());
            while (rs.next()) {
                result = rs.getString("agd_situacao");
            }
            st.close();
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return result;
        }
    }

    /**
     * Overwrites guide date, guide number and matricula together. Each text value has its single
     * quotes doubled before being placed inside quotes.
     */
    public void updateDadosGuiaEMatricula(String filial, String dataGuia, String guia, String matricula, String requisicao) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("update requisicao set req_dataguia = '").append(escaparAspas(dataGuia)).append("'");
        sql.append(", req_guia = '").append(escaparAspas(guia)).append("'");
        sql.append(", req_matricula = '").append(escaparAspas(matricula)).append("'");
        sql.append(" where fil_codigo = ").append(filial);
        sql.append(" and req_codigo = ").append(requisicao);
        Statement st = null;
        st = Conexao.getStatement();
        Conexao.executeUpdate(filial, st, sql.toString());
    }

    /**
     * Counts the lotefilialrequisicao rows of the requisition. Returns 0 if the query returns no
     * row.
     */
    public int getNumeroDeLotesPorRequisicao(String codigoFilial, String codigoRequisicao) throws SQLException {
        StringBuilder sql = new StringBuilder("select count(1) as numeroDeLotes from lotefilialrequisicao ");
        sql.append("where fil_codigo = ").append(codigoFilial);
        sql.append(" and req_codigo = ").append(codigoRequisicao);
        Statement st = Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(st, sql);
        int numeroDeLotesPorRequisicao = 0;
        if (rs.next()) {
            numeroDeLotesPorRequisicao = rs.getInt("numeroDeLotes");
        }
        return numeroDeLotesPorRequisicao;
    }

    /**
     * The period is appended without quotes, so it must be numeric text. Setting it also marks the
     * requisition as gestante.
     */
    public void atualizarPeriodoGestacional(String codigoFilial, String codigoRequisicao, String periodoGestacional) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("update requisicao set req_periodogestacional = ").append(periodoGestacional);
        sql.append(", req_gestante = 't' ");
        sql.append(" where fil_codigo = ").append(codigoFilial);
        sql.append(" and req_codigo = ").append(codigoRequisicao);
        Statement st = null;
        st = Conexao.getStatement();
        Conexao.executeUpdate(codigoFilial, st, sql.toString());
        st.close();
    }

    /**
     * Returns null unless the requisition is flagged gestante. The returned VO carries only the
     * code, the flag and the period, and the code is parsed with Integer.valueOf, so non-numeric
     * text throws NumberFormatException.
     */
    public RequisicaoVO buscaPeriodoGestacional(String codigoFilial, String codigoRequisicao) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("select req_periodogestacional, req_gestante ");
        sql.append(" from requisicao ");
        sql.append(" where fil_codigo = ").append(codigoFilial);
        sql.append(" and req_codigo = ").append(codigoRequisicao);
        sql.append(" and req_gestante = 't' ");
        Statement st = null;
        st = Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(st, sql);
        RequisicaoVO requisicaoVO = null;
        if (rs.next()) {
            requisicaoVO = new RequisicaoVO();
            requisicaoVO.setCodigo(Integer.valueOf(codigoRequisicao));
            requisicaoVO.setGestante(rs.getBoolean("req_gestante"));
            requisicaoVO.setPeriodoGestacional(rs.getInt("req_periodogestacional"));
        }
        return requisicaoVO;
    }
    
    public void atualizarDataSintoma(String codigoFilial, String codigoRequisicao, String dataSintoma) throws SQLException {
        StringBuilder sql = new StringBuilder();
        // The date text is passed through Funcoes.formataData with a day-only pattern and stored
        // quoted.
        sql.append("update requisicao set req_datasintoma = '").append(Funcoes.formataData("yyyy-MM-dd", dataSintoma)).append("'");
        sql.append(" where fil_codigo = ").append(codigoFilial);
        sql.append(" and req_codigo = ").append(codigoRequisicao);
        Statement st = Conexao.getStatement();
        Conexao.executeUpdate(codigoFilial, st, sql.toString());
        st.close();
    }
    
    public void atualizarMunicipioResidencia(String codigoFilial, String codigoRequisicao, String municipioResidencia) throws SQLException {
        StringBuilder sql = new StringBuilder();
        // Quotes in the municipality name are doubled so the value stays one SQL string literal.
        sql.append("update requisicao set req_municipioresidencia = '").append(escaparAspas(municipioResidencia)).append("'");
        sql.append(" where fil_codigo = ").append(codigoFilial);
        sql.append(" and req_codigo = ").append(codigoRequisicao);
        Statement st = Conexao.getStatement();
        Conexao.executeUpdate(codigoFilial, st, sql.toString());
        st.close();
    }
    
    public void atualizarApresentacaoSintoma(String codigoFilial, String codigoRequisicao, String apresentouSintoma) throws SQLException {
        StringBuilder sql = new StringBuilder();
        // Blank input leaves the column unchanged. Otherwise "Sim" in any case stores true and
        // anything else stores false. Example: "SIM" gives true, "Não" gives false.
        if (!Funcoes.textoVazio(apresentouSintoma)) {
            boolean apresentacao = apresentouSintoma.equalsIgnoreCase("Sim") ? true : false;
            sql.append("update requisicao set req_apresentousintoma = ").append(apresentacao);
            sql.append(" where fil_codigo = ").append(codigoFilial);
            sql.append(" and req_codigo = ").append(codigoRequisicao);
            Statement st = Conexao.getStatement();
            Conexao.executeUpdate(codigoFilial, st, sql.toString());
            st.close();
        }
    }
    
    public void atualizarSenhaPainel(RequisicaoVO requisicao, String dataHoraEntrada, String dataHoraSolicitacao, String senha) throws SQLException {
        StringBuilder sql = new StringBuilder();
        // Both timestamps come from text parsed by Funcoes.formatDataEHora. The password is stored
        // with quotes doubled.
        sql.append("update requisicao set req_datachamadasenha = '").append(Funcoes.formatDataEHora(dataHoraEntrada)).append("',");
        sql.append(" req_dataretiradasenha = '").append(Funcoes.formatDataEHora(dataHoraSolicitacao)).append("',");
        sql.append(" req_senhachamada = '").append(escaparAspas(senha)).append("'");
        sql.append(" where fil_codigo = ").append(requisicao.getFilial().getCodigo());
        sql.append(" and req_codigo = ").append(requisicao.getCodigo());
        Statement st = Conexao.getStatement();
        // The branch code is converted to text for Conexao's branch argument, so the requisition's
        // branch must be set.
        Conexao.executeUpdate(requisicao.getFilial().getCodigo().toString(), st, sql.toString());
        st.close();
    }

    /**
     * Variant driven by an appointment. A non-empty exam list in the appointment restricts the
     * change to exams whose requisicao equals the appointment's requisition code. Accepted current
     * situations are none, "F", "R" and "T".
     */
    public void atualizarSituacaoExamesSemResultadoSemCommit(AgendamentoBean agendamento, String situacao) throws SQLException {
        if ((agendamento.getFilial().getCodigo() == null) || (agendamento.getRequisicao().getCodigo() == null) || (situacao == null)) {
            return;
        }
        Statement st = Conexao.getStatement();
        StringBuilder bufLogSituacao = new StringBuilder();
        bufLogSituacao.append(" select exa_codigo as exame ");
        bufLogSituacao.append("       ,mco_codigo as material ");
        bufLogSituacao.append("       ,exr_situacao as situacao ");
        bufLogSituacao.append("   from examerequisicao ");
        bufLogSituacao.append("  where fil_codigo = ").append(agendamento.getFilial().getCodigo());
        bufLogSituacao.append("    and req_codigo = ").append(agendamento.getRequisicao().getCodigo());
        // Builds "exa_codigo in (...)" from the appointment's exams that belong to this
        // requisition. Exams tied to other requisitions are skipped.
        if (agendamento.getAgendamentoExameRequisicaoBean() != null && agendamento.getAgendamentoExameRequisicaoBean().size() > 0) {
            bufLogSituacao.append(" and exa_codigo in ( ");
            StringBuilder bufExames = new StringBuilder("");
            for (int i = 0; i < agendamento.getAgendamentoExameRequisicaoBean().size(); i++) {
                if (agendamento.getAgendamentoExameRequisicaoBean().get(i).getRequisicao().equals(agendamento.getRequisicao().getCodigo())) {
                    if (!bufExames.toString().isEmpty()) {
                        bufExames.append(", ");
                    }
                    bufExames.append("'").append(agendamento.getAgendamentoExameRequisicaoBean().get(i).getExame()).append("'");
                }
            }
            // When no listed exam belongs to this requisition, "in (null)" matches no row, so
            // nothing is logged or updated.
            if (bufExames.toString().trim().isEmpty()) {
                bufExames.append("null");
            }
            bufLogSituacao.append(bufExames);
            bufLogSituacao.append(" ) ");
        }
        bufLogSituacao.append("    and ((exr_situacao IS NULL or exr_situacao = '') ");
        bufLogSituacao.append("    or exr_situacao = '").append("F").append("' ");
        bufLogSituacao.append("    or exr_situacao = '").append("R").append("' ");
        bufLogSituacao.append("    or exr_situacao = '").append("T").append("') ");
        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), bufLogSituacao);

        // The update below runs only after at least one row was selected. With a restricted list
        // this means at least one code was appended, so its own in-list is never empty.
        if (rs.next()) {
            do {
                // One log row per selected exam, recording the new situation and Variaveis.login.
                DBUtil.gravaLogSituacaoExameRequisicao(st, agendamento.getFilial().getCodigo().toString(), agendamento.getRequisicao().getCodigo().toString(), rs.getString("exame"), rs.getString("material"), Variaveis.login, situacao, false);
            } while (rs.next());
            StringBuilder buf = new StringBuilder();
            buf.append(" update examerequisicao ");
            buf.append("    set exr_situacao = '").append(situacao).append("' ");
            // Situation "T" also stamps the collection user and time, as in the other variants.
            if (situacao.equalsIgnoreCase("T")) {
                buf.append(", usr_codcoletar = '").append(Variaveis.login).append("' ");
                buf.append(", exr_datacoletar = '" + Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSS", new Date()) + "' ");
            }
            buf.append("  where fil_codigo = ").append(agendamento.getFilial().getCodigo());
            buf.append("    and req_codigo = ").append(agendamento.getRequisicao().getCodigo());
            if (agendamento.getAgendamentoExameRequisicaoBean() != null && agendamento.getAgendamentoExameRequisicaoBean().size() > 0) {
                buf.append(" and exa_codigo in ( ");
                StringBuilder bufExames = new StringBuilder("");
                for (int i = 0; i < agendamento.getAgendamentoExameRequisicaoBean().size(); i++) {
                    if (agendamento.getAgendamentoExameRequisicaoBean().get(i).getRequisicao().equals(agendamento.getRequisicao().getCodigo())) {
                        if (!bufExames.toString().isEmpty()) {
                            bufExames.append(", ");
                        }
                        bufExames.append("'").append(agendamento.getAgendamentoExameRequisicaoBean().get(i).getExame()).append("'");
                    }
                }
                buf.append(bufExames);
                buf.append(" ) ");
            }
            // The update accepts the same current situations as the select, so the exams that were
            // logged are the ones changed.
            buf.append("    and (exr_situacao IS NULL ");
            buf.append("    or exr_situacao = '").append("").append("' ");
            buf.append("    or exr_situacao = '").append("F").append("' ");
            buf.append("    or exr_situacao = '").append("R").append("' ");
            buf.append("    or exr_situacao = '").append("T").append("') ");
            Conexao.executeUpdate(agendamento.getFilial().getCodigo().toString(), st, buf.toString());
            // exames das requisições multiguia
            ArrayList<ExameRequisicaoVO> examesMultiguia = agendamento.getRequisicao().getExamesMultiguia();
            if (examesMultiguia != null && !examesMultiguia.isEmpty()) {
                atualizarExamesMultiguia(st, examesMultiguia, situacao);
            }
        }
    }

    /**
     * Applies the situation to each linked exam in list order, reusing the caller's statement.
     */
    private void atualizarExamesMultiguia(Statement st, ArrayList<ExameRequisicaoVO> examesMultiguia, String situacao) throws SQLException {
        for (ExameRequisicaoVO bean : examesMultiguia) {
            atualizarExameRequisicao(bean, situacao, st);
        }
    }

    /**
     * Updates one exam by branch, requisition and exam code, without the material, so every
     * material of that code in the requisition changes. The current situation must be none, "F",
     * "R" or "T", and "T" also stamps the collection user and time.
     */
    public void atualizarExameRequisicao(ExameRequisicaoVO bean, String situacao, Statement st) throws SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append(" update examerequisicao ");
        buf.append("    set exr_situacao = '").append(situacao).append("' ");
        if (situacao.equalsIgnoreCase("T")) {
            buf.append(", usr_codcoletar = '").append(Variaveis.login).append("' ");
            buf.append(", exr_datacoletar = '" + Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSS", new Date()) + "' ");
        }

        buf.append("  where fil_codigo = ").append(bean.getFilial().getCodigo());
        // getRequisicao on the VO supplies the requisition code directly.
        buf.append("    and req_codigo = ").append(bean.getRequisicao());
        buf.append("    and exa_codigo = '").append(bean.getExame().getCodigo()).append("'");

        buf.append("    and (exr_situacao IS NULL ");
        buf.append("    or exr_situacao = '").append("").append("' ");
        buf.append("    or exr_situacao = '").append("F").append("' ");
        buf.append("    or exr_situacao = '").append("R").append("' ");
        buf.append("    or exr_situacao = '").append("T").append("') ");
        Conexao.executeUpdate(bean.getFilial().getCodigo().toString(), st, buf.toString());
    }
    
    /**
     * Counts every exam row of the requisition, excluded ones included. Any error is printed and 0
     * is returned, and the statement is always closed.
     */
    public Integer getQuantidadeExames(String filial, String requisicao) {
        int qtd = 0;
        Statement st = Conexao.getStatement();

        try {
            StringBuilder buf = new StringBuilder();
            buf.append(" SELECT COUNT(exa_codigo) FROM examerequisicao");
            buf.append(" WHERE fil_codigo = ").append(filial);
            buf.append(" AND req_codigo = ").append(requisicao);

            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                // The unaliased COUNT is read by the label "count", so the result must expose that
                // column name.
                qtd = rs.getInt("count");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Conexao.fecharStatement(st);
        }
        return qtd;
    }
    
    /**
     * Lists only non-excluded exams, each as a Registro with "exame" as text and "material" as an
     * int. Errors are printed and the rows read so far are returned.
     */
    public ArrayList<Registro> getExamesRequisicao(String filial, String requisicao) {
        ArrayList<Registro> listaExames = new ArrayList<Registro>();
        Statement st = Conexao.getStatement();

        try {
            StringBuilder buf = new StringBuilder();
            buf.append(" SELECT exa_codigo, mco_codigo FROM examerequisicao");
            buf.append(" WHERE fil_codigo = ").append(filial);
            buf.append(" AND req_codigo = ").append(requisicao);
            buf.append(" AND exr_excluido = false ");
            
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            while (rs.next()) {
                Registro reg = new Registro();
                reg.setValor("exame", rs.getString("exa_codigo"));
                reg.setValor("material", rs.getInt("mco_codigo"));
                listaExames.add(reg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Conexao.fecharStatement(st);
        }
        return listaExames;
    }
    
    /**
     * Clears the collection-screen flag and the requisition's exclusion flag in the same update.
     * The exclusion date is not cleared.
     */
    public void atualizaRequisicaoTelaColeta(String filial, String requisicao) throws SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append(" update requisicao ");
        buf.append("    set req_telacoleta = false ");
        buf.append("    , req_excluida = false "); // desfaz a exclusão da requisição
        buf.append("  where fil_codigo = ").append(filial);
        buf.append("    and req_codigo = ").append(requisicao);
        Conexao.executeUpdate(filial, Conexao.getStatement(), buf.toString());
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal. Example:
     * "D'Ávila" becomes "D''Ávila". A null input returns null.
     */
    private static String escaparAspas(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }
    
}
