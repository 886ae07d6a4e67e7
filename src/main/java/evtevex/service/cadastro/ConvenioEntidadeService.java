/*
 * Handles links between an agreement and an entity through a ConvenioEntidadeDao held in the
 * inherited dao field. Writes cast the field to ConvenioEntidadeDao and pass on any bean type
 * unchecked, with filialPadrao as the branch. Records are found by a composite key of branch,
 * agreement and entity rather than by a single code. For that reason the single-code lookups, the
 * VO loads and pesquisaVO return null. getRepresentantesConvenio lists the links of one agreement
 * in one branch.
 */
package evtevex.service.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.dao.cadastro.ConvenioEntidadeDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioEntidadeBean;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class ConvenioEntidadeService extends AbstractThreadService {

  public ConvenioEntidadeService()
  {
    // The casts in the write and lookup methods rely on this field holding a ConvenioEntidadeDao.
    this.dao = new ConvenioEntidadeDao();
  }

  @Override
  public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
  {
    ((ConvenioEntidadeDao)this.dao).insert(bean, filialPadrao);
  }

  @Override
  public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
  {
    ((ConvenioEntidadeDao)this.dao).update(bean, filialPadrao);
  }

  @Override
  @Deprecated
  public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
  {
    ((ConvenioEntidadeDao)this.dao).delete(bean, filialPadrao);
  }

  @Override
  public Set load(String where) throws Exception
  {
    // Called through ConvenioEntidadeDao, keyed by the ConvenioEntidadeBean class.
    return ConvenioEntidadeDao.load(ConvenioEntidadeBean.class, where);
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
   * Argument order is branch, agreement, entity, matching the DAO's getBean.
   */
  public AbstractThreadBean get(String filial, String codigoConvenio, String codigoEntidade) throws Exception
  {
    return ((ConvenioEntidadeDao)this.dao).getBean(filial, codigoConvenio, codigoEntidade);
  }

  @Override
  public AbstractThreadBean getVO(String codigo) throws Exception
  {
    return null;
  }

  @Override
  @Deprecated
  public Set loadVO(String where) throws Exception
  {
    return null;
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

  /**
   * Returns the entity links registered for the given agreement and branch.
   */
  public Set<ConvenioEntidadeBean> getRepresentantesConvenio(String codigoFilial, String codigoConvenio) throws ThreadDaoException
  {
    return ((ConvenioEntidadeDao)this.dao).getRepresentantesConvenio(codigoFilial, codigoConvenio);
  }
}
