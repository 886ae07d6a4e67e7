package evtevex.model.dao.estoque;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.SaldoEstoqueBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.util.Funcoes;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Set;

/**
 * 
 * Controla o saldo de estoque dos materiais
 *
 */
public class SaldoEstoqueDao extends AbstractThreadDao {

	@Override
	@Deprecated
	public AbstractThreadBean getBean (String codigo) throws ThreadDaoException {
		return null;
	}
	
	@Override
	@Deprecated
	public AbstractThreadVO getVO (String codigo) throws ThreadDaoException {
		return null;
	}

	
	public Set getSaldosEstoqueDiariosMaterial (String filial, String material) throws ThreadDaoException {
		
		if ((filial==null) || (material==null)) {
			return null;
		}
		StringBuilder where = new StringBuilder();
		where.append("  where fil_codigo = ").append(filial);
		where.append("    and mat_codigo = ").append(material);
		
		return this.load(SaldoEstoqueBean.class, where.toString());
	}

	/**
	 * Obtém o saldo de estoque mais recente de um material na filial.
	 * 
	 * Retorna null caso não exista saldo ou exista mais de um registro na data
	 * mais recente.
	 *
	 * @param filial - código da filial do estoque
	 * @param material - código do material
	 * @throws SQLException 
	 * @throws ThreadDaoException 
	 */
	public AbstractThreadBean getSaldoAtualEstoqueMaterial (String filial, String material) 
	                                                                          throws SQLException, ThreadDaoException {
		
		if ((filial==null) || (material==null)) {
			return null;
		}

		StringBuilder buf = new StringBuilder();
		StringBuilder where = new StringBuilder();
		
		buf.append(" select sde_data as data ");
		buf.append("   from saldoestoque ");

		
		where.append("  where fil_codigo = ").append(filial);
		where.append("    and mat_codigo = ").append(material);
		buf.append(where);
		buf.append("  order by sde_data desc ");
		buf.append("  limit 1 ");

		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf);

		if (rs.next()) {
			where.append(" and sde_data = '").append(Funcoes.formataData("yyyy-MM-dd", rs.getDate("data"))).append("' ");
			
			Set saldoSet = this.load(SaldoEstoqueBean.class, where.toString());
			
			if ((saldoSet==null) || (saldoSet.size()==0) || (saldoSet.size()>1)) {
				return null;
			} else {
				return (SaldoEstoqueBean)saldoSet.toArray()[0];
			}
		} else {
			return null;
		}
	}
	
	
	/**
	 * Obtém o saldo de estoque de um material na data informada.
	 * 
	 * Retorna null caso não exista saldo ou exista mais de um registro na data.
	 *
	 * @param filial - código da filial do estoque
	 * @param material - código do material
	 * @param dataSaldo - data do saldo
	 * @throws SQLException 
	 * @throws ThreadDaoException 
	 */
	public AbstractThreadBean getSaldoEstoqueMaterial (String filial, String material, Date dataSaldo) 
	                                                                          throws SQLException, ThreadDaoException {
		
		if ((filial==null) || (material==null)) {
			return null;
		}
		
		StringBuilder where = new StringBuilder();

		where.append("  where fil_codigo = ").append(filial);
		where.append("    and mat_codigo = ").append(material);
		where.append("    and sde_data = '").append(Funcoes.formataData("yyyy-MM-dd", dataSaldo)).append("' ");

		Set saldoSet = this.load(SaldoEstoqueBean.class, where.toString());
			
		if ((saldoSet==null) || (saldoSet.size()==0) || (saldoSet.size()>1)) {
			return null;
		} else {
			return (SaldoEstoqueBean)saldoSet.toArray()[0];
		}
	}
	
	@Override
	public AbstractThreadVO getVO(String filial, String codigo)
			throws ThreadDaoException {
		// desabilitado
		return null;
	}
	
}
