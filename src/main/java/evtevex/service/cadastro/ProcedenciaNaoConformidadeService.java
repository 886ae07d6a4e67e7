/*
 * Service for procedencia de nao conformidade records, backed by a ProcedenciaNaoConformidadeDao
 * that the constructor assigns to the inherited dao. Unlike the lenient services, the write
 * methods throw when the bean is not a ProcedenciaNaoConformidadeBean. Lookups by string or Map
 * cast dao to the concrete DAO to reach its getBean and getVO overloads. A search dialog filtered
 * by the current branch returns the selected record.
 */
package evtevex.service.cadastro;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.ProcedenciaNaoConformidade;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.ProcedenciaNaoConformidadeBean;
import evtevex.model.dao.cadastro.ProcedenciaNaoConformidadeDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ProcedenciaNaoConformidadeVO;
import evtevex.service.AbstractThreadService;

import java.util.Map;
import java.util.Set;

public class ProcedenciaNaoConformidadeService extends AbstractThreadService {

	public ProcedenciaNaoConformidadeService() {
		// super() is called implicitly before this assignment.
		dao = new ProcedenciaNaoConformidadeDao();
	}

	@Override
	public void insert(AbstractThreadBean bean, Object objectCodigo,
                       String codFilialPadrao, String tableName) throws Exception {
		// Runs before the type check so that null gets its own message. Without it, null would
		// fail instanceof and report an invalid type instead.
		if (bean == null)
			throw new Exception("Bean null");

		if (!(bean instanceof ProcedenciaNaoConformidadeBean))
			throw new Exception("Tipo recebido é inválido.");

		((ProcedenciaNaoConformidadeBean)bean).setCodigo((Integer)objectCodigo);
		// Runs only after the code from objectCodigo has been set on the bean, so objectCodigo
		// must be an Integer or null or the cast throws.
		dao.insert(bean, codFilialPadrao);
	}

	@Override
	public void update(AbstractThreadBean bean, Object objectCodigo,
                       String codFilialPadrao, String tableName) throws Exception {
		// There is no separate null check here; a null bean fails instanceof and gets the
		// invalid-type message.
		if (!(bean instanceof ProcedenciaNaoConformidadeBean))
			throw new Exception("Tipo recebido é inválido.");

		dao.update(bean, codFilialPadrao);
	}

	@Override
	public void delete(AbstractThreadBean bean, Object objectCodigo,
                       String codFilialPadrao, String tableName) throws Exception {
		if (!(bean instanceof ProcedenciaNaoConformidadeBean))
			throw new Exception("Tipo recebido é inválido.");

		dao.delete(bean, codFilialPadrao);
	}

	@Override
	@Deprecated
	public AbstractThreadBean get(String where) throws Exception {
		// Although deprecated, this still delegates to the DAO's string getBean, whereas the
		// parameterless load and loadVO below return null.
		return ((ProcedenciaNaoConformidadeDao)dao).getBean(where);
	}

	@Override
	@Deprecated
	public AbstractThreadBean getVO(String where) throws Exception {
		return ((ProcedenciaNaoConformidadeDao)dao).getVO(where);
	}

	@SuppressWarnings("unchecked")
	@Override
	@Deprecated
	public Set load() throws Exception {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set load(String where) throws Exception {
		// The bean and VO loads both use dao.load, differing only in the class passed.
		return dao.load(ProcedenciaNaoConformidadeBean.class, where);
	}

	@SuppressWarnings("unchecked")
	@Override
	@Deprecated
	public Set loadVO() throws Exception {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set loadVO(String where) throws Exception {
		return dao.load(ProcedenciaNaoConformidadeVO.class, where);
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object pai, AbstractThreadVO registro,
			String titulo, boolean mostraCadastro) {
		// The record passed in is given to the dialog as the current registro.
		FrmPesquisaService tela = FrmPesquisaService.novaInstancia(pai, titulo, registro);

		if (mostraCadastro)
			tela.setTelaCadastro(ProcedenciaNaoConformidade.getModuloAcesso(), "Cadastro de Procedência de Não Conformidade");

        tela.adicionaCampo("codigo", "Código", 1, "", 3, 0);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        tela.setFiltroInicial("Descrição", 2);
        // Restricts the search to the default branch held in Variaveis.filialPadrao.
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
        tela.setService(this);
        // The query runs on open, so the list shows records without the user filtering first.
        tela.setExecutarAoAbrir(true);
        tela.setVisible(true);

        return tela.getRegistroSelecionado();
	}

	public AbstractThreadBean getBean(Map<String, Object> where) throws ThreadDaoException {
		// The Map overloads require the concrete DAO type that the constructor installs, and they
		// declare only ThreadDaoException.
		return ((ProcedenciaNaoConformidadeDao)dao).getBean(where);
	}

	public AbstractThreadVO getVO(Map<String, Object> where) throws ThreadDaoException {
		return ((ProcedenciaNaoConformidadeDao)dao).getVO(where);
	}
}
