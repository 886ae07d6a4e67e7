/*
 * Looks up bairro records of a branch, returning one BairroVO or null. getVO and getBairroNome
 * build a where clause and pass it to the inherited loadVO, which yields a set of matches.
 * getBairroVO instead runs its own select through Conexao and maps the row itself. The
 * one-argument getVO supplies Variaveis.filialPadrao as the branch. The bean lookups and the
 * insert, update and delete overrides are deprecated stubs.
 */
package evtevex.model.dao.cadastro.auxiliares;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;

public class BairroDao extends AbstractThreadDao {

	/**
	 * Deprecated stub that returns null without querying, like the two-argument overload below.
	 */
	@Deprecated
	@Override
	public AbstractThreadBean getBean(String codigo) {
		return null;
	}

	@Deprecated
	public AbstractThreadBean getBean(String filial, String codigo) {
		return null;
	}
	
	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {

		// filial is appended as given, while codigo goes through StringUtil.textoDBEscape before
		// being appended.
		String where = " where fil_codigo = " + filial + " and bai_codigo = "
				+ StringUtil.textoDBEscape(codigo);

		Set bairros = super.loadVO(BairroVO.class, where);

		// A null set, no match, or two or more matches all give null, so a duplicated code is
		// never resolved to an arbitrary row.
		if (bairros == null || bairros.size() == 0 || bairros.size() > 1)
			return null;

		return (AbstractThreadVO) bairros.toArray()[0];
	}

	/**
	 * Obtem o bairro pelo nome
	 * @return Objeto BairroVO
	 */
	public BairroVO getBairroNome(String filial, String nomeBairro) throws ThreadDaoException {
		// ilike is PostgreSQL's case-insensitive match, so "centro" finds "Centro"; any % or _ in
		// nomeBairro acts as a wildcard.
		String where = " where fil_codigo = " + filial + " and " +
				"bai_descricao ilike " + StringUtil.textoDBEscape(nomeBairro);

		Set bairros = super.loadVO(BairroVO.class, where);
		
		if (bairros == null || bairros.size() == 0 || bairros.size() > 1)
			return null;
		
		return (BairroVO) bairros.toArray()[0];
	}

	/**
	 * Skips loadVO and fills only codigo and descricao. It returns null when no row matches and,
	 * unlike getVO, takes the first row when several do.
	 */
	public BairroVO getBairroVO(String filial, String codBairro) throws SQLException {
		BairroVO bairroVO = null;
		StringBuilder buf = new StringBuilder();
		Statement st = Conexao.getStatement();
		
		buf.append("select bai_codigo, bai_descricao from bairro where ");
		buf.append(" fil_codigo = ").append(filial);
		buf.append(" and bai_codigo = ").append(StringUtil.textoDBEscape(codBairro));
		
		ResultSet rs = Conexao.executeQuery(st, buf.toString());
		if (rs.next()) {
			bairroVO = new BairroVO();
			bairroVO.setCodigo(rs.getString("bai_codigo"));
			bairroVO.setDescricao(rs.getString("bai_descricao"));
		}
		
		return bairroVO;
	}
	
	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return getVO(Variaveis.filialPadrao, codigo);
	}

	/**
	 * These three deprecated overrides have empty bodies, so writes through this DAO change
	 * nothing.
	 */
	@Deprecated @Override
	public void delete(AbstractThreadBean bean, String filial) {}

	@Deprecated @Override
	public void insert(AbstractThreadBean bean, String filial) {}

	@Deprecated @Override
	public void update(AbstractThreadBean bean, String filial) {	}
}
