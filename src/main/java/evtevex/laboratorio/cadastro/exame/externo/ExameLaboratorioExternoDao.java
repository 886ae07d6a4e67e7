/*
 * Reads and updates the rows of table examematcoletalabexterno for one fil_codigo and lae_codigo.
 * buscarTodos joins each row with its exam description and material abbreviation and turns it into
 * an ExameMaterial. It takes the support-lab exam code from the stored XML column through
 * getCodExameApoio. atualizar writes prazo, valor and bloqueado back by the full key (fil_codigo,
 * exa_codigo, mco_codigo, lae_codigo). Every SQLException comes back wrapped in
 * LaboratorioExternoException.
 */
package evtevex.laboratorio.cadastro.exame.externo;

import evtevex.comum.Conexao;
import evtevex.laboratorio.cadastro.exame.ExameMaterial;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ExameLaboratorioExternoDao {

    /**
     * Both arguments are unboxed by setInt, so a null filial or labExterno throws
     * NullPointerException before any query runs, and that exception is not wrapped. No matching
     * rows gives an empty list.
     */
    public List<ExameMaterial> buscarTodos(Integer filial, Integer labExterno) throws LaboratorioExternoException {
        List<ExameMaterial> exames = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("select lae.exa_codigo as exame, lae.mco_codigo as material, mat.mco_abreviatura as abreviatura, exa.exa_descricao as descricao, lae.ele_xmllabexterno as xml, lae.ele_diasprazo as prazo, lae.ele_valorexame as valor, lae.ele_bloqueado as bloqueado ");
        sql.append("from examematcoletalabexterno  lae ");
        sql.append("inner join exames exa on lae.exa_codigo = exa.exa_codigo and lae.fil_codigo = exa.fil_codigo ");
        sql.append("inner join materialcoleta mat on lae.fil_codigo = mat.fil_codigo and lae.mco_codigo = mat.mco_codigo ");
        sql.append("where lae.fil_codigo = ? ");
        sql.append("and lae.lae_codigo = ? ");
        PreparedStatement pr = Conexao.getPreparedStatement(sql.toString());
        try {
            pr.setInt(1, filial);
            pr.setInt(2, labExterno);
            ResultSet rs = null;
            try {
                rs = pr.executeQuery();
                while (rs.next()) {
                    // filial and labExterno come from the arguments rather than the row; the XML
                    // column is reduced to a single exam code before construction.
                    ExameMaterial exameMaterial = new ExameMaterial(filial, labExterno, rs.getString("exame"), rs.getInt("material"), rs.getString("abreviatura"), rs.getString("descricao"), getCodExameApoio(rs.getString("xml")), rs.getInt("prazo"), rs.getDouble("valor"), rs.getBoolean("bloqueado"));
                    exames.add(exameMaterial);
                }
            } finally {
                // Closes the result set whether the loop ends normally or with an SQLException,
                // before the exception is wrapped below.
                if (rs != null) rs.close();
            }            
            return exames;
        } catch (SQLException e) {
            throw new LaboratorioExternoException(e);
        }
    }

    /**
     * Asks StringUtil.getValor for five keys in a fixed order and keeps the first non-empty
     * answer. For example, if only the cd_exame lookup yields a value, the first two lookups come
     * back empty and the third sets the result. An empty xml, or one where no key gives a value,
     * returns "".
     */
    private String getCodExameApoio(String xml) {
        String codExameApoio = "";
        if (!Funcoes.textoVazio(xml)) {
            codExameApoio = StringUtil.getValor(xml, "codigo-exame"); 
            if (Funcoes.textoVazio(codExameApoio))
                codExameApoio = StringUtil.getValor(xml, "codigo");
            if (Funcoes.textoVazio(codExameApoio))
                codExameApoio = StringUtil.getValor(xml, "cd_exame");
            if (Funcoes.textoVazio(codExameApoio))
                codExameApoio = StringUtil.getValor(xml, "codigoExame");
            if (Funcoes.textoVazio(codExameApoio))
                codExameApoio = StringUtil.getValor(xml, "mnemonico");
        }
       return codExameApoio; 
    }

    public void atualizar(ExameMaterial exame) throws LaboratorioExternoException {
        String sql = "update examematcoletalabexterno set ele_diasprazo = ? , ele_valorexame =  ?, ele_bloqueado = ? where fil_codigo = ? and exa_codigo = ? and mco_codigo = ? and lae_codigo = ? ";
        PreparedStatement pr = Conexao.getPreparedStatement(sql);        
        try {
            // The getters are unboxed, so a null prazo, valor, bloqueado or key field fails here
            // with NullPointerException.
            pr.setInt(1, exame.getPrazo());            
            pr.setDouble(2, exame.getValor());
            pr.setBoolean(3, exame.getBloqueado());
            pr.setInt(4, exame.getFilial());            
            pr.setString(5, exame.getCodigo());
            pr.setInt(6, exame.getMaterial());
            pr.setInt(7, exame.getLabExterno());
            // A key with no row updates zero rows, which raises no error and skips arquivaSQL;
            // only a real change is archived.
            if (pr.executeUpdate() > 0) {
                Conexao.arquivaSQL();
            }
        } catch(SQLException e) {
            throw new LaboratorioExternoException("Não foi possível atualiar exame\nExame: "+exame.getCodigo(), e);
        }
    }
}
