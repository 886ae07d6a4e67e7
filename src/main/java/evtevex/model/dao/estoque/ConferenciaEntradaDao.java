/*
 * Loads stock-entry check records by branch and check code, or by invoice code. The bean lookup
 * also fills in the checked materials through ConferenciaEntradaMaterialDao, while the VO lookups
 * return only the header row. Every lookup yields null unless exactly one row matches.
 */
package evtevex.model.dao.estoque;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.ConferenciaEntradaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.ConferenciaEntradaVO;

import java.util.Set;

public class ConferenciaEntradaDao extends AbstractThreadDao {

  /**
   * Always returns null, because a branch is required; callers must use getBean(filial, codigo).
   */
  @Override
  @Deprecated
  public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {

    return null;
  }

  public AbstractThreadBean getBean(String filial, String codigo) throws Exception {

    ConferenciaEntradaBean bean;
    Set lista = load(ConferenciaEntradaBean.class, " where fil_codigo = " + filial + " and cen_codigo = " + codigo);

    if (lista == null || lista.size() == 0) {
      return null;
    } else if (lista.size() > 1) {
      return null;
    } else {

      bean = (ConferenciaEntradaBean) lista.toArray()[0];

      if (bean != null) {
        // Materials are fetched with the same branch and code only after a single header row
        // matched; this call can throw, hence the wider throws Exception.
        bean.setMateriais(new ConferenciaEntradaMaterialDao().getMateriaisConferencia(filial, codigo));
      } else {
        return null;
      }

      return bean;
    }
  }

  @Override
  public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {

    return this.getVO(Variaveis.filialPadrao, codigo);
  }

  @Override
  public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {

    ConferenciaEntradaVO bean;
    Set lista = loadVO(ConferenciaEntradaVO.class, " where fil_codigo = " + filial + " and cen_codigo = " + codigo);

    if (lista == null || lista.size() == 0) {
      return null;
    } else if (lista.size() > 1) {
      return null;
    } else {

      bean = (ConferenciaEntradaVO) lista.toArray()[0];

      return bean;
    }
  }

  /**
   * Finds the non-cancelled check for an invoice in the branch; cancelled checks are ignored, and
   * if more than one uncancelled check remains the result is null.
   */
  public ConferenciaEntradaVO getConferenciaEntradaNotaFiscal(String filial, String codigoNota) throws ThreadDaoException {

    ConferenciaEntradaVO bean;
    Set lista = loadVO(ConferenciaEntradaVO.class, " where fil_codigo = " + filial + " and nfi_codigo = " + codigoNota + " and cen_datahoracancelamento is null ");

    if (lista == null || lista.size() == 0) {
      return null;
    } else if (lista.size() > 1) {
      return null;
    } else {

      bean = (ConferenciaEntradaVO) lista.toArray()[0];

      return bean;
    }
  }
}
