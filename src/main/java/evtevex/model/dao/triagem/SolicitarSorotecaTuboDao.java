package evtevex.model.dao.triagem;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;

/**
 * <p>
 * Classe que faz a comunicação entre o banco e o bean {@link SolicitarSorotecaTuboBean} e o seu
 * view object {@link SolicitarSorotecaTuboVO}
 * </p>
 * <p>
 * <strong>Obs.:</strong> Como os getBeans e getVOs os dados relacionados ao referido objeto são
 * carregados diretamente pelo objeto da solicitação, esta classe não necessita de métodos, pois
 * não terá o que fazer nos mesmos.
 * </p>
 */
public class SolicitarSorotecaTuboDao extends AbstractThreadDao {

  @Override
  @Deprecated
  public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
    return null;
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
