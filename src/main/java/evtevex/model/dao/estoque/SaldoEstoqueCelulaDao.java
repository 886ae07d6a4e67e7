package evtevex.model.dao.estoque;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.SaldoEstoqueCelulaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.util.Funcoes;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

public class SaldoEstoqueCelulaDao extends AbstractThreadDao {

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

	
	public Set getSaldosEstoqueDiariosMaterialCelula (String filial, String material, String celula) throws ThreadDaoException {
		
		if ((filial==null) || (material==null)) {
			return null;
		}
		StringBuilder where = new StringBuilder();
		where.append("  where fil_codigo = ").append(filial);
		where.append("    and mat_codigo = ").append(material);
		where.append("    and cel_codigo = ").append(celula);

		return this.load(SaldoEstoqueCelulaBean.class, where.toString());
	}

	
	/**
	 * Obtém o saldo de estoque mais recente de um material em uma celula.
	 * 
	 * Retorna null caso não exista saldo ou exista mais de um registro na data
	 * mais recente.
	 *
	 * @param filial - código da filial do estoque
	 * @param material - código do material
	 * @param celula - código da celula
	 * @throws SQLException 
	 * @throws ThreadDaoException 
	 */
	public AbstractThreadBean getSaldoAtualEstoqueMaterialCelula (String filial, String material, String celula) 
	                                                                          throws SQLException, ThreadDaoException {
		
		if ((filial==null) || (material==null)) {
			return null;
		}

		StringBuilder buf = new StringBuilder();
		StringBuilder where = new StringBuilder();
		
		buf.append(" select ces_data as data ");
		buf.append("   from saldoestoquecelula ");

		
		where.append("  where fil_codigo = ").append(filial);
		where.append("    and mat_codigo = ").append(material);
		where.append("    and cel_codigo = ").append(celula);
		buf.append(where);
		buf.append("  order by ces_data desc ");
		buf.append("  limit 1 ");

		Statement st = Conexao.getStatement();
		ResultSet rs = Conexao.executeQuery(st, buf);

		try {
		if (rs.next()) {
			where.append(" and ces_data = '").append(Funcoes.formataData("yyyy-MM-dd", rs.getDate("data"))).append("' ");
			
			Set saldoSet = this.load(SaldoEstoqueCelulaBean.class, where.toString());
			
			if ((saldoSet==null) || (saldoSet.size()==0) || (saldoSet.size()>1)) {
				return null;
			} else {
				return (SaldoEstoqueCelulaBean)saldoSet.toArray()[0];
			}
		} else {
			return null;
		}
		} finally {
			rs.close();
			st.close();
		}
	}
	
	
	/**
	 * Obtém o saldo de estoque mais recente de um material em cada celula
	 * da filial.
	 *
	 * @param filial - código da filial do estoque
	 * @param material - código do material
	 * 
	 * @return ArrayList<SaldoEstoqueCelulaBean>, contendo o saldo em cada celula onde o
	 *                                            material possui saldo, ou null se nenhum
	 *                                            saldo for encontrado.
	 * @throws SQLException 
	 * @throws ThreadDaoException 
	 */
	public ArrayList<SaldoEstoqueCelulaBean> getSaldoAtualEstoqueMaterial (String filial, String material) 
	                                                                          throws SQLException, ThreadDaoException {
		
		if ((filial==null) || (material==null)) {
			return null;
		}
		
		StringBuilder where = new StringBuilder();
		StringBuilder buf = new StringBuilder();
		
		buf.append(" select cel_codigo as codigo ");
		buf.append("       ,MAX(ces_data) as data ");
		buf.append("   from saldoestoquecelula ");
		buf.append("  where mat_codigo = ").append(material);
		buf.append("    and fil_codigo = ").append(filial);
		buf.append("  group by fil_codigo, cel_codigo ");
		buf.append("  order by fil_codigo, cel_codigo  ");

		Statement st = Conexao.getStatement();
		ResultSet rs = Conexao.executeQuery(st, buf);

		ArrayList<SaldoEstoqueCelulaBean> result = new ArrayList<SaldoEstoqueCelulaBean>();
		try {
		
		//a tabela de saldos guarda um registro por data de movimentação. O registro
		//de data mais recente de cada celula é o saldo atual do material nela.
		
		while (rs.next()) {
			where.delete(0, where.length());
			
			where.append(" where fil_codigo = ").append(filial);
			where.append("   and mat_codigo = ").append(material);
			where.append("   and cel_codigo = ").append(rs.getInt("codigo"));
			where.append("   and ces_data = '").append(Funcoes.formataData("yyyy-MM-dd", rs.getDate("data"))).append("' ");

			Set saldoSet = this.load(SaldoEstoqueCelulaBean.class, where.toString());
			
			if ((saldoSet==null) || (saldoSet.size()==0) || (saldoSet.size()>1)) {
				//apenas ignorando o registro.
			} else { 
				//adiciona apenas o resultado. Este, o saldo do estoque atual do material.
				result.add((SaldoEstoqueCelulaBean)saldoSet.toArray()[0]);
			}
		}
		} finally {
			rs.close();
			st.close();
		}
		
		//se não teve nenhum registro de estoque, não devemos responder com o resultado vazio.
		if (result.size()>0) {
			return result;
		} else {
			return null;
		}
	}
	

	
	/**
	 * Obtém o saldo de estoque de um material em uma celula na data informada.
	 * 
	 * Retorna null caso não exista saldo ou exista mais de um registro na data.
	 *
	 * @param filial - código da filial do estoque
	 * @param material - código do material
	 * @param celula - código da celula
	 * @param dataSaldo - data do saldo
	 * @throws SQLException 
	 * @throws ThreadDaoException 
	 */
	public AbstractThreadBean getSaldoEstoqueMaterialCelula (String filial, String material, String celula, Date dataSaldo) 
	                                                                          throws SQLException, ThreadDaoException {
		
		if ((filial==null) || (material==null)) {
			return null;
		}
		
		StringBuilder where = new StringBuilder();

		where.append("  where fil_codigo = ").append(filial);
		where.append("    and mat_codigo = ").append(material);
		where.append("    and cel_codigo = ").append(celula);
		where.append("    and ces_data = '").append(Funcoes.formataData("yyyy-MM-dd", dataSaldo)).append("' ");

		Set saldoSet = this.load(SaldoEstoqueCelulaBean.class, where.toString());
			
		if ((saldoSet==null) || (saldoSet.size()==0) || (saldoSet.size()>1)) {
			return null;
		} else {
			return (SaldoEstoqueCelulaBean)saldoSet.toArray()[0];
		}
	}
	
	@Override
	public AbstractThreadVO getVO(String filial, String codigo)
			throws ThreadDaoException {
		// desabilitado
		return null;
	}
	
}
