/*
 * Loads a container bean by branch and container code. The single-code lookup is deprecated and,
 * like both VO lookups, always returns null.
 */
package evtevex.model.dao.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.triagem.RecipienteBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;

import java.util.Set;

/**
 * <p>
 * Faz a interação entre o banco e o bean {@link RecipienteBean}
 * </p>
 */
public class RecipienteDao extends AbstractThreadDao {

  @Override
  @Deprecated
  public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
    return null;
  }

  public AbstractThreadBean getBean(String filial, String codigo) throws ThreadDaoException {
    // filial and codigo are appended as they are, without quotes, so each must already be a valid
    // SQL literal for its column.
    StringBuilder where = new StringBuilder();
    where.append(" where fil_codigo = ").append(filial);
    where.append("   and rec_codigo = ").append(codigo);

    Set recipiente = load(RecipienteBean.class, where.toString());

    // The bean is returned only for exactly one matching row; zero or several matches give null.
    if ((recipiente == null) || (recipiente.size() == 0) || (recipiente.size() > 1)) {
      return null;
    }

    return (RecipienteBean) recipiente.toArray()[0];
  }

  @Override
  @Deprecated
  public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
    return null;
  }

  @Override
  public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
    return null;
  }
}
