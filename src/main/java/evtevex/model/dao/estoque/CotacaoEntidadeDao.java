/*
 * Loads a quotation's supplier entities together with their installments, and deletes all entity
 * rows of a quotation. Both bean lookups attach installments from CotacaoEntidadeParcelaDao by
 * filial, quotation and entity code. removeTodosFornecedoresCotacao sends a direct delete through
 * Conexao, passing the filial along with the Statement.
 */
package evtevex.model.dao.estoque;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.CotacaoEntidadeBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.CotacaoEntidadeVO;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;

public class CotacaoEntidadeDao extends AbstractThreadDao {

	@Deprecated
	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {

		return null;
	}

	/**
	 * Delegates to the three-key lookup with the filial fixed to Variaveis.filialPadrao.
	 */
	public AbstractThreadBean getBean(String codigoCotacao, String codigoEntidade) throws ThreadDaoException {

		return getBean(Variaveis.filialPadrao, codigoCotacao, codigoEntidade);
	}

	public AbstractThreadBean getBean(String filial, String codigoCotacao, String codigoEntidade) throws ThreadDaoException {
		
		StringBuilder where = new StringBuilder();
		
		where.append(" where fil_codigo = ").append(filial);
		where.append("   and cot_codigo = ").append(codigoCotacao);
		where.append("   and ent_codigo = ").append(codigoEntidade);
		
		Set cotacaoEntidade = load(CotacaoEntidadeBean.class, where.toString());
		
		if (cotacaoEntidade == null) return null;
		if (cotacaoEntidade.size() == 0) return null;
		// No match or several matches return null, and no installments are loaded then.
		if (cotacaoEntidade.size() > 1) return null;
		
		CotacaoEntidadeBean cotacaoEntidadeBean = (CotacaoEntidadeBean) cotacaoEntidade.toArray()[0];
		
		// Installments are loaded by the same three keys and can be null when the entity has none.
		cotacaoEntidadeBean.setParcelas(new CotacaoEntidadeParcelaDao().getParcelasCotacaoEntidade(filial, codigoCotacao, codigoEntidade));
		
		return cotacaoEntidadeBean;
	}
	
	/**
	 * Retorna as entidades da cotacao com suas parcelas, ou null se nao houver nenhuma.
	 * @throws ThreadDaoException 
	 */
	public Set<CotacaoEntidadeBean> getBeans(String filial, String codigoCotacao) throws ThreadDaoException {
		
		StringBuilder where = new StringBuilder();
		
		where.append(" where fil_codigo = ").append(filial);
		where.append("   and cot_codigo = ").append(codigoCotacao);
		
		Set<CotacaoEntidadeBean> cotacaoEntidade = load(CotacaoEntidadeBean.class, where.toString());
		
		if (cotacaoEntidade == null) return null;
		if (cotacaoEntidade.size() == 0) return null;
		
		// Each entity in the set gets its own installments, so one query is run per entity.
		for(CotacaoEntidadeBean aux : cotacaoEntidade) {
			// The keys are read back from the bean's own filial, quotation and entity objects and
			// converted to text with toString, so each of these must be non-null.
			aux.setParcelas(new CotacaoEntidadeParcelaDao().getParcelasCotacaoEntidade(aux.getFilial().getCodigo().toString(), aux.getCotacao().getCodigo().toString(), aux.getEntidade().getCodigo().toString()));	
		}
		
		return cotacaoEntidade;
	}
	
	/**
	 * Remove todos os fornecedores/cotacao
	 * @throws SQLException 
	 */
	public void removeTodosFornecedoresCotacao(String filial, String codigoCotacao) throws SQLException{
		
		StringBuilder buf = new StringBuilder();
		
		// Only cotacaoentidade rows are deleted. Installments in cotacaoentidadeparcela have their
		// own delete in CotacaoEntidadeParcelaDao.
		buf.append(" delete from cotacaoentidade ");
		buf.append("  where fil_codigo = ").append(filial);
		buf.append("    and cot_codigo = ").append(codigoCotacao);
		
		Statement st = Conexao.getStatement();
		Conexao.executeUpdate(filial, st, buf.toString());
		Conexao.fecharStatement(st);
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		
		// Filters by default filial and entity code only, not by quotation: an entity quoted in
		// two quotations matches two rows, and this returns null.
		StringBuilder where = new StringBuilder();
		
		where.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
		where.append("   and ent_codigo = ").append(codigo);
		
		Set entidade = load(CotacaoEntidadeVO.class, where.toString());

		if (entidade == null) return null;
		if (entidade.size() == 0) return null;
		if (entidade.size() > 1) return null;
		
		return (CotacaoEntidadeVO) entidade.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}
}
