/*
 * Reads the materials of kit assemblies by branch and assembly code, either one material by its
 * code or all materials of an assembly as a sorted list. Ambiguous or empty results are returned
 * as null. Single-code and VO lookups return null.
 */
package evtevex.model.dao.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.MontagemKitMaterialBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

/**
 * Classe de acesso ao banco de dados da classe MontagemKitMaterialBean
 *
 */
public class MontagemKitMaterialDao extends AbstractThreadDao {

  /**
   * Single-code and VO lookups are not supported here and always return null.
   */
  @Deprecated
  public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
    return null;
  }

  public AbstractThreadBean getBean(String filial, String codigoMontagem, String codigoMaterial) throws ThreadDaoException {

    // Branch, assembly and material codes are appended unquoted and together are expected to match
    // one row.
    StringBuilder where = new StringBuilder();
    where.append(" where fil_codigo = ").append(filial);
    where.append("   and mnt_codigo = ").append(codigoMontagem);
    where.append("   and mat_codigo = ").append(codigoMaterial);

    // pesquisa
    Set material = this.load(MontagemKitMaterialBean.class, where.toString());
    // A missing row and a duplicated row both produce null.
    if (material == null || material.size() == 0 || material.size() > 1) {
      return null;
    } else {
      return (MontagemKitMaterialBean) material.toArray()[0];
    }
  }

  /*****************************************************
   * Obtem a lista de materiais de um determinado Kit
   *****************************************************/
  public ArrayList<MontagemKitMaterialBean> getMateriaisKit(String filial, String codigoMontagem) throws ThreadDaoException {

    StringBuilder where = new StringBuilder();
    where.append(" where fil_codigo = ").append(filial);
    where.append("   and mnt_codigo = ").append(codigoMontagem);

    // pesquisa
    ArrayList<MontagemKitMaterialBean> lista = new ArrayList<MontagemKitMaterialBean>();
    // The loaded set is copied element by element into the list that will be sorted.
    Set materiais = this.load(MontagemKitMaterialBean.class, where.toString());
    Iterator<MontagemKitMaterialBean> it = materiais.iterator();
    while (it.hasNext()) {
      lista.add(it.next());
    }
    if (lista.size() > 0) {
      // The list is ordered by MontagemKitMaterialBean's compareTo, because load's set carries no
      // order; an assembly with no materials yields null rather than an empty list.
      Collections.sort(lista);
      return lista;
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
}
