/*
 * Reads from the database what the import of external-lab exam results needs: the requisition exam
 * row with its patient, method and layout data, the link between an exam/material and an external
 * lab with its XML, the lab's settings, and an exam's status across one or more guides. Each
 * method builds a SQL string from escaped values, runs it on a Statement from Conexao and closes
 * that statement before returning. No state is kept between calls. exameRelacionado adds values to
 * a Registro that carries fil_codigo, exa_codigo and mco_codigo, such as the one
 * pesquisarExameRequisicao returns.
 */
package evtevex.model.dao.util.parsers.indlab;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.indlab.resultado.dto.ExameResultadoIndLabDto;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ImportacaoResultadoIndLabDao {

    /**
     * Returns the first matching row, or null when nothing matches or the requisition or exam is
     * flagged deleted. The row is enriched with a layout code, its header/footer and a nested
     * "formatacao" record.
     */
    public Registro pesquisarExameRequisicao(String codFilial,
            String codRequisicao, String codExame, String codMaterial) throws SQLException {
        StringBuilder sql = new StringBuilder("select \n");
        sql.append(" a.fil_codigo, a.req_codigo, a.des_codigo, a.con_codigo, a.pac_codigo, a.req_idade, a.req_anomes, \n");
        // The result text is computed in the query by pegaResultadoExame for each exam row and
        // exposed as exr_resultado.
        sql.append(" b.exa_codigo, b.mco_codigo, b.exr_situacao, pegaResultadoExame(b.fil_codigo, b.req_codigo, b.exa_codigo, b.mco_codigo) as exr_resultado, ");
        // The method from the external-lab link takes precedence. When no link row joins,
        // g.met_codigo is null and the method of the exam/material is used.
        sql.append(" COALESCE(g.met_codigo, e.met_codigo) as met_codigo, \n");
        sql.append(" c.pac_idade, c.pac_anomes, b.exr_datamaterial, \n");
        sql.append(" d.exa_salvaparcial, g.ele_xmllabexterno, null as examePai, a.req_xmlagendamentoids as xmlAgendamentoIDS, a.req_integracaohospital, b.exr_resposta, \n");
        sql.append(" a.req_guia, b.exr_solicitadotiss, b.exr_codautorizacao \n");
        sql.append(" from requisicao a \n");
        sql.append(" left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo \n");
        sql.append(" left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo \n");
        sql.append(" left join exames d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo \n");
        sql.append(" left join examematcoleta e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and b.mco_codigo = e.mco_codigo \n");
        sql.append(" left join loteexternoexamerequisicao f on b.fil_codigo = f.fil_kodigo and b.req_codigo = f.req_codigo and b.exa_codigo = f.exa_codigo and b.mco_codigo = f.mco_codigo \n");
        // The non-empty XML condition is part of the join, not the where clause. An exam with no
        // such link still returns a row, with the g columns null.
        sql.append(" left join examematcoletalabexterno g on f.fil_codigo = g.fil_codigo and f.exa_codigo = g.exa_codigo and f.mco_codigo = g.mco_codigo and f.lae_codigo = g.lae_codigo and g.ele_xmllabexterno is not null and g.ele_xmllabexterno <> '' \n");
        sql.append(" where \n");
        sql.append(" a.fil_codigo = ").append(StringUtil.textoDBEscape(codFilial)).append(" and \n");
        sql.append(" a.req_codigo = ").append(StringUtil.textoDBEscape(codRequisicao)).append(" and \n");
        sql.append(" b.exa_codigo = ").append(StringUtil.textoDBEscape(codExame)).append("and \n");
        sql.append(" b.mco_codigo = ").append(StringUtil.textoDBEscape(codMaterial));
        sql.append(" and a.req_excluida = false and b.exr_excluido = false \n");

        Statement st = Conexao.getStatement();
        ResultSet res = Conexao.executeQuery(st, sql.toString());
        Registro reg = null;
        if (res.next()) {
            reg = new Registro(res);
            // The layout code is derived from the branch plus the requisition's con_codigo and
            // des_codigo. It must be stored before the next line, which reads it back to fetch the
            // header/footer.
            reg.setValor("codigo-layout", ExameUtil.getCodigoLayout(codFilial, res.getString("con_codigo"), res.getString("des_codigo")));
            reg.setValor("cabecalho", ExameUtil.getCabecalhoRodape(codFilial, reg.getString("codigo-layout")));
            // Pairs the result with its method code under the keys formato and met_codigo.
            Registro formatacao = new Registro();
            formatacao.setValor("formato", reg.getValor("exr_resultado"));
            formatacao.setValor("met_codigo", reg.getValor("met_codigo"));
            reg.setValor("formatacao", formatacao);
        }
        // Reached whether or not a row was found. A SQLException thrown earlier propagates to the
        // caller.
        Conexao.fecharResultSet(res);
        Conexao.fecharStatement(st);
        return reg;
    }

    /**
     * Returns true when the exam/material in reg has a non-empty XML link to the given lab. On a
     * match, that XML is stored in reg as ele_xmllabexterno. The "codigo" value read from it then
     * finds the lab's own exam definition, which is stored as xmlLabExterno when present. The
     * result stays true even if that second lookup finds nothing. A null reg gives false without
     * querying.
     */
    public boolean exameRelacionado(Registro reg, int codigoLabExterno) throws SQLException {
        boolean relacionado = false;
        if (reg != null) {
                String fil = reg.getString("fil_codigo");
                String exa = reg.getString("exa_codigo");
                String mco = reg.getString("mco_codigo");
                StringBuilder sql = new StringBuilder("select lae_codigo, ele_xmllabexterno from examematcoletalabexterno ");
                sql.append(" where fil_codigo = ").append(StringUtil.textoDBEscape(fil));
                sql.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(exa)).append(" and mco_codigo = ").append(StringUtil.textoDBEscape(mco));
                sql.append(" and lae_codigo = ").append(codigoLabExterno);
                sql.append(" and ele_xmllabexterno is not null and ele_xmllabexterno <> '' ");
                Statement st = Conexao.getStatement();
                try {
                ResultSet rs = st.executeQuery(sql.toString());
                // Only the first row is considered; the code comparison repeats the filter of the
                // where clause.
                if (rs.next() && rs.getInt("lae_codigo") == codigoLabExterno) {
                    String xml = rs.getString("ele_xmllabexterno");
                    reg.setValor("ele_xmllabexterno", xml);
                    // código do exame no laboratório externo, lido do XML de relacionamento
                    exa = StringUtil.getValor(xml, "codigo");
                    StringBuilder sqlBuilder = new StringBuilder();
                    sqlBuilder.append("select inl_xml from examesindlab where fil_codigo = ").append(StringUtil.textoDBEscape(fil));
                    sqlBuilder.append(" and lae_codigo = ").append(codigoLabExterno);
                    sqlBuilder.append(" and inl_codigoexame = ").append(StringUtil.textoDBEscape(exa));
                    // Runs on the same Statement, which in JDBC closes the first result set; its
                    // values were already read.
                    rs = st.executeQuery(sqlBuilder.toString());
                    if(rs.next()) {
                        reg.setValor("xmlLabExterno", rs.getString("inl_xml"));
                    }
                    relacionado = true;
                }                
                } finally {
                    Conexao.fecharStatement(st);
                }
        }
        return relacionado;
    }
    
    /**
     * Finds the lab's exam definition by the mnemonic of the requested exam instead of through a
     * link row. It returns "" when no row matches or when the query fails, after anularSQL.
     */
    public String pesquisarXmlLabExternoPorCodLabExterno(String codFilial, ExameResultadoIndLabDto exameSolicitacao, int codigoLabExterno){
        StringBuilder sql = new StringBuilder(" select inl_xml from examesindlab ");
        sql.append(" where fil_codigo = ").append(StringUtil.textoDBEscape(codFilial));
        sql.append(" and inl_codigoexame = ").append(StringUtil.textoDBEscape(exameSolicitacao.getMnemonicoExame()));
        sql.append(" and lae_codigo = ").append(codigoLabExterno);
        Statement st = Conexao.getStatement();
        String xmlLabExterno = "";
        try {
            ResultSet rs = st.executeQuery(sql.toString());
            xmlLabExterno = rs.next() ? rs.getString("inl_xml") : "";
        } catch (Exception e) {
            anularSQL();
        } finally {
            Conexao.fecharStatement(st);
        }
        return xmlLabExterno;
    }
    
    /**
     * Loads the external lab registered under the default branch Variaveis.filialPadrao. When no
     * row exists or the query fails, the result is a new, unfilled LabExternoVO rather than null.
     */
    public LabExternoVO pesquisarPorCodLabExterno(int codLabExterno){
        LabExternoVO vo = new LabExternoVO();
        Statement st = Conexao.getStatement();
        
        StringBuilder sql = new StringBuilder(" select ");
        sql.append(" fil_codigo, ");
        sql.append(" lae_codigo, ");
        sql.append(" lae_configuracao, ");
        // A null flag in the table is read as false.
        sql.append(" coalesce(lae_conferirautomatico, false) as lae_conferirautomatico, ");
        sql.append(" usr_codconferir, ");
        sql.append(" lae_codigomodeloweb ");
        sql.append(" from labexterno ");
        sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        sql.append(" and lae_codigo = ").append(codLabExterno);
        try {
            ResultSet rs = Conexao.executeQuery(st, sql);
            if(rs.next()){
                FilialVO filial = new FilialVO();
                filial.setCodigo(rs.getInt("fil_codigo"));                                

                vo.setCodigo(rs.getInt("lae_codigo"));
                vo.setFilial(filial);
                vo.setConferirAutomatico(rs.getBoolean("lae_conferirautomatico"));
                vo.setCodigoUsuarioConferir(rs.getString("usr_codconferir"));
                vo.setCodigoModeloWeb(rs.getInt("lae_codigomodeloweb"));
            }
        } catch (Exception e) {
            anularSQL();
        }finally{
            Conexao.fecharStatement(st);
        }
        return vo;
    }
    
    /**
     * Returns the exr_situacao of the exam/material across the given guides (requisition codes),
     * or "" when no non-deleted row exists. With more than one guide, it first looks in the batch
     * split table for a parent exam. If one is found, the parent's exam and material codes are
     * queried instead. Errors are printed and rethrown. The method expects at least one guide.
     */
    public String pesquisarSituacaoExame(String codFilial, String codLabExterno, Integer[] multiguias, String codExame, String codMaterial) throws Exception{
        String situacao = "";
        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();   
        ResultSet rs = null;
        try {
            // com várias guias, o exame pode ter sido desmembrado a partir de um exame pai
            String[] examePai = new String[3];
            // For guides {101, 102} the clause becomes "req_codigo in ( 101,102)".
            if(multiguias.length > 1){
                sql.delete(0, sql.length());
                sql.append(" select req_codigo, exa_codigo, mco_codigo from loteexternoexamerequisicaodesm ");
                sql.append(" where fil_kodigo = ").append(StringUtil.textoDBEscape(codFilial));
                sql.append(" and lae_codigo = ").append(StringUtil.textoDBEscape(codLabExterno));
                sql.append(" and exa_kodigo = ").append(StringUtil.textoDBEscape(codExame));
                sql.append(" and mco_kodigo = ").append(StringUtil.textoDBEscape(codMaterial));
                sql.append(" and req_codigo in ( ");
                for(Integer guia : multiguias){
                    sql.append(guia).append(",");
                }
                // Drops the trailing comma, so "in ( 101,102," becomes "in ( 101,102" before ")"
                // closes it.
                sql.replace(sql.length()-1, sql.length(), "");
                sql.append(")");
                rs = Conexao.executeQuery(st, sql);
                // When several split rows match, the last one read wins.
                while (rs.next()){
                    examePai[0] = rs.getString("req_codigo");
                    examePai[1] = rs.getString("exa_codigo");
                    examePai[2] = rs.getString("mco_codigo");
                }
            }
            String codExa = codExame;
            String codMat = codMaterial;
            // req_codigo only signals that a parent was found. The status query below still
            // filters by all guides, not by the parent's requisition.
            if(!Funcoes.textoVazio(examePai[0])){
                codExa = examePai[1];
                codMat = examePai[2];
            }
            sql.delete(0, sql.length());
            sql = new StringBuilder(" select distinct(exr_situacao) as exr_situacao from examerequisicao ");
            sql.append(" where exr_excluido = false ");
            sql.append(" and fil_codigo = ").append(StringUtil.textoDBEscape(codFilial));
            sql.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(codExa));
            sql.append(" and mco_codigo = ").append(StringUtil.textoDBEscape(codMat));
            // A single guide uses equality; several use an in-list built the same way as above.
            if(multiguias.length == 1){
                sql.append(" and req_codigo = ").append(multiguias[0]);
            }else{
                sql.append(" and req_codigo in ( ");
                for(Integer guia : multiguias){
                    sql.append(guia).append(",");
                }
                sql.replace(sql.length()-1, sql.length(), "");
                sql.append(")");
            }            
            rs = Conexao.executeQuery(st, sql);            
            // With distinct and no ordering, several statuses can come back in any order; only the
            // first is returned.
            situacao = rs.next() ? rs.getString("exr_situacao") : "";
        } catch (Exception e){
            e.printStackTrace();
            throw e;
        } finally{
            Conexao.fecharStatement(st);
        }          
        return situacao;
    }

    /**
     * Calls Conexao.anulaSQL and ignores any SQLException from it, so the callers' catch blocks
     * cannot throw a second time.
     */
    private void anularSQL() {
        try {
            Conexao.anulaSQL();
        } catch (SQLException ex) {
        }
    }

}
