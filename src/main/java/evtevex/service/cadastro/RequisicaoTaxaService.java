package evtevex.service.cadastro;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.RequisicaoTaxaBean;
import evtevex.model.dao.cadastro.RequisicaoTaxaDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.RequisicaoTaxaVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.AbstractThreadService;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * Service for request fees. Unlike the other services here, writes do no type check and pass any
 * bean straight to the DAO.
 */
public class RequisicaoTaxaService extends AbstractThreadService{

	
	/**
	 * Construtor padrão.
	 */
	public RequisicaoTaxaService() {
		this.dao = new RequisicaoTaxaDao();
	}
	
	
	@Override
	public void insert(AbstractThreadBean obj, Object codigo,
			String filialPadrao, String filiais) throws Exception {
		
		this.dao.insert(obj, filialPadrao);
	}

	@Override
	public void update(AbstractThreadBean obj, Object codigo,
			String filialPadrao, String filiais) throws Exception {
		this.dao.update(obj, filialPadrao);
		
	}

	@Override
	public void delete(AbstractThreadBean obj, Object codigo,
			String filialPadrao, String filiais) throws Exception {
		
		this.dao.delete(obj, filialPadrao);
		
	}

	@Override
	public AbstractThreadBean get(String where) throws Exception {
		return this.dao.getBean(where);
	}

	@Override
	public AbstractThreadBean getVO(String where) throws Exception {
		// Returns the bean from getBean, not a RequisicaoTaxaVO.
		return this.dao.getBean(where);
	}

	@Override
	public Set load() throws Exception {
		return this.dao.load(RequisicaoTaxaBean.class);
	}

	@Override
	public Set load(String where) throws Exception {
		// The filtered loads use the static AbstractThreadDao.load rather than the instance DAO.
		return AbstractThreadDao.load(RequisicaoTaxaBean.class, where);
	}

	@Override
	public Set loadVO() throws Exception {
		return this.dao.load(RequisicaoTaxaVO.class);
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return AbstractThreadDao.load(RequisicaoTaxaVO.class, where);
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO vo, String tituloTela, boolean idInicial) {
		return null;
	}
	
	/**
	 * Grava os dados das Taxas de requisição.
	 * 
	 * @param codigo Código da requisição. 
	 * @param taxas Lista das taxas que serão gravadas para a requisição.
	 * @param filial Filial em que as taxas serão gravadas.
	 * @throws ThreadDaoException 
	 */
	public void gravaTaxaRequisicao(String codigo, List<RequisicaoTaxaBean> taxas, String filial) throws ThreadDaoException {

		// seta o objeto requisicao - VO
		RequisicaoVO requisicaoVO = new RequisicaoVO();
		// codigo must be a plain integer string. new Integer does not trim, so " 12" throws
		// NumberFormatException.
		requisicaoVO.setCodigo(new Integer(codigo));
		
		// grava as taxas
		for (RequisicaoTaxaBean requisicaoTaxaBean : taxas) {

			// Every fee shares one RequisicaoVO that holds only the code. An empty list writes
			// nothing, and a null list throws NullPointerException.
			requisicaoTaxaBean.setRequisicao(requisicaoVO);
			this.dao.insert(requisicaoTaxaBean, filial);
		}
	}
	
	/**
	 * Apaga e regrava todas as taxas referentes a uma requisição.<br>
	 * @param codigo código da requisição.
	 * @param listaTaxaRequisicao Taxas que serão gravadas para a requisição.
	 * @param filial Filial da requisição.
	 * @throws ThreadDaoException 
	 * @throws SQLException 
	 */
	public void atualizarTaxaRequisicao(String codigo, List<RequisicaoTaxaBean> listaTaxaRequisicao, String filial) throws ThreadDaoException, SQLException {
		
		StringBuilder sql = new StringBuilder();
		// Removes all fees of the request in this filial, so the given list replaces the stored
		// set instead of merging with it. Both values are trimmed and parsed, so " 3 " becomes 3.
		sql.append(" delete from requisicaotaxa where fil_codigo = ").append(Integer.valueOf(filial.trim()));
		sql.append("    and req_codigo = ").append(Integer.valueOf(codigo.trim()));
		// The delete must run before gravaTaxaRequisicao, or it would also remove the rows just
		// inserted.
		Conexao.execute(filial, Conexao.getStatement(), sql);
		
		gravaTaxaRequisicao(codigo.trim(), listaTaxaRequisicao, filial);
	}
}
