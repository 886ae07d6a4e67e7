/*
 * Writes collection records and their taxa-coleta children to one or more branches. Each write
 * builds a list of branch codes from the "filiais" value of the filiais string, split on commas.
 * If that list is empty it falls back to filialPadrao alone; otherwise it appends filialPadrao
 * when the list lacks it. The write then repeats for each branch, giving the same bean a new
 * FilialVO each time. Children go through a private TaxaColetaService. Insert adds them after the
 * parent, update deletes the stored ones and reinserts the bean's set, and delete removes them
 * before the parent. Single-code lookups key on Variaveis.filialPadrao.
 */
package evtevex.service.cadastro;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Coleta;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.ColetaBean;
import evtevex.model.bean.cadastro.TaxaColetaBean;
import evtevex.model.dao.cadastro.ColetaDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ColetaVO;
import evtevex.model.vo.cadastro.TaxaColetaVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.ArraysUtil;
import evtevex.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ColetaService extends AbstractThreadService {

  /**
   * Child service that receives all taxa-coleta reads and writes, so the parent and child rows use
   * the same branch code on each pass.
   */
  private TaxaColetaService serviceTaxaColeta;

  public ColetaService()
  {
    this.serviceTaxaColeta = new TaxaColetaService();
    this.dao = new ColetaDao();
  }

  @Override
  public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
  {
    if (bean instanceof ColetaBean)
    {
      // An empty list happens when filiais is null or when the split yields no elements, for
      // example a value of ",". Either case leaves filialPadrao as the only branch.
      String[] codigos = filiais != null ? StringUtil.getValor(filiais, "filiais").split(",") : new String[0];

      if (codigos == null || codigos.length == 0)
      {
        codigos = new String[]
        {
          filialPadrao
        };
      }
      else if (localizaFilialCopia(codigos, filialPadrao) < 0)
      {
        codigos = ArraysUtil.concatenar(codigos, new String[]
        {
          filialPadrao
        });
      }

      for (String filial : codigos)
      {
        FilialVO filialVO = new FilialVO();
        // parseInt throws NumberFormatException on a non-numeric code. Branches earlier in the
        // loop have then already been passed to the DAO. The same bean is re-stamped on each pass,
        // so afterwards its filial is the last code in the list.
        filialVO.setCodigo(Integer.parseInt(filial));
        ((ColetaBean)bean).setFilial(filialVO);

        this.dao.insert(bean, filial);

        ColetaBean coletaBean = (ColetaBean)bean;

        for (TaxaColetaVO taxaColetaVO : coletaBean.getTaxaColetaVOs())
        {
          taxaColetaVO.setFilial(filialVO);
          // Children are inserted after the parent for the same branch. The call passes the VO
          // itself as codigo and null for filiais, unlike update, which forwards the caller's
          // codigo and filiais.
          this.serviceTaxaColeta.insert(taxaColetaVO, taxaColetaVO, filial, null);
        }
      }
    }
    else
    {
      throw new Exception("Tipo incorreto.");
    }
  }

  @Override
  public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
  {
    if (bean instanceof ColetaBean)
    {
      String[] codigos = filiais != null ? StringUtil.getValor(filiais, "filiais").split(",") : new String[0];
      if (codigos == null || codigos.length == 0)
      {
        codigos = new String[]
        {
          filialPadrao
        };
      }
      else if (localizaFilialCopia(codigos, filialPadrao) < 0)
      {
        codigos = ArraysUtil.concatenar(codigos, new String[]
        {
          filialPadrao
        });
      }

      for (String filial : codigos)
      {
        FilialVO filialVO = new FilialVO();
        filialVO.setCodigo(Integer.parseInt(filial));
        ((ColetaBean)bean).setFilial(filialVO);

        this.dao.update(bean, filial);

        ColetaBean coletaBean = (ColetaBean)bean;
        // The filial code was already checked by parseInt above, so only digits (with an optional
        // sign) reach this filter text. The coleta code goes through textoDBEscape.
        Set<TaxaColetaBean> taxaColetaBeans = this.serviceTaxaColeta.load(" where col_codigo = " + StringUtil.textoDBEscape(coletaBean.getCodigo()) + " and fil_codigo = " + filial);
        // Every stored child for this coleta and branch is deleted before the bean's children are
        // inserted. As a result, the stored set ends up matching getTaxaColetaVOs() instead of
        // being merged with it.
        for (TaxaColetaBean taxaColetaBean : taxaColetaBeans)
        {
          taxaColetaBean.setFilial(filialVO);
          this.serviceTaxaColeta.delete(taxaColetaBean, codigo, taxaColetaBean.getFilial().getCodigo().toString(), filiais);
        }

        for (TaxaColetaVO taxaColetaVO : coletaBean.getTaxaColetaVOs())
        {
          taxaColetaVO.setFilial(filialVO);
          this.serviceTaxaColeta.insert(taxaColetaVO, codigo, taxaColetaVO.getFilial().getCodigo().toString(), filiais);
        }
      }
    }
    else
    {
      throw new Exception("Tipo incorreto.");
    }
  }

  @Override
  public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception
  {
    if (bean instanceof ColetaBean)
    {
      String[] codigos = filiais != null ? StringUtil.getValor(filiais, "filiais").split(",") : new String[0];
      if (codigos == null || codigos.length == 0)
      {
        codigos = new String[]
        {
          filialPadrao
        };
      }
      else if (localizaFilialCopia(codigos, filialPadrao) < 0)
      {
        codigos = ArraysUtil.concatenar(codigos, new String[]
        {
          filialPadrao
        });
      }

      for (String filial : codigos)
      {
        FilialVO filialVO = new FilialVO();
        filialVO.setCodigo(Integer.parseInt(filial));
        ((ColetaBean)bean).setFilial(filialVO);

        // For each branch, the children are removed first and the parent row last.
        Set<TaxaColetaBean> taxaColetaBeans = this.serviceTaxaColeta.load(" where col_codigo = " + StringUtil.textoDBEscape(((ColetaBean)bean).getCodigo()) + " and fil_codigo = " + filial);
        for (TaxaColetaBean taxaColetaBean : taxaColetaBeans)
        {
          taxaColetaBean.setFilial(filialVO);
          this.serviceTaxaColeta.delete(taxaColetaBean, codigo, taxaColetaBean.getFilial().getCodigo().toString(), filiais);
        }

        this.dao.delete(bean, filial);
      }
    }
    else
    {
      throw new Exception("Tipo incorreto.");
    }
  }

  @Override
  public Set load(String where) throws Exception
  {
    return AbstractThreadDao.load(ColetaBean.class, where);
  }

  @Override
  public Set load() throws Exception
  {
    return null;
  }

  @Override
  public AbstractThreadBean get(String codigo) throws Exception
  {
    // The branch key is always Variaveis.filialPadrao. To read a record in another branch, use
    // getBean(Map) with an explicit fil_codigo.
    HashMap<String, Object> chaves = new HashMap<String, Object>();
    chaves.put("fil_codigo", Variaveis.filialPadrao);
    chaves.put("col_codigo", codigo);
    return ((ColetaDao)this.dao).getBean(chaves);
  }

  @Override
  public AbstractThreadBean getVO(String codigo) throws Exception
  {
    HashMap<String, Object> chaves = new HashMap<String, Object>();
    chaves.put("fil_codigo", Variaveis.filialPadrao);
    chaves.put("col_codigo", codigo);
    return ((ColetaDao)this.dao).getVO(chaves);
  }

  @Override
  public Set loadVO(String where) throws Exception
  {
    return this.dao.loadVO(ColetaVO.class, where);
  }

  @Override
  public Set loadVO() throws Exception
  {
    return null;
  }

  @Override
  public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro)
  {
    // Delegates with the default branch as the search filter.
    return pesquisaVO(owner, bean, titulo, Variaveis.filialPadrao, mostrarCadastro);
  }

  public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, String filial, boolean mostrarCadastro)
  {
    FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
    if (mostrarCadastro)
    {
      tela.setTelaCadastro(Coleta.getModuloAcesso(), "Cadastro de Coletas");
    }
    tela.adicionaCampo("codigo", "Código", 0, "", 3, 75);
    tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
    tela.setFiltroInicial("Descrição", 2);
    tela.setColunaOrdenacao("Código");
    tela.setService(this);
    // The filter text contains filial exactly as given, so the caller must pass a numeric branch
    // code.
    tela.setFiltro(" fil_codigo = " + filial);
    tela.setExecutarAoAbrir(true);
    tela.setVisible(true);
    return tela.getRegistroSelecionado();
  }

  /**
   * Map-keyed lookup, so callers can choose fil_codigo and col_codigo themselves.
   */
  public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException
  {
    return ((ColetaDao)this.dao).getBean(chaves);
  }

  public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException
  {
    return ((ColetaDao)this.dao).getVO(chaves);
  }
}
