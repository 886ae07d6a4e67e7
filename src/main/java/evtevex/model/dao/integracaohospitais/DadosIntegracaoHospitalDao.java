/*
 * Reads and maintains dadosintegracaohospital rows. Lookups by code or by type go through the
 * inherited load, which is given a where clause and returns a Set of DadosIntegracaoHospitalBean.
 * Deleting and counting by type run raw SQL on a statement taken from Conexao, which is closed in
 * a finally block. Both getVO overloads return null.
 */
package evtevex.model.dao.integracaohospitais;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.integracaohospitais.DadosIntegracaoHospitalBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Set;

public class DadosIntegracaoHospitalDao extends AbstractThreadDao {

	@Override
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		// codigo is concatenated without quotes, so it must be numeric text.
		String where = " where dih_codigo = "+codigo;
		
		Set dados = load(DadosIntegracaoHospitalBean.class, where);
		// The method returns null unless exactly one row matches, so a duplicate code gives the
		// same result as a missing one.
		if (dados == null || dados.size() == 0 || dados.size() > 1)
			return null;
		else
			return (DadosIntegracaoHospitalBean)dados.toArray()[0];
	}
	
	public ArrayList<DadosIntegracaoHospitalBean> getBeans(String tipo) throws ThreadDaoException {
		// The type is matched case-insensitively and the rows are ordered by description,
		// descending. An empty result gives null, not an empty list.
		String where = " where upper(dih_tipo) = upper('"+textoDB(tipo)+"') order by dih_descricao desc ";
		
		Set dados = load(DadosIntegracaoHospitalBean.class, where);
		if (dados == null || dados.size() == 0)
			return null;
		else
			return new ArrayList<DadosIntegracaoHospitalBean>(dados);
	}

	@Override
	@Deprecated
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	/**
	 * The delete removes every row whose type matches exactly and case-sensitively, unlike
	 * getBeans, which compares in upper case. The statement is closed even when the delete throws.
	 */
	public void removerAssociacoes(String tipo) throws SQLException {
		
		StringBuilder buf = new StringBuilder();
		buf.append(" delete from dadosintegracaohospital ");
		buf.append("  where dih_tipo = '").append(textoDB(tipo)).append("' ");
	
		Statement st = Conexao.getStatement();

		try {
			Conexao.executeUpdate(null, st, buf.toString(), true);
		} finally {
			Conexao.fecharStatement(st);
		}
		
	}

	/**
	 * This counts rows with the same exact type match. It returns 0 when no row comes back, and
	 * SQLException propagates after the statement is closed.
	 */
	public int getQuantidadeAssociacoes(String tipo) throws SQLException {
		
		StringBuilder buf = new StringBuilder();
		buf.append(" select count(1) as qtde ");
		buf.append("   from dadosintegracaohospital ");
		buf.append("  where dih_tipo = '").append(textoDB(tipo)).append("' ");
	
		Statement st = Conexao.getStatement();

		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			if (!rs.next())
				return 0;
			else
				return rs.getInt("qtde");
		} finally {
			Conexao.fecharStatement(st);
		}
		
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		return null;
	}

	/**
	 * Null passes through unchanged. Any other text is escaped by StringUtil.textoDB, and callers
	 * add the quotes.
	 */
	private String textoDB(String texto) {
		return texto == null ? null : StringUtil.textoDB(texto);
	}

}
