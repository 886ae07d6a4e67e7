/*
 * Adapts the inherited result importer to the SolucaoV2 protocol by overriding how exam
 * definitions are looked up and how a collected exam is linked to the lab. Definitions are read
 * from the edb_xml column of examesdb. exameRelacionado finds the linked examematcoletalabexterno
 * row and copies its XML, plus the matching edb_xml when one exists, into the Registro.
 * atualizaVersaoLayoutExame writes a new change date into both stored XML copies of an exam. Each
 * method opens its own statement and closes it in a finally block.
 */
package evtevex.laboratorio.util.parsers.solucaov2;

import evtevex.comum.Conexao;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.alvaro.ExameAlvaro;
import evtevex.laboratorio.util.parsers.alvaro.ImportacaoResultadoAlvaro;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ImportacaoResultadoSolucao extends ImportacaoResultadoAlvaro {

    public ImportacaoResultadoSolucao(int codigoLabExterno) {
        super(codigoLabExterno, "Importação de resultados", "Importação de resultados do Laboratório Solução V2 a partir de arquivo XML", Protocolo.SolucaoV2);
    }

    /**
     * Returns the ExameAlvaro built from the first examesdb row for the branch and exam code. It
     * returns null when no row matches or when any exception occurs, which is logged. Unlike
     * exameRelacionado, this query does not filter by lab.
     */
    @Override
    public ExameAlvaro getExameAlvaro(String codigoFilial, String codigoExame) {
        Statement st = Conexao.getStatement();
        try {
            String sql = "select edb_xml from examesdb where fil_codigo = " + codigoFilial + " and edb_codexame = '" + StringUtil.textoDB(codigoExame) + "'";
            ResultSet rs = st.executeQuery(sql);
            if (rs.next()) {
                return new ExameAlvaro(rs.getString("edb_xml"));
            } else {
                return null;
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoAlvaro: 237");
        } finally {
            Conexao.fecharStatement(st);
        }
        return null;
    }
    
    /**
     * Reads ele_xmllabexterno and alv_xml from reg, sets the exam's dataAlteracao on each, and
     * writes them back to examematcoletalabexterno and examesalvaro. The exam and material keys
     * for both updates come from the codigo and material values inside ele_xmllabexterno. The
     * material is unquoted in the first update and quoted in the second. Only SQLException is
     * caught.
     */
    public void atualizaVersaoLayoutExame(Registro reg, ExameResultadoAlvaro exame) {
        Statement st = Conexao.getStatement();
        try {
            ExameAlvaro exaAlvaro = new ExameAlvaro(reg.getString("ele_xmllabexterno"));
            exaAlvaro.setDataAlteracao(exame.dataAlteracao);
            String exa = StringUtil.getValor(reg.getString("ele_xmllabexterno"), "codigo");
            String mco = StringUtil.getValor(reg.getString("ele_xmllabexterno"), "material");
            StringBuilder bui = new StringBuilder("");
            bui.append("update examematcoletalabexterno set \n");
            bui.append("  ele_xmllabexterno = '").append(StringUtil.textoDB(exaAlvaro.getXml())).append("' \n");
            bui.append("where \n");
            bui.append("  fil_codigo = ").append(reg.getString("fil_codigo")).append(" and \n");
            bui.append("  exa_codigo = '").append(exa).append("' and \n");
            bui.append("  mco_codigo = ").append(mco).append(" and \n");
            bui.append("  lae_codigo = ").append(codigoLabExterno).append(" \n");
            Conexao.executeUpdate(reg.getString("fil_codigo"), st, bui.toString());
            exaAlvaro = null;
            exaAlvaro = new ExameAlvaro(reg.getString("alv_xml"));
            exaAlvaro.setDataAlteracao(exame.dataAlteracao);
            bui.setLength(0);
            bui.append("update examesalvaro set alv_xml = '").append(StringUtil.textoDB(exaAlvaro.getXml())).append("' ");
            bui.append(" where fil_codigo = ").append(reg.getString("fil_codigo"));
            bui.append(" and lae_codigo = ").append(codigoLabExterno);
            bui.append(" and alv_codexame = '").append(exa).append("'");
            bui.append(" and alv_codmaterial = '").append(mco).append("' ");
            Conexao.executeUpdate(reg.getString("fil_codigo"), st, bui.toString());
        } catch (SQLException e) {
            ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "ImportacaoResultadoAlvaro: 268");
        } finally {
            Conexao.fecharStatement(st);
        }
    }
    
    @Override
    public boolean exameRelacionado(Registro reg) throws SQLException {
        if (reg != null) {
            String fil = reg.getString("fil_codigo");
            String exa = reg.getString("exa_codigo");
            String mco = reg.getString("mco_codigo");
            StringBuilder sql = new StringBuilder("select lae_codigo, ele_xmllabexterno from examematcoletalabexterno ");
            sql.append(" where fil_codigo = ").append(fil);
            sql.append(" and exa_codigo = '").append(exa).append("' and mco_codigo = ").append(mco);            
            sql.append(" and lae_codigo = ").append(codigoLabExterno);
            sql.append(" and ele_xmllabexterno is not null and ele_xmllabexterno <> '' ");
            Statement st = Conexao.getStatement();
            try {
            ResultSet rs = st.executeQuery(sql.toString());
            if (rs.next()) {
                if (rs.getInt("lae_codigo") == codigoLabExterno) {
                    String xml = rs.getString("ele_xmllabexterno");
                    reg.setValor("ele_xmllabexterno", xml);
                    // The examesdb lookup is keyed by the code stored in the XML, not by the
                    // Registro's exa_codigo.
                    exa = StringUtil.getValor(xml, "cd_db");
                    mco = StringUtil.getValor(xml, "material");                    
                    StringBuilder sqlBuilder = new StringBuilder();
                    sqlBuilder.append("select edb_xml from examesdb where fil_codigo = ").append(fil);
                    sqlBuilder.append(" and lae_codigo = ").append(codigoLabExterno);
                    sqlBuilder.append(" and edb_codexame = '").append(exa).append("' ");
                    // Running a second query on the same statement closes the first ResultSet,
                    // which is no longer needed at this point.
                    rs = st.executeQuery(sqlBuilder.toString());
                    if (rs.next()){
                        reg.setValor("edb_xml", rs.getString("edb_xml"));
                    }
                    return true;
                }
            }
            } finally {
                Conexao.fecharStatement(st);
            }
        }
        return false;
    }
}
