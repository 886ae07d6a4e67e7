/*
 * Wraps an OrigemNaoConformidadeDao, which the constructor assigns to the inherited dao field, and
 * forwards insert, update, delete and load calls to it. It also opens a search dialog where the
 * user picks a record. The write methods act only when the bean is an OrigemNaoConformidadeBean or
 * OrigemNaoConformidadeVO; any other bean is ignored without an error. Single-record lookups load
 * a set and return one element from it. The parameterless load, loadVO and string get overrides
 * return null.
 */
package evtevex.service.cadastro;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.OrigemNaoConformidade;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.OrigemNaoConformidadeBean;
import evtevex.model.dao.cadastro.OrigemNaoConformidadeDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.OrigemNaoConformidadeVO;
import evtevex.service.AbstractThreadService;

import java.util.Map;
import java.util.Set;

public class OrigemNaoConformidadeService extends AbstractThreadService {

	public OrigemNaoConformidadeService() {
		super();
		// Every later call goes through this field, and the casts in getVO(Map) depend on it
		// holding an OrigemNaoConformidadeDao.
		dao = new OrigemNaoConformidadeDao();
	}

	public void insert(AbstractThreadBean bean, Object objectCodigo, String codFilialPadrao,
                       String tableName) throws Exception {

		if (bean instanceof OrigemNaoConformidadeBean || bean instanceof OrigemNaoConformidadeVO) {
			((OrigemNaoConformidadeBean)bean).setCodigo((Integer)objectCodigo);
			dao.insert(bean, codFilialPadrao);
		}
	}

	public void update(AbstractThreadBean bean, Object objectCodigo, String codFilialPadrao,
                       String tableName) throws Exception {

		if (bean instanceof OrigemNaoConformidadeBean || bean instanceof OrigemNaoConformidadeVO) {
			dao.update(bean, codFilialPadrao);
		}
	}

	public void delete(AbstractThreadBean bean, Object objectCodigo, String codFilialPadrao,
                       String tableName) throws Exception {

		if (bean instanceof OrigemNaoConformidadeBean || bean instanceof OrigemNaoConformidadeVO) {
			dao.delete(bean, codFilialPadrao);
		}
	}

	public Set load(String where) throws Exception {
		return dao.load(OrigemNaoConformidadeBean.class, where);
	}

	public AbstractThreadBean loadBeanCast(String where) throws Exception {
		Set listaResultado = dao.load(OrigemNaoConformidadeBean.class, where);

    	// Returns null for a null or empty result. Otherwise it returns whichever element the
    	// set's array view lists first, and that order is whatever the Set implementation gives.
    	if (listaResultado != null && !listaResultado.isEmpty())
    		return (AbstractThreadBean) listaResultado.toArray()[0];

    	return null;
	}

	public AbstractThreadVO loadVOCast(String where) throws Exception {
		// Works like loadBeanCast, but asks the DAO to build VO objects instead of beans.
		Set listaResultado = dao.load(OrigemNaoConformidadeVO.class, where);

		if (listaResultado != null && !listaResultado.isEmpty())
			return (AbstractThreadVO) listaResultado.toArray()[0];

		return null;
	}

	public AbstractThreadVO pesquisaVO(Object pai, AbstractThreadVO registro, String titulo,
			boolean mostraCadastro) {

		// The caller supplies the parent, title and current record. Fields, filter and service are
		// configured before setVisible, and the chosen record is read right after setVisible
		// returns.
		FrmPesquisaService tela = FrmPesquisaService.novaInstancia(pai, titulo, registro);

		if (mostraCadastro)
			tela.setTelaCadastro(OrigemNaoConformidade.getModuloAcesso(), "Cadastro de origem de não conformidade");

		tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
		tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);

		tela.setFiltroInicial("Descrição", 2);
		tela.setColunaOrdenacao("Código");
		tela.setService(this);
		// The current branch code from Variaveis.filialPadrao is concatenated into the filter
		// text, so results are limited to that branch.
		tela.setFiltro(" fil_codigo = " + Variaveis.filialPadrao);
		tela.setExecutarAoAbrir(true);
		tela.setVisible(true);

		return tela.getRegistroSelecionado();
	}

	@Override
	public AbstractThreadVO getVO(String where) throws Exception {
		return dao.getVO(where);
	}

	@Override
	@Deprecated
	public AbstractThreadBean get(String where) throws Exception {
		return null;
	}

	public AbstractThreadVO getVO(Map<String, Object> where) throws ThreadDaoException {
		// The cast succeeds because the constructor assigned an OrigemNaoConformidadeDao. It
		// exposes the DAO's Map-based overload.
		return ((OrigemNaoConformidadeDao) dao).getVO(where);
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return dao.load(OrigemNaoConformidadeVO.class, where);
	}

	@Override
	@Deprecated
	public Set load() throws Exception { return null; }

	@Override
	@Deprecated
	public Set loadVO() throws Exception {
		return null;
	}
}
