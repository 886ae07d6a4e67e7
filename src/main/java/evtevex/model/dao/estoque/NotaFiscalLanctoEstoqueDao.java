/*
 * Reads the stock entries tied to invoices (nota fiscal), as beans or VOs, from a map of column
 * names to values. The map becomes a where clause of "column = value" terms joined with " and ".
 * The single lookups return a result only when exactly one row matches. The list lookups copy the
 * matches into an ArrayList, and an empty or null result from load is returned as null. The
 * String-keyed lookups return null.
 */
package evtevex.model.dao.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.estoque.NotaFiscalLanctoEstoqueBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.NotaFiscalLanctoEstoqueVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Only the map-keyed methods query the database; the String-keyed overloads are placeholders that
 * return null.
 */
public class NotaFiscalLanctoEstoqueDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

  /**************************************************************************
   * Obtem o Bean através dos Campos Codigo Filial
   **************************************************************************/
  public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {

    // cria o where..
    ArrayList<String> wheres = new ArrayList<String>();
    for (String chave : chaves.keySet()) {

      // Unlike the other DAOs, spaces surround "=", so a key fil_codigo gives "fil_codigo = "
      // followed by getValorParaBanco's rendering of its value.
      wheres.add(chave + " = " + getValorParaBanco(chaves.get(chave)));
    }

    String where = " where " + StringUtil.implode(wheres, " and ");

    // pesquisa
    Set notaLanctos = this.load(NotaFiscalLanctoEstoqueBean.class, where);
    // Zero or several matching rows give null; a single row is returned through the
    // AbstractThreadBean cast rather than the concrete bean type.
    if (notaLanctos == null || notaLanctos.size() == 0 || notaLanctos.size() > 1) {
      return null;
    } else {
      return (AbstractThreadBean) notaLanctos.toArray()[0];
    }
  }

  /**************************************************************************
   * Obtem o ArrayList via os Campos selecionados
   **************************************************************************/
  public ArrayList<NotaFiscalLanctoEstoqueBean> getBeans(Map<String, Object> chaves) throws ThreadDaoException {

    // cria o where..
    ArrayList<String> wheres = new ArrayList<String>();
    for (String chave : chaves.keySet()) {

      wheres.add(chave + " = " + getValorParaBanco(chaves.get(chave)));
    }

    String where = " where " + StringUtil.implode(wheres, " and ");

    // pesquisa
    Set notaLanctos = this.load(NotaFiscalLanctoEstoqueBean.class, where);
    // The list is built straight from the loaded set, in its iteration order and without sorting.
    if (notaLanctos == null || notaLanctos.size() == 0) {
      return null;
    } else {
      return new ArrayList<NotaFiscalLanctoEstoqueBean>(notaLanctos);
    }
  }

  /*************************************************************************************
   * Obtem o Valueobject através dos Campos Codigo Filial
   *************************************************************************************/
  public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {

    // cria o where..
    ArrayList<String> wheres = new ArrayList<String>();
    for (String chave : chaves.keySet()) {

      wheres.add(chave + " = " + getValorParaBanco(chaves.get(chave)));
    }

    String where = " where " + StringUtil.implode(wheres, " and ");

    // pesquisa
    Set notaLanctos = this.load(NotaFiscalLanctoEstoqueVO.class, where);
    // The same exactly-one rule applies to the VO lookup, which loads NotaFiscalLanctoEstoqueVO
    // instead of the bean.
    if (notaLanctos == null || notaLanctos.size() == 0 || notaLanctos.size() > 1) {
      return null;
    } else {
      return (AbstractThreadVO) notaLanctos.toArray()[0];
    }
  }

  /*********************************************************************************
   * Obtem o ArrayList do Valueobject via os Campos selecionados
   *********************************************************************************/
  public ArrayList<NotaFiscalLanctoEstoqueVO> getVOs(Map<String, Object> chaves) throws ThreadDaoException {

    // cria o where..
    ArrayList<String> wheres = new ArrayList<String>();
    for (String chave : chaves.keySet()) {

      wheres.add(chave + " = " + getValorParaBanco(chaves.get(chave)));
    }

    String where = " where " + StringUtil.implode(wheres, " and ");

    // pesquisa
    Set notaLanctos = this.load(NotaFiscalLanctoEstoqueVO.class, where);
    // A null or empty result from load is reported as null, not as an empty list.
    if (notaLanctos == null || notaLanctos.size() == 0) {
      return null;
    } else {
      return new ArrayList<NotaFiscalLanctoEstoqueVO>(notaLanctos);
    }
  }

  /**
   * These overloads look nothing up and always return null.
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
}
