/*
 * Looks up the links between kit assemblies and stock entries (lce_codigo). It offers a single
 * lookup by branch, assembly and entry, a list of all entries of an assembly, and map-keyed single
 * and list lookups that build an ANDed equality where clause. Each lookup turns a null or empty
 * result into null, and the single lookups also return null unless exactly one row matches. The VO
 * methods return null.
 */
package evtevex.model.dao.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.estoque.MontagemKitLanctoEstoqueBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Classe de acesso ao banco de dados da classe MontagemKitLanctoEstoqueBean
 *
 */
public class MontagemKitLanctoEstoqueDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

  @Deprecated
  public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
    return null;
  }

  /*****************************************
   * Obtem um bean via criterio
   *****************************************/
  public AbstractThreadBean getBean(String filial, String codigoMontagem, String codigoLancamento) throws ThreadDaoException {

    // Branch, assembly and entry codes are appended unquoted to form the key of one link row.
    StringBuilder where = new StringBuilder();
    where.append(" where fil_codigo = ").append(filial);
    where.append("   and mnt_codigo = ").append(codigoMontagem);
    where.append("   and lce_codigo = ").append(codigoLancamento);

    // pesquisa
    Set lancto = this.load(MontagemKitLanctoEstoqueBean.class, where.toString());
    // Zero or several rows both give null, so a duplicated link is reported the same as a missing
    // one.
    if (lancto == null || lancto.size() == 0 || lancto.size() > 1) {
      return null;
    } else {
      return (MontagemKitLanctoEstoqueBean) lancto.toArray()[0];
    }
  }

  /***********************************************************
   * Obtém uma lista de lançamentos de estoque para um kit
   ***********************************************************/
  @SuppressWarnings("unchecked")
  public Set<MontagemKitLanctoEstoqueBean> getLancamentosEstoqueMontagem(String filial, String codigoMontagem) throws ThreadDaoException {

    StringBuilder where = new StringBuilder();
    where.append(" where fil_codigo = ").append(filial);
    where.append("   and mnt_codigo = ").append(codigoMontagem);

    // The unchecked assignment relies on load returning beans of the class it was given.
    Set<MontagemKitLanctoEstoqueBean> lanctos = this.load(MontagemKitLanctoEstoqueBean.class, where.toString());
    // size() cannot be negative, so this test catches only null or empty sets, which are reported
    // as null.
    if (lanctos == null || lanctos.size() <= 0) {
      return null;
    }
    return lanctos;
  }

  @SuppressWarnings("unchecked")
  public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {

    // cria o where..
    List<String> wheres = new ArrayList<String>();
    for (String chave : chaves.keySet()) {

      // Each map entry becomes "column=value", with the value rendered by getValorParaBanco; the
      // terms are ANDed in the map's iteration order.
      wheres.add(chave+ "=" + getValorParaBanco(chaves.get(chave)));
    }

    String where = " where " + StringUtil.implode(wheres, " and ");

    // pesquisa
    Set mont = this.load(MontagemKitLanctoEstoqueBean.class, where);
    // Together these tests mean size() == 1: no rows or two or more rows give null.
    if (mont != null && mont.size() != 0 && mont.size() <= 1) {
    	return (MontagemKitLanctoEstoqueBean) mont.toArray()[0];
    } else {
    	return null;	
    }
  }
  
  @Deprecated
  public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
    return null;
  }
  
  public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
    return null;
  }

  /**
   * Obtém os beans de Lançto estoque kit
   */
  @SuppressWarnings("unchecked")
  public ArrayList<MontagemKitLanctoEstoqueBean> getBeans(Map<String, Object> chaves) throws ThreadDaoException {

	  // cria o where..
    List<String> wheres = new ArrayList<String>();
    for (String chave : chaves.keySet()) {
      wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
    }

    String where = " where " + StringUtil.implode(wheres, " and ");

    // pesquisa
    Set mont = this.load(MontagemKitLanctoEstoqueBean.class, where);
    if (mont != null && mont.size() != 0) {
    	// The set is copied into a new ArrayList in its iteration order; unlike the kit material
    	// lists, it is not sorted.
    	return new ArrayList<MontagemKitLanctoEstoqueBean>(mont);
    } else {
    	return null;	
    }
  }

  public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
    return null;
  }
}
