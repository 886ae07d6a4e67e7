/*
 * Handles CID-10 records through the generic service contract. Writes go to a Cid10Dao that the
 * constructor stores in the inherited dao field. Insert, update and delete pass only the bean and
 * filialPadrao on to the DAO and ignore codigo and filiais. A bean of any other type is skipped
 * without a DAO call or an error. Loading works only through a where clause; the no-argument load
 * and the single-code lookups return null. pesquisaVO builds a search dialog over this service and
 * returns the record it reports as selected.
 */
package evtevex.service.cadastro;

import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Cid10;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.Cid10Bean;
import evtevex.model.dao.cadastro.Cid10Dao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.Cid10VO;
import evtevex.service.AbstractThreadService;

import java.util.Set;

public class Cid10Service extends AbstractThreadService {

  public Cid10Service()
  {
    // The inherited dao field has to be set here, because every write and loadVO dereference it.
    this.dao = new Cid10Dao();
  }

  @Override
  public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
  {
    if (bean instanceof Cid10Bean)
    {
      this.dao.insert(bean, filialPadrao);
    }
  }

  @Override
  public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
  {
    if (bean instanceof Cid10Bean)
    {
      this.dao.update(bean, filialPadrao);
    }
  }

  @Override
  public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
  {
    if (bean instanceof Cid10Bean)
    {
      this.dao.delete(bean, filialPadrao);
    }
  }

  @Override
  public Set load(String where) throws Exception
  {
    // Beans are read through the static AbstractThreadDao.load keyed by the bean class, not
    // through the instance DAO that loadVO uses.
    return AbstractThreadDao.load(Cid10Bean.class, where);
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
    return this.dao.loadVO(Cid10VO.class, where);
  }

  @Override
  public Set loadVO() throws Exception
  {
    return null;
  }

  @Override
  public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro)
  {
    FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
    if (mostrarCadastro)
    {
      tela.setTelaCadastro(Cid10.getModuloAcesso(), "Cadastro de Cid10");
    }
    tela.adicionaCampo("codigo", "Código", 0, "", 3, 75);
    // Results are listed by code, and the search first targets the description column.
    tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
    tela.setFiltroInicial("Descrição", 2);
    tela.setColunaOrdenacao("Código");
    tela.setService(this);
    // The filter " true " puts no restriction on the query, so the search covers every CID-10 row.
    tela.setFiltro(" true ");
    tela.setExecutarAoAbrir(false);
    tela.setVisible(true);
    return tela.getRegistroSelecionado();
  }
}
