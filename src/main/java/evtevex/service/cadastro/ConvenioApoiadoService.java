/*
 * Handles supported-agreement records through the generic service contract. It delegates to a
 * ConvenioApoiadoDao that the constructor stores in the inherited dao field. Insert, update and
 * delete act only on a ConvenioApoiadoBean and pass it on with filialPadrao alone. Any other bean
 * type is skipped without an error, and codigo and filiais are ignored. Reads work only through a
 * where clause. Beans come from the static AbstractThreadDao.load and VOs from the instance DAO's
 * loadVO. The no-argument loads, both single-code lookups and pesquisaVO return null.
 */
package evtevex.service.cadastro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.convenio.ConvenioApoiadoBean;
import evtevex.model.dao.cadastro.ConvenioApoiadoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioApoiadoVO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class ConvenioApoiadoService extends AbstractThreadService {

  public ConvenioApoiadoService()
  {
    // Must be set here, because every write and loadVO go through this field.
    this.dao = new ConvenioApoiadoDao();
  }

  @Override
  public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
  {
    if (bean instanceof ConvenioApoiadoBean)
    {
      this.dao.insert(bean, filialPadrao);
    }
  }

  @Override
  public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
  {
    if (bean instanceof ConvenioApoiadoBean)
    {
      this.dao.update(bean, filialPadrao);
    }
  }

  @Override
  public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
  {
    if (bean instanceof ConvenioApoiadoBean)
    {
      this.dao.delete(bean, filialPadrao);
    }
  }

  @Override
  public Set load(String where) throws Exception
  {
    // Uses the static loader keyed by the bean class, not this.dao.
    return AbstractThreadDao.load(ConvenioApoiadoBean.class, where);
  }

  @Override
  public Set load() throws Exception
  {
    return null;
  }

  @Override
  public AbstractThreadBean get(String codigo) throws Exception
  {
    return null;
  }

  @Override
  public AbstractThreadBean getVO(String codigo) throws Exception
  {
    return null;
  }

  @Override
  public Set loadVO(String where) throws Exception
  {
    return this.dao.loadVO(ConvenioApoiadoVO.class, where);
  }

  @Override
  public Set loadVO() throws Exception
  {
    return null;
  }

  @Override
  public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro)
  {
    // No search dialog is provided here; callers always get null.
    return null;
  }
}
