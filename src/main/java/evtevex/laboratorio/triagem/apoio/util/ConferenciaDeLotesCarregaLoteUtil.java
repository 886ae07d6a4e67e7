/*
 * Loads a lot of sample tubes for checking and, when enabled, receives its material automatically.
 * carregarLote fetches the lot, runs every validation, and attaches one Registro per requisition
 * under "requisicoes". Each requisition holds an exam model, and each exam holds models of its
 * collection and triage tubes. TUBOS_OK flags are rolled up from tube to exam to requisition. When
 * recebeAutomatico is set, matching exams in situation "F" go through receberMaterial, which
 * computes the delivery date and may prompt for a fasting interval. It then updates the exam and
 * requisition, queues web and branch exports, and closes the work with Conexao.arquivaSQL, or
 * Conexao.anulaSQL on error. The fasting answer is cached in instance fields and reused for later
 * exams.
 */
package evtevex.laboratorio.triagem.apoio.util;

import evtevex.apoio.util.Util;
import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.recepcao.util.SolicitarJejum;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoLote;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.model.vo.cadastro.auxiliares.FilialVOAux;
import evtevex.service.cadastro.FilialService;
import evtevex.service.triagem.LoteFilialService;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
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
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javax.swing.JOptionPane;

public class ConferenciaDeLotesCarregaLoteUtil {

    /**
     * Keys for the models stored on exam and requisition records. The COD/DES names are also the
     * SQL column aliases in carregaRequisicaoEtiqueta and the field names of the tube models.
     */
    private static final String MODELO_EXAMES = "modelo_exames";
    private static final String MODELO_COLETA = "modelo_coleta";
    private static final String MODELO_TRIAGEM = "modelo_triagem";
    private static final String COD_COLETA = "cod_coleta";
    private static final String DES_COLETA = "des_coleta";
    private static final String COD_TRIAGEM = "cod_triagem";
    private static final String DES_TRIAGEM = "des_triagem";

    /**
     * Per-tube and per-exam flags. TUBOS_OK is computed per tube, then per exam, then combined per
     * requisition in carregaExamesRequisicao.
     */
    private static final String TUBO_TRIADO = "tuboTriado";
    private static final String TUBO_CONFERIDO = "tuboConferido";
    private static final String TUBOS_OK = "tubosOk";

    /**
     * Fasting interval cached by receberMaterial the first time this instance shows the dialog.
     * Later calls use it when the caller passes an empty tempoJejum.
     */
    private String carregaExamestempoJejum = "";
    private Boolean carregaExamesJejum = false;

    /**
     * Template models, as pairs of header and column name. They are cloned for each requisition
     * and each row rather than filled directly.
     */
    public static final ModeloResultSet modeloExa = new ModeloResultSet(
            "Código", "exa_codigo",
            "Mat.", "mco_abreviatura",
            "Exame", "exa_descricao",
            "Sit", "exr_situacao");

    public static final ModeloResultSet modeloCol = new ModeloResultSet("Código", COD_COLETA, "Descrição", DES_COLETA);

    public static final ModeloResultSet modeloTri = new ModeloResultSet("Código", COD_TRIAGEM, "Descrição", DES_TRIAGEM);

    private LoteFilialService loteFilialService;

    /**
     * Enables the automatic receipt branch in carregaExames.
     */
    private boolean recebeAutomatico;

    public ConferenciaDeLotesCarregaLoteUtil(LoteFilialService loteFilialService, boolean recebeAutomatico) {
        this.loteFilialService = loteFilialService;
        this.recebeAutomatico = recebeAutomatico;
    }

    /**
     * Returns null when validarLote rejects the lot, otherwise the lot record carrying
     * "requisicoes". If no statement is available or an exception is caught, the record comes back
     * without that list. etqConferidas is filled in place with labels whose tubes already have a
     * triage date.
     */
    public Registro carregarLote(String codigoLote, ArrayList<DescritorCodigoEtiqueta> etqConferidas, boolean isExibiuJejum, String tempoJejum, String requisicao, final List<String> tubos) {
        DescritorCodigoLote dcl;
        Registro lote = getInformacoesLote(codigoLote);
        // The statement only decides whether to go on; it is not used further in this method.
        Statement st = Conexao.getStatement();
        if (st != null) {
            try {
                dcl = new DescritorCodigoLote(lote.getString("fil_codigo"), lote.getString("lot_codigo"), lote.getString("con_codigo"));
                lote = validarLote(dcl, lote);
                if (lote != null) {
                    adicionarRequisicao(dcl, dcl.getCodigoFilial(), etqConferidas, lote, isExibiuJejum, tempoJejum, requisicao, tubos);
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "ConferenciaDeLotesCarregaLoteUtil: 834");
            }
        }
        return lote;
    }

    private void adicionarRequisicao(DescritorCodigoLote lote, String filial, ArrayList<DescritorCodigoEtiqueta> etqConferidas, Registro regLote, boolean isExibiuJejum, String tempoJejum, String codReqDigitada, final List<String> tubos) {
        Statement st = Conexao.getStatement();
        boolean requisicaoConf;
        if (st != null) {
            try {
                // The lot's requisition rows arrive already held in a list, so the same statement
                // is then used again for each per-requisition query.
                ArrayList<Registro> registros = ConferenciaDeLotesUtil.carregaRequisicao(lote, st);
                Registro req;
                Registro reg;
                List<Registro> requisicoes = new ArrayList<>();
                for (Iterator i = registros.iterator(); i.hasNext();) {
                    reg = (Registro) i.next();
                    // True only when the operator typed exactly this requisition code. In that
                    // case TUBOS_OK is forced to true below, overriding the value computed by
                    // carregaExamesRequisicao.
                    requisicaoConf = codReqDigitada != null && reg.getString("req_codigo").equals(codReqDigitada);
                    req = carregaRequisicaoEtiqueta(st, filial, reg.getString("req_codigo"), etqConferidas, isExibiuJejum, tempoJejum, requisicaoConf, tubos, codReqDigitada);
                    // Lot columns are written after the detail query, so req_codigo and pac_nome
                    // from the lot row replace those set from the detail rows. If the detail query
                    // found nothing, these are the only values on req.
                    req.setValor("lot_triagem", reg.getBoolean("lot_triagem"));
                    req.setValor("lot_caixaapoio", reg.getString("lot_caixaapoio"));
                    req.setValor("lot_datarecebeucaixa", reg.getDate("lot_datarecebeucaixa"));
                    req.setValor("usr_codrecebeucaixa", reg.getString("usr_codrecebeucaixa"));
                    req.setValor("req_codigo", reg.getString("req_codigo"));
                    req.setValor("pac_nome", reg.getString("pac_nome"));

                    if (requisicaoConf) {
                        req.setValor(TUBOS_OK, true);
                    }

                    requisicoes.add(req);
                }
                regLote.setValor("requisicoes", requisicoes);
            } catch (Exception e) {
                // On failure the statement is closed and regLote is left without "requisicoes".
                Conexao.fecharStatement(st);
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "ConferenciaDeLotesCarregaLoteUtil: 630");
            }
        }
    }

    /**
     * Runs one query that returns a row for each combination of exam, material, collection tube
     * and triage tube, ordered by exam and then by tubes. Each row adds its tubes and, on the
     * first row for an exam, creates that exam's record. Returns an empty Registro when there are
     * no rows.
     */
    private Registro carregaRequisicaoEtiqueta(Statement st, String filial, String requisicao, ArrayList<DescritorCodigoEtiqueta> etqConferidas, boolean isExibiuJejum, String tempoJejum, boolean requisicaoConf, final List<String> tubos, String codReqDigitada) {
        ResultSet res;
        boolean tubosOk;
        boolean tuboOk;
        String SQL = "";
        Registro reg = new Registro();
        StringBuilder bui = new StringBuilder();
        bui.append("select a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo, b.des_codigo, a.rec_codigo, ");
        bui.append(" a.err_datatriagem, c.pac_nome, d.exa_descricao, l.mco_abreviatura, b.con_codigo, coalesce(b.req_urgente, false) as req_urgente, ");
        // The collection code prefers rec_kodigo and falls back to rec_codigo.
        bui.append(" coalesce(a.rec_kodigo, a.rec_codigo) as ").append(COD_COLETA).append(", f.rec_descricao as ").append(DES_COLETA).append(",");
        bui.append(" h.rec_codigo as ").append(COD_TRIAGEM).append(", h.rec_descricao as ").append(DES_TRIAGEM).append(",");
        bui.append(" i.exr_situacao, i.exr_intervalojejum, i.exr_dataetqtriagem, j.prz_codigo, j.emc_solicitarjejum, coalesce(i.exr_urgente, false) as exr_urgente, coalesce(j.emc_materialcongelado, false) as emc_materialcongelado ");
        bui.append(" from examerequisicao i ");
        bui.append(" left join examerequisicaorecipiente a on a.fil_codigo = i.fil_codigo and a.req_codigo = i.req_codigo and a.exa_codigo = i.exa_codigo and a.mco_codigo = i.mco_codigo");
        bui.append(" left join requisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo");
        bui.append(" left join paciente c on b.fil_codigo = c.fil_codigo and b.pac_codigo = c.pac_codigo");
        bui.append(" left join exames d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo");
        bui.append(" left join recipcoleta e on a.fil_codigo = e.fil_codigo and a.rec_codigo = e.rec_codigo and a.exa_codigo = e.exa_codigo and a.mco_codigo = e.mco_codigo");
        bui.append(" left join recipientes f on a.fil_codigo = f.fil_codigo and a.rec_codigo = f.rec_codigo");
        bui.append(" left join reciptriagem g on a.fil_codigo = g.fil_codigo and a.exa_codigo = g.exa_codigo and a.mco_codigo = g.mco_codigo");
        bui.append(" left join recipientes h on g.fil_codigo = h.fil_codigo and g.rec_codigo = h.rec_codigo");
        bui.append(" left join examematcoleta j on a.fil_codigo = j.fil_codigo and a.exa_codigo = j.exa_codigo and a.mco_codigo = j.mco_codigo");
        bui.append(" left join materialcoleta l on a.fil_codigo = l.fil_codigo and a.mco_codigo = l.mco_codigo");
        // Branch and requisition codes go in unquoted, so they are compared as numeric literals.
        bui.append(" where a.fil_codigo = ").append(filial);
        bui.append(" and a.req_codigo = ").append(requisicao);
        // Because these conditions on a and b sit in the where clause, exams with no matching
        // recipient or requisition row are dropped despite the left joins.
        bui.append(" and i.exr_excluido = false and b.req_excluida = false ");
        bui.append(" order by d.exa_codigo, f.rec_codigo, h.rec_codigo");

        try {
            res = Conexao.executeQuery(st, SQL = bui.toString());
            // Header fields come from the first row only.
            if (res.first()) {
                reg.setValor("fil_codigo", res.getString("fil_codigo"));
                reg.setValor("req_codigo", res.getString("req_codigo"));
                reg.setValor("pac_nome", res.getString("pac_nome"));
                reg.setValor("req_urgente", res.getBoolean("req_urgente"));
                ArrayList listExa = new ArrayList();
                // modExa is shared by every row of the requisition. modCol and modTri are replaced
                // after each row so that each row's tubes start in empty models.
                ModeloResultSet modExa = (ModeloResultSet) modeloExa.clone();
                ModeloResultSet modCol = (ModeloResultSet) modeloCol.clone();
                ModeloResultSet modTri = (ModeloResultSet) modeloTri.clone();
                do {
                    // The label descriptor is built from branch, requisition and collection code.
                    // It is added once to etqConferidas when the row's tube has a triage date.
                    DescritorCodigoEtiqueta dce = ConferenciaDeLotesUtil.getEtiqueta(res.getString("fil_codigo"), res.getString("req_codigo"), res.getString(
                            COD_COLETA));
                    if (dce != null) {
                        if (res.getObject("err_datatriagem") != null &&
                                !etqConferidas.contains(dce)) {
                            etqConferidas.add(dce);
                        }
                    }
                    // tuboOk compares the raw rec_codigo, not the cod_coleta alias, against the
                    // tubos list. For example, tubos ["12"] and rec_codigo "12" give true.
                    tuboOk = false;
                    if (!tubos.isEmpty()) {
                        for (String tubo : tubos) {
                            if (tubo.equals(res.getString("rec_codigo"))) {
                                tuboOk = true;
                                break;
                            }
                        }
                    }
                    // The returned value only says whether this row's collection tube has a triage
                    // date. carregaExames ORs it with requisicaoConf.
                    tubosOk = carregaEtiquetasColeta(res, modCol, requisicaoConf, tuboOk);
                    carregaEtiquetasTriagem(res, modTri, requisicaoConf, tuboOk);
                    carregaExames(res, listExa, modExa, modCol, modTri, isExibiuJejum, tempoJejum, tubosOk, requisicaoConf, codReqDigitada, tubos);
                    // Set and recomputed on every row, so the value after the last row is the one
                    // that stands.
                    reg.setValor(MODELO_EXAMES, modExa);
                    carregaExamesRequisicao(reg);
                    // Fresh models keep the next row's tubes out of models already attached to an
                    // earlier exam record.
                    modCol = (ModeloResultSet) modeloCol.clone();
                    modTri = (ModeloResultSet) modeloTri.clone();
                } while (res.next());
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "ConferenciaLoteFiltroLote: 198");
        }
        return reg;
    }

    /**
     * Receives one exam's material. It returns without action when there is no statement, no
     * record, or an empty exr_situacao. This method sets exr_situacao to "" at the end, so a
     * repeat call on the same record does nothing. The statement is closed in every case.
     */
    public void receberMaterial(Registro reg, boolean isExibiuJejum, String tempoJejum) {
        String filial = Variaveis.filialPadrao;
        String SQL = "";
        String jejum = "";
        String dataEntrega;
        Statement st = Conexao.getStatement();
        if (st == null ||
                reg == null ||
                Funcoes.textoVazio(reg.getString("exr_situacao"))) {
            return;
        }
        try {
            /**
             * Calcula a data de entrega
             */
            Date entrega = ExameUtil.calculaDataEntrega(filial, reg.getString("prz_codigo"),
                    reg.getString("exa_codigo"), reg.getString("mco_codigo"),
                    reg.getString("con_codigo"), reg.getString("codigoDestino"));
            // The date is kept as MM/dd/yyyy HH:mm text for the update and for the record. It is
            // null when no delivery date was computed.
            dataEntrega = ((entrega != null)
                    ? Funcoes.formataData("MM/dd/yyyy HH:mm", entrega)
                    : null);
            // jejum stays "" unless the exam asks for fasting. If the dialog was already shown, by
            // the caller or by this instance, the caller's value is used, falling back to the
            // cached one. Otherwise the dialog opens prefilled with the record's interval.
            if (isSolicitarJejum(reg)) {
                jejum = reg.getString("exr_intervalojejum");
                if (isExibiuJejum || carregaExamesJejum) {
                    jejum = tempoJejum;

                    if (Funcoes.textoVazio(jejum)) {
                        jejum = carregaExamestempoJejum;
                    }

                } else {
                    // Assigning tempoJejum and isExibiuJejum only changes local parameters. The
                    // state that lasts is the two fields set next.
                    jejum = solicitarJejum(jejum);
                    tempoJejum = jejum;
                    isExibiuJejum = true;
                    reg.setValor("exr_intervalojejum", jejum);
                    carregaExamesJejum = isExibiuJejum;
                    carregaExamestempoJejum = tempoJejum;
                }
            }
            ConferenciaDeLotesUtil.updateExameRequisicaoSemSituacao(reg, st, jejum, entrega, dataEntrega);

            // The requisition date only ever moves later. For example, a stored date of the 10th
            // with an exam date of the 12th becomes the 12th, while a stored 15th is left alone. A
            // null stored date gives an empty Optional, so no update is made.
            Optional<Date> dataEntregaRequisicaoOpt = buscarDataEntregaRequisicao(reg.getString("fil_codigo"), reg.getString("req_codigo"));
            if (entrega != null && dataEntregaRequisicaoOpt.isPresent() && dataEntregaRequisicaoOpt.get().before(entrega)) {
                atualizarDataEntregaPrevRequisicao(st, entrega, reg.getString("fil_codigo"), reg.getString("req_codigo"));
            }

            if (exportarParaWeb()) {
                // Extra name/value pairs for the export: an empty situation, and the current date
                // and time as the collection time.
                alterarExameRequisicaoWeb(st, reg, "situacaoExameRequisicao", "", "dataColetaExameRequisicao",
                        Funcoes.formataData("dd/MM/yyyy", new Date()),
                        "horaColetaExameRequisicao",
                        Funcoes.formataData("HH:mm", new Date()));
            }
            // Integer.parseInt throws on non-numeric branch or requisition codes. The catch below
            // then calls anularSQL.
            ExportaFiliais.gravaRequisicao(Integer.parseInt(filial), Integer.parseInt(reg.getString("req_codigo")), reg.getString("exa_codigo"), reg.getInt("mco_codigo"), "U", "U", st);
            Util.gravaAlteracaoExameRequisicaoParaApoio(st, filial, reg.getString("req_codigo"), reg.getString("exa_codigo"), reg.getString("mco_codigo"));

            // The in-memory record is updated only after every write succeeded. Clearing
            // exr_situacao is what makes later calls return early.
            reg.setValor("exr_intervalojejum", jejum);
            reg.setValor("exr_dataentregaprev", dataEntrega);
            reg.setValor("usr_codmaterial", Variaveis.login);
            reg.setValor("exr_situacao", "");
            reg.setValor("exr_datamaterial", new Date());
            Conexao.arquivaSQL();
        } catch (Exception e) {
            anularSQL();
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "ConferenciaLote: 879");
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Builds a flat list that alternates names and values: the fixed keys first, then campos,
     * which must also alternate. Does nothing when no web base is found. "current_timestamp" is
     * passed as plain text.
     */
    private void alterarExameRequisicaoWeb(Statement st, Registro reg, String... campos) throws Exception {
        String baseWeb = getBaseWeb();
        if (baseWeb != null) {
            ArrayList<String> tmp = new ArrayList<>();
            tmp.add("codigoRequisicao");
            tmp.add(IntegracaoUtil.formataCodigoRequisicao(reg.getString("fil_codigo"), reg.getString("req_codigo"), st));
            tmp.add("codigoBase");
            tmp.add(baseWeb);
            tmp.add("codigoExameRequisicao");
            tmp.add(reg.getString("exa_codigo"));
            tmp.add("materialExameRequisicao");
            tmp.add(reg.getString("mco_codigo"));
            tmp.add("dataEnvioExameRequisicao");
            tmp.add("current_timestamp");
            for (String campo : campos) {
                tmp.add(campo);
            }
            DBUtil.insereExportaWeb(reg.getString("fil_codigo"), st, "requisicaoexame", "A", true,
                    tmp.toArray(new String[tmp.size()]));
        }
    }


    /**
     * Uses its own statement. Returns null when no statement is available or the lookup fails,
     * after showing the error.
     */
    private String getBaseWeb() {
        Statement st = Conexao.getStatement();
        String SQL = "";
        if (st != null) {
            try {
                return ConferenciaDeLotesUtil.getBaseWeb(st, SQL);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage() + "\nSQL: " + SQL, e.getStackTrace(), "ConferenciaLote: 957");
            }
        }
        return null;
    }

    /**
     * True only when the branch's export data loaded and says to export. The statement is closed
     * before the check.
     */
    private boolean exportarParaWeb() throws SQLException {
        Statement st = Conexao.getStatement();
        FilialService filService = new FilialService();
        FilialVOAux filialVO = filService.getDadosExportaBaseWeb(st, Variaveis.filialPadrao);
        Conexao.fecharStatement(st);

        if (Funcoes.carregouVO(filialVO)) {
            return Funcoes.isExportarBaseWeb(filialVO);
        }
        return false;
    }

    private boolean isSolicitarJejum(Registro reg) {
        return reg.getBoolean("emc_solicitarjejum");
    }

    /**
     * The value is read right after setVisible and returned trimmed. Returns "" when no dialog
     * instance is created.
     */
    private String solicitarJejum(String tempoJejum) {
        SolicitarJejum sj = SolicitarJejum.novaInstancia(Laboratorio.getInstancia());
        if (sj != null) {
            sj.setTempoJejum(tempoJejum);
            sj.setVisible(true);
            return sj.getTempoJejum().trim();
        }
        return "";
    }

    private void anularSQL() {
        try {
            Conexao.anulaSQL();
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "ConferenciaLote: 907");
        }
    }

    /**
     * Rows without a triage tube are skipped. TUBOS_OK is also true when the requisition was typed
     * and this row's tube is in the list.
     */
    private void carregaEtiquetasTriagem(ResultSet res, ModeloResultSet modTri, boolean requisicaoConf, boolean tuboOk) throws SQLException {
        Object obj = res.getString(COD_TRIAGEM);
        if (obj == null ||
                modTri == null) {
            return;
        }

        Registro tmp = new Registro();
        tmp.setValor(COD_TRIAGEM, obj);
        tmp.setValor(DES_TRIAGEM, res.getString(DES_TRIAGEM));
        tmp.setValor(TUBO_TRIADO, (res.getObject("exr_dataetqtriagem") != null));

        tmp.setValor(TUBOS_OK, ((res.getObject("exr_dataetqtriagem") != null) || (requisicaoConf && tuboOk)));
        modTri.addRegistro(tmp);
    }

    /**
     * Returns false when the row has no collection tube. Otherwise it returns whether that tube
     * has a triage date.
     */
    private boolean carregaEtiquetasColeta(ResultSet res, ModeloResultSet modCol, boolean requisicaoConf, boolean tuboOk) throws SQLException {
        Object obj = res.getString(COD_COLETA);
        if (obj == null ||
                modCol == null) {
            return false;
        }

        Registro tmp = new Registro();
        tmp.setValor(COD_COLETA, obj);
        tmp.setValor(DES_COLETA, res.getString(DES_COLETA));
        tmp.setValor(TUBO_CONFERIDO, (res.getObject("err_datatriagem") != null));

        tmp.setValor(TUBOS_OK, (res.getObject("err_datatriagem") != null) || (requisicaoConf && tuboOk));
        modCol.addRegistro(tmp);
        return res.getObject("err_datatriagem") != null;
    }

    private void carregaExames(ResultSet res, ArrayList listExa, ModeloResultSet modExa, ModeloResultSet modCol, ModeloResultSet modTri, boolean isExibiuJejum, String tempoJejum, Boolean tubosOk, boolean requisicaoConf, String codReqDigitada, final List<String> tubos) throws SQLException {
        String exameCodigo = res.getString("exa_codigo");
        String mcocodigo = res.getString("mco_codigo");
        String filcodigo = res.getString("fil_codigo");
        String codColeta = res.getString(COD_COLETA);

        // Exam plus material text is the key that identifies an exam within the requisition.
        Object obj = exameCodigo + mcocodigo;
        if (!listExa.contains(obj)) {
            Registro tmp = new Registro();
            tmp.setValor("fil_codigo", res.getString("fil_codigo"));
            tmp.setValor("exa_codigo", res.getString("exa_codigo"));
            tmp.setValor("mco_codigo", res.getObject("mco_codigo"));
            tmp.setValor("mco_abreviatura", res.getString("mco_abreviatura"));
            tmp.setValor("exa_descricao", res.getString("exa_descricao"));
            tmp.setValor("exr_situacao", res.getString("exr_situacao"));
            tmp.setValor("exr_intervalojejum", res.getString("exr_intervalojejum"));
            tmp.setValor(MODELO_COLETA, modCol);
            tmp.setValor(MODELO_TRIAGEM, modTri);
            tmp.setValor("req_codigo", res.getString("req_codigo"));
            tmp.setValor("prz_codigo", res.getString("prz_codigo"));
            tmp.setValor("con_codigo", res.getString("con_codigo"));
            tmp.setValor("emc_solicitarjejum", res.getBoolean("emc_solicitarjejum"));
            tmp.setValor("codigoDestino", res.getString("des_codigo"));
            tmp.setValor("exr_urgente", res.getBoolean("exr_urgente"));
            tmp.setValor("emc_materialcongelado", res.getBoolean("emc_materialcongelado"));

            // Only the first row for an exam sets this flag; tubes merged in by later rows never
            // change it. For example, an untriaged first tube gives false even if a second tube is
            // triaged, unless requisicaoConf is true.
            tmp.setValor("tubosOk", (tubosOk || requisicaoConf));

            // Automatic receipt runs only for situation "F". It fires when the typed code equals
            // the requisition, or when this row's collection code is in tubos and a typed code
            // longer than the requisition code carries the same requisition number. Repeated
            // matches are harmless because receberMaterial returns early once the situation is
            // cleared. The receipt happens before the record is added.
            if (recebeAutomatico) {
                if (res.getString("exr_situacao").equals("F")) {
                    if (codReqDigitada != null && res.getString("req_codigo").equals(codReqDigitada)) {
                        receberMaterial(tmp, isExibiuJejum, tempoJejum);
                    } else {
                        for (String tubo : tubos) {
                            if (tubo.equals(codColeta)) {
                                if (codReqDigitada != null && codReqDigitada.length() > res.getString("req_codigo").length()) {
                                    if (getNumRequisicaoFromEtiqueta(codReqDigitada).equals(res.getString("req_codigo"))) {
                                        receberMaterial(tmp, isExibiuJejum, tempoJejum);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            modExa.addRegistro(tmp);
            listExa.add(obj);
        } else {
            // The record is found by exam, branch and material. It exists because the key is
            // already in listExa.
            Registro registro = modExa.getRegistros().stream().filter(a -> a.getString("exa_codigo").equals(exameCodigo) && a.getString("fil_codigo").equals(filcodigo) && a.getString("mco_codigo").equals(mcocodigo)).findAny().get();
            modCol.getRegistros().forEach(r -> {
                // Tubes are merged into the existing exam's models only when their code is not
                // there yet.
                if (((ModeloResultSet) registro.getValor(MODELO_COLETA)).getRegistros().stream().noneMatch(m -> m.getString(COD_COLETA).equals(r.getString(COD_COLETA)))) {
                    ((ModeloResultSet) modExa.getRegistros().stream().filter(a -> a.getString("exa_codigo").equals(exameCodigo) && a.getString("fil_codigo").equals(filcodigo) && a.getString("mco_codigo").equals(mcocodigo)).findAny().get().getValor(MODELO_COLETA)).addRegistro(r);
                }
            });

            modTri.getRegistros().forEach(r -> {
                if (((ModeloResultSet) registro.getValor(MODELO_TRIAGEM)).getRegistros().stream().noneMatch(m -> m.getString(COD_TRIAGEM).equals(r.getString(COD_TRIAGEM)))) {
                    ((ModeloResultSet) modExa.getRegistros().stream().filter(a -> a.getString("exa_codigo").equals(exameCodigo) && a.getString("fil_codigo").equals(filcodigo) && a.getString("mco_codigo").equals(mcocodigo)).findAny().get().getValor(MODELO_TRIAGEM)).addRegistro(r);
                }
            });
        }

    }

    /**
     * Skips the branch digits, takes the requisition digits, and strips leading zeros. For
     * example, with 2 branch digits and 6 requisition digits, "01000123" becomes "000123" and then
     * "123".
     */
    private String getNumRequisicaoFromEtiqueta(String etiqueta) {
        String numReq = etiqueta.substring(ParametrosGerais.getDigitosTuboFilial(), (ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao()));
        return StringUtil.removeZerosEsquerda(numReq);
    }

    /**
     * Runs every check without stopping. Each failure shows its own message and sets lote to null,
     * so several messages can appear. Throws when the branch type is missing. Any non-null list of
     * excluded requisitions rejects the lot, whatever its size.
     */
    private Registro validarLote(DescritorCodigoLote codigoLote, Registro lote) throws Exception {
        String tipoBase = ConferenciaDeLotesUtil.getTipoFilial();
        if (tipoBase == null) {
            throw new Exception("Filial não encontrada");
        }

        // A lot of type A is rejected unless this installation's default type is also A.
        if (!Variaveis.tipoFilialPadrao.equalsIgnoreCase("A") && tipoBase.equalsIgnoreCase("A")) {
            lote = null;
            Funcoes.mensagem(Laboratorio.getInstancia(), "O lote \"" + codigoLote.getCodigoLote() + "\" é do tipo Alimentos", JOptionPane.INFORMATION_MESSAGE);
        }

        if (!loteCadastrado(codigoLote, tipoBase)) {
            lote = null;
            Funcoes.mensagem(Laboratorio.getInstancia(), "O lote \"" + codigoLote.getCodigoLote() + "\" não está cadastrado", JOptionPane.INFORMATION_MESSAGE);
        }
        if (!loteContemRequisicoes(codigoLote)) {
            lote = null;
            Funcoes.mensagem(Laboratorio.getInstancia(), "O lote \"" + codigoLote.getCodigoLote() + "\" não contém requisições cadastradas", JOptionPane.INFORMATION_MESSAGE);
        }
        if (!loteContemEtiquetas(codigoLote)) {
            lote = null;
            Funcoes.mensagem(Laboratorio.getInstancia(), "O lote \"" + codigoLote.getCodigoLote() + "\" não contém etiquetas cadastradas", JOptionPane.INFORMATION_MESSAGE);
        }
        ArrayList<String> requisicoesExcluidas = loteFilialService.getRequisicoesExcluidasLote(codigoLote, tipoBase);

        if (requisicoesExcluidas != null) {
            lote = null;
            Funcoes.mensagem(Laboratorio.getInstancia(), "Algumas requisições do lote "
                    + codigoLote.getCodigoLote() + " foram excluídas.\n"
                    + "Códigos: " + StringUtil.implode(requisicoesExcluidas, ", ")
                    + ".", JOptionPane.WARNING_MESSAGE);
        }

        return lote;
    }

    /**
     * Errors are shown and treated as false, which rejects the lot. The next two wrappers behave
     * the same way.
     */
    private boolean loteCadastrado(DescritorCodigoLote dcl, String tipoBase) {
        try {
            return ConferenciaDeLotesUtil.loteCadastrado(dcl, tipoBase);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "ConferenciaDeLotes: 1257");
        }
        return false;
    }

    private boolean loteContemRequisicoes(DescritorCodigoLote dcl) {
        try {
            return ConferenciaDeLotesUtil.loteContemRequisicoes(dcl);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "ConferenciaDeLotes: 1267");
        }
        return false;
    }

    private boolean loteContemEtiquetas(DescritorCodigoLote dcl) {
        try {
            return ConferenciaDeLotesUtil.loteContemEtiquetas(dcl);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "ConferenciaDeLotes: 1282");
        }
        return false;
    }

    /**
     * True only when every exam record has TUBOS_OK set. It is also true when there is no exam
     * model or the model is empty.
     */
    private void carregaExamesRequisicao(Registro req) {
        boolean tubosOk = true;
        ModeloResultSet modExa = (ModeloResultSet) req.getValor(MODELO_EXAMES);
        if (modExa != null) {
            for (Registro exa : modExa.getRegistros()) {
                if (!exa.getBoolean(TUBOS_OK)) {
                    tubosOk = false;
                    break;
                }
            }
        }
        req.setValor(TUBOS_OK, tubosOk);
    }

    /**
     * On failure the empty Registro created here is returned after the error is shown.
     */
    private Registro getInformacoesLote(String lote) {
        Registro reg = new Registro();
        try {
            reg = ConferenciaDeLotesUtil.getInformacoesLote(lote);
            return reg;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
        }
        return reg;
    }

    /**
     * Reads through ConexaoTemporaria rather than Conexao. Empty when there is no row or the date
     * is null.
     */
    public Optional<Date> buscarDataEntregaRequisicao(String codFilial, String codRequisicao) throws SQLException {
        StringBuilder sql = new StringBuilder("select req_dataentregaprev from requisicao");
        sql.append(" where fil_codigo = ").append(codFilial);
        sql.append(" and req_codigo = ").append(codRequisicao);

        Statement st = ConexaoTemporaria.getStatement();
        ResultSet rs = ConexaoTemporaria.executeQuery(st, sql.toString());

        Optional<Date> dataEntrega = Optional.empty();
        if (rs.next()) {
            dataEntrega = Optional.ofNullable(rs.getDate("req_dataentregaprev"));
        }
        ConexaoTemporaria.fecharStatement(st);

        return dataEntrega;
    }

    /**
     * The date is written as yyyy-MM-dd text, which drops the time. The update runs through
     * Conexao.execute for the default branch.
     */
    public void atualizarDataEntregaPrevRequisicao(Statement st, Date dataEntregaPrev, String codFilial, String codRequisicao) throws SQLException {
        StringBuilder sql = new StringBuilder("update requisicao set ");
        sql.append(" req_dataentregaprev = '").append(Funcoes.formataData("yyyy-MM-dd", dataEntregaPrev)).append("'");
        sql.append(" where fil_codigo = ").append(codFilial);
        sql.append(" and req_codigo = ").append(codRequisicao);
        Conexao.execute(Variaveis.filialPadrao, st, sql.toString());
    }
}
