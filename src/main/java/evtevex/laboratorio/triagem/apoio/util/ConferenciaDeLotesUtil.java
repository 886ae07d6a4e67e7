/*
 * Static helpers for the batch and tube check done during triage. Each one builds SQL text by
 * concatenating the given codes, runs it through Conexao, and either reads the rows into Registro,
 * ModeloResultSet or descriptor objects or stamps triage, material and recollection marks. Methods
 * given a Statement use the caller's one, and several return the SQL they ran. The others get
 * their own statement from Conexao.getStatement. The logged-in user in Variaveis.login and the
 * default branch in Variaveis.filialPadrao are read throughout. carregaRequisicaoEtiqueta builds a
 * nested model, where each exam record holds its own collection-tube and triage-tube models, and
 * buscaExameTriagem later refreshes the triage flag on those same exam records.
 */
package evtevex.laboratorio.triagem.apoio.util;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoLote;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ConferenciaDeLotesUtil {

    /**
     * Column aliases selected in carregaRequisicaoEtiqueta, reused as the keys of the tube records
     * it builds, so the SQL alias and the Registro key are always the same string.
     */
    private static final String COD_COLETA = "cod_coleta";
    private static final String DES_COLETA = "des_coleta";
    private static final String COD_TRIAGEM = "cod_triagem";
    private static final String DES_TRIAGEM = "des_triagem";
    /**
     * Keys for the nested models: the exam model sits on the requisition record, and each exam
     * record holds one collection and one triage model. The literals "modelo_coleta" and
     * "modelo_triagem" used later carry the same values.
     */
    private static final String MODELO_EXAMES = "modelo_exames";
    private static final String MODELO_COLETA = "modelo_coleta";
    private static final String MODELO_TRIAGEM = "modelo_triagem";
    /**
     * Boolean flags on the tube records: conferido comes from err_datatriagem on the recipient
     * row, triado from exr_dataetqtriagem on the exam row.
     */
    private static final String TUBO_CONFERIDO = "tuboConferido";
    private static final String TUBO_TRIADO = "tuboTriado";

    /**
     * Tells whether the tube named by the label already had its triage time stamped. The join to
     * examerequisicao with exr_excluido = false keeps only exams not deleted. Only the first
     * matching row is read, so if several exams share the tube, that row decides. Returns false
     * when no statement is available, no row matches, or anything throws.
     */
    public static boolean etiquetaJaConferida(DescritorCodigoEtiqueta dce) {
        Statement st = Conexao.getStatement();
        // Declared outside the try so the catch can append the query text to the logged message;
        // it stays empty if the failure happens before the query is built.
        String SQL = "";
        if (st != null) {
            try {
                StringBuilder bui = new StringBuilder("select (a.err_datatriagem is not null) as conferido from examerequisicaorecipiente a ");
                bui.append("left join examerequisicao c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
                bui.append("where a.fil_codigo = ").append(dce.getFilial());
                bui.append(" and a.req_codigo = ").append(dce.getRequisicao());
                bui.append(" and a.rec_codigo = ").append(dce.getTubo());
                bui.append(" and c.exr_excluido = ").append("false ");
                ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());
                // first() both moves to and checks for a row, so an empty result gives false
                // instead of reading a column with no current row.
                return res.first() ? res.getBoolean("conferido") : false;
            } catch (Exception e) {
                // The statement is closed here on failure only; on success it is left open for the
                // returned ResultSet path.
                Conexao.fecharStatement(st);
                ErrorLogger.mostraMensagem(
                        Laboratorio.getInstancia(),
                        e.getMessage() + "\nSQL: " + SQL,
                        e.getStackTrace(),
                        "ConferenciaDeLotes: 791");
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Marks a support batch as triaged by the current user and returns the update text. When lote
     * is null, no WHERE clause is appended and nothing runs, but the partial SET text is still
     * returned.
     */
    public static String updateLoteApoioTriagem(Statement st, DescritorCodigoLote lote) throws SQLException {
        StringBuilder bui = new StringBuilder();
        bui.append("update loteapoio set lot_datahoratriagem = current_timestamp, lot_triagem = ").append("true, usr_codigo = '").append(Variaveis.login).append("'");
        // The receiving user and time are only set when the batch code is not empty. That time
        // comes from the client clock formatted as text, while the triage time uses the database
        // current_timestamp.
        if (null != lote
                && !Funcoes.textoVazio(lote.getCodigoLote())) {
            bui.append(" ,usr_codrecebeucaixa = '").append(Variaveis.login).append("', lot_datarecebeucaixa = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", new Date())).append("'");
        }

        if (null != lote) {
            bui.append(" where fil_codigo = ").append(lote.getCodigoFilial());
            bui.append(" and con_codigo = ").append(lote.getCodigoConvenio());
            bui.append(" and lot_codigo = ").append(lote.getCodigoLote());
            // Only rows with no triage time are touched, so calling this again on a batch already
            // triaged changes nothing and the first triage time and user are kept.
            bui.append(" and lot_datahoratriagem is null ");
            Conexao.execute(Variaveis.filialPadrao, st, bui.toString());
        }
        return bui.toString();
    }

    /**
     * Lists the requisitions in a batch, one record per joined row, with the batch fields and
     * patient name repeated on each. The batch is matched by branch and batch code only, and
     * deleted requisitions are left out.
     */
    public static ArrayList<Registro> carregaRequisicao(DescritorCodigoLote codigoLote, Statement st) throws SQLException {
        ArrayList<Registro> registros = new ArrayList<Registro>();
        StringBuilder bui = new StringBuilder();
        bui.setLength(0);
        bui.append("select a.req_codigo, b.lot_triagem, b.lot_caixaapoio, b.usr_codrecebeucaixa, b.lot_datarecebeucaixa, c.pac_nome from loteapoiorequisicao a ");
        bui.append(" left join loteapoio b on a.fil_codigo = b.fil_codigo and a.lot_id = b.lot_id ");
        bui.append(" left join requisicao req on a.req_codigo = req.req_codigo and a.fil_codigo = req.fil_codigo ");
        bui.append(" left join paciente c on req.fil_codigo = c.fil_codigo and req.pac_codigo = c.pac_codigo ");
        bui.append("where a.fil_codigo = ").append(codigoLote.getCodigoFilial());
        bui.append(" and b.lot_codigo = ").append(codigoLote.getCodigoLote());
        bui.append(" and req.req_excluida = ").append("false ");

        String SQL;
        ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());

        // Reads the first row, then keeps calling next() until it returns false. This is the same
        // as a plain while(res.next()) loop; an empty result gives an empty list.
        if (res.next()) {
            while (true) {
                Registro reg = new Registro();
                reg.setValor("lot_triagem", res.getBoolean("lot_triagem"));
                reg.setValor("lot_caixaapoio", res.getString("lot_caixaapoio"));
                // getDate returns a java.sql.Date, so only the date of the box receipt goes into
                // the record.
                reg.setValor("lot_datarecebeucaixa", res.getDate("lot_datarecebeucaixa"));
                reg.setValor("usr_codrecebeucaixa", res.getString("usr_codrecebeucaixa"));
                reg.setValor("req_codigo", res.getString("req_codigo"));
                reg.setValor("pac_nome", res.getString("pac_nome"));
                registros.add(reg);
                if (!res.next()) {
                    break;
                }
            }
        }
        return registros;
    }

    /**
     * Stamps the triage time and user on the recipient row for one exam, material and tube. req
     * must carry fil_codigo and req_codigo, exa must carry exa_codigo and mco_codigo, and col must
     * carry cod_coleta, as the collection-tube records built in carregaRequisicaoEtiqueta do.
     * Returns the SQL text.
     */
    public static String updateRequisicaoExameRecipienteTriagem(Statement st, Registro req, Registro exa, Registro col) throws SQLException {
        StringBuilder bui = new StringBuilder();
        bui.append("update examerequisicaorecipiente set err_datatriagem = current_timestamp, usr_codtriagem = '").append(Variaveis.login);
        bui.append("' where fil_codigo = ").append(req.getString("fil_codigo"));
        bui.append(" and req_codigo = ").append(req.getString("req_codigo"));
        // exa_codigo is quoted as text, while the branch, requisition, material and tube codes go
        // in unquoted as numbers.
        bui.append(" and exa_codigo = '").append(exa.getString("exa_codigo"));
        bui.append("' and mco_codigo = ").append(exa.getString("mco_codigo"));
        // The tube is matched through the same coalesce(rec_kodigo, rec_codigo) that
        // carregaRequisicaoEtiqueta exposes as cod_coleta, so a cod_coleta value read from there
        // finds this row.
        bui.append(" and coalesce(rec_kodigo, rec_codigo) = ").append(col.getString("cod_coleta"));
        // The null guard keeps the first triage time and user if the tube is conferred twice.
        bui.append(" and err_datatriagem is null");
        Conexao.execute(req.getString("fil_codigo"), st, bui.toString());
        return bui.toString();
    }

    /**
     * Same stamp as above but on the exam row of the requisition, again only when no triage time
     * is set yet. The statement runs against the requisition's own branch.
     */
    public static String updateExameRequisicaoTriagem(Statement st, Registro req, Registro exa) throws SQLException {
        StringBuilder bui = new StringBuilder();
        bui.append("update examerequisicao set exr_datatriagem = current_timestamp, usr_codtriagem = '").append(Variaveis.login);
        bui.append("' where fil_codigo = ").append(req.getString("fil_codigo"));
        bui.append(" and req_codigo = ").append(req.getString("req_codigo"));
        bui.append(" and exa_codigo = '").append(exa.getString("exa_codigo"));
        bui.append("' and mco_codigo = ").append(exa.getString("mco_codigo"));
        bui.append(" and exr_datatriagem is null");
        Conexao.execute(req.getString("fil_codigo"), st, bui.toString());
        return bui.toString();
    }

    /**
     * Runs two statements: it sets the current user as owner of the requisition, then inserts a
     * row into requisicaousuario. Only the insert text is returned. The insert runs on every call,
     * so repeated calls add one history row each.
     */
    public static String updateRequisicaoComUsuario(Statement st, Registro req) throws SQLException {
        StringBuilder bui = new StringBuilder();
        bui.append("update requisicao set usr_codigo = '").append(Variaveis.login);
        bui.append("' ");
        bui.append(" where fil_codigo = ").append(req.getString("fil_codigo"));
        bui.append(" and req_codigo = ").append(req.getString("req_codigo"));
        Conexao.execute(req.getString("fil_codigo"), st, bui.toString());

        // The builder is cleared and reused, which is why the returned text is the insert and not
        // the update.
        bui.setLength(0);
        bui.append("insert into requisicaousuario (fil_codigo, req_codigo, usr_codigo, reu_data) values (");
        bui.append(req.getString("fil_codigo")).append(", ").append(req.getString("req_codigo")).append(", '").append(Variaveis.login);
        // The history time is the client clock to the millisecond, formatted as text for the
        // insert.
        bui.append("', '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSS", new Date())).append("')");
        Conexao.execute(req.getString("fil_codigo"), st, bui.toString());
        return bui.toString();
    }

    /**
     * Clears the exam's situation and records the material receipt time and user. The delivery
     * date is written only when entrega is non-null, and what is written is the dataEntrega text,
     * so the caller must pass that already formatted. An empty or null jejum stores null. The row
     * is located in the default branch, not in a branch taken from reg.
     */
    public static void updateExameRequisicaoSemSituacao(Registro reg, Statement st, String jejum, Date entrega, String dataEntrega) throws SQLException {
        StringBuilder bui = new StringBuilder("update examerequisicao set exr_situacao = '', exr_datamaterial = current_timestamp, ");
        bui.append("usr_codmaterial = '").append(Variaveis.login);
        bui.append("', exr_dataentregaprev = ");
        if (entrega != null) {
            bui.append("'").append(dataEntrega).append("'");
        } else {
            bui.append("null");
        }
        bui.append(", exr_intervalojejum = ");
        if (!Funcoes.textoVazio(jejum)) {
            bui.append("'").append(jejum).append("'");
        } else {
            bui.append(" null ");
        }
        bui.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        bui.append(" and req_codigo = ").append(reg.getString("req_codigo"));
        bui.append(" and exa_codigo = '").append(reg.getString("exa_codigo"));
        bui.append("' and mco_codigo = ").append(reg.getString("mco_codigo"));
        // The situation log for the new empty situation is written on the same statement before
        // the update itself runs.
        DBUtil.gravaLogSituacaoExameRequisicao(st, Variaveis.filialPadrao, reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), "", false);
        Conexao.execute(Variaveis.filialPadrao, st, bui.toString());

    }

    /**
     * Puts the exam in the recollection situation "R" with the client time at minute precision,
     * the user and the reason. Login and reason go through StringUtil.textoDB here, which the
     * other update methods do not do. A situation log entry "R" is written first. Returns the
     * update text.
     */
    public static String updateRequisicaoRecoleta(Registro reg, Statement st, String motivo) throws SQLException {
        StringBuilder bui = new StringBuilder("update examerequisicao set exr_situacao = '");
        bui.append("R");
        bui.append("', exr_datarecoleta = '").append(Funcoes.formataData("MM/dd/yyyy HH:mm", new Date())).append("', ");
        bui.append(" usr_codrecoleta = '").append(StringUtil.textoDB(Variaveis.login)).append("', ");
        bui.append(" exr_motivorecoleta = '").append(StringUtil.textoDB(motivo)).append("' ");
        bui.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        bui.append(" and req_codigo = ").append(reg.getString("req_codigo"));
        bui.append(" and exa_codigo = '").append(reg.getString("exa_codigo"));
        bui.append("' and mco_codigo = ").append(reg.getString("mco_codigo"));
        DBUtil.gravaLogSituacaoExameRequisicao(st, Variaveis.filialPadrao, reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), "R", false);
        String SQL;
        Conexao.execute(Variaveis.filialPadrao, st, SQL = bui.toString());
        return SQL;
    }

    /**
     * Loads one requisition with all its exams and tubes for the label check. The result holds
     * fil_codigo, req_codigo, pac_nome, req_urgente and the exam model, or is an empty Registro
     * when no rows come back. The three models passed in are templates that are cloned, never
     * filled. As a side effect, a descriptor is appended to etqConferidas for each tube whose
     * triage time is already set.
     */
    public static Registro carregaRequisicaoEtiqueta(Statement st, String filial, String requisicao, ModeloResultSet modeloExa, ArrayList<DescritorCodigoEtiqueta> etqConferidas, ModeloResultSet modeloCol, ModeloResultSet modeloTri) throws Exception {
        String SQL = "";
        Registro reg = new Registro();
        StringBuilder bui = new StringBuilder("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, b.des_codigo, ");
        bui.append(" a.err_datatriagem, c.pac_nome, d.exa_descricao, l.mco_abreviatura, b.con_codigo, coalesce(b.req_urgente, false) as req_urgente, ");
        bui.append(" coalesce(a.rec_kodigo, a.rec_codigo) as ").append(COD_COLETA).append(", f.rec_descricao as ").append(DES_COLETA).append(",");
        bui.append(" h.rec_codigo as ").append(COD_TRIAGEM).append(", h.rec_descricao as ").append(DES_TRIAGEM).append(",");
        bui.append(" i.exr_situacao, i.exr_intervalojejum, i.exr_dataetqtriagem, j.prz_codigo, j.emc_solicitarjejum, coalesce(i.exr_urgente, false) as exr_urgente, coalesce(j.emc_materialcongelado, false) as emc_materialcongelado ");
        bui.append(" from examerequisicao i ");
        bui.append(" left join examerequisicaorecipiente a on a.fil_codigo = i.fil_codigo and a.req_codigo = i.req_codigo and a.exa_codigo = i.exa_codigo and a.mco_codigo = i.mco_codigo");
        bui.append(" left join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo");
        bui.append(" left join paciente c on b.fil_codigo = c.fil_codigo and b.pac_codigo = c.pac_codigo");
        bui.append(" left join exames d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo");
        bui.append(" left join recipcoleta e on a.fil_codigo = e.fil_codigo and a.rec_codigo = e.rec_codigo and a.exa_codigo = e.exa_codigo and a.mco_codigo = e.mco_codigo");
        bui.append(" left join recipientes f on e.fil_codigo = f.fil_codigo and e.rec_codigo = f.rec_codigo");
        bui.append(" left join reciptriagem g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo");
        bui.append(" left join recipientes h on g.fil_codigo = h.fil_codigo and g.rec_codigo = h.rec_codigo");
        bui.append(" left join examematcoleta j on a.fil_codigo = j.fil_codigo and a.exa_codigo = j.exa_codigo and a.mco_codigo = j.mco_codigo");
        bui.append(" left join materialcoleta l on a.fil_codigo = l.fil_codigo and a.mco_codigo = l.mco_codigo");
        // Filtering on a.* columns also drops exams that have no recipient row, even though
        // examerequisicao is the driving table of the left joins.
        bui.append(" where a.fil_codigo = ").append(filial);
        bui.append(" and a.req_codigo = ").append(requisicao);
        bui.append(" and i.exr_excluido = ").append("false and b.req_excluida = false ");
        // The ordering puts all rows of one exam code together. The loop below relies on this when
        // it clears the per-exam tube lists on each new exam.
        bui.append(" order by d.exa_codigo, f.rec_codigo, h.rec_codigo");
        ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());

        // first() both checks for a row and positions on it. The header fields come from that row,
        // and the do/while then processes it as well, so it is not skipped.
        if (res.first()) {
            reg.setValor("fil_codigo", res.getString("fil_codigo"));
            reg.setValor("req_codigo", res.getString("req_codigo"));
            reg.setValor("pac_nome", res.getString("pac_nome"));
            reg.setValor("req_urgente", res.getBoolean("req_urgente"));

            // listExa holds the exam+material keys already added. listCol and listTri hold the
            // tube codes already added for the current exam only.
            ArrayList listExa = new ArrayList();
            ArrayList listCol = new ArrayList();
            ArrayList listTri = new ArrayList();
            ModeloResultSet modExa = (ModeloResultSet) modeloExa.clone();
            ModeloResultSet modCol = null;
            ModeloResultSet modTri = null;

            Object obj = null;
            do {
                DescritorCodigoEtiqueta dce = getEtiqueta(res.getString("fil_codigo"), res.getString("req_codigo"), res.getString("cod_coleta"));
                // Adds a descriptor only when the tube is already conferred and is not in the list
                // yet. The contains check depends on how DescritorCodigoEtiqueta defines equality.
                if ((dce != null) && (res.getObject("err_datatriagem") != null) && (!etqConferidas.contains(dce))) {
                    etqConferidas.add(dce);
                }

                // The key is the two codes joined as text, e.g. exam "GLI" and material "2" give
                // "GLI2".
                obj = res.getString("exa_codigo") + res.getString("mco_codigo");
                if (!listExa.contains(obj)) {
                    Registro tmp = new Registro();
                    tmp.setValor("fil_codigo", res.getString("fil_codigo"));
                    tmp.setValor("exa_codigo", res.getString("exa_codigo"));
                    tmp.setValor("mco_codigo", res.getObject("mco_codigo"));
                    tmp.setValor("mco_abreviatura", res.getString("mco_abreviatura"));
                    tmp.setValor("exa_descricao", res.getString("exa_descricao"));
                    tmp.setValor("exr_situacao", res.getString("exr_situacao"));
                    tmp.setValor("exr_intervalojejum", res.getString("exr_intervalojejum"));
                    // Each new exam gets fresh clones of the tube templates. modCol and modTri
                    // keep pointing at them, so the following rows of the same exam add their
                    // tubes to that exam's own models.
                    tmp.setValor("modelo_coleta", modCol = (ModeloResultSet) modeloCol.clone());
                    tmp.setValor("modelo_triagem", modTri = (ModeloResultSet) modeloTri.clone());
                    tmp.setValor("req_codigo", res.getString("req_codigo"));
                    tmp.setValor("prz_codigo", res.getString("prz_codigo"));
                    tmp.setValor("con_codigo", res.getString("con_codigo"));
                    tmp.setValor("emc_solicitarjejum", res.getBoolean("emc_solicitarjejum"));
                    tmp.setValor("codigoDestino", res.getString("des_codigo"));
                    tmp.setValor("exr_urgente", res.getBoolean("exr_urgente"));
                    tmp.setValor("emc_materialcongelado", res.getBoolean("emc_materialcongelado"));
                    modExa.addRegistro(tmp);
                    listExa.add(obj);
                    // A new exam starts with empty tube lists, so the same tube code can appear
                    // under several exams but only once within one exam.
                    listCol.clear();
                    listTri.clear();
                }
                // A collection tube is added once per exam, and its conferido flag comes from the
                // first row seen for that tube.
                obj = res.getString(COD_COLETA);
                if (obj != null && !listCol.contains(obj) && modCol != null) {
                    Registro tmp = new Registro();
                    tmp.setValor(COD_COLETA, obj);
                    tmp.setValor(DES_COLETA, res.getString(DES_COLETA));
                    tmp.setValor(TUBO_CONFERIDO, res.getObject("err_datatriagem") != null);
                    modCol.addRegistro(tmp);
                    listCol.add(obj);
                }
                // The triage recipient comes from reciptriagem per exam and material. Its triado
                // flag reflects exr_dataetqtriagem on the exam row, not on a tube row.
                obj = res.getString(COD_TRIAGEM);
                if (obj != null && !listTri.contains(obj) && modTri != null) {
                    Registro tmp = new Registro();
                    tmp.setValor(COD_TRIAGEM, obj);
                    tmp.setValor(DES_TRIAGEM, res.getString(DES_TRIAGEM));
                    tmp.setValor(TUBO_TRIADO, res.getObject("exr_dataetqtriagem") != null);
                    modTri.addRegistro(tmp);
                    listTri.add(obj);
                }
            } while (res.next());
            reg.setValor(MODELO_EXAMES, modExa);
        }
        return reg;
    }

    /**
     * Builds the label descriptor by filling the branch, requisition and tube codes with '0' to
     * the digit counts set in ParametrosGerais and joining them. For example, widths 2, 6 and 2
     * always give a 10-character code for DescritorCodigoEtiqueta.getDescritor to parse.
     */
    public static DescritorCodigoEtiqueta getEtiqueta(String filial, String requisicao, String tubo) {
        StringBuilder bui = new StringBuilder(StringUtil.preencheString(filial, ParametrosGerais.getDigitosTuboFilial(), '0', 1));
        bui.append(StringUtil.preencheString(requisicao, ParametrosGerais.getDigitosTuboRequisicao(), '0', 1));
        bui.append(StringUtil.preencheString(tubo, ParametrosGerais.getDigitosTuboTubo(), '0', 1));

        return DescritorCodigoEtiqueta.getDescritor(bui.toString());
    }

    /**
     * True when a support batch exists for the branch, agreement and batch code. It is false when
     * no statement could be obtained, and query errors propagate to the caller.
     */
    public static boolean loteCadastrado(DescritorCodigoLote dcl, String tipoBase) throws Exception {
        Statement st = Conexao.getStatement();
        String SQL = "";
        if (st != null) {
            StringBuilder bui = new StringBuilder("select fil_codigo from loteapoio where fil_codigo = ");
            bui.append(dcl.getCodigoFilial());
            bui.append(" and con_codigo = ").append(dcl.getCodigoConvenio());
            bui.append(" and lot_codigo = ").append(dcl.getCodigoLote());
            return Conexao.executeQuery(st, SQL = bui.toString()).first();
        } else {
            return false;
        }
    }

    /**
     * True when at least one requisition not deleted is linked to the batch, matched by branch,
     * agreement and batch code.
     */
    public static boolean loteContemRequisicoes(DescritorCodigoLote dcl) throws Exception {
        Statement st = Conexao.getStatement();
        String SQL = "";
        if (st != null) {
            StringBuilder bui = new StringBuilder("select a.req_codigo from loteapoiorequisicao a ");
            bui.append("left join loteapoio b on a.fil_codigo = b.fil_codigo and a.lot_id = b.lot_id ");
            bui.append(" left join requisicao req on a.req_codigo = req.req_codigo and a.fil_codigo = req.fil_codigo ");
            bui.append("where a.fil_codigo = ").append(dcl.getCodigoFilial());
            bui.append(" and b.con_codigo = ").append(dcl.getCodigoConvenio());
            bui.append(" and b.lot_codigo = ").append(dcl.getCodigoLote());
            bui.append(" and req.req_excluida = ").append("false ");
            return Conexao.executeQuery(st, SQL = bui.toString()).first();
        } else {
            return false;
        }
    }

    /**
     * True when any recipient row of an exam that is not deleted belongs to a requisition linked
     * to the batch.
     */
    public static boolean loteContemEtiquetas(DescritorCodigoLote dcl) throws Exception {
        Statement st = Conexao.getStatement();
        String SQL = "";
        if (st != null) {
            StringBuilder bui = new StringBuilder("select a.rec_codigo from examerequisicaorecipiente a ");
            bui.append("left join loteapoiorequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
            bui.append("left join examerequisicao c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
            bui.append("left join loteapoio d on a.fil_codigo = b.fil_codigo and b.lot_id = d.lot_id ");
            bui.append("where b.fil_codigo = ").append(dcl.getCodigoFilial());
            bui.append(" and d.con_codigo = ").append(dcl.getCodigoConvenio());
            bui.append(" and d.lot_codigo = ").append(dcl.getCodigoLote());
            bui.append(" and c.exr_excluido = ").append("false ");
            return Conexao.executeQuery(st, SQL = bui.toString()).first();
        } else {
            return false;
        }
    }

    /**
     * True when the requisition has a recipient row for a live exam whose tube code matches either
     * rec_codigo or rec_kodigo. etiquetaJaConferida matches rec_codigo only.
     */
    public static boolean contemCadastro(DescritorCodigoEtiqueta dce) throws Exception {
        Statement st = Conexao.getStatement();
        String SQL = "";
        if (st != null) {
            StringBuilder bui = new StringBuilder("select a.fil_codigo from examerequisicaorecipiente a ");
            bui.append("left join examerequisicao c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
            bui.append("where a.fil_codigo = ").append(dce.getFilial());
            bui.append(" and a.req_codigo = ").append(dce.getRequisicao());
            bui.append(" and (a.rec_codigo = ").append(dce.getTubo());
            bui.append(" or a.rec_kodigo = ").append(dce.getTubo()).append(") ");
            bui.append(" and c.exr_excluido = ").append("false ");
            return Conexao.executeQuery(st, SQL = bui.toString()).first();
        } else {
            return false;
        }
    }

    /**
     * Returns one descriptor per batch the requisition is linked to, or an empty list when no
     * statement is available or there is no link. The constructor gets the branch argument, the
     * batch code and then the agreement code, in that order.
     */
    public static List<DescritorCodigoLote> getLoteRequisicao(String filial, String requisicao) throws Exception {
        Statement st = Conexao.getStatement();
        List<DescritorCodigoLote> lotes = new ArrayList<DescritorCodigoLote>();
        String SQL = "";
        if (st != null) {
            StringBuilder bui = new StringBuilder();
            bui.append("select b.pac_codigo, b.con_codigo, b.lot_codigo, c.fil_tipobase from loteapoiorequisicao a ");
            bui.append("left join loteapoio b on a.fil_codigo = b.fil_codigo and a.lot_id = b.lot_id ");
            bui.append("left join filiais_postocoleta c on a.fil_codigo = c.fil_codigo ");
            bui.append("where a.fil_codigo = ").append(filial);
            bui.append(" and a.req_codigo = ").append(requisicao);
            ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());
            while (res.next()) {
                String codigoConvenio = res.getString("con_codigo");
                lotes.add(new DescritorCodigoLote(filial, res.getString("lot_codigo"), codigoConvenio));
            }
        }
        return lotes;
    }

    /**
     * Returns the rec_codigo of each tube of the requisition that has a triage time. DISTINCT
     * works over the pair (tube, conferido), so a conferred tube is listed once even when it
     * carries several exams. Deleted exams are not filtered here, and the plain rec_codigo is used
     * rather than the coalesce with rec_kodigo.
     */
    public static List<String> getTuboDeConferidas(String filial, String requisicao, Statement st, String sql) throws Exception {
        List<String> conf = new ArrayList<String>();
        StringBuilder bui = new StringBuilder("select distinct a.rec_codigo, (a.err_datatriagem is not null) as conferido ");
        bui.append("from examerequisicaorecipiente a ");
        bui.append("left join examerequisicao c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
        bui.append("where a.fil_codigo = ").append(filial);
        bui.append(" and c.req_codigo = ").append(requisicao);
        ResultSet res = Conexao.executeQuery(st, sql = bui.toString());
        while (res.next()) {
            if (res.getBoolean("conferido")) {
                conf.add(res.getString("rec_codigo"));
            }
        }
        return conf;
    }

    /**
     * Same query and result as the overload above, without the sql argument.
     */
    public static List<String> getTuboDeConferidas(String filial, String requisicao, Statement st) throws Exception {
        StringBuilder bui = new StringBuilder("select distinct a.rec_codigo, (a.err_datatriagem is not null) as conferido ");
        bui.append("from examerequisicaorecipiente a ");
        bui.append("left join examerequisicao c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
        bui.append("where a.fil_codigo = ").append(filial);
        bui.append(" and c.req_codigo = ").append(requisicao);
        ResultSet res = Conexao.executeQuery(st, bui.toString());
        List<String> conferidos = new ArrayList<String>();
        while (res.next()) {
            if (res.getBoolean("conferido")) {
                conferidos.add(res.getString("rec_codigo"));
            }
        }
        return conferidos;
    }

    /**
     * Returns [rec_codigo as String, conferido as Boolean] pairs for every tube. Because DISTINCT
     * covers both columns, a tube with some rows conferred and some not appears twice, once with
     * true and once with false.
     */
    public static List<Object[]> getTubos(String filial, String requisicao, Statement st, String sql) throws Exception {
        List<Object[]> conf = new ArrayList<Object[]>();
        StringBuilder bui = new StringBuilder("select distinct a.rec_codigo, (a.err_datatriagem is not null) as conferido ");
        bui.append("from examerequisicaorecipiente a ");
        bui.append("left join examerequisicao c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
        bui.append("where a.fil_codigo = ").append(filial);
        bui.append(" and c.req_codigo = ").append(requisicao);
        ResultSet res = Conexao.executeQuery(st, sql = bui.toString());
        while (res.next()) {
            conf.add(new Object[]{res.getString("rec_codigo"), res.getBoolean("conferido")});
        }
        return conf;
    }

    /**
     * Maps each tube number to a label listing its exams as "description (material)". From the
     * second exam onward, the text is turned into HTML so it shows on several lines. For example,
     * tube 3 with two exams ends up as "<html>Glicose (SOR)<br>Ureia (SOR)". getInt returns 0 for
     * a null tube code, so such rows share key 0.
     */
    public static HashMap<Integer, StringBuilder> getExameDeConferidas(String filial, String requisicao, Statement st, String sql) throws Exception {
        HashMap<Integer, StringBuilder> tmp = new HashMap<Integer, StringBuilder>();
        StringBuilder bui = new StringBuilder();
        bui.append("select coalesce(a.rec_kodigo, a.rec_codigo) as rec_codigo, b.exa_descricao, c.mco_abreviatura ");
        bui.append("from examerequisicaorecipiente a ");
        bui.append("left join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
        bui.append("left join materialcoleta c on a.fil_codigo = c.fil_codigo and a.mco_codigo = c.mco_codigo ");
        bui.append("left join examerequisicao d on a.fil_codigo = d.fil_codigo and a.req_codigo = d.req_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
        bui.append("where a.fil_codigo = ").append(filial);
        bui.append(" and a.req_codigo = ").append(requisicao);
        bui.append(" and d.exr_excluido = ").append("false ");
        ResultSet res = Conexao.executeQuery(st, sql = bui.toString());
        while (res.next()) {
            Integer tubo = res.getInt("rec_codigo");
            StringBuilder exa = tmp.get(tubo);
            if (exa == null) {
                tmp.put(tubo, exa = new StringBuilder());
            } else {
                // The indexOf check keeps a single "<html>" prefix when a tube has three or more
                // exams.
                if (exa.indexOf("<html>") == -1) {
                    exa.insert(0, "<html>");
                }
                exa.append("<br>");
            }
            exa.append(res.getString("exa_descricao")).append(" (");
            exa.append(res.getString("mco_abreviatura")).append(")");
        }
        return tmp;
    }

    /**
     * Returns fil_baseweb for the default branch, or null when that branch has no row.
     */
    public static String getBaseWeb(Statement st, String SQL) throws Exception {
        StringBuilder bui = new StringBuilder();
        bui.append("select fil_baseweb from filiais_postocoleta where fil_codigo = ");
        bui.append(Variaveis.filialPadrao);
        ResultSet rs = Conexao.executeQuery(st, bui.toString());
        if (rs.next()) {
            return rs.getString("fil_baseweb");
        } else {
            return null;
        }
    }

    /**
     * Puts the exam in situation "F" and clears the material time, user, expected delivery and
     * fasting interval. These are the fields updateExameRequisicaoSemSituacao fills. The situation
     * log entry "F" is written before the update.
     */
    public static void updateRequisicaoFaltaMaterial(Statement st, Registro reg) throws Exception {
        String SQL = "";
        StringBuilder bui = new StringBuilder("update examerequisicao set exr_situacao = '");
        bui.append("F");
        bui.append("', exr_datamaterial = null, usr_codmaterial = null, exr_dataentregaprev = null, exr_intervalojejum = null where fil_codigo = ");
        bui.append(Variaveis.filialPadrao);
        bui.append(" and req_codigo = ").append(reg.getString("req_codigo"));
        bui.append(" and exa_codigo = '").append(reg.getString("exa_codigo"));
        bui.append("' and mco_codigo = ").append(reg.getString("mco_codigo"));
        DBUtil.gravaLogSituacaoExameRequisicao(st, Variaveis.filialPadrao, reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"), "F", false);
        Conexao.execute(Variaveis.filialPadrao, st, SQL = bui.toString());
    }

    /**
     * Returns " <batch code> - <agreement name>" with a leading space, e.g. batch 15 and name
     * "ABC" give " 15 - ABC". It returns an empty string when no statement is available, dcl is
     * null, or the agreement is not found.
     */
    public static String getDescricaoConvenio(DescritorCodigoLote dcl, String tipoBase) throws Exception {
        Statement st = Conexao.getStatement();
        if (st != null && dcl != null) {
            StringBuilder bui = new StringBuilder();
            bui.append("select con_fantasia as nome from convenios");
            bui.append(" where fil_codigo = ").append(dcl.getCodigoFilial());
            bui.append(" and con_codigo = ").append(dcl.getCodigoConvenio());
            ResultSet res = Conexao.executeQuery(st, bui.toString());
            if (res.next()) {
                bui.delete(0, bui.length());
                bui.append(" ");
                bui.append(dcl.getCodigoLote());
                bui.append(" - ");
                bui.append(res.getString("nome"));
                return bui.toString();
            }
        }
        return "";
    }

    /**
     * Returns fil_tipobase of the default branch, or an empty string when that branch has no row.
     */
    public static String getTipoFilial() throws Exception {
        Statement st = Conexao.getStatement();
        String SQL = "";
        String tipoBase = "";
        StringBuilder bui = new StringBuilder();
        bui.append("select fil_tipobase from filiais_postocoleta");
        bui.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());
        if (res.next()) {
            tipoBase = res.getString("fil_tipobase");
        }
        return tipoBase;
    }

    /**
     * Loads the batch code, creation time and agreement name, matching by branch and batch code
     * only. The inner join means a batch whose agreement has no row in convenios yields an empty
     * Registro. lot_datahora is replaced by its text from Funcoes.formataData.
     */
    public static Registro getInformacoesLote(DescritorCodigoLote lote) throws Exception {
        Registro reg = new Registro();
        StringBuilder bui = new StringBuilder("select a.lot_codigo, a.lot_datahora, b.con_fantasia from loteapoio a ");
        bui.append(" inner join convenios b on a.con_codigo = b.con_codigo and b.fil_codigo = a.fil_codigo ");
        bui.append(" where a.fil_codigo = ").append(lote.getCodigoFilial());
        bui.append(" and a.lot_codigo = ").append(lote.getCodigoLote());
        ResultSet res = Conexao.executeQuery(Conexao.getStatement(), bui.toString());
        if (res.next()) {
            reg = new Registro(res);
            reg.setValor("lot_datahora", Funcoes.formataData(reg.getDate("lot_datahora")));
            reg.setValor("con_fantasia", reg.getString("con_fantasia"));
        }
        return reg;
    }

    /**
     * Same lookup by batch code in the default branch, also reading the agreement code and triage
     * time. lot_codigo is set back to the argument string, fil_codigo is set to the default
     * branch, and both times are stored as formatted text.
     */
    public static Registro getInformacoesLote(String lote) throws Exception {
        Registro reg = new Registro();
        StringBuilder bui = new StringBuilder("select a.lot_codigo, a.lot_datahora, b.con_fantasia, a.con_codigo, a.lot_datahoratriagem from loteapoio a ");
        bui.append(" inner join convenios b on a.con_codigo = b.con_codigo and b.fil_codigo = a.fil_codigo ");
        bui.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
        bui.append(" and a.lot_codigo = ").append(lote);
        ResultSet res = Conexao.executeQuery(Conexao.getStatement(), bui.toString());
        if (res.next()) {
            reg = new Registro(res);
            reg.setValor("lot_codigo", lote);
            reg.setValor("lot_datahora", Funcoes.formataData(reg.getDate("lot_datahora")));
            reg.setValor("con_fantasia", reg.getString("con_fantasia"));
            reg.setValor("con_codigo", reg.getString("con_codigo"));
            reg.setValor("fil_codigo", Variaveis.filialPadrao);
            reg.setValor("lot_datahoratriagem", Funcoes.formataData(reg.getDate("lot_datahoratriagem")));
        }
        return reg;
    }

    /**
     * Refreshes the triado flag on the exam records of a model built by carregaRequisicaoEtiqueta.
     * For each exam of the requisition that is not deleted, the first record with equal exa_codigo
     * and mco_codigo gets the flag. The caller's builder is cleared and reused, so its previous
     * text is lost. Returns the query text.
     */
    public static String buscaExameTriagem(Statement st, StringBuilder bui, Registro req, ModeloResultSet modExa) throws Exception {
        bui.delete(0, bui.length());
        bui.append("select (exr_dataetqtriagem is not null) as exametriado, exa_codigo, mco_codigo from examerequisicao ");
        bui.append("where fil_codigo = ").append(Variaveis.filialPadrao);
        bui.append(" and req_codigo = ").append(req.getString("req_codigo"));
        bui.append(" and exr_excluido = ").append("false ");
        String SQL;
        ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());
        while (res.next()) {
            for (Registro exa : modExa.getRegistros()) {
                // equals compares the stored objects directly, so the values kept on the exam
                // records must be of the same types that getObject returns here.
                if (exa.getValor("exa_codigo").equals(res.getObject("exa_codigo"))
                        && exa.getValor("mco_codigo").equals(res.getObject("mco_codigo"))) {
                    exa.setValor(TUBO_TRIADO, res.getBoolean("exametriado"));
                    break;
                }
            }
        }
        return SQL;
    }
}
