/*
 * Records the quota history of an agreement. Rows are only ever added: update and delete do
 * nothing. Insert first asks the ConvenioHistoricoCotaDao whether the policy has changed and
 * writes a row only when it has. For that check it casts the bean to ConvenioHistoricoCotaBean, so
 * any other type throws ClassCastException. Reads use a where clause through the static
 * AbstractThreadDao.load, or a key map through getBean or getVO. The no-argument loads, the
 * single-code lookups and pesquisaVO return null.
 */
package evtevex.service.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.convenio.ConvenioHistoricoCotaBean;
import evtevex.model.dao.cadastro.ConvenioHistoricoCotaDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioHistoricoCotaVO;
import evtevex.service.AbstractThreadService;

import java.util.Map;
import java.util.Set;

public class ConvenioHistoricoCotaService extends AbstractThreadService {

  public ConvenioHistoricoCotaService()
  {
    this.dao = new ConvenioHistoricoCotaDao();
  }

  @Override
  public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
  {
    // When the policy is unchanged, nothing is written and no error is raised.
    if (((ConvenioHistoricoCotaDao)this.dao).verificaPoliticaAlterada((ConvenioHistoricoCotaBean)bean))
    {
      ((ConvenioHistoricoCotaDao)this.dao).insert(bean, filialPadrao);
    }
  }

  @Override
  @Deprecated
  public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
  {
  }

  @Override
  @Deprecated
  public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
  {
  }

  @Override
  public Set load(String where) throws Exception
  {
    return AbstractThreadDao.load(ConvenioHistoricoCotaBean.class, where);
  }

  @Override
  @Deprecated
  public Set load() throws Exception
  {
    return null;
  }

  @Override
  @Deprecated
  public AbstractThreadBean get(String codigo) throws Exception
  {
    return null;
  }

  /**
   * The key map is passed to the DAO unchanged.
   */
  public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException
  {
    return ((ConvenioHistoricoCotaDao)this.dao).getBean(chaves);
  }

  public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException
  {
    return ((ConvenioHistoricoCotaDao)this.dao).getVO(chaves);
  }

  @Override
  @Deprecated
  public AbstractThreadBean getVO(String codigo) throws Exception
  {
    return null;
  }

  @Override
  public Set loadVO(String where) throws Exception
  {
    // Unlike the other services, VOs here come from the static loader keyed by
    // ConvenioHistoricoCotaVO.class instead of this.dao.loadVO.
    return AbstractThreadDao.load(ConvenioHistoricoCotaVO.class, where);
  }

  @Override
  @Deprecated
  public Set loadVO() throws Exception
  {
    return null;
  }

  @Override
  @Deprecated
  public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro)
  {
    return null;
  }
}
