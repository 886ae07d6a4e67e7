package evtevex.laboratorio.interfaceamento.util;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.util.CodString;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Database helper methods for exam, requisition, interface and device-protocol
 * queries and updates.
 */
public class BDUtil {
    /**
     * Retorna o código do exame_metodo, desde que encontre o exame
     * cadastrado na ExameMatInterface ou ExameMatColeta.
     * @param fil_codigo
     * @param exa_codigo
     * @param mco_codigo
     * @param int_codigo
     * @return 
     */
    public static int getExameMetodoPerformance(String fil_codigo, String exa_codigo, String mco_codigo,
            String int_codigo) throws SQLException {
        // The codes are validated by bdNumero, and a non-numeric one throws before any query is
        // prepared.
        StringBuilder query = new StringBuilder();
        query.append("select met_codigo from examematinterface where fil_codigo = ");
        query.append(bdNumero(fil_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ");
        query.append(bdNumero(mco_codigo));
        query.append(" and int_codigo = ");
        query.append(bdNumero(int_codigo));
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        try {
            // A met_codigo of 0 or SQL NULL (getInt returns 0 for NULL) counts as not found here
            // and falls through to examematcoleta. A result of -1 means neither table gave a
            // positive method.
            if (rs.next() && rs.getInt("met_codigo") > 0) {
                int i = rs.getInt("met_codigo");
                ps.close();
                return i;
            } else {
                // The fallback drops int_codigo, so it matches on branch, exam and material only.
                // The first statement is closed before it is replaced so it is not left open.
                query.setLength(0);
                query.append("select met_codigo from examematcoleta where fil_codigo = ");
                query.append(bdNumero(fil_codigo));
                query.append(" and exa_codigo = ");
                query.append(DBUtil.bdText(exa_codigo));
                query.append(" and mco_codigo = ");
                query.append(bdNumero(mco_codigo));
                ps.close();
                ps = null;
                ps = Conexao.getPreparedStatement(query.toString());
                rs = ps.executeQuery();
                if (rs.next() && rs.getInt("met_codigo") > 0) {
                    int i = rs.getInt("met_codigo");
                    ps.close();
                    return i;
                } else {
                    return -1;
                }
            }
        } finally {
            // This runs on every exit, including the early returns that already closed ps.
            Conexao.fecharStatement(new PreparedStatement[] {ps});
        }
    }

    public static synchronized String getMatAbreviatura(String fil_codigo, String mco_codigo)
            throws SQLException {
        StringBuilder query = new StringBuilder();
        query.append("select mco_abreviatura from materialcoleta where fil_codigo = ");
        query.append(bdNumero(fil_codigo));
        query.append(" and mco_codigo = ");
        query.append(bdNumero(mco_codigo));
        Statement st = Conexao.getStatement();
        ResultSet rs = st.executeQuery(query.toString());
        String retorno = null;
        // Returns null when the material has no row for this branch.
        if (rs != null && rs.next()) {
            retorno = rs.getString("mco_abreviatura");
        }
        st.close();
        return retorno;
    }

    /**
     * carrega filiais
     * @return
     */
    public static synchronized CodString[] getFiliais()
            throws SQLException {
        // The descending order is undone below when the array is filled from the end.
        StringBuilder query = new StringBuilder("select fil_codigo, fil_descricao ");
        query.append("from filiais_postocoleta order by fil_codigo desc");
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        // The array is sized from this row count, and the loop then reads rs again. If the loop
        // gets more rows than the count, i goes negative and the index throws.
        int i = DBUtil.qtdeRegistros(rs);
        CodString[] filiais = new CodString[i];
        // Rows come in descending order and fill the array from the end, so the result is
        // ascending. For codes 3, 2, 1: filiais[2]=3, filiais[1]=2, filiais[0]=1.
        while (rs != null && rs.next()) {
            i--;
            filiais[i] = new CodString(rs.getInt("fil_codigo"), rs.getString("fil_descricao"));
        }
        ps.close();
        return filiais;
    }
    
    /**
     * carrega protocolos de aparelhos disponíveis para configuração de interfaces
     * @return
     */
    public static synchronized Map<String, String> getInterfacesProtocolosDisponiveis()
            throws SQLException {
        PreparedStatement ps = Conexao.getPreparedStatement("select apa_nome, apa_classe from aparelhosinterface order by apa_nome");
        ResultSet rs = ps.executeQuery();
        // LinkedHashMap keeps the apa_nome order from the query. If a name appears twice, the
        // later class replaces the value but keeps the first position.
        Map<String, String> faces = new LinkedHashMap<String, String>();
        while (rs != null && rs.next()) {
            faces.put(rs.getString("apa_nome"), rs.getString("apa_classe"));
        }
        ps.close();
        return faces;
    }
    
    /**
     * retorna nome do protocolo baseado na classe
     * @param apa_classe
     * @return
     * @throws SQLException 
     */
    public static synchronized String getInterfaceProtocoloNome(String apa_classe)
            throws SQLException {
        StringBuilder query = new StringBuilder("select apa_nome from aparelhosinterface where apa_classe = ");
        query.append(DBUtil.bdText(apa_classe));
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        String retorno = null;
        // Only the first matching row is used. Null is returned when no protocol has this class.
        if (rs != null && rs.next()) {
            retorno = rs.getString("apa_nome");
        }
        ps.close();
        return retorno;
    }
    
    /**
     * retorna classe do protocolo baseado no nome
     * @param apa_nome
     * @return
     * @throws SQLException 
     */
    public static synchronized String getInterfaceProtocoloClasse(String apa_nome)
            throws SQLException {
        StringBuilder query = new StringBuilder("select apa_classe from aparelhosinterface where apa_nome = ");
        query.append(DBUtil.bdText(apa_nome));
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        String retorno = null;
        // Only the first matching row is used. Null is returned when no protocol has this name.
        if (rs != null && rs.next()) {
            retorno = rs.getString("apa_classe");
        }
        ps.close();
        return retorno;
    }

    /**
     * carrega interfaces
     * @return
     */
    public static synchronized CodString[] getInterfaces(String fil_codigo)
            throws SQLException {
        StringBuilder query = new StringBuilder();
        query.append("select int_codigo, int_descricao from interface where fil_codigo = ")
                .append(bdNumero(fil_codigo));
        // An interface whose int_inativo is NULL is treated as active, the same as false.
        query.append(" and (int_inativo is null or not int_inativo) order by int_codigo desc");
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        // Same sizing rule as getFiliais: the count must equal the number of rows the loop reads.
        int i = DBUtil.qtdeRegistros(rs);
        CodString[] faces = new CodString[i];
        // Descending rows fill the array from the end, so faces ends up in ascending int_codigo
        // order.
        while (rs != null && rs.next()) {
            i--;
            faces[i] = new CodString(rs.getInt("int_codigo"), rs.getString("int_descricao"));
        }
        ps.close();
        return faces;
    }

    /**
     * Atualiza valores do Exame em formato XML
     * @param st
     * @param fil_codigo
     * @param int_codigo
     * @param req_codigo
     * @param exa_codigo
     * @param mco_codigo
     * @param rec_codigo
     * @param ier_xmlvalores
     * @throws SQLException
     */
    public static synchronized void setExmXmlValores(Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo,
            String ier_xmlvalores) throws SQLException {
        StringBuilder query = new StringBuilder();
        // Only the XML values change here. ier_situacao is left as it is.
        query.append("update interfaceexamerequisicao set ier_xmlvalores = ");
        query.append(DBUtil.bdText(ier_xmlvalores));
        query.append(" where fil_codigo = ");
        query.append(bdNumero(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(bdNumero(int_codigo));
        query.append(" and req_codigo = ");
        query.append(bdNumero(req_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ");
        query.append(bdNumero(mco_codigo));
        query.append(" and rec_codigo = ");
        query.append(bdNumero(rec_codigo));
        Conexao.executeUpdate(fil_codigo, st, query.toString());
    }

    /**
     * This synchronized entry point only delegates. Calling the Performance variant directly skips
     * the lock on BDUtil.class that the synchronized methods share.
     */
    public static synchronized void setExmXmlValoresESituacao(Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo,
            String ier_xmlvalores, int situacao) throws SQLException {
        //atualiza situação e valores do exame --> Performance
        setExmXmlValoresESituacaoPerformance(st, fil_codigo, int_codigo, req_codigo, exa_codigo,
                mco_codigo, rec_codigo, ier_xmlvalores, situacao);
    }

    /**
     * This is not synchronized. It writes the XML values and the situation in one statement, so
     * the two cannot get out of step for the row.
     */
    public static void setExmXmlValoresESituacaoPerformance(Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo,
            String ier_xmlvalores, int situacao) throws SQLException {
        StringBuilder query = new StringBuilder();
        query.append("update interfaceexamerequisicao set ier_xmlvalores = ");
        query.append(DBUtil.bdText(ier_xmlvalores));
        query.append(", ier_situacao  = ");
        query.append(situacao);
        query.append(" where fil_codigo = ");
        query.append(bdNumero(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(bdNumero(int_codigo));
        query.append(" and req_codigo = ");
        query.append(bdNumero(req_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ");
        query.append(bdNumero(mco_codigo));
        query.append(" and rec_codigo = ");
        query.append(bdNumero(rec_codigo));
        Conexao.executePerformance(fil_codigo, st, query.toString(), false);
    }

    /**
     * Atualiza situação do exame
     * @param st
     * @param fil_codigo
     * @param int_codigo
     * @param req_codigo
     * @param exa_codigo
     * @param mco_codigo
     * @param rec_codigo
     * @param nova_situacao
     * @throws SQLException
     */
    public static synchronized void setExmSituacao(Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String exa_codigo, String mco_codigo,
            String rec_codigo, int nova_situacao) throws SQLException {
        // This passes a null rack, so ier_rackpos stays as it is.
        setExmSituacao(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo,
                rec_codigo, nova_situacao, null);
    }

    /**
     * Atualiza situação do exame e opcionalmente a posição no rack
     * @param st
     * @param fil_codigo
     * @param int_codigo
     * @param req_codigo
     * @param exa_codigo
     * @param mco_codigo
     * @param rec_codigo
     * @param nova_situacao
     * @param nova_rack
     * @throws SQLException
     */
    public static synchronized void setExmSituacao(Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String exa_codigo, String mco_codigo,
            String rec_codigo, int nova_situacao, String nova_rack) throws SQLException {
        //atualiza situação do exame --> Performance
        setExmSituacaoPerformance(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo,
                rec_codigo, nova_situacao, nova_rack);
    }

    /**
     * This is not synchronized. It is the shared body behind both setExmSituacao overloads that
     * take int_codigo before req_codigo.
     */
    public static void setExmSituacaoPerformance(Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String exa_codigo, String mco_codigo,
            String rec_codigo, int nova_situacao, String nova_rack) throws SQLException {
        StringBuilder query = new StringBuilder();
        query.append("update interfaceexamerequisicao set ier_situacao = ");
        query.append(nova_situacao);
        // When nova_rack is null, ier_rackpos is left out of the SET and keeps its stored value.
        // It is not cleared.
        if (nova_rack != null) {
            query.append(", ier_rackpos = ")
                    .append(DBUtil.bdText(nova_rack)).append(" ");
        }
        query.append(" where fil_codigo = ");
        query.append(bdNumero(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(bdNumero(int_codigo));
        query.append(" and req_codigo = ");
        query.append(bdNumero(req_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ");
        query.append(bdNumero(mco_codigo));
        query.append(" and rec_codigo = ");
        query.append(bdNumero(rec_codigo));
        Conexao.executeUpdatePerformance(fil_codigo, st, query.toString());
    }

    /**
     * This is not synchronized and marks the result-changed flag for one exam row. The key columns
     * are the same ones the situation updates use.
     */
    public static void setValorAlterado(Statement st, String fil_codigo, String int_codigo,
        String req_codigo, String exa_codigo, String mco_codigo,
        String rec_codigo, int valorAlterado) throws SQLException {
        StringBuilder query = new StringBuilder();
        query.append("update interfaceexamerequisicao set ier_resultadoalterado  = ");
        query.append(valorAlterado);
        query.append(" where fil_codigo = ");
        query.append(bdNumero(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(bdNumero(int_codigo));
        query.append(" and req_codigo = ");
        query.append(bdNumero(req_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ");
        query.append(bdNumero(mco_codigo));
        query.append(" and rec_codigo = ");
        query.append(bdNumero(rec_codigo));
        Conexao.executeUpdatePerformance(fil_codigo, st, query.toString());
    }

    /**
     * Atualiza situação de um único exame.
     * @param st
     * @param fil_codigo
     * @param req_codigo
     * @param exa_codigo
     * @param mco_codigo
     * @param nova_situacao
     * @throws SQLException
     */
    public static synchronized void setExmSituacao(Statement st, String fil_codigo, String req_codigo,
            String exa_codigo, String mco_codigo, int nova_situacao, String int_codigo,
            String rec_codigo) throws SQLException {
        // This passes a null rack to the nine-argument overload, so only the situation changes.
        setExmSituacao(st, fil_codigo, req_codigo, exa_codigo, mco_codigo,
                nova_situacao, null, int_codigo, rec_codigo);
    }

    /**
     * Atualiza situação de um único exame e rack.
     * @param st
     * @param fil_codigo
     * @param req_codigo
     * @param exa_codigo
     * @param mco_codigo
     * @param nova_situacao
     * @param nova_rack
     * @throws SQLException
     */
    public static synchronized void setExmSituacao(Statement st, String fil_codigo, String req_codigo,
            String exa_codigo, String mco_codigo, int nova_situacao, String nova_rack,
            String int_codigo, String rec_codigo) throws SQLException {
        // Unlike the overloads above, this one goes through Conexao.executeUpdate and not the
        // Performance path.
        StringBuilder query = new StringBuilder();
        query.append("update interfaceexamerequisicao set ier_situacao = ");
        query.append(nova_situacao);
        if (nova_rack != null) {
            query.append(", ier_rackpos = ")
                    .append(DBUtil.bdText(nova_rack)).append(" ");
        }
        query.append(" where fil_codigo = ").append(bdNumero(fil_codigo));
        query.append(" and req_codigo = ").append(bdNumero(req_codigo));
        query.append(" and exa_codigo = ").append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ").append(bdNumero(mco_codigo));
        query.append(" and int_codigo = ").append(bdNumero(int_codigo));
        query.append(" and rec_codigo = ").append(bdNumero(rec_codigo));
        Conexao.executeUpdate(fil_codigo, st, query.toString());
    }
    
    /**
     * Atualiza situação em lote.
     * @param st
     * @param nova_situacao
     * @param situacao
     * @throws SQLException 
     */
    public static synchronized void setExmSituacao(Statement st, int nova_situacao,
            int situacao, String int_codigo, String fil_codigo)
            throws SQLException {
        // This is a batch move. Every row of the interface and branch currently in situacao goes
        // to nova_situacao, whatever the requisition.
        StringBuilder query = new StringBuilder();
        query.append("update interfaceexamerequisicao set ier_situacao = ");
        query.append(nova_situacao);
        query.append(" where int_codigo = ").append(bdNumero(int_codigo));
        query.append(" and ier_situacao= ").append(situacao);
        query.append(" and fil_codigo = ").append(bdNumero(fil_codigo));
        Conexao.executeUpdate(fil_codigo, st, query.toString());
    }

    /**
     * Atualiza situação de todos os filhos do exame.
     * @param st
     * @param fil_codigo
     * @param int_codigo
     * @param req_codigo
     * @param exa_codigo
     * @param mco_codigo
     * @param nova_situacao
     * @throws SQLException
     */
    public static synchronized void setExmSituacaoTodosFilhos(Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String exa_codigo, String mco_codigo,
            String rec_codigo, int nova_situacao) throws SQLException {
        // A synchronized wrapper. The update itself runs without the lock when the Performance
        // method is called directly.
        setExmSituacaoTodosFilhosPerformance(st, fil_codigo, int_codigo, req_codigo, exa_codigo,
                mco_codigo, rec_codigo, nova_situacao);
    }

    public static void setExmSituacaoTodosFilhosPerformance(Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String exa_codigo, String mco_codigo,
            String rec_codigo, int nova_situacao) throws SQLException {
        StringBuilder query = new StringBuilder();
        // Every child row under this parent exam gets the new situation. No exa_kodigo or
        // mco_kodigo filter is applied.
        query.append("update interfaceexamerequisicaodesm set erd_situacao = ");
        query.append(nova_situacao);
        query.append(" where fil_codigo = ");
        query.append(bdNumero(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(bdNumero(int_codigo));
        query.append(" and req_codigo = ");
        query.append(bdNumero(req_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ");
        query.append(bdNumero(mco_codigo));
        query.append(" and rec_codigo = ");
        query.append(bdNumero(rec_codigo));
        Conexao.executeUpdatePerformance(fil_codigo, st, query.toString());
    }

    /**
     * Atualiza situação de um filho do exame.
     * @param st
     * @param fil_codigo
     * @param int_codigo
     * @param req_codigo
     * @param exa_codigo
     * @param mco_codigo
     * @param exa_codigoFilho
     * @param mco_codigoFilho
     * @param nova_situacao
     * @throws SQLException
     */
    public static synchronized void setExmSituacaoFilho(Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String exa_codigo, String mco_codigo,
            String exa_codigoFilho, String mco_codigoFilho,
            String rec_codigo, int nova_situacao) throws SQLException {
        StringBuilder query = new StringBuilder();
        query.append("update interfaceexamerequisicaodesm set erd_situacao = ");
        query.append(nova_situacao);
        query.append(" where fil_codigo = ");
        query.append(bdNumero(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(bdNumero(int_codigo));
        query.append(" and req_codigo = ");
        query.append(bdNumero(req_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ");
        query.append(bdNumero(mco_codigo));
        query.append(" and rec_codigo = ");
        query.append(bdNumero(rec_codigo));
        // The child is matched on exa_kodigo and mco_kodigo, while exa_codigo and mco_codigo
        // identify the parent exam.
        query.append(" and exa_kodigo = ");
        query.append(DBUtil.bdText(exa_codigoFilho));
        query.append(" and mco_kodigo = ");
        query.append(bdNumero(mco_codigoFilho));
        int qtde = Conexao.executeUpdate(fil_codigo, st, query.toString());
        // No row matched under req_codigo, so the same child update is tried for each requisition
        // that getReqMultiGuias returns. Every listed requisition is updated. The loop does not
        // stop at the first match, and the final qtde is not used.
        if (qtde == 0) {
            ArrayList<String> multiGuias = getReqMultiGuias(fil_codigo, req_codigo);
            if (multiGuias != null && !multiGuias.isEmpty()) {
                for (String req : multiGuias) {
                    query.setLength(0);
                    query.append("update interfaceexamerequisicaodesm set erd_situacao = ");
                    query.append(nova_situacao);
                    query.append(" where fil_codigo = ");
                    query.append(bdNumero(fil_codigo));
                    query.append(" and int_codigo = ");
                    query.append(bdNumero(int_codigo));
                    query.append(" and req_codigo = ");
                    query.append(bdNumero(req));
                    query.append(" and exa_codigo = ");
                    query.append(DBUtil.bdText(exa_codigo));
                    query.append(" and mco_codigo = ");
                    query.append(bdNumero(mco_codigo));
                    query.append(" and rec_codigo = ");
                    query.append(bdNumero(rec_codigo));
                    query.append(" and exa_kodigo = ");
                    query.append(DBUtil.bdText(exa_codigoFilho));
                    query.append(" and mco_kodigo = ");
                    query.append(bdNumero(mco_codigoFilho));
                    qtde = Conexao.executeUpdate(fil_codigo, st, query.toString());
                }
            }
        }
    }

    /**
     * Atualiza situação de todos os exames do tubo.
     * @param st
     * @param fil_codigo
     * @param int_codigo
     * @param req_codigo
     * @param mco_codigo
     * @param nova_situacao
     * @throws SQLException
     */
    public static synchronized void setExmSituacaoTubo(Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String mco_codigo, String rec_codigo,
            int nova_situacao) throws SQLException {
        // There is no exa_codigo filter, so every exam of this tube (requisition, material,
        // rec_codigo) is updated in the parent table first.
        StringBuilder query = new StringBuilder();
        query.append("update interfaceexamerequisicao set ier_situacao = ");
        query.append(nova_situacao);
        query.append(" where fil_codigo = ");
        query.append(bdNumero(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(bdNumero(int_codigo));
        query.append(" and req_codigo = ");
        query.append(bdNumero(req_codigo));
        query.append(" and mco_codigo = ");
        query.append(bdNumero(mco_codigo));
        query.append(" and rec_codigo = ");
        query.append(bdNumero(rec_codigo));
        Conexao.executeUpdate(fil_codigo, st, query.toString());
        // The child rows are then set to the same situation. If this second statement fails, the
        // first update has already been sent through st.
        query.delete(0, query.length());
        query.append("update interfaceexamerequisicaodesm set erd_situacao = ");
        query.append(nova_situacao);
        query.append(" where fil_codigo = ");
        query.append(bdNumero(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(bdNumero(int_codigo));
        query.append(" and req_codigo = ");
        query.append(bdNumero(req_codigo));
        query.append(" and mco_codigo = ");
        query.append(bdNumero(mco_codigo));
        query.append(" and rec_codigo = ");
        query.append(bdNumero(rec_codigo));
        Conexao.executeUpdate(fil_codigo, st, query.toString());
    }

    public static synchronized void setExmSituacaoRackTubo(Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String mco_codigo, String rec_codigo,
            int nova_situacao, String ier_rackpos) throws SQLException {
        // ier_rackpos is always written here, even when ier_rackpos is null, unlike
        // setExmSituacao, which skips a null rack.
        StringBuilder query = new StringBuilder();
        query.append("update interfaceexamerequisicao set ier_situacao = ");
        query.append(nova_situacao);
        query.append(", ier_rackpos = ");
        query.append(DBUtil.bdText(ier_rackpos));
        query.append(" where fil_codigo = ");
        query.append(bdNumero(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(bdNumero(int_codigo));
        query.append(" and req_codigo = ");
        query.append(bdNumero(req_codigo));
        query.append(" and mco_codigo = ");
        query.append(bdNumero(mco_codigo));
        query.append(" and rec_codigo = ");
        query.append(bdNumero(rec_codigo));
        Conexao.executeUpdate(fil_codigo, st, query.toString());
        // Only the situation is copied to the child rows. interfaceexamerequisicaodesm gets no
        // rack position.
        query.delete(0, query.length());
        query.append("update interfaceexamerequisicaodesm set erd_situacao = ");
        query.append(nova_situacao);
        query.append(" where fil_codigo = ");
        query.append(bdNumero(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(bdNumero(int_codigo));
        query.append(" and req_codigo = ");
        query.append(bdNumero(req_codigo));
        query.append(" and mco_codigo = ");
        query.append(bdNumero(mco_codigo));
        query.append(" and rec_codigo = ");
        query.append(bdNumero(rec_codigo));
        Conexao.executeUpdate(fil_codigo, st, query.toString());
    }

    /**
     * A synchronized wrapper for one child row. The Performance variant below does the work
     * without the class lock.
     */
    public static synchronized void setDesmSituacao(Statement st, String fil_codigo,
            String int_codigo, String req_codigo, String exa_codigo,
            String mco_codigo, String rec_codigo, String exa_kodigo,
            String mco_kodigo, int nova_situacao) throws SQLException {
        setDesmSituacaoPerformance(st, fil_codigo, int_codigo, req_codigo, exa_codigo,
                mco_codigo, rec_codigo, exa_kodigo, mco_kodigo, nova_situacao);
    }

    /**
     * This updates a single child, identified by the parent key plus exa_kodigo and mco_kodigo.
     */
    public static void setDesmSituacaoPerformance(Statement st, String fil_codigo,
            String int_codigo, String req_codigo, String exa_codigo,
            String mco_codigo, String rec_codigo, String exa_kodigo,
            String mco_kodigo, int nova_situacao) throws SQLException {
        StringBuilder query = new StringBuilder();
        query.append("update interfaceexamerequisicaodesm set erd_situacao = ");
        query.append(nova_situacao);
        query.append(" where fil_codigo = ");
        query.append(bdNumero(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(bdNumero(int_codigo));
        query.append(" and req_codigo = ");
        query.append(bdNumero(req_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ");
        query.append(bdNumero(mco_codigo));
        query.append(" and rec_codigo = ");
        query.append(bdNumero(rec_codigo));
        query.append(" and exa_kodigo = ");
        query.append(DBUtil.bdText(exa_kodigo));
        query.append(" and mco_kodigo = ");
        query.append(bdNumero(mco_kodigo));
        Conexao.executeUpdatePerformance(fil_codigo, st, query.toString());
    }

    /**
     * Atualiza situação do exame e gera assinatura do exame
     * @param st
     * @param fil_codigo
     * @param int_codigo
     * @param req_codigo
     * @param exa_codigo
     * @param mco_codigo
     * @param rec_codigo
     * @param nova_situacao
     * @param usr_codigo
     * @throws SQLException
     */
    public static synchronized void setExmSituacaoEAssinatura(Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String exa_codigo, String mco_codigo,
            String rec_codigo, int nova_situacao, String usr_codigo) throws SQLException {
        //atualiza situação do exame e assinatura --> Performance
        setExmSituacaoEAssinaturaPerformance(st, fil_codigo, int_codigo, req_codigo, exa_codigo, mco_codigo,
                rec_codigo, nova_situacao, usr_codigo);
    }

    /**
     * This is not synchronized. The situation and the signing user change in one statement.
     */
    public static void setExmSituacaoEAssinaturaPerformance(Statement st, String fil_codigo, String int_codigo,
            String req_codigo, String exa_codigo, String mco_codigo,
            String rec_codigo, int nova_situacao, String usr_codigo) throws SQLException {
        StringBuilder query = new StringBuilder();
        query.append("update interfaceexamerequisicao set ier_situacao = ");
        query.append(nova_situacao);
        query.append(", usr_codigo = ");
        // When Funcoes.textoVazio reports usr_codigo as empty, the signature uses Variaveis.login,
        // so the column is filled from the logged-in user and not left blank.
        if (Funcoes.textoVazio(usr_codigo)) {
            query.append(DBUtil.bdText(Variaveis.login));
        } else {
            query.append(DBUtil.bdText(usr_codigo));
        }
        query.append(" where fil_codigo = ");
        query.append(bdNumero(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(bdNumero(int_codigo));
        query.append(" and req_codigo = ");
        query.append(bdNumero(req_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ");
        query.append(bdNumero(mco_codigo));
        query.append(" and rec_codigo = ");
        query.append(bdNumero(rec_codigo));
        Conexao.executeUpdatePerformance(fil_codigo, st, query.toString());
    }

    /**
     * Turns a numeric code into a SQL literal. A null value becomes the word null, and in SQL "col
     * = null" never matches a row, so a null key makes an update touch nothing. Other values are
     * trimmed and parsed as a long, so " 007 " is written as 7. Empty text, letters or a number
     * outside the long range all raise SQLException before any SQL runs.
     */
    private static String bdNumero(String valor) throws SQLException {
        if (valor == null) {
            return "null";
        }
        try {
            return Long.toString(Long.parseLong(valor.trim()));
        } catch (NumberFormatException e) {
            throw new SQLException("Código numérico inválido: " + valor);
        }
    }

}
