/*
 * Connects attendance-room screens to SalaAtendimentoDao. Insert, update and delete check for a
 * SalaAtendimentoBean, throw an Exception for any other type, then forward to the DAO with the
 * default branch. Filtered bean loads use the generic loader, and filtered VO loads use the DAO.
 * The map-based getVO and getBean cast the inherited dao to its concrete type. pesquisaVO builds a
 * search form limited to the current default branch and sorted by description, and returns the row
 * chosen there.
 */
package evtevex.service.cadastro;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.SalaAtendimento;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.SalaAtendimentoBean;
import evtevex.model.dao.cadastro.SalaAtendimentoDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.SalaAtendimentoVO;
import evtevex.service.AbstractThreadService;

import java.util.Map;
import java.util.Set;

public class SalaAtendimentoService extends AbstractThreadService {

	
	public SalaAtendimentoService() {
		// The casts in every write and map lookup depend on this field holding a
		// SalaAtendimentoDao.
		this.dao = new SalaAtendimentoDao();
	}

	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais)
			throws Exception {
		
		// The type check runs before the cast, so a wrong type fails with a readable message
		// instead of a ClassCastException.
		if (!(bean instanceof SalaAtendimentoBean)){
			throw new Exception("Tipo recebido é inválido");
		}
		
		((SalaAtendimentoDao) dao).delete(bean, filialPadrao);
	}

	@Override
	@Deprecated
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

		// Past this check, codigo is cast to Integer and stored in the bean before the insert. A
		// non-Integer value raises ClassCastException, and null is stored as is.
		if (!(bean instanceof SalaAtendimentoBean)){
			throw new Exception("Tipo recebido é inválido");
		}
		
		((SalaAtendimentoBean) bean).setCodigo((Integer) codigo);
		((SalaAtendimentoDao) dao).insert(bean, filialPadrao);
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		
		if (!(bean instanceof SalaAtendimentoBean)){
			throw new Exception("Tipo recebido é inválido");
		}
		
		((SalaAtendimentoDao) dao).update(bean, filialPadrao);
	}

	@Override
	@Deprecated
	public Set load() throws Exception {
		return null;
	}

	@Override
	public Set load(String where) throws Exception {
		
		// Bean loading uses the static generic loader with the bean class and passes the where
		// text unchanged.
		return AbstractThreadDao.load(SalaAtendimentoBean.class, where);
	}
	
	@Override
	@Deprecated
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	public Set loadVO(String where) throws Exception {
		// VO loading goes through the instance DAO with the VO class, so the Set holds
		// SalaAtendimentoVO objects.
		return dao.loadVO(SalaAtendimentoVO.class, where);
	}
	
	@Override
	@Deprecated
	public AbstractThreadBean getVO(String chave) throws Exception {
		return null;
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO vo, String tituloTela, boolean idInicial) {

		FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, tituloTela, vo);
		// When idInicial is true, the form also links to the attendance-room registration module.
		if ( idInicial ){
			tela.setTelaCadastro(SalaAtendimento.getModuloAcesso(),"Cadastro de Sala de atendimento");
		}
		
		tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
		tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
		tela.setFiltroInicial("Descrição", 2);
		// Rows are limited to the branch in Variaveis.filialPadrao at the moment the form is
		// built.
		tela.setFiltro(" fil_codigo = " + Variaveis.filialPadrao);
		tela.setColunaOrdenacao("Descrição");
		tela.setService(this);
		// The form is shown only after everything is configured; the selection is read once
		// setVisible returns.
		tela.setVisible(true);

		return tela.getRegistroSelecionado();
	}
	
	/**
	 * Instancia o VO de acordo com os parâmetros passados.
	 * @param parametros
	 * @throws ThreadDaoException
	 */
	public AbstractThreadVO getVO(Map<String, Object> parametros) throws ThreadDaoException {
		// The map keys are read by the DAO; this method only casts and forwards.
		return ((SalaAtendimentoDao) this.dao).getVO(parametros);
	}

	/**
	 * Instancia o bean de acordo com os parâmetros passados.
	 * @param parametros
	 * @throws ThreadDaoException
	 */
	public AbstractThreadBean getBean(Map<String, Object> parametros) throws ThreadDaoException{

		return ((SalaAtendimentoDao) this.dao).getBean(parametros);
	}
	
	
}
