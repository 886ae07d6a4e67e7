package evtevex.laboratorio.interfaceamento.util;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Database query helpers for laboratory interface data (exams, requests, racks, situations).
 */
public class BDUtil {


    /**
     * Rejects a non-blank value that is not numeric before it is concatenated into SQL text. The
     * check uses the trimmed value, but the untrimmed one is returned. A null passes through, and
     * StringBuilder then appends it as the word null.
     */
    private static String numerico(String valor) throws SQLException {
        if(valor != null && !Funcoes.isNumeric(valor.trim())) {
            throw new SQLException("Valor numerico invalido: " + valor);
        }
        return valor;
    }
    
    
    
    public static synchronized ExameMaterial getReqExameFilhoLIS(String fil_codigo, String int_codigo, String req_codigo, String rec_codigo, String emi_alternativo) throws SQLException {
        
        // Invalid codes return null here instead of throwing as numerico does, so callers cannot
        // tell bad input from no match. rec_codigo must not be null because trim is called on it.
        // A blank rec_codigo is allowed and means no receipt filter.
        if(Funcoes.isNumeric(fil_codigo) && Funcoes.isNumeric(req_codigo) && Funcoes.isNumeric(int_codigo)) {
            if(rec_codigo.trim().length() > 0 && !Funcoes.isNumeric(rec_codigo)) {
                return null;
            }
        } else {
            return null;
        }
        
        StringBuilder query = new StringBuilder();
        
        query.append("select a.exa_codigo, a.mco_codigo from interfaceexamerequisicaodesm b left join ");
        query.append("examematinterface a on a.fil_codigo = b.fil_codigo and ");
        query.append("a.int_codigo = b.int_codigo and a.exa_codigo = b.exa_kodigo and ");
        query.append("a.mco_codigo = b.mco_kodigo where b.fil_codigo = ");
        query.append(fil_codigo);
        query.append(" and b.int_codigo = ");
        query.append(int_codigo);
        query.append(" and b.req_codigo = ");
        query.append(req_codigo);
        // Only the condition prefix depends on rec_codigo. When it is blank, the append that
        // follows adds nothing, so the filter disappears entirely.
        if(rec_codigo.trim().length() > 0) {
            query.append(" and b.rec_kodigo = ");
        }
        query.append(rec_codigo);
        query.append(" and a.emi_alternativo = ");
        query.append(DBUtil.bdText(emi_alternativo));
        query.append(" order by a.exa_codigo desc");
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        // Only the first row is used, so the row with the highest a.exa_codigo wins. getInt gives
        // 0 when mco_codigo is SQL NULL.
        ExameMaterial exa = (rs != null && rs.next()) ? new ExameMaterial(rs.getString("exa_codigo"), rs.getInt("mco_codigo")) : null;

        ps.close();
        return exa;
        
    }
    
    
    
    /**
     * Same lookup as getReqExameFilhoLIS, but without the emi_alternativo filter. It returns the
     * exam and material codes from interfaceexamerequisicaodesm (b) instead of examematinterface
     * (a).
     */
    public static synchronized ExameMaterial getReqExamePaiLIS(String fil_codigo, String int_codigo, String req_codigo, String rec_codigo) throws SQLException {
        
        if(Funcoes.isNumeric(fil_codigo) && Funcoes.isNumeric(req_codigo) && Funcoes.isNumeric(int_codigo)) {
            if(rec_codigo.trim().length() > 0 && !Funcoes.isNumeric(rec_codigo)) {
                return null;
            }
        } else {
            return null;
        }
        
        StringBuilder query = new StringBuilder();
        
        query.append("select b.exa_codigo, b.mco_codigo from interfaceexamerequisicaodesm b left join ");
        query.append("examematinterface a on a.fil_codigo = b.fil_codigo and ");
        query.append("a.int_codigo = b.int_codigo and a.exa_codigo = b.exa_kodigo and ");
        query.append("a.mco_codigo = b.mco_kodigo where b.fil_codigo = ");
        query.append(fil_codigo);
        query.append(" and b.int_codigo = ");
        query.append(int_codigo);
        query.append(" and b.req_codigo = ");
        query.append(req_codigo);
        // As in getReqExameFilhoLIS, a blank rec_codigo drops the receipt filter, and the blank
        // value itself appends nothing.
        if(rec_codigo.trim().length() > 0) {
            query.append(" and b.rec_kodigo = ");
        }
        query.append(rec_codigo);
        query.append(" order by a.exa_codigo desc");
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        ExameMaterial exa = (rs != null && rs.next()) ? new ExameMaterial(rs.getString("exa_codigo"), rs.getInt("mco_codigo")) : null;

        ps.close();
        return exa;
        
    }
    
    
    
    /**
     * Defaults to strict mode, which returns an interface code only when exactly one row matches.
     */
    public static String getInterfaceExameAlternativo(String fil_codigo, String req_codigo, String rec_codigo, String emi_alternativo) throws SQLException {
        
        return getInterfaceExameAlternativo(fil_codigo, req_codigo, rec_codigo, emi_alternativo, false);
        
    }
    
    
    
    /**
     * Returns the int_codigo of the alternative interface for a request and receipt. With
     * primeiroEncontrado false, two or more matches give null. With it true, the row with the
     * highest ier_situacao is taken.
     */
    public static String getInterfaceExameAlternativo(String fil_codigo, String req_codigo, String rec_codigo, String emi_alternativo, boolean primeiroEncontrado) throws SQLException {
        
        String int_codigo = null;
        
        StringBuilder query = new StringBuilder();
        
        query.append("select b.int_codigo, b.ier_situacao from interfaceexamerequisicao b left join ");
        query.append("examematinterface a on a.fil_codigo = b.fil_codigo and ");
        query.append("a.int_codigo = b.int_codigo and a.exa_codigo = b.exa_codigo and ");
        query.append("a.mco_codigo = b.mco_codigo where b.fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and b.req_codigo = ");
        query.append(numerico(req_codigo));
        query.append(" and b.rec_codigo = ");
        query.append(numerico(rec_codigo));
        query.append(" and a.emi_alternativo = ");
        query.append(DBUtil.bdText(emi_alternativo));
        // Situation 2 is left out of this list, so exams in that situation never select an
        // interface here.
        query.append(" and b.ier_situacao in( ").append(0);
        query.append(", ").append(1);
        query.append(", ").append(3);
        query.append(", ").append(4);
        query.append(", ").append(5).append(") ");
        // Descending order makes the first row the highest situation. That is what
        // primeiroEncontrado returns when several rows match.
        query.append(" order by b.ier_situacao desc");
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        // Only a single match is accepted unless the first one found is requested
        if(rs.next()) {
            int_codigo = rs.getString("int_codigo");
            // A second row means the match is ambiguous, so the result is cleared.
            if(!primeiroEncontrado && rs.next()) {
                int_codigo = null;
            }
        }

        ps.close();
        return int_codigo;
        
    }
    
    
    
    /**
     * Returns every exam of the request across all receipts. An empty array means no rows, never
     * null.
     */
    public static synchronized BDExame[] getReqExames(String fil_codigo, String int_codigo, String req_codigo) throws SQLException {
        
        StringBuilder query = new StringBuilder();
        
        query.append("select exa_codigo, mco_codigo, rec_codigo, ier_situacao from interfaceexamerequisicao where fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(numerico(int_codigo));
        query.append(" and req_codigo = ");
        query.append(numerico(req_codigo));
        query.append(" order by exa_codigo desc");
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        // The array is sized from this count. The loop below assumes it reads exactly that many
        // rows, and one extra row would index below zero.
        int i = DBUtil.qtdeRegistros(rs);

        BDExame[] exames = new BDExame[i];

        while(rs != null && rs.next()) {
            
            String exa_codigo = rs.getString("exa_codigo");
            String mco_codigo = rs.getString("mco_codigo");
            String rec_codigo = rs.getString("rec_codigo");
            // getInt returns 0 for a NULL situation, so a missing value reads as situation 0.
            Integer ier_situacao = rs.getInt("ier_situacao");
            
            // Filling from the last slot reverses the descending query order. Rows read as C, B, A
            // land in exames[2], exames[1] and exames[0], so the array ends up ascending by
            // exa_codigo.
            --i;
            exames[i] = new BDExame(req_codigo, exa_codigo, mco_codigo, rec_codigo, ier_situacao);
            
        }
        ps.close();

        return exames;
        
    }
    
    
    
    /**
     * Same result as getReqExamesPerformance, but holds the BDUtil class lock that the
     * synchronized methods share.
     */
    public static synchronized BDExame[] getReqExames(String fil_codigo, String int_codigo, String req_codigo, String rec_codigo) throws SQLException {
        return getReqExamesPerformance(fil_codigo, int_codigo, req_codigo, rec_codigo);
    }
    
    
    
    /**
     * Not synchronized, so it can run while another thread holds the class lock. rec_codigo is
     * copied into every BDExame from the argument, not read from the row.
     */
    public static BDExame[] getReqExamesPerformance(String fil_codigo, String int_codigo, String req_codigo, String rec_codigo) throws SQLException {
        
        StringBuilder query = new StringBuilder();
        
        query.append("select exa_codigo, mco_codigo, ier_situacao from interfaceexamerequisicao where fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(numerico(int_codigo));
        query.append(" and req_codigo = ");
        query.append(numerico(req_codigo));
        query.append(" and rec_codigo = ");
        query.append(numerico(rec_codigo));
        query.append(" order by exa_codigo desc");
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        int i = DBUtil.qtdeRegistros(rs);

        BDExame[] exames = new BDExame[i];
        // Same backward fill as getReqExames: the array ends ascending by exa_codigo and must
        // match the counted size.
        while(rs != null && rs.next()) {
            --i;
            exames[i] = new BDExame(req_codigo, rs.getString("exa_codigo"), rs.getString("mco_codigo"), rec_codigo, rs.getInt("ier_situacao"));
        }
        
        ps.close();

        return exames;
        
    }
    
    
    
    public static List<BDExame> getReqExamesMultGuia(String fil_codigo, String int_codigo, String req_codigo, String rec_codigo) throws SQLException {
        return getReqExamesMultGuiaPerformance(fil_codigo, int_codigo, req_codigo, rec_codigo);
    }
    
    
    
    public static List<BDExame> getReqExamesMultGuiaPerformance(String fil_codigo, String int_codigo, String req_codigo, String rec_codigo) throws SQLException {
        
        List<BDExame> exames = new ArrayList<>();
        
        // When guides are grouped, the exams of every related request returned by getReqMultiGuias
        // are merged after those of req_codigo. Each related request gets its own query.
        if(ParametrosGerais.isAgruparGuiasInterface()) {
            
            Collections.addAll(exames, getReqExamesPerformance(fil_codigo, int_codigo, req_codigo, rec_codigo));
            List<String> requisicoes = getReqMultiGuias(fil_codigo, req_codigo);
            for(String req : requisicoes) {
                BDExame[] examesTemp = getReqExamesPerformance(fil_codigo, int_codigo, req, rec_codigo);
                for(BDExame bdExame : examesTemp) {
                    // Duplicates are skipped through List.contains, which uses BDExame.equals. The
                    // first occurrence, from the main request, is kept.
                    if(!exames.contains(bdExame)) {
                        exames.add(bdExame);
                    }
                }    
            }
            
        } else {
            Collections.addAll(exames, getReqExamesPerformance(fil_codigo, int_codigo, req_codigo, rec_codigo));
        }
        
        return exames;
        
    }
    
    
    
    /**
     * Returns null when no history row exists for the code and branch.
     */
    public static synchronized String getHisDescricao(String fil_codigo, String his_codigo) throws SQLException {
        
        StringBuilder query = new StringBuilder();
        
        query.append("select his_descricao from historicos where his_codigo = ");
        query.append(numerico(his_codigo));
        query.append(" and fil_codigo = ");
        query.append(numerico(fil_codigo));
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        String retorno = (rs != null && rs.next()) ? rs.getString("his_descricao") : null;
        
        ps.close();
        return retorno;
        
    }
    
    
    
    /**
     * usr_codigo is quoted as text, not checked with numerico.
     */
    public static synchronized String getUsuarioNome(String usr_codigo) throws SQLException {
        
        StringBuilder query = new StringBuilder();
        
        query.append("select usr_nome from usuario where usr_codigo = ");
        query.append(DBUtil.bdText(usr_codigo));
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        String retorno = (rs != null && rs.next()) ? rs.getString("usr_nome") : null;

        ps.close();
        return retorno;
        
    }
    
    
    
    public static synchronized String getReqSituacao(String fil_codigo, String req_codigo, String exa_codigo, int mco_codigo) throws SQLException {
        return getReqSituacaoPerformance(fil_codigo, req_codigo, exa_codigo, mco_codigo);
    }
    
    
    
    /**
     * Not synchronized, unlike getReqSituacao. mco_codigo is an int, so it goes into the SQL
     * without the numeric check. Returns null when the exam is not on the request.
     */
    public static String getReqSituacaoPerformance(String fil_codigo, String req_codigo, String exa_codigo, int mco_codigo) throws SQLException {
        
        StringBuilder query = new StringBuilder();
        
        query.append("select exr_situacao from examerequisicao where fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and req_codigo = ");
        query.append(numerico(req_codigo));
        query.append(" and mco_codigo = ");
        query.append(mco_codigo);
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        String retorno = (rs != null && rs.next()) ? rs.getString("exr_situacao") : null;
        
        ps.close();
        Conexao.fecharStatement(new PreparedStatement[]{ps});
        
        return retorno;
        
    }
    
    
    
    /**
     * The caller owns st and must close it. This method neither opens nor closes a statement.
     */
    public static synchronized void insertRack(Statement st, String fil_codigo, String int_codigo, String ira_codigo, String ira_valor) throws SQLException {
        
        StringBuilder query = new StringBuilder();
        
        query.append("insert into interfacerack (fil_codigo, int_codigo, ira_codigo, ira_valor) values (");
        query.append(numerico(fil_codigo));
        query.append(", ");
        query.append(numerico(int_codigo));
        query.append(", ");
        query.append(DBUtil.bdText(ira_codigo));
        query.append(", ");
        query.append(DBUtil.bdText(ira_valor));
        query.append(")");
        
        Conexao.execute(fil_codigo, st, query.toString());
        
    }
    
    
    
    /**
     * Deletes every rack row with this key. The caller owns st.
     */
    public static synchronized void deleteRack(Statement st, String fil_codigo, String int_codigo, String ira_codigo) throws SQLException {
        
        StringBuilder query = new StringBuilder();
        
        query.append("delete from interfacerack where fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(numerico(int_codigo));
        query.append(" and ira_codigo = ");
        query.append(DBUtil.bdText(ira_codigo));
        
        Conexao.executeUpdate(fil_codigo, st, query.toString());
        Conexao.arquivaSQL();
        
    }
    
    
    
    public static synchronized boolean isReqUrgente(String fil_codigo, String req_codigo) throws SQLException {
        
        StringBuilder query = new StringBuilder();
        
        query.append("select req_urgente from requisicao where fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and req_codigo = ");
        query.append(numerico(req_codigo));
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        boolean retorno = false;
        
        // A missing request counts as not urgent, and getBoolean also reads a NULL req_urgente as
        // false.
        if(rs != null && rs.next()) {
            retorno = rs.getBoolean("req_urgente");
        }

        ps.close();
        return retorno;
        
    }
    
    
    
    public static synchronized boolean isRackChaveValida(String fil_codigo, String int_codigo, String ira_codigo) throws SQLException {
        
        StringBuilder query = new StringBuilder();
        
        query.append("select ira_codigo from interfacerack where fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(numerico(int_codigo));
        query.append(" and ira_codigo = ");
        query.append(DBUtil.bdText(ira_codigo));
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        // Only existence matters: the key is valid when at least one row matches.
        boolean retorno = (rs != null && rs.next());
        
        ps.close();
        return retorno;
        
    }
    
    
    
    public static synchronized boolean isRackValorValido(String fil_codigo, String int_codigo, String ira_codigo, String ira_valor) throws SQLException {
        
        StringBuilder query = new StringBuilder();
        
        query.append("select ira_valor from interfacerack where fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(numerico(int_codigo));
        query.append(" and ira_codigo = ");
        query.append(DBUtil.bdText(ira_codigo));
        query.append(" and ira_valor = ");
        query.append(DBUtil.bdText(ira_valor));
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        boolean retorno = (rs != null && rs.next());

        ps.close();
        return retorno;
        
    }
    
    
    
    public static synchronized ArrayList<Rack> getRackList(String fil_codigo, String int_codigo) throws SQLException {
        
        ArrayList<Rack> racks = new ArrayList<>();
        StringBuilder query = new StringBuilder();
        
        query.append("select ira_codigo, ira_valor from interfacerack where fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(numerico(int_codigo));
        // Sorted by key and then value, so rows for the same rack key are adjacent.
        query.append(" order by ira_codigo, ira_valor");
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        while(rs != null && rs.next()) {
            
            Rack rack = new Rack(rs.getString("ira_codigo"), rs.getString("ira_valor"));
            racks.add(rack);
            
        }
        ps.close();

        return racks;
        
    }
    
    
    
    public static synchronized ArrayList<String> getRackValores(String fil_codigo, String int_codigo, String ira_codigo) throws SQLException {
        
        StringBuilder query = new StringBuilder();
        
        query.append("select ira_valor from interfacerack where fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(numerico(int_codigo));
        query.append(" and ira_codigo = ");
        query.append(DBUtil.bdText(ira_codigo));
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        ArrayList<String> valores = new ArrayList<>();
        
        while(rs != null && rs.next()) {
            valores.add(rs.getString("ira_valor"));
        }
        ps.close();
        
        return valores;
        
    }
    
    
    
    /**
     * Only the first matching value is returned, and null when the key has no rows. getRackValores
     * returns them all.
     */
    public static synchronized String getRackValor(String fil_codigo, String int_codigo, String ira_codigo) throws SQLException {
        
        StringBuilder query = new StringBuilder();
        
        query.append("select ira_valor from interfacerack where fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(numerico(int_codigo));
        query.append(" and ira_codigo = ");
        query.append(DBUtil.bdText(ira_codigo));
        query.append(" order by ira_codigo");
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        String retorno = (rs != null && rs.next()) ? rs.getString("ira_valor") : null;

        ps.close();
        return retorno;
        
    }
    
    
    
    public static synchronized boolean isExameCurva(String fil_codigo, String int_codigo, String exa_codigo, String mco_codigo) throws SQLException {
        
        StringBuilder query = new StringBuilder();
        
        query.append("select emi_curva from examematinterface where fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(numerico(int_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ");
        query.append(numerico(mco_codigo));
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        boolean retorno = false;
        // A missing mapping and a NULL emi_curva both yield false.
        if(rs != null && rs.next()) {
            retorno = rs.getBoolean("emi_curva");
        }

        ps.close();
        return retorno;
        
    }
    
    
    
    public static synchronized boolean isExameDesmembrado(String fil_codigo, String int_codigo, String exa_codigo, String mco_codigo) throws SQLException {
        return isExameDesmembradoPerformance(fil_codigo, int_codigo, exa_codigo, mco_codigo);
    }
    
    
    
    public static boolean isExameDesmembradoPerformance(String fil_codigo, String int_codigo, String exa_codigo, String mco_codigo) throws SQLException {
        
        StringBuilder query = new StringBuilder();
        
        query.append("select exa_codigo from examematintdesmembrar where fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(numerico(int_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ");
        query.append(numerico(mco_codigo));
        // One row is enough to prove the exam is split, so the scan stops there.
        query.append(" limit 1 ");
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        boolean retorno = false;
        retorno = (rs != null && rs.next());

        ps.close();
        return retorno;
        
    }
    
    
    
    /**
     * Returns true only when the stored XML values hold at least two result parameters. A missing
     * row leaves dados empty, which gives false.
     */
    public static synchronized boolean verificaExameVariosParametros(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo) throws SQLException {
        Integer situacao = null;
        Map<String, Object> dados = new HashMap<>();
        Statement st = Conexao.getStatement();
        StringBuilder query = new StringBuilder();
        query.append("select ier_xmlvalores from ");
        query.append("interfaceexamerequisicao where fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(numerico(int_codigo));
        query.append(" and req_codigo = ");
        query.append(numerico(req_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ");
        query.append(numerico(mco_codigo));
        query.append(" and rec_codigo = ");
        query.append(numerico(rec_codigo));
        
        ResultSet rs = Conexao.executeQuery(st, query.toString());
        if(rs != null && rs.next()) {
            dados = StringUtil.getMapDeXML(rs.getString("ier_xmlvalores"));
        }

        // Counts the result parameters stored in the XML values
        int contador = 0;
        // A key counts if its name contains resultado_quantitativo, repeticao_qualitativo, @ or #.
        // For keys {resultado_quantitativo, x@1, nome}, contador is 2 and the result is true.
        for(String key : dados.keySet()) {
            if(key.contains("resultado_quantitativo") || key.contains("repeticao_qualitativo") || key.contains("@") || key.contains("#")) {
                contador++;
            }
        }
        
        rs.close();
        st.close();
        return contador > 1 ? true : false;
        
    }
    
    
    
    /**
     * True only when every split row of the exam has erd_situacao of 1 or more. With grouped
     * guides, the same must hold for every related request. No rows at all counts as true.
     */
    public static synchronized boolean isGrupoInteiroPendente(String fil_codigo, String int_codigo, String req_codigo, String exa_codigo, String mco_codigo, String rec_codigo) throws SQLException {
        StringBuilder query = new StringBuilder();
        
        query.append("select erd_situacao from interfaceexamerequisicaodesm where fil_codigo = ");
        query.append(numerico(fil_codigo));
        query.append(" and int_codigo = ");
        query.append(numerico(int_codigo));
        query.append(" and req_codigo = ");
        query.append(numerico(req_codigo));
        query.append(" and exa_codigo = ");
        query.append(DBUtil.bdText(exa_codigo));
        query.append(" and mco_codigo = ");
        query.append(numerico(mco_codigo));
        query.append(" and rec_codigo = ");
        query.append(numerico(rec_codigo));
        
        PreparedStatement ps = Conexao.getPreparedStatement(query.toString());
        ResultSet rs = ps.executeQuery();
        
        while(rs != null && rs.next()) {
            // getInt reads a NULL situation as 0, so a row with no situation makes the group not
            // entirely pending.
            if(rs.getInt("erd_situacao") < 1) {
                ps.close();
                return false;
            }
        }
        
        // Without guide grouping, only the main request is checked.
        if(!ParametrosGerais.isAgruparGuiasInterface()) {
            ps.close();
            return true;
        }
        
        ArrayList<String> multiGuias;
        // The false branch covers only a null ResultSet from the main query.
        if(rs != null) {
            multiGuias = getReqMultiGuias(fil_codigo, req_codigo);

            if(multiGuias != null && !multiGuias.isEmpty()) {
                // The same check is repeated for each related request, and the first row below 1
                // ends the method with false.
                for(String req : multiGuias) {
                    query.setLength(0);
    
                    query.append("select erd_situacao from interfaceexamerequisicaodesm where fil_codigo = ");
                    query.append(numerico(fil_codigo));
                    query.append(" and int_codigo = ");
                    query.append(numerico(int_codigo));
                    query.append(" and req_codigo = ");
                    query.append(numerico(req));
                    query.append(" and exa_codigo = ");
                    query.append(DBUtil.bdText(exa_codigo));
                    query.append(" and mco_codigo = ");
                    query.append(numerico(mco_codigo));
                    query.append(" and rec_codigo = ");
                    query.append(numerico(rec_codigo));
    
                    ps = Conexao.getPreparedStatement(query.toString());
                    rs = ps.executeQuery();
    
                    while(rs != null && rs.next()) {
                        if(rs.getInt("erd_situacao") < 1) {
                            ps.close();
                            return false;
                        }
                    }
                }
            }
            
            ps.close();
            return true;
        } else {
            ps.close();
            return false;
        }
    }
    
}
