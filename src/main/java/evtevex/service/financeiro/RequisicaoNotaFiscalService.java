/*
 * Links a nota fiscal to a requisicao and stores the link through a RequisicaoNotaFiscalDao, which
 * the constructor puts in the inherited dao field. The generic insert, update and delete pass the
 * bean and filial straight to that DAO and ignore templateBean and codigo. The one-argument insert
 * always uses Variaveis.filialPadrao. The insert taking a NotaFiscalBean and a RequisicaoBean
 * builds the link bean from both objects and sends it through the one-argument insert.
 */
package evtevex.service.financeiro;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.RequisicaoNotaFiscalBean;
import evtevex.model.bean.recepcao.RequisicaoBean;
import evtevex.model.dao.financeiro.RequisicaoNotaFiscalDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.AbstractThreadService;

import java.math.BigDecimal;
import java.util.Set;

public class RequisicaoNotaFiscalService extends AbstractThreadService {

	public RequisicaoNotaFiscalService() {
		this.dao = new RequisicaoNotaFiscalDao();
	}

	@Override
	public void insert(AbstractThreadBean bean, Object templateBean, String filial, String codigo) throws Exception {
		dao.insert(bean, filial);
	}
	
	public void insert(AbstractThreadBean bean) throws Exception {
		// The DAO receives the configured default filial here, while the bean built in the
		// two-bean insert carries the nota fiscal's own filial as a field.
		dao.insert(bean,Variaveis.filialPadrao);
	}
	
	@Override
	public void update(AbstractThreadBean bean, Object templateBean, String filial, String codigo) throws Exception {
		dao.update(bean, filial);
	}

	@Override
	public void delete(AbstractThreadBean bean, Object templateBean, String filial, String codigo) throws Exception {
		dao.delete(bean, filial);
	}

	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}

	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	@Override
	public Set load() throws Exception {
		return null;
	}

	@Override
	public Set load(String where) throws Exception {
		return null;
	}

	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return null;
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object principal, AbstractThreadVO template, String codigo, boolean exato) {
		return null;
	}

	/**
	 * The link takes its filial from the nota fiscal's VO and stores both VOs. valorRequisicao
	 * records the requisicao's total at the time of the call, converted to BigDecimal.
	 */
	public void insert(NotaFiscalBean bean, RequisicaoBean requisicaoBean) {
		RequisicaoNotaFiscalBean requisicaoNotaFiscalBean = new RequisicaoNotaFiscalBean();
		requisicaoNotaFiscalBean.setFilial(((NotaFiscalVO)bean.toVO()).getFilial());
		requisicaoNotaFiscalBean.setNotaFiscal((NotaFiscalVO) bean.toVO());
		requisicaoNotaFiscalBean.setRequisicao(((RequisicaoVO) requisicaoBean.toVO()));
		requisicaoNotaFiscalBean.setValorRequisicao(BigDecimal.valueOf(requisicaoBean.getTotal()));
		// Wrapping the checked exception keeps this method free of a throws clause, so callers get
		// an unchecked exception whose cause is the DAO failure.
		try {
			insert(requisicaoNotaFiscalBean);
		} catch (Exception e) {
			throw new RuntimeException("N\u00e3o foi possivel associar a requisi\u00e7\u00e3o com a nota fiscal", e);
		}
	}
	
}
