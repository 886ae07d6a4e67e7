/*
 * Fetches a single CFOP record, as a bean or as a VO, by branch and CFOP code. The single-argument
 * methods fall back to the default branch in Variaveis.filialPadrao. A lookup yields an object
 * only when exactly one row matches; no match and several matches both give null.
 */
package evtevex.model.dao.estoque;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.CfopBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.CfopVO;

import java.util.Set;

public class CfopDao extends AbstractThreadDao {

  @Override
  public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {

    return this.getBean(Variaveis.filialPadrao, codigo);
  }

  /**
   * The where clause carries both keys, so a code shared by several branches resolves to the
   * requested branch's row.
   */
  public AbstractThreadBean getBean(String filial, String codigo) throws ThreadDaoException {

    StringBuilder where = new StringBuilder();

    where.append(" where fil_codigo = ").append(filial);
    where.append("   and cfo_codigo = ").append(codigo);

    Set cfop = load(CfopBean.class, where.toString());

    if (cfop == null || cfop.size() == 0) {
      return null;
    } else if (cfop.size() > 1) {
      return null;
    } else {
      return (CfopBean) cfop.toArray()[0];
    }
  }

  @Override
  public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {

    return this.getVO(Variaveis.filialPadrao, codigo);
  }

  /**
   * Builds the same where clause as getBean but loads CfopVO as the target class.
   */
  @Override
  public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {

    StringBuilder where = new StringBuilder();

    where.append(" where fil_codigo = ").append(filial);
    where.append("   and cfo_codigo = ").append(codigo);

    Set cfop = load(CfopVO.class, where.toString());

    if (cfop == null || cfop.size() == 0) {
      return null;
    } else if (cfop.size() > 1) {
      return null;
    } else {
      return (CfopVO) cfop.toArray()[0];
    }
  }
}
