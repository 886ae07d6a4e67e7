/*
 * Loads Ala records from a map of column names to values, and also finds a hospital ala by its
 * description. The map lookups return a bean or VO only when exactly one row matches. The
 * code-only and filial/code overloads return null without querying. retornaAlaHospital queries
 * alahospital directly and returns a Registro, which stays empty when nothing matches.
 */
package evtevex.model.dao.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.AlaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.AlaVO;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlaDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves{

   
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
         return null;
    }
  
    
    @Deprecated
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
         return null;
    }
    
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        // Returns null when no row, or more than one row, matches the combined clause.
        Set aux = load(AlaBean.class, " where " + StringUtil.implode(wheres, " and "));
        if (aux == null
                || aux.size() == 0
                || aux.size() > 1) {
            return null;
        }
        return (AlaBean) aux.toArray()[0];
    }

    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }
        Set aux = loadVO(AlaVO.class, " where " + StringUtil.implode(wheres, " and "));
        if (aux == null
                || aux.size() == 0
                || aux.size() > 1) {
            return null;
        }
        return (AlaVO) aux.toArray()[0];
    }
    
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }
    
    /**
     * Returns a Registro holding codigo and descricao, or an empty Registro when no row comes back
     * or the returned row fails the check below.
     */
    public Registro retornaAlaHospital( String filial, String descricaoAla ) throws SQLException{
        StringBuffer buf = new StringBuffer("select ala_codigo, ala_descricao from alahospital where fil_codigo = ");
        buf.append(getValorParaBanco(filial));
        // The database uppercases the given text, so an input of uti matches a stored description
        // of UTI.
        buf.append(" and ala_descricao = upper('");
        // aspas simples duplicadas para não quebrar o literal SQL
        buf.append(descricaoAla == null ? null : descricaoAla.replace("'", "''")).append("')");
        ResultSet rs = ConexaoTemporaria.executeQuery(Conexao.getStatement(), buf.toString());
        Registro alaHospital = new Registro();
        // A null result set is handled the same as an empty one, and only the first row is
        // examined.
        if(rs != null && rs.next()){
            // This compares the stored description with the caller's text, ignoring case. For uti
            // against UTI the check passes and both columns are copied into the Registro.
            if(descricaoAla.equalsIgnoreCase(rs.getString("ala_descricao"))){
                alaHospital.setValor("codigo", rs.getString("ala_codigo"));
                alaHospital.setValor("descricao", rs.getString("ala_descricao"));
            }
        }
        
        return alaHospital;
    }
    
    
    
}
