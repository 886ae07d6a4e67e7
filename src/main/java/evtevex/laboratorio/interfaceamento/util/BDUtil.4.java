package evtevex.laboratorio.interfaceamento.util;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Static helpers that read and write the interfacing tables. Most methods are static synchronized,
 * so they run one at a time on the class lock; getReqMultiGuias, getReqMultiGuiasWithZeros,
 * getExamesLIS with five arguments and getExamesLISDesm are not, and can run alongside them.
 */
public class BDUtil {

    /**
     * Values go through DBUtil.bdText before they are concatenated into the update. Only the
     * examerequisicao row matching filial, exam, material and requisition is changed.
     */
    public static synchronized void setReagenteLoteESerial(Statement st,
            String fil_codigo, String exa_codigo, String mco_codigo,
            String req_codigo, String exr_lotereag, String exr_serialreag)
            throws SQLException {

        exr_lotereag = DBUtil.bdText(exr_lotereag);
        exr_serialreag = DBUtil.bdText(exr_serialreag);

        StringBuilder query = new StringBuilder();
        query.append("update examerequisicao set exr_lotereag = ");
        query.append(exr_lotereag);
        query.append(", exr_serialreag = ");
        query.append(exr_serialreag);
        query.append(" where fil_codigo = ");
        query.append(DBUtil.bdText(fil_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ");
        query.append(DBUtil.bdText(mco_codigo));
        query.append(" and req_codigo = ");
        query.append(DBUtil.bdText(req_codigo));

        Conexao.executeUpdate(fil_codigo, st, query.toString());
    }

    /**
     * Quando de um recipiente com codigo informado for enviado
     * uma requisicao dos exames nele contidos com situacao
     * informada, essa requisicao deve ser somente sobrescrita:
     *
     * <ul>
     * <li>Apaga todos os exames relacionados aquela requisicao
     * nesse recipiente (tabela interfaceexamerequisicao);
     * <li>Apaga todos os exames marcados como desmembrados do
     * recipiente especificado (tabela interfaceexamerequisicaodesm);
     * <li>Retira o atributo nos da tabela "examerequisicao" acusando
     * que aquele exame nao foi interfaciado;
     * </ul>
     *
     * @param fil_codigo Codigo da filial
     * @param int_codigo Codigo do equipamento
     * @param req_codigo Codigo de requisicao
     * @param rec_codigo Codigo do recipiente onde devem ser apagados os
     * exames
     * @param situacao Situacao na qual deve ser "apagado"
     * @throws SQLException Caso ocorra alguma excecao com o banco de dados
     */
    public static synchronized void deletarExamesPorRecipienteSituacao(
            Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String rec_codigo, int situacao)
            throws SQLException {

        //1.recuperar todos os exames que serao sobrescritos (apagados)
        class Req {

            protected String requisicao, exame, material;

            public Req(String requisicao, String exame, String material) {
                this.requisicao = requisicao;
                this.exame = exame;
                this.material = material;
            }
        }

        // The exam and material pairs must be read before step 2, because the delete removes the
        // rows that step 4 needs in order to clear exr_interfaciado.
        ArrayList<Req> requisicoesParaDesmarcar = new ArrayList<>();
        StringBuilder query = new StringBuilder();
        query.append("select exa_codigo, req_codigo, mco_codigo from ")
            .append("interfaceexamerequisicao")
            .append(" where fil_codigo = ").append(DBUtil.bdText(fil_codigo))
            .append(" and int_codigo = ").append(DBUtil.bdText(int_codigo))
            .append(" and req_codigo = ").append(DBUtil.bdText(req_codigo))
            .append(" and rec_codigo = ").append(DBUtil.bdText(rec_codigo))
            .append(" and ier_situacao = ").append(situacao);

        ResultSet rs = Conexao.executeQuery(st, query.toString());
        while (rs.next()) {
            // The requisition comes from the parameter, not the row. The select filters on
            // req_codigo, so every row has the same value.
            requisicoesParaDesmarcar.add(new Req(req_codigo,
                    rs.getString("exa_codigo"),
                    rs.getString("mco_codigo")));
        }

        //2. apagar esses exames
        query.setLength(0);
        query.append("delete from interfaceexamerequisicao");
        query.append(" where fil_codigo = ").append(DBUtil.bdText(fil_codigo));
        query.append(" and int_codigo = ").append(DBUtil.bdText(int_codigo));
        query.append(" and req_codigo = ").append(DBUtil.bdText(req_codigo));
        query.append(" and rec_codigo = ").append(DBUtil.bdText(rec_codigo));
        query.append(" and ier_situacao = ").append(situacao);

        Conexao.executeUpdate(fil_codigo, st, query.toString());

        //3. apagar todos de desmembrar
        query.setLength(0);
        // This delete has no situacao filter. It removes every split row for the recipient,
        // whatever its state.
        query.append("delete from interfaceexamerequisicaodesm");
        query.append(" where fil_codigo = ").append(DBUtil.bdText(fil_codigo));
        query.append(" and int_codigo = ").append(DBUtil.bdText(int_codigo));
        query.append(" and req_codigo = ").append(DBUtil.bdText(req_codigo));
        query.append(" and rec_codigo = ").append(DBUtil.bdText(rec_codigo));

        Conexao.executeUpdate(fil_codigo, st, query.toString());

        //4. para cada, informar que nao foi interfaciado
        for (Req r : requisicoesParaDesmarcar) {
            query.setLength(0);
            query.setLength(0);
            query.append("update examerequisicao set exr_interfaciado = false ");
            query.append(" where fil_codigo = ").append(DBUtil.bdText(fil_codigo));
            query.append(" and req_codigo = ").append(DBUtil.bdText(req_codigo));
            query.append(" and mco_codigo = ").append(DBUtil.bdText(r.material));
            query.append(" and exa_codigo = ").append(DBUtil.bdText(r.exame));
            Conexao.executeUpdate(fil_codigo, st, query.toString());
        }
    }

    /**
     * Deletes one exam from both interfacing tables and then marks it as not interfaced. The last
     * update runs even if neither delete removed any row.
     */
    public static synchronized void deletarExame(Statement st,
            String fil_codigo, String int_codigo, String req_codigo,
            String exa_codigo, String mco_codigo, String rec_codigo)
            throws SQLException {
        StringBuilder query = new StringBuilder();
        query.append("delete from interfaceexamerequisicao");
        query.append(" where fil_codigo = ").append(DBUtil.bdText(fil_codigo));
        query.append(" and int_codigo = ").append(DBUtil.bdText(int_codigo));
        query.append(" and req_codigo = ").append(DBUtil.bdText(req_codigo));
        query.append(" and exa_codigo = ").append(DBUtil.bdText(exa_codigo));
        query.append(" and rec_codigo = ").append(DBUtil.bdText(rec_codigo));
        query.append(" and mco_codigo = ").append(DBUtil.bdText(mco_codigo));

        Conexao.executeUpdate(fil_codigo, st, query.toString());

        query.setLength(0);
        query.append("delete from interfaceexamerequisicaodesm");
        query.append(" where fil_codigo = ").append(DBUtil.bdText(fil_codigo));
        query.append(" and int_codigo = ").append(DBUtil.bdText(int_codigo));
        query.append(" and req_codigo = ").append(DBUtil.bdText(req_codigo));
        query.append(" and exa_codigo = ").append(DBUtil.bdText(exa_codigo));
        query.append(" and rec_codigo = ").append(DBUtil.bdText(rec_codigo));
        query.append(" and mco_codigo = ").append(DBUtil.bdText(mco_codigo));

        Conexao.executeUpdate(fil_codigo, st, query.toString());

        query.setLength(0);
        query.append("update examerequisicao set exr_interfaciado = false ");
        query.append(" where fil_codigo = ").append(DBUtil.bdText(fil_codigo));
        query.append(" and req_codigo = ").append(DBUtil.bdText(req_codigo));
        query.append(" and mco_codigo = ").append(DBUtil.bdText(mco_codigo));
        query.append(" and exa_codigo = ").append(DBUtil.bdText(exa_codigo));

        Conexao.executeUpdate(fil_codigo, st, query.toString());
    }

    /**
     * Deletes every interfaceexamerequisicao row for the equipment in this filial, across all
     * requisitions. interfaceexamerequisicaodesm and examerequisicao are not changed.
     */
    public static synchronized void limparBaseLocal(Statement st,
            String fil_codigo, String int_codigo) throws SQLException {

        StringBuilder query = new StringBuilder();
        query.append("delete from interfaceexamerequisicao");
        query.append(" where fil_codigo = ").append(DBUtil.bdText(fil_codigo));
        query.append(" and int_codigo = ").append(DBUtil.bdText(int_codigo));

        Conexao.executeUpdate(fil_codigo, st, query.toString());
    }

    /**
     * Retorna a contagem de exames da requisicao
     */
    public static synchronized int getContagemExames(String fil_codigo,
            String req_codigo)
            throws SQLException {

        int count = 0;

        StringBuilder query = new StringBuilder();
        // Counts rows for the requisition across all equipments and recipients. A count query
        // always returns one row, so the else branch is reached only when there is no result set
        // at all.
        query.append("select count(req_codigo) as contagem ")
            .append("from interfaceexamerequisicao")
            .append(" where fil_codigo = ")
            .append(DBUtil.bdText(fil_codigo))
            .append(" and req_codigo = ")
            .append(DBUtil.bdText(req_codigo));

        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        if (rs != null && rs.next()) {
            count += rs.getInt("contagem");
            ps.close();
        } else {
            ps.close();
            throw new SQLException("Erro ao contar exames da requisição no banco de dados.");
        }

        return count;
    }

    /**
     * Returns emi_alternativo from the first matching row. Returns null when nothing matches or
     * the column is null.
     */
    public static synchronized String getExmCodigoAlternativo(
            String fil_codigo, String exa_codigo, String mco_codigo,
            String int_codigo) throws SQLException {

        StringBuilder query = new StringBuilder();
        query.append("select emi_alternativo ")
            .append("from examematinterface")
            .append(" where fil_codigo = ").append(DBUtil.bdText(fil_codigo))
            .append(" and exa_codigo = ").append(DBUtil.bdText(exa_codigo))
            .append(" and mco_codigo = ").append(DBUtil.bdText(mco_codigo))
            .append(" and int_codigo = ").append(DBUtil.bdText(int_codigo));

        Statement st = Conexao.getStatement();
        String retorno = null;

        ResultSet rs = st.executeQuery(query.toString());
        if (rs != null && rs.next()) {
            retorno = rs.getString("emi_alternativo");
        }

        st.close();

        return retorno;
    }

    public static synchronized Registro getCodigoExame(String fil_codigo,
            String alternativo, String req_codigo)
            throws SQLException {

        StringBuilder query = new StringBuilder();
        // Only exams that already have an interfaceexamerequisicao row for req_codigo can match,
        // because the where clause tests ier.req_codigo. Only the first row is returned, and with
        // no order by it is whichever row the database yields first.
        query.append("select ex.exa_codigo, ex.mco_codigo, ier.rec_codigo ")
            .append("from examematinterface ex ")
            .append("left join interfaceexamerequisicao ier on (ex.fil_codigo = ier.fil_codigo and ex.mco_codigo = ier.mco_codigo and ex.exa_codigo = ier.exa_codigo)")
            .append(" where ex.fil_codigo =").append(DBUtil.bdText(fil_codigo))
            .append(" and ex.emi_alternativo = ")
            .append(DBUtil.bdText(alternativo))
            .append(" and ier.req_codigo =").append(DBUtil.bdText(req_codigo));

        Statement st = Conexao.getStatement();
        Registro retorno = null;

        ResultSet rs = st.executeQuery(query.toString());
        int i = 0;
        if (rs.next()) {
            retorno = new Registro(rs);
        }
        st.close();

        return retorno;
    }

    public static synchronized Registro getCodExameAlternativoDesm(
            String fil_codigo, String alternativo, String int_codigo)
            throws SQLException {

        StringBuilder query = new StringBuilder();
        // The filter on ier.int_codigo keeps only exams that have a split row for this equipment.
        // Only the first row is returned, or null if there is none.
        query.append(" select ier.exa_codigo, ier.mco_codigo, ier.int_codigo ")
            .append(" from examematinterface r ")
            .append(" left join examematintdesmembrar ier ")
            .append(" on (r.exa_codigo = ier.exa_kodigo and r.fil_codigo = ier.fil_codigo and r.mco_codigo = ier.mco_codigo) ")
            .append(" where r.fil_codigo = ").append(DBUtil.bdText(fil_codigo))
            .append(" and r.emi_alternativo = ")
            .append(DBUtil.bdText(alternativo))
            .append(" and ier.int_codigo = ").append(DBUtil.bdText(int_codigo));

        Statement st = Conexao.getStatement();
        Registro retorno = null;

        ResultSet rs = st.executeQuery(query.toString());
        int i = 0;
        if (rs.next()) {
            retorno = new Registro(rs);
        }
        st.close();

        return retorno;
    }

    /**
     * Returns emi_material from the first matching row, or null.
     */
    public static synchronized String getExmEquipamentoMaterial(
            String fil_codigo, String exa_codigo, String mco_codigo,
            String int_codigo) throws SQLException {

        StringBuilder query = new StringBuilder();
        query.append("select emi_material ")
            .append("from examematinterface")
            .append(" where fil_codigo = ").append(DBUtil.bdText(fil_codigo))
            .append(" and exa_codigo = ").append(DBUtil.bdText(exa_codigo))
            .append(" and mco_codigo = ").append(DBUtil.bdText(mco_codigo))
            .append(" and int_codigo = ").append(DBUtil.bdText(int_codigo));

        Statement st = Conexao.getStatement();
        String retorno = null;

        ResultSet rs = st.executeQuery(query.toString());
        if (rs != null && rs.next()) {
            retorno = rs.getString("emi_material");
        }

        st.close();

        return retorno;
    }

    public static synchronized ExameMaterial[] getExamesLIS(String fil_codigo,
            String int_codigo, String emi_alternativo)
            throws SQLException {

        StringBuilder query = new StringBuilder();
        query.append("select exa_codigo, mco_codigo ")
            .append("from examematinterface")
            .append(" where fil_codigo = ").append(DBUtil.bdText(fil_codigo))
            .append(" and int_codigo = ").append(DBUtil.bdText(int_codigo))
            .append(" and emi_alternativo = ")
            .append(DBUtil.bdText(emi_alternativo))
            .append(" order by exa_codigo desc");

        // DBUtil.qtdeRegistros sizes the array. The loop then fills it from the last slot
        // backward, which reverses the descending order of the query. For example, rows C, B, A
        // with i = 3 give exames[2] = C, [1] = B, [0] = A, so the result is ascending.
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        int i = DBUtil.qtdeRegistros(rs);
        ExameMaterial[] exames = new ExameMaterial[i];
        while (rs != null && rs.next()) {
            exames[--i] = new ExameMaterial(rs.getString("exa_codigo"),
                    rs.getInt("mco_codigo"));
        }

        ps.close();

        return exames;
    }

    public static synchronized ExameMaterial[] getExamesReqLIS(
            String fil_codigo, String int_codigo, String req_codigo, String rec_codigo)
            throws SQLException {

        StringBuilder query = new StringBuilder();
        // An exam is included if its own rec_codigo matches, or if a row in the split table
        // matches through rec_kodigo. The array is filled backward as in getExamesLIS, so the
        // result ends up ascending by exa_codigo.
        query.append("select ier.exa_codigo, ier.mco_codigo from interfaceexamerequisicao ier  ")
                .append("left join interfaceexamerequisicaodesm ierd on (ier.fil_codigo = ierd.fil_codigo")
                .append(" and ier.req_codigo = ierd.req_codigo")
                .append(" and ier.rec_codigo = ierd.rec_codigo")
                .append(" and ier.exa_codigo = ierd.exa_codigo")
                .append(" and ier.mco_codigo = ierd.mco_codigo)")
                .append("where ier.fil_codigo =")
                .append(DBUtil.bdText(fil_codigo))
                .append(" and ier.int_codigo = ").append(DBUtil.bdText(int_codigo))
                .append(" and ier.req_codigo = ").append(DBUtil.bdText(req_codigo))
                .append(" and (ier.rec_codigo = ").append(DBUtil.bdText(rec_codigo))
                .append("or ierd.rec_kodigo = ").append(DBUtil.bdText(rec_codigo)).append(")")
                .append(" order by ier.exa_codigo desc");


        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        int i = DBUtil.qtdeRegistros(rs);
        ExameMaterial[] exames = new ExameMaterial[i];
        while (rs != null && rs.next()) {
            exames[--i] = new ExameMaterial(rs.getString("exa_codigo"), rs.getInt("mco_codigo"));
        }

        ps.close();

        return exames;
    }

    /**
     * Every code except emi_alternativo is parsed with Integer.parseInt. A null or non-numeric
     * value throws NumberFormatException before the query runs. Only situations 0, 1, 3, 4 and 5
     * are accepted. Only the first row is returned, with no ordering.
     */
    public static ExameMaterial getExamesLIS(String fil_codigo,
            String req_codigo, String rec_codigo, String int_codigo,
            String emi_alternativo) throws SQLException {

        StringBuilder query = new StringBuilder();
        query.append("select b.exa_codigo ")
            .append("      ,b.mco_codigo ")
            .append("  from interfaceexamerequisicao a ")
            .append("  left join examematinterface b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo and a.mco_codigo = b.mco_codigo and a.int_codigo = b.int_codigo ")
            .append(" where a.fil_codigo = ? ")
            .append("   and a.req_codigo = ? ")
            .append("   and a.rec_codigo = ? ")
            .append("   and a.int_codigo = ? ")
            .append("   and b.emi_alternativo = ? ")
            .append("   and a.ier_situacao in(?, ?, ?, ?, ?) ");

        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());

        ps.setInt(1, Integer.parseInt(fil_codigo));
        ps.setInt(2, Integer.parseInt(req_codigo));
        ps.setInt(3, Integer.parseInt(rec_codigo));
        ps.setInt(4, Integer.parseInt(int_codigo));
        ps.setString(5, StringUtil.textoDB(emi_alternativo));
        ps.setInt(6, 0);
        ps.setInt(7, 1);
        ps.setInt(8, 3);
        ps.setInt(9, 4);
        ps.setInt(10, 5);

        ResultSet rs = Conexao.executeQuery(ps);

        ExameMaterial exame = null;
        if (rs.next()) {
            exame = new ExameMaterial(rs.getString("exa_codigo"), rs.getInt("mco_codigo"));
        }

        ps.close();

        return exame;
    }

    @Deprecated
    public static ExameMaterial getExamesLISDesm(String fil_codigo,
            String req_codigo, String rec_codigo, String int_codigo,
            String emi_alternativo) throws SQLException {
        // Returns an exam only when exactly one row matches. Zero rows or several rows both give
        // null.
        StringBuilder query = new StringBuilder();
        query.append("select b.exa_codigo, b.mco_codigo ")
            .append("from  interfaceexamerequisicaodesm a");
        query.append(" left join examematinterface b on a.fil_codigo = b.fil_codigo and a.exa_kodigo = b.exa_codigo and a.mco_kodigo = b.mco_codigo and a.int_codigo = b.int_codigo ");
        query.append(" where a.fil_codigo = ").append(DBUtil.bdText(fil_codigo))
            .append(" and a.req_codigo = ").append(DBUtil.bdText(req_codigo))
            .append(" and a.rec_codigo = ").append(DBUtil.bdText(rec_codigo))
            .append(" and a.int_codigo = ").append(DBUtil.bdText(int_codigo))
            .append(" and b.emi_alternativo = ")
            .append(DBUtil.bdText(emi_alternativo))
            .append(" and a.erd_situacao in( ").append(0)
            .append(", ").append(1)
            .append(", ").append(3)
            .append(", ").append(4)
            .append(", ").append(5).append(") ");

        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        int i = DBUtil.qtdeRegistros(rs);
        ExameMaterial exame = null;
        if (i == 1 && rs.next()) {
            exame = new ExameMaterial(rs.getString("exa_codigo"),
                    rs.getInt("mco_codigo"));
        }

        ps.close();

        return exame;
    }

    /**
     * Same as the three-argument overload, with an added emi_material filter. The result is
     * ascending by exa_codigo for the same reason: the array is filled backward.
     */
    public static synchronized ExameMaterial[] getExamesLIS(String fil_codigo,
            String int_codigo, String emi_alternativo, String emi_material)
            throws SQLException {

        StringBuilder query = new StringBuilder();
        query.append("select exa_codigo, mco_codigo ")
            .append("from examematinterface")
            .append(" where fil_codigo = ").append(DBUtil.bdText(fil_codigo))
            .append(" and int_codigo = ").append(DBUtil.bdText(int_codigo))
            .append(" and emi_alternativo = ")
            .append(DBUtil.bdText(emi_alternativo))
            .append(" and emi_material = ")
            .append(DBUtil.bdText(emi_material))
            .append(" order by exa_codigo desc");

        Statement ps = Conexao.getStatement();
        ResultSet rs = ps.executeQuery(query.toString());
        int i = DBUtil.qtdeRegistros(rs);
        ExameMaterial[] exames = new ExameMaterial[i];
        while (rs != null && rs.next()) {
            exames[--i] = new ExameMaterial(rs.getString("exa_codigo"),
                    rs.getInt("mco_codigo"));
        }

        ps.close();

        return exames;
    }

    /**
     * Retorna uma lista contendo os codigos das requisicoes que fazem parte de
     * uma multiguia. A consulta retorna uma arraylist com todas as requisicoes
     * da multiguia ordenada de forma que o primeiro elemento seja a requisicao
     * mae da multiguia, porem e importante observar que o primeiro elemento da
     * lista devolvida nao necessariamente sera o que foi passado como parametro
     * na consulta, por exemplo: Se a multiguia for formada pelas requisicoes
     * 100001(mae), 100002, 100003 e for enviado o codigo 100002 o real primeiro
     * item do retorno sera a requisicao 100001.
     *
     * @param filCodigo
     *            representa o codigo da filial a ser considerada.
     * @param reqCodigo
     *            representa o codigo do filha a ser considerado como base de
     *            pesquisa, este requisicao, no entanto nao vai ser necessria
     *            mente o primeiro item da lista.
     * @throws SQLException
     *             caso ocorra algum erro de SQL.
     */
    public static ArrayList<String> getReqMultiGuias(String filCodigo, String reqCodigo) throws SQLException {

        // Opens and closes its own Statement. The overload that takes a Statement leaves closing
        // to the caller.
        Statement st = Conexao.getStatement();
        ArrayList<String> retorno = getReqMultiGuias(filCodigo, reqCodigo, st);
        Conexao.fecharStatement(st);

        return retorno;
    }

    public static ArrayList<String> getReqMultiGuias(String filCodigo, String reqCodigo, Statement st) throws SQLException {

        ArrayList<String> requisicoes = new ArrayList<String>();

        StringBuilder query = new StringBuilder();

        // Looks up the mother requisition, the row whose req_kodigo is the given code. If there is
        // none, the given code stays and is treated as the mother. For example, 100002 resolves to
        // 100001, and 100001 itself is kept as given.
        query.append("select req_codigo from requisicaorequisicao where fil_codigo = ");
        query.append(DBUtil.bdText(filCodigo));
        query.append(" and req_kodigo = ");
        query.append(DBUtil.bdText(reqCodigo));

        ResultSet rs = st.executeQuery(query.toString());

        if (rs != null && rs.next()) {
            reqCodigo = rs.getString("req_codigo");
        }

        // The mother is always the first element. It is followed by each child in the order the
        // query returns them.
        requisicoes.add(reqCodigo);

        query.delete(0, query.length());
        query.append("select req_kodigo from requisicaorequisicao where fil_codigo = ");
        query.append(DBUtil.bdText(filCodigo));
        query.append(" and req_codigo = ");
        query.append(DBUtil.bdText(reqCodigo));

        // Running this query on the same Statement closes the previous ResultSet, which is already
        // fully read at this point.
        rs = st.executeQuery(query.toString());

        while (rs != null && rs.next()) {
            requisicoes.add(rs.getString("req_kodigo"));
        }

        return requisicoes;
    }

    public static ArrayList<String> getReqMultiGuiasWithZeros(String fil_codigo, String req_codigo) throws SQLException {

        ArrayList<String> requisicoes = new ArrayList<String>();

        StringBuilder query = new StringBuilder();

        query.append("select req_codigo from requisicaorequisicao where fil_codigo = ");
        query.append(DBUtil.bdText(fil_codigo));
        query.append(" and req_kodigo = ");
        query.append(DBUtil.bdText(req_codigo));

        // Like getReqMultiGuias, but each child code is padded with zeros to
        // ParametrosGerais.getDigitosTuboRequisicao() digits. The first element is added exactly
        // as read or as received, without padding.
        Statement st = Conexao.getStatement();
        ResultSet rs = st.executeQuery(query.toString());

        if (rs != null && rs.next()) {
            req_codigo = rs.getString("req_codigo");
        }

        st.close();

        requisicoes.add(req_codigo);

        query.delete(0, query.length());
        query.append("select req_kodigo from requisicaorequisicao where fil_codigo = ");
        query.append(DBUtil.bdText(fil_codigo));
        query.append(" and req_codigo = ");
        query.append(DBUtil.bdText(req_codigo));

        st = Conexao.getStatement();
        rs = st.executeQuery(query.toString());

        while (rs != null && rs.next()) {
            requisicoes.add(Funcoes.preencheZero(rs.getString("req_kodigo"),
                    ParametrosGerais.getDigitosTuboRequisicao()));
        }

        st.close();

        return requisicoes;

    }

    /**
     * Metodo para recuperação do código da requisicao master (mae) dado um codigo de requisicao que pertence 
     * a um multiguia
     * @param fil_codigo
     *          String contendo o código da filial a ser considerada
     * @param req_codigo
     *          String contendo o código da requisição a ser considerada
     * @return
     *      Retorna uma String contendo o código do multiguia correspondente à requisicao informada
     *      Retorna null se a requisicao informada não faz parte de um multiguia
     * @throws SQLException 
     */
    public static synchronized String getReqMultiGuiaMae(String fil_codigo, String req_codigo)
            throws SQLException {

        StringBuilder query = new StringBuilder();
        // The lookup is done by the database function pegaCodigoMultiguiaMae. The statement is
        // closed in finally even when the query fails.
        query.append("select pegaCodigoMultiguiaMae(").append(DBUtil.bdText(fil_codigo)).append(", ")
                .append(DBUtil.bdText(req_codigo)).append(") as multiguia");

        Statement st = Conexao.getStatement();

        String retorno = null;

        try {
            ResultSet rs = Conexao.executeQuery(st, query.toString());
            if (rs.next()) {
                retorno = rs.getString("multiguia");
            }
        } finally {
            Conexao.fecharStatement(st);
        }

        return retorno;
    }

    /**
     * Uses the caller's Statement and does not close it. Returns the exam with the highest
     * exa_codigo among the recipient's exams that map to emi_alternativo, or null if none match.
     */
    public static synchronized ExameMaterial getReqExameLIS(Statement st,
            String fil_codigo, String int_codigo, String req_codigo,
            String rec_codigo, String emi_alternativo)
            throws SQLException {

        StringBuilder query = new StringBuilder();
        query.append("select a.exa_codigo, a.mco_codigo ")
            .append("from interfaceexamerequisicao b ")
            .append("left join examematinterface a on ")
            .append("a.fil_codigo = b.fil_codigo and ")
            .append("a.exa_codigo = b.exa_codigo and ")
            .append("a.mco_codigo = b.mco_codigo and ")
            .append("a.int_codigo = b.int_codigo ")
            .append("where b.fil_codigo = ").append(DBUtil.bdText(fil_codigo))
            .append(" and b.int_codigo = ").append(DBUtil.bdText(int_codigo))
            .append(" and b.req_codigo = ").append(DBUtil.bdText(req_codigo))
            .append(" and b.rec_codigo = ").append(DBUtil.bdText(rec_codigo))
            .append(" and a.emi_alternativo = ")
            .append(DBUtil.bdText(emi_alternativo))
            .append(" order by a.exa_codigo desc");

        ResultSet rs = Conexao.executeQuery(st, query.toString());

        if (rs != null && rs.next()) {
            return new ExameMaterial(rs.getString("exa_codigo"), rs.getInt("mco_codigo"));
        }
        return null;

    }


}
