/*
 * Finds a CidadeVO for a branch by cid_codigo, by name, by name plus UF, or by IBGE code. Most
 * lookups build a where clause for the inherited loadVO and return null unless exactly one row
 * matches. getCidadeVO runs its own select through Conexao and maps the columns itself. The
 * one-argument getVO uses Variaveis.filialPadrao. Bean access and writes are deprecated stubs.
 */
package evtevex.model.dao.cadastro.auxiliares;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;

public class CidadeDao extends AbstractThreadDao {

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
	public AbstractThreadVO getVO(String filial, String codigo)
			throws ThreadDaoException {

		// codigo is appended unquoted and unescaped, so it has to be a numeric literal.
		String where = " where fil_codigo = " + filial + " and cid_codigo = " + codigo;

		Set cidades = super.loadVO(CidadeVO.class, where);

		// Only a single match is returned; a null, empty or larger set gives null.
		if (cidades == null || cidades.size() == 0 || cidades.size() > 1)
			return null;

		return (AbstractThreadVO) cidades.toArray()[0];
	}

	@Override
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return getVO(Variaveis.filialPadrao, codigo);
	}

	@Deprecated @Override
	public void delete(AbstractThreadBean bean, String filial) {}

	@Deprecated @Override
	public void insert(AbstractThreadBean bean, String filial) {	}

	@Deprecated @Override
	public void update(AbstractThreadBean bean, String filial) {}
	
	/**
	 * Runs a direct query instead of loadVO and fills codigo, nome, uf, codigoIbge and
	 * emaillaudooficial from the first row only. It returns null when nothing matches.
	 */
	public CidadeVO getCidadeVO(String filial, String codigoCidade) throws SQLException {
		StringBuilder sql = new StringBuilder();
		CidadeVO cidadeVO = null;
		Statement st = Conexao.getStatement();
		sql.append("select fil_codigo, cid_codigo, cid_nome, cid_uf, cid_codigoibge, cid_emaillaudooficial from cidades where ");
		sql.append(" fil_codigo = ").append(filial);
		sql.append(" and cid_codigo = ").append(codigoCidade);
		ResultSet rs = Conexao.executeQuery(st, sql.toString());
		if (rs.next()) {
			cidadeVO = new CidadeVO();
			// cid_codigo is read as text and parsed, so a non-numeric value throws
			// NumberFormatException. Because getInt returns 0 for SQL NULL, a city without an IBGE
			// code gets codigoIbge 0.
			cidadeVO.setCodigo(Integer.parseInt(rs.getString("cid_codigo")));
			cidadeVO.setNome(rs.getString("cid_nome"));
			cidadeVO.setUf(rs.getString("cid_uf"));
			cidadeVO.setCodigoIbge(rs.getInt("cid_codigoibge"));
			cidadeVO.setEmaillaudooficial(rs.getString("cid_emaillaudooficial"));
		}
		return cidadeVO;
	}
	
	/**
	 * Obtém os dados da cidade, conforme o nome
	 */
	public CidadeVO getCidadeNome(String filial, String nomeCidade) throws ThreadDaoException {
		// A name shared by cities in two states returns two rows and therefore null. The overload
		// below narrows this with the UF.
		String where = " where fil_codigo = " + filial + " and cid_nome ilike " + StringUtil.textoDBEscape(nomeCidade) + " ";

		Set cidades = super.loadVO(CidadeVO.class, where);

		if (cidades == null || cidades.size() == 0 || cidades.size() > 1)
			return null;

		return (CidadeVO) cidades.toArray()[0];
	}
	
	/**
	 * Obtem os dados da cidade, conforme o nome e uf da cidade
	 */
	public CidadeVO getCidadeNome(String filial, String nomeCidade, String ufCidade) throws ThreadDaoException {
		// The name is matched with ilike, ignoring case, but cid_uf is compared with =, so "rs"
		// will not match "RS" unless the stored value is lower case.
		String where = " where fil_codigo = " + filial + " and cid_nome ilike " + StringUtil.textoDBEscape(nomeCidade) + "  and cid_uf = " + StringUtil.textoDBEscape(ufCidade) + " ";

		Set cidades = super.loadVO(CidadeVO.class, where);

		if (cidades == null || cidades.size() == 0 || cidades.size() > 1)
			return null;

		return (CidadeVO) cidades.toArray()[0];
	}


	/**
	 * Obtem os dados da cidade, conforme o codigo Ibge
	 */
	public CidadeVO getCidadeIbge(String filial, String codigoIbge) throws ThreadDaoException {
		
		// codigoIbge is later appended without quotes. A value rejected by Funcoes.isNumeric
		// returns null before any query runs.
		if (!Funcoes.isNumeric(codigoIbge))
			return null;
		
		String where = " where fil_codigo = " + filial + " and " +
				"cid_codigoibge = " + codigoIbge + " ";

		Set cidades = super.loadVO(CidadeVO.class, where);

		if (cidades == null || cidades.size() == 0 || cidades.size() > 1)
			return null;

		return (CidadeVO) cidades.toArray()[0];
	}
}
