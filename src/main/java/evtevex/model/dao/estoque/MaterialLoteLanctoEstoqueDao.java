/*
 * Looks up material-lot stock entries, as beans or VOs, by turning a map of column names to values
 * into an ANDed equality where clause for the inherited load. The bean list lookup returns every
 * match. The VO list lookup and both single lookups first drop entries whose material lot reports
 * getRemovido() true, and the single lookups return a result only when exactly one entry is left.
 * Empty results come back as null rather than as empty collections. A separate method deletes all
 * entries of one lot in a branch through Conexao.
 */
package evtevex.model.dao.estoque;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.estoque.MaterialLoteLanctoEstoqueBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.MaterialLoteLanctoEstoqueVO;
import evtevex.util.StringUtil;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Classe de acesso ao banco de dados da classe MaterialLoteLanctoEstoqueBean
 *
 */
public class MaterialLoteLanctoEstoqueDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

  /**
   * Unlike the other lookups here, this one keeps entries whose material lot is marked removed. It
   * returns null when load gives null or an empty set.
   */
  public Set<MaterialLoteLanctoEstoqueBean> getBeans(Map<String, Object> chaves) throws ThreadDaoException {

    // cria o where..
    List<String> wheres = new ArrayList<String>();
    for (String chave : chaves.keySet()) {

      // Each map entry becomes a "column=value" term, with the value rendered by
      // getValorParaBanco; for example, keys fil_codigo and mll_codigo yield " where fil_codigo=…
      // and mll_codigo=…".
      wheres.add(chave+ "=" + getValorParaBanco(chaves.get(chave)));
    }

    // Terms follow the map's key iteration order, which varies with the map type; because all
    // terms are ANDed, the meaning is the same in any order.
    String where = " where " + StringUtil.implode(wheres, " and ");

    // pesquisa
    Set matLoteLanctoEstoque = this.load(MaterialLoteLanctoEstoqueBean.class, where);
    if (matLoteLanctoEstoque != null && matLoteLanctoEstoque.size() != 0) {
      return matLoteLanctoEstoque;
    } else {
      return null;
    }
  }

  /****************************************
   * Obtem o Valueobject material lote
   ****************************************/
  public Set<MaterialLoteLanctoEstoqueVO> getVOs(Map<String, Object> chaves) throws ThreadDaoException {

    // cria o where..
    List<String> wheres = new ArrayList<String>();
    for (String chave : chaves.keySet()) {
      wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
    }

    String where = " where " + StringUtil.implode(wheres, " and ");

    // pesquisa
    Set matLoteLanctoEstoque = this.load(MaterialLoteLanctoEstoqueVO.class, where);
    if (matLoteLanctoEstoque != null && matLoteLanctoEstoque.size() != 0) {

      Iterator<MaterialLoteLanctoEstoqueVO> it = matLoteLanctoEstoque.iterator();
      while (it.hasNext()) {

        MaterialLoteLanctoEstoqueVO aux = it.next();

        // Iterator.remove prunes the set while walking it; calling Set.remove inside the loop
        // would fail with ConcurrentModificationException.
        if (aux.getMaterialLote().getRemovido()) {
          it.remove();
        }
      }
      // If every loaded entry belonged to a removed lot, the caller gets null just as if nothing
      // matched.
      if (matLoteLanctoEstoque.size() == 0) {
        return null;
      } else {
        return matLoteLanctoEstoque;
      }
    } else {
      return null;
    }
  }

  /**
   * Obtem o bean Lançto estoque lote material
   */
  public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {

    // cria o where..
    List<String> wheres = new ArrayList<String>();
    for (String chave : chaves.keySet()) {

      wheres.add(chave+ "=" + getValorParaBanco(chaves.get(chave)));
    }

    String where = " where " + StringUtil.implode(wheres, " and ");

    // pesquisa
    Set matLoteLanctoEstoque = this.load(MaterialLoteLanctoEstoqueBean.class, where);
    if (matLoteLanctoEstoque == null || matLoteLanctoEstoque.size() == 0) {
      return null;
    } else {

      Iterator<MaterialLoteLanctoEstoqueBean> it = matLoteLanctoEstoque.iterator();
      while (it.hasNext()) {

        MaterialLoteLanctoEstoqueBean aux = it.next();

        // Removed-lot entries are discarded before the uniqueness check, so three matches with one
        // removed still leave two, and the lookup returns null.
        if (aux.getMaterialLote().getRemovido()) {
          it.remove();
        }
      }
      // Zero or several surviving entries both give null, so callers cannot tell an ambiguous key
      // from a missing one.
      if (matLoteLanctoEstoque.size() == 0 || matLoteLanctoEstoque.size() > 1) {
        return null;
      } else {
        return (MaterialLoteLanctoEstoqueBean) matLoteLanctoEstoque.toArray()[0];
      }
    }
  }

  /**
   * Obtem o VO Lançto estoque lote material
   */
  public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {

    // cria o where..
    List<String> wheres = new ArrayList<String>();
    for (String chave : chaves.keySet()) {

      wheres.add(chave+ "=" + getValorParaBanco(chaves.get(chave)));
    }

    String where = " where " + StringUtil.implode(wheres, " and ");

    // pesquisa
    Set<MaterialLoteLanctoEstoqueVO> matLoteLanctoEstoque = this.load(MaterialLoteLanctoEstoqueVO.class, where);
    if (matLoteLanctoEstoque == null || matLoteLanctoEstoque.size() == 0) {
      return null;
    } else {

      Iterator<MaterialLoteLanctoEstoqueVO> it = matLoteLanctoEstoque.iterator();
      while (it.hasNext()) {

        MaterialLoteLanctoEstoqueVO aux = it.next();

        if (aux.getMaterialLote().getRemovido()) {
          it.remove();
        }
      }
      if (matLoteLanctoEstoque.size() == 0 || matLoteLanctoEstoque.size() > 1) {
        return null;
      } else {
        return (MaterialLoteLanctoEstoqueVO) matLoteLanctoEstoque.toArray()[0];
      }
    }
  }

  /**
   * Lookups by a single code are not supported in this DAO; these overloads return null.
   */
  @Deprecated
  public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
    return null;
  }

  @Deprecated
  public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
    return null;
  }
  
  public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
    return null;
  }
  
  /****************************************
   * Remove os lançto estoque lote do material na filial e materialLote
   ****************************************/
  public void removeLancamentosEstoqueLoteMaterial(String filial, String codigoLote) throws SQLException {
    
    // filial and codigoLote are appended unquoted, so they must already be in the literal form the
    // fil_codigo and mll_codigo columns accept.
    StringBuilder buf = new StringBuilder();
    
    // Adiciona o Delete no StringBuild
    buf.append(" delete from materiallotelanctoestoque ");
    
    // Adiciona o Where no StringBuild
    buf.append("  where fil_codigo = ").append(filial);
    buf.append("    and mll_codigo = ").append(codigoLote);

    // Cria os Statement
    Statement st = Conexao.getStatement();

    try {
    
      // The branch code is passed to executeUpdate together with the SQL; the finally block closes
      // the statement even when the update throws SQLException.
      Conexao.executeUpdate(filial, st, buf.toString());
      
    } finally {
      
      // Fecha Statement
      Conexao.fecharStatement(st);
    }
  }
}
