/*
 * Finds which exams of a requisition are set up for an external lab or already sent to one, and
 * which lab protocol applies to an exam. Configuration queries join examematcoletalabexterno to
 * labexterno and examerequisicao. Lot queries walk the loteexterno tables and keep only
 * non-reversed lots that have a returned response. createChaves turns the matching exam and
 * material codes into IN conditions, which ExameRequisicaoService.getVOsIn uses to load full exam
 * objects. deveAgruparMultiguias decides first whether several requisitions are searched together.
 * Most queries run on a caller-supplied Statement; estaConfigurado, the public
 * deveAgruparMultiguias and exameJaEnviadoEmAlgumLote get theirs from Conexao.
 */
package evtevex.laboratorio.util.impressao.exame.externo;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.impressao.sql.ValorIn;
import evtevex.laboratorio.util.impressao.sql.ValorInException;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.model.bean.cadastro.exame.LabExternoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.service.recepcao.ExameRequisicaoService;
import evtevex.util.DBUtil;
import evtevex.util.StringUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ImpressaoExameDao {

    /**
     * Shared FROM clause. A configuration row matches a lab and a requisition exam only when all
     * three share fil_codigo, and exam and material also match on the requisition side; callers
     * append their own where clause.
     */
    private static final String TABLE = " FROM       examematcoletalabexterno ele " +
            "INNER JOIN labexterno lae ON         ele.fil_codigo = lae.fil_codigo " +
            "AND        ele.lae_codigo = lae.lae_codigo " +
            "INNER JOIN examerequisicao req ON         ele.fil_codigo = req.fil_codigo " +
            "AND        ele.exa_codigo = req.exa_codigo " +
            "AND        ele.mco_codigo = req.mco_codigo ";

    /**
     * Loads full ExameRequisicaoVO objects from the IN conditions built by createChaves.
     */
    private final ExameRequisicaoService exameRequisicaoService = new ExameRequisicaoService();

    /**
     * Returns true when the exam and material have a configuration row for a lab with the given
     * protocol. Unlike the search methods, it does not filter out blocked rows.
     */
    public boolean estaConfigurado(ExameRequisicaoVO exame, Protocolo protocolo) throws SQLException {

        // Always uses Variaveis.filialPadrao, not the exam's own filial; parseInt throws
        // NumberFormatException if that value is not a plain integer.
        int filial = Integer.parseInt(Variaveis.filialPadrao);
        String codExame = exame.getExame().getCodigo();
        int material = exame.getMaterial().getCodigo();


        StringBuilder sql = new StringBuilder();

        sql.append(" select 1 ");
        sql.append(TABLE);
        sql.append(" where ele.fil_codigo = ? ");
        sql.append(" and ele.exa_codigo = ? ");
        sql.append(" and ele.mco_codigo = ? ");
        sql.append(" and lae.lae_protocolo = ? ");


        // try-with-resources closes the prepared statement and its result even when binding or
        // next() throws.
        try (PreparedStatement prep = Conexao.getPreparedStatement(sql.toString())) {

            prep.setInt(1, filial);
            prep.setString(2, codExame);
            prep.setInt(3, material);
            prep.setString(4, protocolo.getCodigo());

            try (ResultSet diagnosticoBrasil = prep.executeQuery()) {

                return diagnosticoBrasil.next();
            }
        }
    }

    // REFATORAR REPETICOES NOS METODOS DE BUSCAR EXAMES
    public List<ExameRequisicaoVO> buscarExamesConfigurados(ImpressaoVO dados, LabExternoBean labExterno, Statement st, boolean agruparGuiasInterface, String filialPadrao, boolean isColetaWeb) throws SQLException {
        // Stays empty when no unblocked configuration row matches. The grouping check runs before
        // the try, so its SQLException propagates unwrapped.
        List<ExameRequisicaoVO> examesConfigurados = new ArrayList<>();
        boolean agruparMultiguia = deveAgruparMultiguias(dados, labExterno, agruparGuiasInterface, st);
        // Distinct requisition codes later used for req_codigo: every requisition of the group
        // when grouping, otherwise only the main one.
        List<String> req = getChaveRequisicao(dados, agruparMultiguia);

        try {

            StringBuilder sql = new StringBuilder();

            sql.append(" select ");
            sql.append(" ele.fil_codigo, ele.exa_codigo, ele.mco_codigo ");
            sql.append(TABLE);
            sql.append(" where ele.exa_codigo in (").append(ValorIn.criar(dados.getExames())).append(")");
            sql.append(" and ele.mco_codigo in (").append(ValorIn.criar(dados.getMateriais())).append(")");
            // Only the protocol is escaped as text; the lab code and filial are appended as they
            // are.
            sql.append(" and lae.lae_protocolo = ").append(StringUtil.textoDBEscape(labExterno.getProtocolo()));
            sql.append(" and lae.lae_codigo = ").append(labExterno.getCodigo());
            // Restricts req.req_codigo to the group's requisitions, or to requisicaoPrincipal
            // alone.
            sql.append(andReqCodigo(dados, agruparMultiguia));
            sql.append(" and ele.fil_codigo = ").append(dados.filial);
            sql.append(" and ele.ele_bloqueado = false ");

            // The ResultSet is not closed here. createChaves rewinds it, so st must produce
            // scrollable results.
            ResultSet rs = st.executeQuery(sql.toString());

            // createChaves must finish reading rs before getVOsIn reuses st, because executing
            // again on a Statement closes its open ResultSet.
            Map<String, Object> chaves = createChaves(rs, req);

            if (!chaves.isEmpty()) {
                // fil_codigo is added only after the emptiness check, so an empty map still means
                // no match.
                chaves.put("fil_codigo", dados.filial);
                // Passes the caller's filialPadrao; the other search methods use
                // Variaveis.filialPadrao instead.
                examesConfigurados = exameRequisicaoService.getVOsIn(chaves, st, filialPadrao, isColetaWeb);
            }

            return examesConfigurados;
        } catch (ValorInException | ThreadDaoException e) {
            throw new SQLException(e);
        }

    }

    /**
     * Same flow as buscarExamesConfigurados, but an exam counts only if it sits in a non-reversed
     * lot with a returned response. Here the grouping check runs inside the try.
     */
    public List<ExameRequisicaoVO> buscarExamesComLoteCriado(ImpressaoVO dados, LabExternoBean labExterno, Statement st, boolean agruparGuiasInterface, boolean isColetaWeb) throws SQLException {
        List<ExameRequisicaoVO> examesConfigurados = new ArrayList<>();

        try {
            boolean agruparMultiguia = deveAgruparMultiguias(dados, labExterno, agruparGuiasInterface, st);
            List<String> req = getChaveRequisicao(dados, agruparMultiguia);

            ResultSet rs = st.executeQuery(getSqlExameComLoteCriado(dados, labExterno, agruparMultiguia, req).toString());

            Map<String, Object> chaves = createChaves(rs, req);

            if (!chaves.isEmpty()) {
                chaves.put("fil_codigo", dados.filial);
                examesConfigurados = exameRequisicaoService.getVOsIn(chaves, st, Variaveis.filialPadrao, isColetaWeb);
            }

            return examesConfigurados;
        } catch (ValorInException | ThreadDaoException e) {
            throw new SQLException(e);
        }

    }

    /**
     * All three lot levels must have a null reversal user and date. The requisition row also needs
     * leq_retornows longer than one character, so an empty or one-character response does not
     * count as a created lot.
     */
    private StringBuilder getSqlExameComLoteCriado(ImpressaoVO dados, LabExternoBean labExterno, boolean deveAgruparMultiguias, List<String> req) throws ValorInException {
        StringBuilder sql = new StringBuilder();

        sql.append(" select lab.lae_protocolo, exa_codigo, mco_codigo ");
        sql.append(" from loteexternoexamerequisicao leer ");
        sql.append(" join loteexternorequisicao ler on leer.fil_codigo = ler.fil_codigo and leer.lex_codigo = ler.lex_codigo  ");
        sql.append(" and leer.lae_codigo = ler.lae_codigo and leer.req_codigo = ler.req_codigo and leer.fil_kodigo = ler.fil_kodigo ");
        sql.append(" join loteexterno le on leer.fil_codigo = le.fil_codigo and leer.lex_codigo = le.lex_codigo and leer.lae_codigo = le.lae_codigo  ");
        sql.append(" join labexterno lab on leer.fil_kodigo = lab.fil_codigo and leer.lae_codigo = lab.lae_codigo ");
        // Requisitions are matched on leer.fil_kodigo, the same column that is joined to
        // labexterno.fil_codigo.
        sql.append(" where leer.fil_kodigo = ").append(dados.filial);

        // When grouping, req holds the distinct codes from getChaveRequisicao; otherwise only
        // requisicaoPrincipal is compared.
        if (deveAgruparMultiguias) {
            sql.append(" and leer.req_codigo in ( ").append(ValorIn.criar(req)).append(")");
        } else {
            sql.append(" and leer.req_codigo = ").append(dados.requisicaoPrincipal);
        }

        sql.append(" and leer.exa_codigo in (").append(ValorIn.criar(dados.getExames())).append(") ");
        sql.append(" and leer.mco_codigo in ( ").append(ValorIn.criar(dados.getMateriais())).append(") ");
        sql.append(" and lab.lae_protocolo = ").append(StringUtil.textoDBEscape(labExterno.getProtocolo()));
        sql.append(" and leer.usr_codestorno is null and leer.ler_datahoraestorno is null ");
        sql.append(" and ler.usr_codestorno is null and ler.leq_dataestorno is null ");
        sql.append(" and le.usr_codestorno is null and le.lex_dataestorno is null ");
        sql.append(" and ler.leq_retornows is not null and length(ler.leq_retornows) > 1 ");
        return sql;
    }

    /**
     * Example: grouping with requisitions [10, 10, 12] gives [10, 12]; without grouping and
     * requisicaoPrincipal 10, it gives [10]. Deduplication runs only for more than one entry,
     * where it can matter.
     */
    private List<String> getChaveRequisicao(ImpressaoVO dados, boolean agruparMultiguia) {
        List<String> req = new ArrayList<>();

        if (agruparMultiguia) {
            req.addAll(dados.getRequisicoes());
        } else {
            req.add(String.valueOf(dados.requisicaoPrincipal));
        }

        return req.size() > 1 ? req.stream().distinct().collect(Collectors.toList()) : req;
    }

    /**
     * Unlike getChaveRequisicao, this passes getRequisicoes to ValorIn without removing
     * duplicates.
     */
    private StringBuilder andReqCodigo(ImpressaoVO dados, boolean agruparMultiguia) throws ValorInException {
        StringBuilder req = new StringBuilder();

        if (agruparMultiguia) {
            req.append(" and req.req_codigo in (").append(ValorIn.criar(dados.getRequisicoes())).append(")");
        } else {
            req.append(" and req.req_codigo = ").append(dados.requisicaoPrincipal);
        }
        return req;
    }

    /**
     * The database is asked only when agruparGuiasInterface is false, because || skips the DBUtil
     * call once the flag is true.
     */
    private boolean deveAgruparMultiguias(ImpressaoVO dados, Protocolo protocolo, boolean agruparGuiasInterface, Statement st) throws SQLException {
        return agruparGuiasInterface || DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, dados.filial, dados.requisicaoPrincipal,
                dados.getExames(), dados.getMateriais(), protocolo);
    }

    private boolean deveAgruparMultiguias(ImpressaoVO dados, LabExternoBean labExterno, boolean agruparGuiasInterface,
                                          Statement st) throws SQLException {

        // Converts the lab's protocol code into a Protocolo before running the same check.
        Protocolo protocolo = Protocolo.getProtocolo(labExterno.getProtocolo());

        return agruparGuiasInterface || DBUtil.requisicaoAgrupaMultiguiasLabExterno(st, dados.filial, dados.requisicaoPrincipal,
                dados.getExames(), dados.getMateriais(), protocolo);
    }

    /**
     * Reads the global ParametrosGerais flag, uses a Statement from Conexao, and calls the DBUtil
     * overload that takes no exams or materials.
     */
    public boolean deveAgruparMultiguias(ImpressaoVO dados, Protocolo protocolo) throws SQLException {
        return ParametrosGerais.isAgruparGuiasInterface() || DBUtil.requisicaoAgrupaMultiguiasLabExterno(Conexao.getStatement(), dados.filial, dados.requisicaoPrincipal, protocolo);
    }

    /**
     * Like buscarExamesConfigurados but without a lab code filter: any lab with the protocol
     * counts, as long as its unblocked configuration row has ele_padrao true.
     */
    public List<ExameRequisicaoVO> buscarExamesConfiguradosPadrao(ImpressaoVO dados, Protocolo protocolo, Statement st, boolean agruparGuiasInterface, boolean isColetaWeb) throws SQLException {
        List<ExameRequisicaoVO> examesConfigurados = new ArrayList<>();

        boolean deveAgruparMultiguias = deveAgruparMultiguias(dados, protocolo, agruparGuiasInterface, st);
        List<String> req = getChaveRequisicao(dados, deveAgruparMultiguias);

        try {

            StringBuilder sql = new StringBuilder();

            sql.append(" select ");
            sql.append(" ele.fil_codigo, ele.exa_codigo, ele.mco_codigo ");
            sql.append(TABLE);
            sql.append(" where ");
            sql.append(" ele.exa_codigo in (").append(ValorIn.criar(dados.getExames())).append(")");
            sql.append(" and ele.mco_codigo in (").append(ValorIn.criar(dados.getMateriais())).append(")");
            sql.append(" and lae.lae_protocolo = ").append(StringUtil.textoDBEscape(protocolo.getCodigo()));
            sql.append(" and ele.fil_codigo = ").append(dados.filial);
            sql.append(" and ele.ele_bloqueado = false ");
            // ele_padrao is tested as a boolean column, so only rows where it is true match.
            sql.append(" and ele.ele_padrao");

            if (deveAgruparMultiguias) {
                sql.append(" and req_codigo in ( ").append(ValorIn.criar(req)).append(")");
            } else {
                sql.append(" and req_codigo = ").append(dados.requisicaoPrincipal);
            }

            ResultSet rs = st.executeQuery(sql.toString());


            Map<String, Object> chaves = createChaves(rs, req);

            if (!chaves.isEmpty()) {
                chaves.put("fil_codigo", dados.filial);
                examesConfigurados = exameRequisicaoService.getVOsIn(chaves, st, Variaveis.filialPadrao, isColetaWeb);
            }

            return examesConfigurados;
        } catch (ValorInException | ThreadDaoException e) {
            throw new SQLException(e);
        }

    }

    /**
     * Returns an empty map when rs has no rows. Otherwise it gathers the distinct exam and
     * material codes read and stores them, along with the given requisitions, as ValorIn values
     * keyed by column name. For example, rows (A,1), (A,2) give exam {A} and material {1,2}.
     */
    private Map<String, Object> createChaves(ResultSet rs, List<String> requisicoes) throws SQLException {
        HashMap<String, Object> chaves = new HashMap<>();

        try {
            if (rs.next()) {
                Set<String> material = new HashSet<>();
                Set<String> exame = new HashSet<>();

                // The first next() used up a row to test for emptiness, so the cursor moves back.
                // This requires a scrollable ResultSet; on a forward-only one, beforeFirst throws
                // SQLException.
                rs.beforeFirst();

                while (rs.next()) {
                    exame.add(rs.getString("exa_codigo"));
                    material.add(rs.getString("mco_codigo"));
                }

                // Requisitions come from the caller, not from rs, because none of the queries that
                // feed this method select req_codigo.
                ValorIn condicaoRequisicao = ValorIn.criar(requisicoes);
                ValorIn condicaoExame = ValorIn.criar(exame);
                ValorIn condicaoMaterial = ValorIn.criar(material);

                chaves.put("req_codigo", condicaoRequisicao);
                chaves.put("exa_codigo", condicaoExame);
                chaves.put("mco_codigo", condicaoMaterial);
            }

            return chaves;
        } catch (ValorInException e) {
            throw new SQLException(e);
        }
    }

    /**
     * Returns the protocol of the default lab configured for this exam and material, reading only
     * the first row. It returns an empty string when the requisition has no such exam row, and
     * null when the row exists but the left joins find no default lab, since getString gives null
     * for SQL NULL.
     */
    public String pesquisarProtocoloLabExternoPadraoPorExame(ExameRequisicaoVO exameVO, Statement st) throws SQLException {

        StringBuilder sql = new StringBuilder(" select l.lae_protocolo ");
        sql.append(" from  examerequisicao er");
        sql.append(" left join examematcoletalabexterno e on " +
                "er.fil_codigo = e.fil_codigo " +
                "and er.exa_codigo = e.exa_codigo " +
                "and er.mco_codigo = e.mco_codigo " +
                "and e.ele_padrao = true ");
        sql.append(" left join labexterno l on l.fil_codigo = e.fil_codigo and l.lae_codigo = e.lae_codigo ");
        sql.append(" where ");
        sql.append(" er.fil_codigo = ").append(exameVO.getFilial().getCodigo());
        sql.append(" and er.req_codigo = ").append(exameVO.getRequisicao());
        sql.append(" and er.exa_codigo = ").append(StringUtil.textoDBEscape(exameVO.getExame().getCodigo()));
        sql.append(" and er.mco_codigo = ").append(exameVO.getMaterial().getCodigo());

        String protocolo = "";
        ResultSet rs = st.executeQuery(sql.toString());
        if (rs.next()) {
            protocolo = rs.getString("lae_protocolo");
        }
        return protocolo;

    }

    /**
     * Returns the protocol of the lab whose non-reversed lot with a returned response holds this
     * exam, or an empty string when there is none; if several lots match, only the first row is
     * read.
     */
    public String pesquisarProtocoloLabExternoPorLoteEnviado(ExameRequisicaoVO exameVO, Statement st) throws SQLException {
        StringBuilder sql = new StringBuilder(" select lab.lae_protocolo ");
        sql.append(" from loteexternoexamerequisicao leer ");
        sql.append(" join loteexternorequisicao ler ");
        sql.append(" on leer.fil_codigo = ler.fil_codigo ");
        sql.append(" and leer.lex_codigo = ler.lex_codigo ");
        sql.append(" and leer.lae_codigo = ler.lae_codigo ");
        sql.append(" and leer.req_codigo = ler.req_codigo ");
        sql.append(" and leer.fil_kodigo = ler.fil_kodigo ");
        sql.append(" join loteexterno le ");
        sql.append(" on leer.fil_codigo = le.fil_codigo ");
        sql.append(" and leer.lex_codigo = le.lex_codigo ");
        sql.append(" and leer.lae_codigo = le.lae_codigo ");
        sql.append(" join labexterno lab ");
        sql.append(" on leer.fil_kodigo = lab.fil_codigo ");
        sql.append(" and leer.lae_codigo = lab.lae_codigo ");

        sql.append(" where leer.fil_kodigo = ").append(exameVO.getFilial().getCodigo());
        sql.append(" and leer.req_codigo = ").append(exameVO.getRequisicao());
        sql.append(" and leer.exa_codigo = ").append(StringUtil.textoDBEscape(exameVO.getExame().getCodigo()));
        sql.append(" and leer.mco_codigo = ").append(exameVO.getMaterial().getCodigo());
        sql.append(" and leer.usr_codestorno is null and leer.ler_datahoraestorno is null ");
        sql.append(" and ler.usr_codestorno is null and ler.leq_dataestorno is null ");
        sql.append(" and le.usr_codestorno is null and le.lex_dataestorno is null ");
        sql.append(" and ler.leq_retornows is not null and length(ler.leq_retornows) > 1 ");


        ResultSet rs = st.executeQuery(sql.toString());
        return rs.next() ? rs.getString("lae_protocolo") : "";
    }


    /**
     * True when a non-reversed lot with a non-null response holds this exam and material for one
     * of the listed requisitions in codFilial. The where conditions on ler and leer discard rows
     * where those left joins found nothing.
     */
    public Boolean exameJaEnviadoEmAlgumLote(ExameRequisicaoVO exame, Integer codFilial, String codRequisicoes) throws SQLException {
        Boolean enviado = false;
        StringBuilder sql = new StringBuilder(" select le.lex_codigo ");
        sql.append(" from loteexterno le ");
        sql.append(" left join loteexternorequisicao ler on le.fil_codigo = ler.fil_codigo and le.lex_codigo = ler.lex_codigo and le.lae_codigo = ler.lae_codigo ");
        sql.append(" left join loteexternoexamerequisicao leer on ler.fil_codigo = leer.fil_codigo and ler.lex_codigo = leer.lex_codigo and ler.req_codigo = leer.req_codigo and ler.lae_codigo = leer.lae_codigo and ler.fil_kodigo = leer.fil_kodigo ");
        sql.append(" where ler.fil_kodigo = ").append(codFilial);
        sql.append(" and leer.exa_codigo = ").append(StringUtil.textoDBEscape(exame.getExame().getCodigo()));
        sql.append(" and leer.mco_codigo = ").append(exame.getMaterial().getCodigo());
        sql.append(" and (le.lex_dataestorno is null and le.usr_codestorno is null and ler.leq_dataestorno is null and ler.usr_codestorno is null) ");
        sql.append(" and ler.leq_retornows is not null ");
        try {
            // codRequisicoes is a comma-separated list; listarRequisicoes strips any quotes before
            // ValorIn builds the list.
            sql.append(" and ler.req_codigo in ( ").append(ValorIn.criar(listarRequisicoes(codRequisicoes))).append(")");
        } catch (ValorInException e) {
            throw new SQLException(e);
        }

        // Uses its own Statement from Conexao, closed in finally; any failure, including non-SQL
        // ones, is rethrown as SQLException.
        Statement st = Conexao.getStatement();

        try {
            ResultSet rs = Conexao.executeQuery(st, sql);
            rs = Conexao.executeQuery(st, sql);
            enviado = rs.next();
            rs.close();
        } catch (Exception e) {
            throw new SQLException(e);
        } finally {
            st.close();
        }

        return enviado;
    }

    /**
     * Example: "'10', 12 ,,''" gives [10, 12]. Each piece is trimmed, a surrounding pair of single
     * quotes is removed, and empty results are dropped. A lone quote character is kept, because of
     * the length check. A null argument throws NullPointerException.
     */
    private static List<String> listarRequisicoes(String codRequisicoes) {
        List<String> requisicoes = new ArrayList<>();
        for (String codigo : codRequisicoes.split(",")) {
            String valor = codigo.trim();
            if (valor.length() > 1 && valor.startsWith("'") && valor.endsWith("'")) {
                valor = valor.substring(1, valor.length() - 1);
            }
            if (!valor.isEmpty()) {
                requisicoes.add(valor);
            }
        }
        return requisicoes;
    }
}
