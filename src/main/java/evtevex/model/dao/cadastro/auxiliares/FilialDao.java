/*
 * Reads branch (filial) rows from filiais_postocoleta and related tables and maps them into beans,
 * value objects and DTOs, using plain JDBC statements built as concatenated SQL. Some methods open
 * their own statement through Conexao. Others take a Statement from the caller, so the caller
 * keeps control of its connection and lifetime. Before any String branch code is placed in SQL,
 * codigoNumerico or listaCodigosNumericos rewrites it as an integer literal. The inherited insert,
 * update and delete do nothing, so updateDadosDmed is the only method here that issues a write.
 * buscaFilial fills city, district and external-lab objects through the three service fields,
 * making one extra lookup per related object.
 */
package evtevex.model.dao.cadastro.auxiliares;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.cadastro.DadosExportaExames;
import evtevex.laboratorio.cadastro.configurador.DiaTituloFraseDTO;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.FilialBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.FilialAcessoROLVO;
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVOAux;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.service.cadastro.auxiliares.BairroService;
import evtevex.service.cadastro.auxiliares.CidadeService;
import evtevex.service.cadastro.exame.LabExternoService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Data access for branches, built on AbstractThreadDao, whose load and loadVO helpers it uses for
 * the generic single-record lookups.
 */
public class FilialDao extends AbstractThreadDao {

    /**
     * This service and the two below are used only by the private helpers that buscaFilial calls
     * to turn the codes stored on a branch row into full value objects.
     */
    private CidadeService cidadeService = new CidadeService();
    private BairroService bairroService = new BairroService();
    private LabExternoService labExternoService = new LabExternoService();
    /**
     * Access code checked in getVOFilialDestino to decide whether a transfer destination must
     * share the logged branch's CNPJ. It is parsed once per instance, and the leading zero in the
     * text does not change the long value.
     */
    private final long ACESSO_PERMITIR_TRANSFERIR_FILIAIS_CNPJ_DIFERENTE = Long.parseLong("0600401306");

    public FilialDao() {
    }

    /**
     * Returns the only FilialBean whose fil_codigo equals the given code, or null when there is no
     * such bean.
     */
    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        // If codigo is null, codigoNumerico returns null and the text "null" is concatenated into
        // the clause. Non-numeric text throws NumberFormatException before any query runs.
        Set filiais = load(FilialBean.class, " where fil_codigo = " + codigoNumerico(codigo));

        // A missing result, an empty set and a set with two or more members are all reported as
        // null, so callers cannot tell "not found" from "ambiguous".
        if (filiais == null || filiais.size() == 0 || filiais.size() > 1) {
            return null;
        }

        return (AbstractThreadBean) filiais.toArray()[0];
    }

    /**
     * Same single-match rule as getBean, but loads through loadVO into FilialVO instead of the
     * bean class.
     */
    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        Set filiais = loadVO(FilialVO.class, " where fil_codigo = " + codigoNumerico(codigo));

        if (filiais == null || filiais.size() == 0 || filiais.size() > 1) {
            return null;
        }

        return (AbstractThreadVO) filiais.toArray()[0];
    }

    /**
     * Looks up a destination branch for a transfer, never the default branch itself. Without the
     * access permission, the destination's CNPJ must also contain the logged branch's CNPJ as a
     * substring. It returns null unless exactly one row qualifies.
     */
    public AbstractThreadVO getVOFilialDestino(String cnpjFilialLogada, String filialPadrao, String codigoFilialDestino) throws ThreadDaoException {
        Set filiais = null;

        // With the permission, only the two code conditions apply, so any branch other than
        // filialPadrao can be chosen whatever its CNPJ.
        if (Acesso.getAcesso(ACESSO_PERMITIR_TRANSFERIR_FILIAIS_CNPJ_DIFERENTE)) {
            filiais = loadVO(FilialVO.class, " where fil_codigo <> " + codigoNumerico(filialPadrao) + " and fil_codigo = " + codigoNumerico(codigoFilialDestino));
        } else {
            // Single quotes are doubled so the CNPJ cannot end the SQL literal early. A null CNPJ
            // stays null here and becomes the text "null" inside the pattern on the next line.
            String cnpj = cnpjFilialLogada == null ? null : cnpjFilialLogada.replace("'", "''");
            // The CNPJ is wrapped in % wildcards, so a CNPJ of 12.345 gives like '%12.345%' and
            // also matches any longer value that contains it.
            filiais = loadVO(FilialVO.class, " where fil_cnpj like '%" + cnpj + "%' and fil_codigo <> " + codigoNumerico(filialPadrao) + " and fil_codigo = " + codigoNumerico(codigoFilialDestino));
        }

        // As in getVO, zero matches or several matches both give null.
        if (filiais == null || filiais.size() == 0 || filiais.size() > 1) {
            return null;
        }

        return (AbstractThreadVO) filiais.toArray()[0];
    }

    /**
     * The body is empty, so calling this has no effect on the database. The same is true of insert
     * and update below.
     */
    @Deprecated
    @Override
    public void delete(AbstractThreadBean bean, String filial) {
    }

    @Deprecated
    @Override
    public void insert(AbstractThreadBean bean, String filial) {
    }

    @Deprecated
    @Override
    public void update(AbstractThreadBean bean, String filial) {
    }

    /**
     * Returns usr_codcompras of the given branch. It returns null for a null or blank code (as
     * judged by Funcoes.textoVazio), when the branch has no row, or when the column itself is SQL
     * NULL.
     */
    public String getCodigoResponsavelCompras(String filial) throws SQLException {
        // The null check comes first so that codigoNumerico never has to parse a blank string,
        // which would throw NumberFormatException.
        if ((filial == null) || Funcoes.textoVazio(filial)) {
            return null;
        }

        StringBuilder buf = new StringBuilder();

        buf.append(" select usr_codcompras as usuario ");
        buf.append("   from filiais_postocoleta ");
        buf.append("  where fil_codigo = ").append(codigoNumerico(filial));

        // The statement comes from Conexao and is handed back through fecharStatement in the
        // finally block, on the early-return path as well.
        Statement st = Conexao.getStatement();

        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());

            // Only the first row is read. fil_codigo is expected to identify one row, and any
            // extra rows are ignored.
            if (!rs.next()) {
                return null;
            }

            return rs.getString("usuario");
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Same flow as getCodigoResponsavelCompras, but reads usr_codestoque. It returns null for a
     * blank code, a missing branch or a NULL column.
     */
    public String getCodigoResponsavelEstoque(String filial) throws SQLException {
        if ((filial == null) || Funcoes.textoVazio(filial)) {
            return null;
        }

        StringBuilder buf = new StringBuilder();

        buf.append(" select usr_codestoque as usuario ");
        buf.append("   from filiais_postocoleta ");
        buf.append("  where fil_codigo = ").append(codigoNumerico(filial));

        Statement st = Conexao.getStatement();

        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());

            if (!rs.next()) {
                return null;
            }

            return rs.getString("usuario");
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Two-argument lookup required by the base class. It ignores both arguments and always returns
     * null.
     */
    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }

    /**
     * Returns the protocol of the branch's external lab, using the caller's statement. The result
     * is an empty string when the branch row does not exist. It is null when the branch exists but
     * has no matching lab, because the left join still returns the branch row with a NULL
     * protocol.
     */
    public String getProtocoloLaboratorioExterno(int filial, Statement st) throws SQLException {
        String protocolo = "";

        StringBuilder sql = new StringBuilder();
        sql.append(" select lae.lae_protocolo as protocolo ");
        sql.append(" from filiais_postocoleta fil ");
        // A left join keeps the branch row even without a lab. Both the lab code and the branch
        // code must match, since lab codes are scoped per branch.
        sql.append(" left join labexterno lae ");
        sql.append(" on fil.lae_codigo = lae.lae_codigo ");
        sql.append(" and fil.fil_codigo = lae.fil_codigo ");
        // filial is an int, so only a numeric literal can reach the SQL here.
        sql.append(" where fil.fil_codigo = ").append(filial);

        ResultSet rs = st.executeQuery(sql.toString());

        if (rs.next()) {
            protocolo = rs.getString("protocolo");
        }

        return protocolo;
    }

    /**
     * Returns the external lab code of a branch through the caller's statement. A missing branch
     * row throws SQLException. A branch without a lab returns 0, because getInt maps SQL NULL to
     * 0.
     */
    public Integer getCodigoLaboratorioExterno(int filial, Statement st) throws SQLException {
        StringBuilder sql = new StringBuilder();

        sql.append(" select lae.lae_codigo");
        sql.append(" from filiais_postocoleta fil ");
        sql.append(" left join labexterno lae ");
        sql.append(" on fil.lae_codigo = lae.lae_codigo ");
        sql.append(" and fil.fil_codigo = lae.fil_codigo ");
        sql.append(" where fil.fil_codigo = ").append(filial);

        ResultSet rs = st.executeQuery(sql.toString());

        if (rs.next()) {
            return rs.getInt("lae_codigo");
        }

        // Reached only when the branch row itself is absent, despite the wording of the message.
        throw new SQLException("Protocolo não foi encontrado.");
    }

    /**
     * Loads the full configuration of one branch into a FilialVOAux, or returns null when no row
     * has that code. Scalar columns are copied straight from the row. City, district and external
     * lab are looked up again through their services, using the codes stored on the row.
     */
    public FilialVOAux buscaFilial(String codigo) throws Exception {
        FilialVOAux filialVO = null;
        // The statement is taken from Conexao and the result set is read in this method only.
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();

        // Every column read below by name must be listed in this select, or the matching rs getter
        // throws SQLException. New fields need an entry both here and in the mapping block.
        buf.append(" select a.fil_descricao ");
        buf.append("       ,a.fil_razaosocial ");
        buf.append("       ,a.cid_codigo ");
        buf.append("       ,a.fil_cnpj ");
        buf.append("       ,a.fil_endereco ");
        buf.append("       ,a.fil_complemento ");
        buf.append("       ,a.bai_codigo ");
        buf.append("       ,a.fil_cep ");
        buf.append("       ,a.fil_fone ");
        buf.append("       ,a.fil_fax ");
        buf.append("       ,a.fil_responsavel ");
        buf.append("       ,b.cid_nome ");
        buf.append("       ,b.cid_uf ");
        buf.append("       ,c.bai_descricao ");
        buf.append("       ,a.fil_webdevedora ");
        buf.append("       ,a.fil_webvernaoassinado ");
        buf.append("       ,a.fil_exportarexames ");
        buf.append("       ,a.fil_site ");
        buf.append("       ,a.fil_email ");
        buf.append("       ,a.fil_baseweb ");
        buf.append("       ,a.fil_incompletoweb ");
        buf.append("       ,a.fil_proibidoweb ");
        buf.append("       ,a.fil_responsavelweb ");
        buf.append("       ,a.fil_devedorweb ");
        buf.append("       ,a.fil_webcpfpaciente ");
        buf.append("       ,a.fil_webmsgpopup ");
        buf.append("       ,a.fil_webrstjanela ");
        buf.append("       ,a.fil_integrar ");
        buf.append("       ,a.fil_webenviarcabecalho ");
        buf.append("       ,a.fil_webresultadotexto ");
        buf.append("       ,a.fil_webstandalone");
        buf.append("       ,a.fil_tipobase ");
        buf.append("       ,a.fil_webpdf ");
        buf.append("       ,a.fil_webassinaturaexame ");
        buf.append("       ,a.fil_apoio ");
        buf.append("       ,a.fil_cnes ");
        buf.append("       ,a.fil_webbotaoimprimir ");
        buf.append("       ,a.fil_webmostrarassinatura ");
        buf.append("       ,a.fil_webimagemassinatura ");
        buf.append("       ,a.fil_perguntas ");
        buf.append("       ,a.fil_ocultarmedicamento ");
        buf.append("       ,a.fil_devedorwebpaciente ");
        buf.append("       ,a.fil_devedorwebmedico ");
        buf.append("       ,a.fil_devedorwebconvenio ");
        buf.append("       ,a.fil_devedorwebentidade ");
        buf.append("       ,a.fil_devedorwebdestino ");
        buf.append("       ,a.fil_regimetributacao ");
        buf.append("       ,a.fil_simplesnacional ");
        buf.append("       ,a.fil_incentivocultural ");
        buf.append("       ,a.fil_cnae ");
        buf.append("       ,a.fil_inscricaomunicipal ");
        buf.append("       ,a.fil_padraolayoutnfse ");
        buf.append("       ,a.fil_acessowebprincipal ");
        // Columns without the a. prefix resolve to filiais_postocoleta only while none of the
        // joined tables has a column with the same name. Add the prefix if a joined table gains
        // one.
        buf.append("       ,fil_webrequisicaopagina ");
        buf.append("       ,fil_webimagemconvenio ");
        buf.append("       ,fil_webimagemdestino ");
        buf.append("       ,fil_webemailconvenio ");
        buf.append("       ,fil_webemaildestino ");
        buf.append("       ,fil_webemailentidade ");
        buf.append("       ,fil_webemailmedico ");
        buf.append("       ,fil_webemailpaciente ");
        buf.append("       ,usr_codestoque ");
        buf.append("       ,usr_codcompras ");
        buf.append("       ,fil_incentivofiscal ");
        buf.append("       ,fil_enviarsms ");
        buf.append("       ,fil_enviaremail ");
        buf.append("       ,fil_smsaniversario ");
        buf.append("       ,fil_frasesmsaniversario ");
        buf.append("       ,fil_smsresultados ");
        buf.append("       ,fil_agruparmultiguiasms ");
        buf.append("       ,fil_frasesmsresultados ");
        buf.append("       ,fil_smssenhaweb ");
        buf.append("       ,fil_frasesmssenhaweb ");
        buf.append("       ,fil_smsrecoleta ");
        buf.append("       ,fil_smsrequisicao ");
        buf.append("       ,fil_frasesmsrecoleta ");
        buf.append("       ,fil_frasesmsrequisicao ");
        buf.append("       ,fil_smsresumofinanceiro ");
        buf.append("       ,fil_fonessmsresumo ");
        buf.append("       ,fil_smshoraresumofinanceiro ");
        buf.append("       ,fil_smshorainicial ");
        buf.append("       ,fil_smshorafinal ");
        buf.append("       ,fil_smshoraaniversario ");
        buf.append("       ,fil_emailaniversario ");
        buf.append("       ,fil_fraseemailaniversario ");
        buf.append("       ,fil_emailresultados ");
        buf.append("       ,fil_agruparmultiguiaemail ");
        buf.append("       ,fil_fraseemailresultados ");
        buf.append("       ,fil_emailsenhaweb ");
        buf.append("       ,fil_fraseemailsenhaweb ");
        buf.append("       ,fil_emailrecoleta ");
        buf.append("       ,fil_fraseemailrecoleta ");
        buf.append("       ,fil_emailrequisicao ");
        buf.append("       ,fil_fraseemailrequisicao ");
        buf.append("       ,fil_emailproposta ");
        buf.append("       ,fil_emailcotacao ");
        buf.append("       ,fil_fraseemailproposta ");
        buf.append("       ,fil_fraseemailcotacao ");
        buf.append("       ,fil_emailnfse ");
        buf.append("       ,fil_fraseemailnfse ");
        buf.append("       ,fil_configuracaoemail ");
        buf.append("       ,fil_emailhoraaniversario ");
        buf.append("       ,fil_emailassuntoaniversario ");
        buf.append("       ,fil_emailassuntorecoleta ");
        buf.append("       ,fil_emailassuntoresultados ");
        buf.append("       ,fil_emailassuntosenhaweb ");
        buf.append("       ,fil_assuntoemailrequisicao ");
        buf.append("       ,fil_assuntoemailproposta ");
        buf.append("       ,fil_assuntoemailcotacao ");
        buf.append("       ,fil_assuntoemailnfse ");
        buf.append("       ,fil_certificadort ");
        buf.append("       ,fil_certificadortsub ");
        buf.append("       ,fil_senhart ");
        buf.append("       ,fil_senhartsub ");
        buf.append("       ,fil_motivocertificado ");
        buf.append("       ,fil_localcertificado ");
        buf.append("       ,fil_logocertificadort ");
        buf.append("       ,fil_logocertificadortsub ");
        buf.append("       ,fil_emailresultadopdf ");
        buf.append("       ,fil_fraseemailresultadopdf ");
        buf.append("       ,fil_assuntoemailresultadopdf ");
        buf.append("       ,fil_emailcertificadoanalise ");
        buf.append("       ,fil_fraseemailcertificadoanalise ");
        buf.append("       ,fil_assuntoemailcertificadoanalise ");
        buf.append("       ,fil_emailentrega ");
        buf.append("       ,fil_fraseemailentrega ");
        buf.append("       ,fil_assuntoemailentrega ");
        buf.append("       ,fil_emailparacontatos ");
        buf.append("       ,fil_validadecertificadort ");
        buf.append("       ,fil_validadecertificadortsub ");
        buf.append("       ,fil_tipocertificacao ");
        buf.append("       ,fil_confignfse ");
        buf.append("       ,a.lae_codigo ");
        buf.append("       ,lae.lae_descricao ");
        buf.append("       ,fil_fraseemailsenhawebmedico ");
        buf.append("       ,fil_emailsenhawebmedico ");
        buf.append("       ,fil_assuntoemailsenhawebmedico ");
        buf.append("       ,fil_codigpushapp ");
        buf.append("       ,fil_titulopushapp ");
        buf.append("       ,fil_subtitulopushapp ");
        buf.append("       ,fil_mensagempushapp ");
        buf.append("       ,fil_enviarpushapp ");
        buf.append("       ,fil_enviarwhatsapp ");
        buf.append("       ,fil_agrupamultiguiapushapp ");
        buf.append("       ,fil_smsagendamento ");
        buf.append("       ,fil_frasesmsagendamento ");
        buf.append("       ,fil_emailagendamento ");
        buf.append("       ,fil_fraseemailagendamento ");
        buf.append("       ,fil_assuntoemailagendamento ");
        buf.append("       ,fil_naocompornfsefisica");
        buf.append("       ,fil_naocompornfsejuridica");
        buf.append("       ,fil_smsdiasagendamento");
        buf.append("       ,fil_smshorariodiasagendamento");
        buf.append("       ,fil_pushaniversario ");
        buf.append("       ,fil_pushresultados ");
        buf.append("       ,fil_pushrecoleta ");
        buf.append("       ,fil_pushrequisicao ");
        buf.append("       ,fil_pushagendamento ");
        buf.append("       ,fil_pushdiasagendamento ");
        buf.append("       ,fil_frasepushaniversario ");
        buf.append("       ,fil_frasepushresultados ");
        buf.append("       ,fil_frasepushrecoleta ");
        buf.append("       ,fil_frasepushrequisicao ");
        buf.append("       ,fil_frasepushagendamento ");
        buf.append("       ,fil_titulopushaniversario ");
        buf.append("       ,fil_titulopushresultados ");
        buf.append("       ,fil_titulopushrecoleta ");
        buf.append("       ,fil_titulopushrequisicao ");
        buf.append("       ,fil_titulopushagendamento ");
        buf.append("       ,fil_pushhoraaniversario ");
        buf.append("       ,fil_pushhorainicial ");
        buf.append("       ,fil_pushhorafinal ");
        buf.append("       ,fil_pushhorariodiasagendamento ");
        buf.append("       ,fil_whatsappaniversario ");
        buf.append("       ,fil_whatsappresultados ");
        buf.append("       ,fil_agruparmultiguiawhatsapp ");
        buf.append("       ,fil_whatsappsenhaweb ");
        buf.append("       ,fil_whatsapprecoleta ");
        buf.append("       ,fil_whatsappresumofinanceiro ");
        buf.append("       ,fil_whatsapprequisicao ");
        buf.append("       ,fil_whatsappagendamento ");
        buf.append("       ,fil_whatsappdiasagendamento ");
        buf.append("       ,fil_frasewhatsappaniversario ");
        buf.append("       ,fil_frasewhatsappresultados ");
        buf.append("       ,fil_frasewhatsappsenhaweb ");
        buf.append("       ,fil_frasewhatsapprecoleta ");
        buf.append("       ,fil_frasewhatsapprequisicao ");
        buf.append("       ,fil_frasewhatsappagendamento ");
        buf.append("       ,fil_whatsappfoneresumo ");
        buf.append("       ,fil_whatsapphorainicial ");
        buf.append("       ,fil_whatsapphorafinal ");
        buf.append("       ,fil_whatsapphoraresumo ");
        buf.append("       ,fil_whatsapphoraaniversario ");
        buf.append("       ,fil_whatsapphoradiasagendamento ");
        buf.append("   from filiais_postocoleta a ");
        // All three joins repeat the branch code, because cities, districts and labs are stored
        // per branch. Left joins keep the branch row when any of them is missing.
        buf.append("   left join cidades b on a.fil_codigo = b.fil_codigo and a.cid_codigo = b.cid_codigo ");
        // District codes are compared with upper on both sides, so a code stored as "ab" on the
        // branch matches "AB" in bairro.
        buf.append("   left join bairro  c on a.fil_codigo = c.fil_codigo and  upper(a.bai_codigo) = upper(c.bai_codigo) ");
        buf.append("   left join labexterno lae on a.fil_codigo = lae.fil_codigo and a.lae_codigo = lae.lae_codigo ");
        // codigo must be numeric text. Otherwise codigoNumerico throws NumberFormatException
        // before the query is built.
        buf.append("   where a.fil_codigo = ").append(codigoNumerico(codigo));

        ResultSet rs = Conexao.executeQuery(st, buf.toString());

        // Only the first row is mapped. Under these join conditions, one branch row is expected.
        if (rs.next()) {
            filialVO = new FilialVOAux();
            // The code comes from the argument, parsed with Integer.parseInt, not from the row.
            // Values outside the int range throw even though the query accepted them.
            filialVO.setCodigo(Integer.parseInt(codigo));
            filialVO.setDescricao(rs.getString("fil_descricao"));
            filialVO.setRazaoSocial(rs.getString("fil_razaosocial"));

            // Triggers a separate lookup through CidadeService, using this branch's code and the
            // row's city code.
            CidadeVO cidadeVO = getCidadeVO(codigo, rs.getString("cid_codigo"));
            filialVO.setCidadeVO(cidadeVO);
            filialVO.setCnpj(rs.getString("fil_cnpj"));
            filialVO.setEndereco(rs.getString("fil_endereco"));
            filialVO.setComplemento(rs.getString("fil_complemento"));

            BairroVO bairroVO = getBairroVO(codigo, rs.getString("bai_codigo"));
            filialVO.setBairroVO(bairroVO);
            filialVO.setCep(rs.getString("fil_cep"));
            filialVO.setFone(rs.getString("fil_fone"));
            filialVO.setFax(rs.getString("fil_fax"));
            filialVO.setResponsavel(rs.getString("fil_responsavel"));
            // JDBC getBoolean returns false for SQL NULL, getString and getTime return null, and
            // getInt returns 0. An unset column therefore appears as false, null or 0 in the VO.
            filialVO.setWebdevedora(rs.getBoolean("fil_webdevedora"));
            filialVO.setWebvernaoassinado(rs.getBoolean("fil_webvernaoassinado"));
            filialVO.setExportarexames(rs.getBoolean("fil_exportarexames"));
            filialVO.setSite(rs.getString("fil_site"));
            filialVO.setEmail(rs.getString("fil_email"));
            filialVO.setBaseWeb(rs.getString("fil_baseweb"));
            filialVO.setIncompletoweb(rs.getString("fil_incompletoweb"));
            filialVO.setProibidoweb(rs.getString("fil_proibidoweb"));
            filialVO.setResponsavelWeb(rs.getString("fil_responsavelweb"));
            filialVO.setDevedorWeb(rs.getString("fil_devedorweb"));
            filialVO.setWebCpfPaciente(rs.getBoolean("fil_webcpfpaciente"));
            filialVO.setWebMsgPopup(rs.getBoolean("fil_webmsgpopup"));
            filialVO.setWebrstjanela(rs.getBoolean("fil_webrstjanela"));
            filialVO.setIntegrar(rs.getBoolean("fil_integrar"));
            filialVO.setWebEnviarCabecalho(rs.getBoolean("fil_webenviarcabecalho"));
            filialVO.setWebResultadoTexto(rs.getBoolean("fil_webresultadotexto"));
            filialVO.setWebStandAlone(rs.getBoolean("fil_webstandalone"));
            filialVO.setTipoBase(rs.getString("fil_tipobase"));
            filialVO.setWebPdf(rs.getBoolean("fil_webpdf"));
            filialVO.setWebAssinaturaExame(rs.getBoolean("fil_webassinaturaexame"));
            filialVO.setFilApoio(rs.getBoolean("fil_apoio"));
            filialVO.setCnes(rs.getString("fil_cnes"));
            filialVO.setWebBotaoImprimir(rs.getBoolean("fil_webbotaoimprimir"));
            filialVO.setWebMostrarAssinatura(rs.getBoolean("fil_webmostrarassinatura"));
            filialVO.setWebImagemAssinatura(rs.getString("fil_webimagemassinatura"));
            filialVO.setPerguntas(rs.getString("fil_perguntas"));
            filialVO.setOcultarMedicamento(rs.getBoolean("fil_ocultarmedicamento"));
            filialVO.setDevedorWebPaciente(rs.getBoolean("fil_devedorwebpaciente"));
            filialVO.setDevedorWebMedico(rs.getBoolean("fil_devedorwebmedico"));
            filialVO.setDevedorWebConvenio(rs.getBoolean("fil_devedorwebconvenio"));
            filialVO.setDevedorWebEntidade(rs.getBoolean("fil_devedorwebentidade"));
            filialVO.setDevedorWebDestino(rs.getBoolean("fil_devedorwebdestino"));
            filialVO.setRegimeTributacao(rs.getString("fil_regimetributacao"));
            filialVO.setSimplesNacional(rs.getBoolean("fil_simplesnacional"));
            filialVO.setIncentivoCultural(rs.getBoolean("fil_incentivocultural"));
            filialVO.setCnae(rs.getString("fil_cnae"));
            filialVO.setInscricaoMunicipal(rs.getString("fil_inscricaomunicipal"));
            // Layout standard as an int, so a NULL column becomes 0.
            filialVO.setPadraoLayoutnfse(rs.getInt("fil_padraolayoutnfse"));
            filialVO.setWebRequisicaoPagina(rs.getInt("fil_webrequisicaopagina"));
            filialVO.setWebImagemConvenio(rs.getBoolean("fil_webimagemconvenio"));
            filialVO.setWebImagemDestino(rs.getBoolean("fil_webimagemdestino"));
            filialVO.setWebEmailConvenio(rs.getBoolean("fil_webemailconvenio"));
            filialVO.setWebEmailDestino(rs.getBoolean("fil_webemaildestino"));
            filialVO.setWebEmailEntidade(rs.getBoolean("fil_webemailentidade"));
            filialVO.setWebEmailPaciente(rs.getBoolean("fil_webemailpaciente"));
            filialVO.setWebEmailMedico(rs.getBoolean("fil_webemailmedico"));
            filialVO.setCodEstoque(rs.getString("usr_codestoque"));
            filialVO.setCodCompras(rs.getString("usr_codcompras"));
            filialVO.setIncentivoFiscal(rs.getBoolean("fil_incentivofiscal"));
            filialVO.setEnviarSMS(rs.getBoolean("fil_enviarsms"));
            filialVO.setEnviarEmail(rs.getBoolean("fil_enviaremail"));
            filialVO.setSmsAniversario(rs.getBoolean("fil_smsaniversario"));
            filialVO.setFraseSmsAniversario(rs.getString("fil_frasesmsaniversario"));
            filialVO.setSmsResultados(rs.getBoolean("fil_smsresultados"));
            filialVO.setSmsAgruparMultiguia(rs.getBoolean("fil_agruparmultiguiasms"));
            filialVO.setFraseSmsResultado(rs.getString("fil_frasesmsresultados"));
            filialVO.setSmsSenhaWeb(rs.getBoolean("fil_smssenhaweb"));
            filialVO.setFraseSmsSenhaWeb(rs.getString("fil_frasesmssenhaweb"));
            filialVO.setSmsRecoleta(rs.getBoolean("fil_smsrecoleta"));
            filialVO.setSmsRequisicao(rs.getBoolean("fil_smsrequisicao"));
            filialVO.setFraseSmsRecoleta(rs.getString("fil_frasesmsrecoleta"));
            filialVO.setFraseSmsRequisicao(rs.getString("fil_frasesmsrequisicao"));
            filialVO.setSmsResumoFinanceiro(rs.getBoolean("fil_smsresumofinanceiro"));
            filialVO.setFoneSmsResumo(rs.getString("fil_fonessmsresumo"));
            // Time columns are read with getTime, so only the time of day is kept. A NULL column
            // leaves the setter with null.
            filialVO.setSmshoraResumoFinanceiro(rs.getTime("fil_smshoraresumofinanceiro"));
            // Setter names do not always mirror column names. This one takes
            // fil_smshorariodiasagendamento, so check the column when editing a mapping line.
            filialVO.setSmsHoraAgendamento(rs.getTime("fil_smshorariodiasagendamento"));
            filialVO.setSmsHoraInicial(rs.getTime("fil_smshorainicial"));
            filialVO.setSmsHoraFinal(rs.getTime("fil_smshorafinal"));
            filialVO.setSmsHoraAniversario(rs.getTime("fil_smshoraaniversario"));
            filialVO.setEmailAniversario(rs.getBoolean("fil_emailaniversario"));
            filialVO.setFraseEmailAniversario(rs.getString("fil_fraseemailaniversario"));
            filialVO.setEmailResultados(rs.getBoolean("fil_emailresultados"));
            filialVO.setEMailAgruparMultiguia(rs.getBoolean("fil_agruparmultiguiaemail"));
            filialVO.setFraseEmailResultados(rs.getString("fil_fraseemailresultados"));
            filialVO.setEmailSenhaWeb(rs.getBoolean("fil_emailsenhaweb"));
            filialVO.setFraseEmailSenhaWeb(rs.getString("fil_fraseemailsenhaweb"));
            filialVO.setEmailRecoleta(rs.getBoolean("fil_emailrecoleta"));
            filialVO.setFraseEmailRecoleta(rs.getString("fil_fraseemailrecoleta"));
            filialVO.setEmailRequisicao(rs.getBoolean("fil_emailrequisicao"));
            filialVO.setFraseEmailRequisicao(rs.getString("fil_fraseemailrequisicao"));
            filialVO.setEmailProposta(rs.getBoolean("fil_emailproposta"));
            filialVO.setEmailCotacao(rs.getBoolean("fil_emailcotacao"));
            filialVO.setFraseEmailProposta(rs.getString("fil_fraseemailproposta"));
            filialVO.setFraseEmailCotacao(rs.getString("fil_fraseemailcotacao"));
            filialVO.setEmailNFSE(rs.getBoolean("fil_emailnfse"));
            filialVO.setFraseEmailNFSE(rs.getString("fil_fraseemailnfse"));
            filialVO.setConfiguracaoEmail(rs.getString("fil_configuracaoemail"));
            filialVO.setEmailHoraAniversario(rs.getTime("fil_emailhoraaniversario"));
            filialVO.setEmailAssuntoAniversario(rs.getString("fil_emailassuntoaniversario"));
            filialVO.setEmailAssuntoRecoleta(rs.getString("fil_emailassuntorecoleta"));
            filialVO.setEmailAssuntoResultados(rs.getString("fil_emailassuntoresultados"));
            filialVO.setEmailAssuntoSenhaWeb(rs.getString("fil_emailassuntosenhaweb"));
            filialVO.setAssuntoEmailRequisicao(rs.getString("fil_assuntoemailrequisicao"));
            filialVO.setAssuntoEmailProposta(rs.getString("fil_assuntoemailproposta"));
            filialVO.setAssuntoEmailCotacao(rs.getString("fil_assuntoemailcotacao"));
            filialVO.setAssuntoEmailNFSE(rs.getString("fil_assuntoemailnfse"));
            filialVO.setCertificadoRt(rs.getString("fil_certificadort"));
            filialVO.setCertificadoSub(rs.getString("fil_certificadortsub"));
            filialVO.setSenhaRt(rs.getString("fil_senhart"));
            filialVO.setSenhaSUB(rs.getString("fil_senhartsub"));
            filialVO.setMotivoCertificado(rs.getString("fil_motivocertificado"));
            filialVO.setLocalCertificado(rs.getString("fil_localcertificado"));
            filialVO.setLogoCertificadoRt(rs.getString("fil_logocertificadort"));
            filialVO.setLogoCertificadoSub(rs.getString("fil_logocertificadortsub"));
            filialVO.setEmailResultadoPDF(rs.getBoolean("fil_emailresultadopdf"));
            filialVO.setFraseEmailResultadoPDF(rs.getString("fil_fraseemailresultadopdf"));
            filialVO.setAssuntoEmailResultadoPDF(rs.getString("fil_assuntoemailresultadopdf"));
            filialVO.setEmailCertificadoAnalise(rs.getBoolean("fil_emailcertificadoanalise"));
            filialVO.setFraseEmailCertificadoAnalise(rs.getString("fil_fraseemailcertificadoanalise"));
            filialVO.setAssuntoEmailCertificadoAnalise(rs.getString("fil_assuntoemailcertificadoanalise"));
            filialVO.setEmailEntrega(rs.getBoolean("fil_emailentrega"));
            filialVO.setFraseEmailEntrega(rs.getString("fil_fraseemailentrega"));
            filialVO.setAssuntoEmailEntrega(rs.getString("fil_assuntoemailentrega"));
            filialVO.setEmailParaContatos(rs.getBoolean("fil_emailparacontatos"));
            filialVO.setTipoCertificacao(rs.getString("fil_tipocertificacao"));
            filialVO.setValidadeCertificadoRT(rs.getDate("fil_validadecertificadort"));
            filialVO.setValidadeCErtificadoSub(rs.getDate("fil_validadecertificadortsub"));
            filialVO.setConfigNFSE(rs.getString("fil_confignfse"));

            // The lab lookup runs only when the row holds a non-blank lab code; otherwise the VO
            // gets null.
            LabExternoVO labExternoVO = getLabExternoVO(codigo, rs.getString("lae_codigo"));
            filialVO.setLabExternoVO(labExternoVO);
            filialVO.setFraseEmailSenhaWebMedico(rs.getString("fil_fraseemailsenhawebmedico"));
            filialVO.setEmailSenhaWebMedico(rs.getBoolean("fil_emailsenhawebmedico"));
            filialVO.setAssuntoEmailSenhaWebMedico(rs.getString("fil_assuntoemailsenhawebmedico"));
            filialVO.setAcessosWebPrincipal(rs.getBoolean("fil_acessowebprincipal"));
            // The "aplicativo" flag is filled from fil_enviarpushapp.
            filialVO.setAplicativo(rs.getBoolean("fil_enviarpushapp"));
            filialVO.setEnviarPushAgruparMultiguia(rs.getBoolean("fil_agrupamultiguiapushapp"));
            filialVO.setEnviarPushAniversario(rs.getBoolean("fil_pushaniversario"));
            filialVO.setEnviarPushResultados(rs.getBoolean("fil_pushresultados"));
            filialVO.setEnviarPushRecoleta(rs.getBoolean("fil_pushrecoleta"));
            filialVO.setEnviarPushRequisicao(rs.getBoolean("fil_pushrequisicao"));
            filialVO.setEnviarPushAgendamento(rs.getBoolean("fil_pushagendamento"));
            filialVO.setFrasePushAniversario(rs.getString("fil_frasepushaniversario"));
            filialVO.setFrasePushResultados(rs.getString("fil_frasepushresultados"));
            filialVO.setFrasePushRecoleta(rs.getString("fil_frasepushrecoleta"));
            filialVO.setFrasePushRequisicao(rs.getString("fil_frasepushrequisicao"));
            filialVO.setFrasePushAgendamento(rs.getString("fil_frasepushagendamento"));
            filialVO.setHoraEnvioPushAniversario(rs.getTime("fil_pushhoraaniversario"));
            filialVO.setHoraInicialEnviarPush(rs.getTime("fil_pushhorainicial"));
            filialVO.setHoraFinalEnviarPush(rs.getTime("fil_pushhorafinal"));
            filialVO.setTituloPushAniversario(rs.getString("fil_titulopushaniversario"));
            filialVO.setTituloPushResultados(rs.getString("fil_titulopushresultados"));
            filialVO.setTituloPushRecoleta(rs.getString("fil_titulopushrecoleta"));
            filialVO.setTituloPushRequisicao(rs.getString("fil_titulopushrequisicao"));
            filialVO.setTituloPushAgendamento(rs.getString("fil_titulopushagendamento"));
            filialVO.setEnviarPushDiasAgendamento(rs.getBoolean("fil_pushdiasagendamento"));
            filialVO.setHorarioEnviarPushDiasAgendamento(rs.getTime("fil_pushhorariodiasagendamento"));
            filialVO.setWhatsApp(rs.getBoolean("fil_enviarwhatsapp"));
            filialVO.setEnviarWhatsappAniversario(rs.getBoolean("fil_whatsappaniversario"));
            filialVO.setEnviarWhatsappResultados(rs.getBoolean("fil_whatsappresultados"));
            filialVO.setWhatsappAgruparMultiguia(rs.getBoolean("fil_agruparmultiguiawhatsapp"));
            filialVO.setEnviarWhatsappSenhaWeb(rs.getBoolean("fil_whatsappsenhaweb"));
            filialVO.setEnviarWhatsappRecoleta(rs.getBoolean("fil_whatsapprecoleta"));
            filialVO.setEnviarWhatsappResumoFinanceiro(rs.getBoolean("fil_whatsappresumofinanceiro"));
            filialVO.setEnviarWhatsappRequisicao(rs.getBoolean("fil_whatsapprequisicao"));
            filialVO.setEnviarWhatsappAgendamento(rs.getBoolean("fil_whatsappagendamento"));
            filialVO.setEnviarWhatsappDiasAgendamento(rs.getBoolean("fil_whatsappdiasagendamento"));
            filialVO.setFraseWhatsappAniversario(rs.getString("fil_frasewhatsappaniversario"));
            filialVO.setFraseWhatsappResultados(rs.getString("fil_frasewhatsappresultados"));
            filialVO.setFraseWhatsappSenhaWeb(rs.getString("fil_frasewhatsappsenhaweb"));
            filialVO.setFraseWhatsappRecoleta(rs.getString("fil_frasewhatsapprecoleta"));
            filialVO.setFraseWhatsappRequisicao(rs.getString("fil_frasewhatsapprequisicao"));
            filialVO.setFraseWhatsappAgendamento(rs.getString("fil_frasewhatsappagendamento"));
            filialVO.setFonesWhatsappResumo(rs.getString("fil_whatsappfoneresumo"));
            filialVO.setHoraInicialEnviarWhatsapp(rs.getTime("fil_whatsapphorainicial"));
            filialVO.setHoraFinalEnviarWhatsapp(rs.getTime("fil_whatsapphorafinal"));
            filialVO.setHorarioEnviarWhatsappResumoFinanceiro(rs.getTime("fil_whatsapphoraresumo"));
            filialVO.setHoraEnvioWhatsappAniversario(rs.getTime("fil_whatsapphoraaniversario"));
            filialVO.setHorarioEnviarWhatsappDiasAgendamento(rs.getTime("fil_whatsapphoradiasagendamento"));
            filialVO.setEmailAgendamento(rs.getBoolean("fil_emailagendamento"));
            filialVO.setFraseEmailAgendamento(rs.getString("fil_fraseemailagendamento"));
            filialVO.setFraseSmsAgendamento(rs.getString("fil_frasesmsagendamento"));
            filialVO.setSmsAgendamento(rs.getBoolean("fil_smsagendamento"));
            filialVO.setAssuntoEmailAgendamento(rs.getString("fil_assuntoemailagendamento"));
            filialVO.setNaoComporNfseFisica(rs.getBoolean("fil_naocompornfsefisica"));
            filialVO.setNaoComporNfseJuridica(rs.getBoolean("fil_naocompornfsejuridica"));
            // The SMS notice flag comes from fil_smsdiasagendamento, while its time of day was set
            // earlier from fil_smshorariodiasagendamento.
            filialVO.setSmsAvisoAgendamento(rs.getBoolean("fil_smsdiasagendamento"));
        }

        return filialVO;
    }

    /**
     * Delegates to LabExternoService only when laeCodigo is not blank per Funcoes.textoVazio. This
     * avoids a lookup for branches without a lab and returns null in that case.
     */
    private LabExternoVO getLabExternoVO(String filCodigo, String laeCodigo) throws Exception {
        if (!Funcoes.textoVazio(laeCodigo)) {
            return (LabExternoVO) labExternoService.getVO(filCodigo, laeCodigo);
        }
        return null;
    }

    /**
     * Thin delegation: the district is looked up by branch code and district code, with no blank
     * check, so a null code is passed on as is.
     */
    private BairroVO getBairroVO(String filCodigo, String bairroCodigo) throws Exception {
        return bairroService.getBairroVO(filCodigo, bairroCodigo);
    }

    /**
     * Thin delegation to CidadeService with the branch code and city code, also without a blank
     * check.
     */
    private CidadeVO getCidadeVO(String codFilial, String cidCodigo) throws Exception {
        return cidadeService.getCidadeVO(codFilial, cidCodigo);
    }

    /**
     * Lists the exam-export rules of a branch, one DadosExportaExames per filiaisexamesexportar
     * row, with the destination branch code, its description, the exam code and the exam
     * description. It returns an empty list when the branch has no rules.
     */
    public ArrayList<DadosExportaExames> buscaConfigExportacaoExames(String codigo) throws SQLException {
        StringBuilder bui = new StringBuilder();
        Statement st = Conexao.getStatement();
        ArrayList<DadosExportaExames> dadosExportacao = new ArrayList<>();
        bui.append("select a.fil_coddestino, b.fil_descricao, a.exa_codigo, c.exa_descricao ");
        bui.append("from filiaisexamesexportar a ");
        bui.append("left join filiais_postocoleta b on a.fil_coddestino = b.fil_codigo ");
        // The exam description is taken from the source branch's exam table (a.fil_codigo), not
        // from the destination's. An exam missing there yields a null description instead of
        // dropping the row.
        bui.append("left join exames c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo ");
        bui.append("where a.fil_codigo = ");
        bui.append(codigoNumerico(codigo));

        ResultSet rsExporta = Conexao.executeQuery(st, bui.toString());

        // fil_coddestino is read with getInt, so a NULL destination shows up as 0.
        while (rsExporta.next()) {
            dadosExportacao.add(new DadosExportaExames(rsExporta.getInt("fil_coddestino"), rsExporta.getString("fil_descricao"), rsExporta.getString("exa_codigo"), rsExporta.getString("exa_descricao")));
        }

        return dadosExportacao;
    }

    /**
     * Returns the fil_kodigo values linked to the branch in filiaisweb as one text, ordered by
     * fil_kodigo and joined with comma and space. For example, rows 3, 7 and 12 give "3, 7, 12",
     * and no rows give an empty string.
     */
    public String buscaConfigIntegracaoExportaWeb(String codigo) throws SQLException {
        String filiaisWeb = "";

        StringBuilder bui = new StringBuilder();
        Statement st = Conexao.getStatement();

        bui.append("select a.fil_kodigo ");
        bui.append("from filiaisweb a ");
        bui.append("where a.fil_codigo = ");
        bui.append(codigoNumerico(codigo));
        bui.append(" order by a.fil_kodigo");

        ResultSet rsExporta = Conexao.executeQuery(st, bui.toString());

        while (rsExporta.next()) {
            // A separator is added only once the accumulated text is non-blank, so the first value
            // is never preceded by ", ".
            if (!Funcoes.textoVazio(filiaisWeb)) {
                filiaisWeb += ", ";
            }

            filiaisWeb += rsExporta.getString("fil_kodigo");
        }

        return filiaisWeb;
    }

    /**
     * Returns the usr_codigo values from responsavelcertificado for the branch, ordered by that
     * column and joined by a bare comma. For example, users 10 and 15 give "10,15", and no rows
     * give an empty string.
     */
    public String buscaResponsavelCertificado(String codigo) throws SQLException {
        String usuariosMensagemVencimento = "";

        StringBuilder bui = new StringBuilder();
        Statement st = Conexao.getStatement();

        bui.append("select a.usr_codigo ");
        bui.append("from responsavelcertificado a ");
        bui.append("where a.fil_codigo = ");
        bui.append(codigoNumerico(codigo));
        bui.append(" order by 1 ");

        ResultSet rsUsuarios = Conexao.executeQuery(st, bui.toString());

        // The first row is appended without a separator and the loop adds "," before each later
        // row, so the text never starts or ends with a comma.
        if (rsUsuarios.next()) {
            usuariosMensagemVencimento += rsUsuarios.getString("usr_codigo");

            while (rsUsuarios.next()) {
                usuariosMensagemVencimento += "," + rsUsuarios.getString("usr_codigo");
            }
        }

        return usuariosMensagemVencimento;
    }

    /**
     * Takes a comma-separated list of branch codes and returns export settings. Because only the
     * first row is read, the list holds at most one element, or none when no code matches.
     */
    public List<FilialVOAux> getListFilialVOExportaBaseWeb(String codigoFilial) throws SQLException {
        ArrayList<FilialVOAux> filial = new ArrayList<>();
        StringBuilder bui = new StringBuilder();
        Statement st = Conexao.getStatement();

        // The exportar column is a boolean expression that is true when fil_baseweb is set. It is
        // read as text into TipoBase, so its spelling depends on the JDBC driver.
        bui.append("select fil_baseweb is not null as exportar, fil_webstandalone, fil_webpdf from filiais_postocoleta where fil_codigo in ( ");
        // A null list becomes the text null inside the parentheses, and a malformed item throws
        // NumberFormatException before the query runs.
        bui.append(listaCodigosNumericos(codigoFilial)).append(" )");

        ResultSet rs = Conexao.executeQuery(st, bui.toString());

        if (rs.next()) {
            FilialVOAux filVO = new FilialVOAux();

            filVO.setTipoBase(rs.getString("exportar"));
            filVO.setWebStandAlone(rs.getBoolean("fil_webstandalone"));
            filVO.setWebPdf(rs.getBoolean("fil_webpdf"));
            filial.add(filVO);
        }

        return filial;
    }

    /**
     * Reads the web-export settings of one branch through the caller's statement and returns null
     * when the branch does not exist. Unlike getListFilialVOExportaBaseWeb, TipoBase gets the raw
     * fil_baseweb value.
     */
    public FilialVOAux getDadosExportaBaseWeb(Statement st, String codigoFilial) throws SQLException {
        FilialVOAux filVO = null;
        StringBuilder bui = new StringBuilder();

        bui.append("select fil_baseweb, fil_webstandalone, fil_webpdf from filiais_postocoleta where fil_codigo = ");
        bui.append(codigoNumerico(codigoFilial));

        ResultSet rs = st.executeQuery(bui.toString());

        if (rs.next()) {
            filVO = new FilialVOAux();

            filVO.setTipoBase(rs.getString("fil_baseweb"));
            filVO.setWebStandAlone(rs.getBoolean("fil_webstandalone"));
            filVO.setWebPdf(rs.getBoolean("fil_webpdf"));
        }

        // Only the result set is closed. The statement belongs to the caller and stays open for
        // further use.
        DBUtil.fecharResultSet(rs);

        return filVO;
    }

    /**
     * Same lookup as getDadosExportaBaseWeb, but it also fills the code and the exam-export flag.
     * The code is read from the row, so the returned VO reflects the stored value.
     */
    public FilialVOAux getDadosExportacao(Statement st, String codigoFilial) throws SQLException {
        FilialVOAux filVO = null;
        StringBuilder bui = new StringBuilder();

        bui.append("select fil_codigo, fil_baseweb, fil_webstandalone, fil_webpdf, fil_exportarexames from filiais_postocoleta where fil_codigo = ");
        bui.append(codigoNumerico(codigoFilial));

        ResultSet rs = st.executeQuery(bui.toString());

        if (rs.next()) {
            filVO = new FilialVOAux();

            filVO.setCodigo(rs.getInt("fil_codigo"));
            filVO.setTipoBase(rs.getString("fil_baseweb"));
            filVO.setWebStandAlone(rs.getBoolean("fil_webstandalone"));
            filVO.setWebPdf(rs.getBoolean("fil_webpdf"));
            filVO.setExportarexames(rs.getBoolean("fil_exportarexames"));
        }

        DBUtil.fecharResultSet(rs);

        return filVO;
    }

    /**
     * Tells whether at least one branch, in any branch of the table, has PDF web export enabled
     * and is not standalone. The query has no branch filter.
     */
    public boolean getFilialExportaPDFWeb() throws SQLException {

        StringBuilder buf = new StringBuilder();
        Statement st = Conexao.getStatement();

        buf.append(" select 1 as exportapdf ");
        buf.append(" from filiais_postocoleta ");
        // A NULL fil_webstandalone does not satisfy "= false" in SQL, so such rows are not
        // counted.
        buf.append(" where fil_webpdf and  fil_webstandalone = false ");

        ResultSet rs = Conexao.executeQuery(st, buf.toString());

        if (rs.next()) {
            return true;
        }

        DBUtil.fecharResultSet(rs);

        return false;
    }

    /**
     * Tells whether any branch exports HTML to the web: PDF export off, a non-empty fil_baseweb,
     * and not standalone.
     */
    public boolean getFilialExportaHtmlWeb() throws SQLException {

        StringBuilder buf = new StringBuilder();
        Statement st = Conexao.getStatement();

        buf.append(" select\t 1 as exportahtml ");
        buf.append(" from filiais_postocoleta ");
        buf.append(" where   ");
        // NOT applied to a NULL fil_webpdf yields NULL, so branches whose PDF flag was never set
        // are not counted either.
        buf.append("   NOT fil_webpdf AND (fil_baseweb is not null AND fil_baseweb <> '')  ");
        buf.append("   and fil_webstandalone = false ");

        ResultSet rs = Conexao.executeQuery(st, buf.toString());

        if (rs.next()) {
            return true;
        }

        DBUtil.fecharResultSet(rs);

        return false;
    }

    /**
     * Finds the web settings of the branch that lists filCodigo as a grouped code in filiaisweb.
     * It is the reverse of buscaConfigIntegracaoExportaWeb, which lists the grouped codes of a
     * given branch. It returns null when no branch lists the code.
     */
    public FilialVOAux contemAgrupamento(Statement st, String filCodigo) throws SQLException {
        StringBuilder buf = new StringBuilder();
        FilialVOAux filVO = null;

        buf.append("select distinct a.fil_codigo, b.fil_baseweb, b.fil_webpdf, b.fil_webstandalone from filiaisweb a ");
        buf.append("left join filiais_postocoleta b on a.fil_codigo = b.fil_codigo ");
        // The match is on fil_kodigo, the grouped code, not on the owning fil_codigo.
        buf.append("where a.fil_kodigo = ").append(codigoNumerico(filCodigo));

        ResultSet rs = st.executeQuery(buf.toString());

        // Only the first owner is used if several branches list the same code. Because of the left
        // join, a missing owner row gives a null base and false flags, not a null VO.
        if (rs.next()) {
            filVO = new FilialVOAux();

            filVO.setTipoBase(rs.getString("fil_baseweb"));
            filVO.setWebStandAlone(rs.getBoolean("fil_webstandalone"));
            filVO.setWebPdf(rs.getBoolean("fil_webpdf"));
        }

        DBUtil.fecharResultSet(rs);

        return filVO;
    }

    /**
     * Writes the given DMED XML into fil_xmldmed of the default branch in Variaveis.filialPadrao
     * and returns the value reported by Conexao.executeUpdate.
     */
    public int updateDadosDmed(String xml) throws SQLException {
        StringBuilder buf = new StringBuilder();

        // aspas simples duplicadas para não quebrar o literal SQL
        String xmlEscapado = xml == null ? null : xml.replace("'", "''");

        buf.append(" update filiais_postocoleta ");
        // A null xml is appended as the four letters null inside the quotes, so the column
        // receives that text rather than SQL NULL.
        buf.append("    set fil_xmldmed = '").append(xmlEscapado).append("' ");
        // The fully qualified name refers to the same Variaveis class that is imported above.
        buf.append("  where fil_codigo = ").append(evtevex.comum.Variaveis.filialPadrao);

        int qtde = Conexao.executeUpdate(Variaveis.filialPadrao, Conexao.getStatement(), buf.toString());

        // Runs after every update, whatever count was returned.
        Conexao.arquivaSQL();

        return qtde;
    }

    /**
     * Lists the per-day push-notification messages of a branch, one DTO per row with the day
     * offset, title and message, in the order the database returns them.
     */
    public ArrayList<DiaTituloFraseDTO> buscaDiasFraseAgendameneto(Statement st, int filial) throws SQLException {

        ArrayList<DiaTituloFraseDTO> retorno = new ArrayList<>();
        StringBuilder buf = new StringBuilder();

        buf.append(" select fpu_dias, fpu_mensagem, fpu_titulo from fraseagendamentopush ");
        buf.append("  where fil_codigo = ").append(filial);

        ResultSet rs = st.executeQuery(buf.toString());

        while (rs.next()) {
            DiaTituloFraseDTO dto = new DiaTituloFraseDTO();

            // fpu_dias is read with getInt, so a NULL day becomes 0.
            dto.setDia(rs.getInt("fpu_dias"));
            dto.setTitulo(rs.getString("fpu_titulo"));
            dto.setFrase(rs.getString("fpu_mensagem"));

            retorno.add(dto);
        }

        // The result set is closed here, but the caller's statement is left open.
        rs.close();

        return retorno;
    }

    /**
     * WhatsApp counterpart of buscaDiasFraseAgendameneto. There is no title column, and fwp_campos
     * is stored in the DTO's frase.
     */
    public List<DiaTituloFraseDTO> buscaDiasFraseWppAgendameneto(Statement st, int filial) throws SQLException {

        ArrayList<DiaTituloFraseDTO> retorno = new ArrayList<>();
        StringBuilder buf = new StringBuilder();

        buf.append(" select fwp_dias, fwp_campos from fraseagendamentowhatsapp ");
        buf.append("  where fil_codigo = ").append(filial);

        ResultSet rs = st.executeQuery(buf.toString());

        while (rs.next()) {
            DiaTituloFraseDTO dto = new DiaTituloFraseDTO();

            dto.setDia(rs.getInt("fwp_dias"));
            dto.setFrase(rs.getString("fwp_campos"));

            retorno.add(dto);
        }

        rs.close();

        return retorno;
    }

    /**
     * Lists the ROL access entries of a branch through the caller's statement, one
     * FilialAcessoROLVO per row.
     */
    public List<FilialAcessoROLVO> buscaListaAcessosFilialROL(Statement st, int filial) throws SQLException {
        ArrayList<FilialAcessoROLVO> retorno = new ArrayList<>();
        StringBuilder buf = new StringBuilder();

        buf.append(" select fil_codigo, far_celular, far_nome, far_cpf, far_senhaweb, far_bloqueado, far_databloqueado from filialacessorol ");
        buf.append("  where fil_codigo = ").append(filial);

        ResultSet rs = st.executeQuery(buf.toString());

        while (rs.next()) {
            FilialAcessoROLVO dto = new FilialAcessoROLVO();

            // Each entry gets its own FilialVO holding only the code, not a full branch load.
            FilialVO fil = new FilialVO();
            fil.setCodigo(rs.getInt("fil_codigo"));
            dto.setFilial(fil);
            dto.setCelular(rs.getString("far_celular"));
            dto.setNome(rs.getString("far_nome"));
            dto.setCpf(rs.getString("far_cpf"));
            dto.setSenhaWeb(rs.getString("far_senhaweb"));
            dto.setBloqueado(rs.getBoolean("far_bloqueado"));
            // getDate keeps only the date part, and a NULL column gives null.
            dto.setDataBloqueado(rs.getDate("far_databloqueado"));

            retorno.add(dto);
        }

        rs.close();

        return retorno;
    }

    /**
     * Turns a code into a canonical integer literal by trimming and parsing it as a long. For
     * example, " 0012 " becomes "12" and "-5" stays "-5". Blank or non-digit text, or values
     * beyond the long range, throw NumberFormatException. Null is returned as null.
     */
    private static String codigoNumerico(String codigo) {
        if (codigo == null) {
            return null;
        }
        return String.valueOf(Long.parseLong(codigo.trim()));
    }

    /**
     * Normalizes a comma-separated list of codes one item at a time and rejoins them with ", ".
     * For example, "3, 07,12" gives "3, 7, 12". An empty item such as in "3,,4" throws
     * NumberFormatException.
     */
    private static String listaCodigosNumericos(String codigos) {
        if (codigos == null) {
            return null;
        }
        StringBuilder lista = new StringBuilder();
        // String.split drops trailing empty strings, so "3,4," yields "3, 4", while a lone ""
        // still produces one empty item and throws.
        for (String codigo : codigos.split(",")) {
            if (lista.length() > 0) {
                lista.append(", ");
            }
            lista.append(codigoNumerico(codigo));
        }
        return lista.toString();
    }
}
