/*
 * Loads purchase quotations by filial and code. getBean assembles the full bean by loading, with
 * the same filial and code, the quoted materials, the supplier entities with their installments
 * and the material-entity pairs, each through its own DAO. The getVO variants return the flat VO.
 * The overloads that take only a code use Variaveis.filialPadrao.
 */
package evtevex.model.dao.estoque;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.CotacaoBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.CotacaoVO;

import java.util.Set;

public class CotacaoDao extends AbstractThreadDao {

	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		// Any exception from the filial overload, including from the child loads, is turned into a
		// ThreadDaoException with a fixed message.
		try {
			return getBean(Variaveis.filialPadrao, codigo);
		} catch (Exception e) {
			throw new ThreadDaoException("Erro ao buscar dados da cotação.");
		}
	}
	
	public AbstractThreadBean getBean(String filial, String codigo) throws Exception {
		
		StringBuilder where = new StringBuilder();
		
		where.append(" where fil_codigo = ").append(filial);
		where.append("   and cot_codigo = ").append(codigo);
		
		Set cotacao = load(CotacaoBean.class, where.toString());
		
		// Returns null when there is no match or more than one, before any child collection is
		// loaded.
		if (cotacao == null) return null;
		if (cotacao.size() == 0) return null;
		if (cotacao.size() > 1) return null;
		
		CotacaoBean bean = (CotacaoBean) cotacao.toArray()[0];
		
		bean.setMateriaisCotacao(new CotacaoMaterialDao().getMateriaisCotacao(filial, codigo));
		// CotacaoEntidadeDao.getBeans returns null when the quotation has no entities, so
		// entidadesCotacao can be null.
		bean.setEntidadesCotacao(new CotacaoEntidadeDao().getBeans(filial, codigo));
		bean.setMaterialEntidadeCotacao(new CotacaoMaterialEntidadeDao().getMateriaisEntidadesCotacao(filial, codigo));

		return bean;
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		
		// Same query as the filial overload, with the filial fixed to Variaveis.filialPadrao.
		StringBuilder where = new StringBuilder();
		
		where.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
		where.append("   and cot_codigo = ").append(codigo);
		
		Set cotacao = load(CotacaoVO.class, where.toString());
		
		if (cotacao == null) return null;
		if (cotacao.size() == 0) return null;
		if (cotacao.size() > 1) return null;
		
		return (CotacaoVO) cotacao.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		
		StringBuilder where = new StringBuilder();
		
		where.append(" where fil_codigo = ").append(filial);
		where.append("   and cot_codigo = ").append(codigo);
		
		Set cotacao = load(CotacaoVO.class, where.toString());
		
		if (cotacao == null) return null;
		if (cotacao.size() == 0) return null;
		if (cotacao.size() > 1) return null;
		
		return (CotacaoVO) cotacao.toArray()[0];
	}
}
