/*
 * Looks up a branch's stock cells through the load and loadVO queries inherited from
 * AbstractThreadDao, each taking a where clause built here from branch and cell codes. Lookups by
 * code return an entry only when exactly one row matches, and null for none or several. List
 * methods return only active cells sorted by description, or null when there are none. Other
 * methods find the branch's active default cell or tell whether one already exists.
 */
package evtevex.model.dao.estoque;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.CelulaEstoqueBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CelulaEstoqueDao extends AbstractThreadDao {

  /**
   * Returns the branch's active cells as beans, sorted case-insensitively by description, or null
   * when there are none.
   */
  public ArrayList<CelulaEstoqueBean> getTodasCelulasFilial(String filial) throws ThreadDaoException {

    ArrayList<CelulaEstoqueBean> lista;
    StringBuilder where = new StringBuilder();

    where.append(" where fil_codigo = ").append(filial);
    where.append("   and cel_inativa = false ");
    where.append(" order by cel_descricao ");

    // The Set from load is not relied on for order, so the rows are copied into a list and sorted
    // below, even though the SQL already orders them.
    Set celulaEstoque = load(CelulaEstoqueBean.class, where.toString());

    if (celulaEstoque == null || celulaEstoque.size() <= 0) {
      return null;
    } else {
      lista = new ArrayList<CelulaEstoqueBean>();

      Iterator<CelulaEstoqueBean> it = celulaEstoque.iterator();

      while (it.hasNext()) {
        lista.add(it.next());
      }
      if (lista.size() > 0) {
        Collections.sort(lista, new Comparator<CelulaEstoqueBean>() {
          @Override
          public int compare(CelulaEstoqueBean o1, CelulaEstoqueBean o2) {
            // Lowercasing both descriptions makes "abc" and "ABC" compare equal; descriptions must
            // be non-null.
            return o1.getDescricao().toLowerCase().compareTo(o2.getDescricao().toLowerCase());
          }
        });
      } else {
        return null;
      }
    }

    return lista;
  }
  
    /**
     * Works like getTodasCelulasFilial but loads and returns CelulaEstoqueVO objects.
     */
    public ArrayList<CelulaEstoqueVO> getTodasCelulasFilialVO(String filial) throws ThreadDaoException {

    ArrayList<CelulaEstoqueVO> lista;
    StringBuilder where = new StringBuilder();

    where.append(" where fil_codigo = ").append(filial);
    where.append("   and cel_inativa = false ");
    where.append(" order by cel_descricao ");

    Set celulaEstoque = load(CelulaEstoqueVO.class, where.toString());

    if (celulaEstoque == null || celulaEstoque.size() <= 0) {
      return null;
    } else {
      lista = new ArrayList<CelulaEstoqueVO>();

      Iterator<CelulaEstoqueVO> it = celulaEstoque.iterator();

      while (it.hasNext()) {
        lista.add(it.next());
      }
      if (lista.size() > 0) {
        Collections.sort(lista, new Comparator<CelulaEstoqueVO>() {
          @Override
          public int compare(CelulaEstoqueVO o1, CelulaEstoqueVO o2) {
            return o1.getDescricao().toLowerCase().compareTo(o2.getDescricao().toLowerCase());
          }
        });
      } else {
        return null;
      }
    }

    return lista;
  }

  /**
   * Looks the cell up in the default branch from Variaveis.filialPadrao; a code matching no row,
   * or more than one row, gives null.
   */
  @Override
  public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {

    StringBuilder where = new StringBuilder();

    where.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
    where.append("   and cel_codigo = ").append(codigo);

    Set celulaEstoque = load(CelulaEstoqueBean.class, where.toString());

    if (celulaEstoque == null || celulaEstoque.size() == 0) {
      return null;
    } else if (celulaEstoque.size() > 1) {
      return null;
    }

    return (CelulaEstoqueBean) celulaEstoque.toArray()[0];
  }

  /**
   * Same lookup and exactly-one rule for an explicit branch.
   */
  public AbstractThreadBean getBean(String filial, String codigo) throws ThreadDaoException {

    StringBuilder where = new StringBuilder();

    where.append(" where fil_codigo = ").append(filial);
    where.append("   and cel_codigo = ").append(codigo);

    Set celulaEstoque = load(CelulaEstoqueBean.class, where.toString());

    if (celulaEstoque == null || celulaEstoque.size() == 0) {
      return null;
    } else if (celulaEstoque.size() > 1) {
      return null;
    }

    return (CelulaEstoqueBean) celulaEstoque.toArray()[0];
  }

  @Override
  public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {

    return this.getVO(Variaveis.filialPadrao, codigo);
  }

  /**
   * Uses loadVO instead of load and keeps the same exactly-one-match rule.
   */
  @Override
  public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {

    Set lista = loadVO(CelulaEstoqueVO.class, " where fil_codigo = " + filial + " and cel_codigo = " + codigo);

    if (lista == null || lista.size() == 0) {
      return null;
    } else if (lista.size() > 1) {
      return null;
    } else {

      return (CelulaEstoqueVO) lista.toArray()[0];
    }
  }

  /**
   * Tells whether the branch already has an active default cell other than the given one. With
   * codigo 5, cell 5 itself is excluded, so saving cell 5 as default reports true only if another
   * cell is already default; a null codigo checks every cell.
   */
  public boolean haCelulaPadrao(String filial, Integer codigo) throws ThreadDaoException {

    Statement st = Conexao.getStatement();
    Set beans = new HashSet();

    StringBuilder buf = new StringBuilder();

    buf.append(" where fil_codigo = ").append(filial);

    if (codigo != null) {
      buf.append("  and cel_codigo <> '").append(codigo).append("' ");
    }

    buf.append("  and cel_padrao = true ");
    buf.append("  and cel_inativa = false ");

    beans = load(CelulaEstoqueBean.class, buf.toString());

    Conexao.fecharStatement(st);

    if (beans == null || beans.size() < 1) {
      return false;
    } else {
      return true;
    }

  }

  /**
   * Returns the branch's active default cell only when exactly one exists; none or several give
   * null.
   */
  public CelulaEstoqueBean getCelulaPadrao(String filial) throws ThreadDaoException {

    Statement st = Conexao.getStatement();
    Set<CelulaEstoqueBean> beans = new HashSet<CelulaEstoqueBean>();

    StringBuilder buf = new StringBuilder();

    buf.append(" where fil_codigo = ").append(filial);
    buf.append("  and cel_padrao = true ");
    buf.append("  and cel_inativa = false ");

    beans = load(CelulaEstoqueBean.class, buf.toString());

    Conexao.fecharStatement(st);

    if (beans != null && beans.size() == 1) {
      return beans.iterator().next();
    } else {
      return null;
    }
  }
  
  /**
   * VO counterpart of getCelulaPadrao, with the same exactly-one rule.
   */
  public AbstractThreadVO getCelulaPadraoVO(String filial)throws ThreadDaoException{
    Set cels = loadVO(CelulaEstoqueVO.class, " where fil_codigo = "+filial+" and cel_padrao is true and cel_inativa = false");
    if (cels == null || cels.size() == 0) {
      return null;
    } else if (cels.size() > 1) {
      return null;
    }
    return (AbstractThreadVO) cels.toArray()[0];
    
  }

}
