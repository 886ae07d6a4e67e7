/*
 * Loads stock postings from lanctoestoque. A posting can be fetched as a bean or a VO by filial
 * and code, by a map of column values, or as a newest-first list per material, and the situation
 * column of one posting can also be read. Lookups return null instead of empty results. The
 * map-based lookups also return null when more than one row matches, so the given keys must single
 * out one posting.
 */
package evtevex.model.dao.estoque;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.estoque.LancamentoEstoqueBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;
import evtevex.util.StringUtil;

import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LancamentoEstoqueDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

	/**
	 * Both values are read from ParametrosGerais once, when the instance is created.
	 */
	private final int CASAS = ParametrosGerais.getCasasPrecoExame();
	private final int CASAS_MAIOR = 4;
	private final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();

	@Override
	@Deprecated
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		// The code alone does not identify a posting, so this always returns null. Use
		// getBean(filial, codigo) instead.
		return null;
	}
	
	public LancamentoEstoqueBean getBean(String filial, String codigo) throws ThreadDaoException {
		StringBuilder where = new StringBuilder();
		
		where.append("  where fil_codigo = ").append(filial);
		where.append("    and lce_codigo = ").append(codigo);
		
		// load returns a Set, and only its first element is used because filial and lce_codigo
		// together match at most the posting asked for.
		Set aux = load(LancamentoEstoqueBean.class, where.toString());

		if (aux != null && aux.size() != 0) {
			return ((LancamentoEstoqueBean) aux.toArray()[0]);
		} else {
			return null;
		}
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		StringBuilder where = new StringBuilder();

		where.append("  where fil_codigo = ").append(filial);
		where.append("    and lce_codigo = ").append(codigo);

		Set aux = load(LancamentoEstoqueVO.class, where.toString());

		if (aux != null && aux.size() != 0) {
			return ((LancamentoEstoqueVO) aux.toArray()[0]);
		} else {
			return null;
		}
	}

	@Override
	@Deprecated
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		// The filial is taken from Variaveis.filialPadrao, so this only finds postings of the
		// default filial.
		StringBuilder where = new StringBuilder();
		
		where.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
		where.append("    and lce_codigo = ").append(codigo);
		
		Set aux = load(LancamentoEstoqueVO.class, where.toString());

		if (aux != null && aux.size() != 0) {
			return ((LancamentoEstoqueVO) aux.toArray()[0]);
		} else {
			return null;
		}
	}
	
	public String getSituacaoLancamento(String filial, String codigoLancamentoEstoque) throws SQLException {
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder();
		
		buf.append(" select lce_situacao ");
		buf.append("   from lanctoestoque ");
		buf.append("  where fil_codigo = ").append(filial);
		buf.append("    and lce_codigo = ").append(codigoLancamentoEstoque);
		
		// The try-with-resources closes the ResultSet, and the finally block then closes the
		// Statement, whether the read succeeds or throws.
		try (ResultSet rs = Conexao.executeQuery(st, buf.toString())) {
			if (rs.next()) {
				return rs.getString("lce_situacao");
			} else {
				// null means no posting matched. A posting whose lce_situacao is NULL also yields
				// null, so the two cases cannot be told apart here.
				return null;
			}
		} finally {
			st.close();
		}
	}
	
	/**
	 * Cancelled postings are skipped and the newest lce_codigo comes first.
	 */
	public ArrayList<LancamentoEstoqueBean> getLancamentosMaterial(String codigoFilial, String codigoMaterial, Integer limite) throws ThreadDaoException {
		StringBuilder where = new StringBuilder();
		
		where.append("  where fil_codigo = ").append(codigoFilial);
		where.append("    and mat_codigo = ").append(codigoMaterial);
		where.append("    and lce_datahoracancelamento IS NULL ");
		where.append("  order by lce_codigo desc ");
		
		// A null limite returns every posting, while e.g. 5 keeps only the five newest.
		if (limite != null) {
			where.append("  limit ").append(limite);
		}
		
		Set aux = loadOrdenado(LancamentoEstoqueBean.class, where.toString());

		if (aux != null && aux.size() != 0) {
			// loadOrdenado is used so the Set can carry the descending order, and the ArrayList
			// copies it in the Set's iteration order.
			return new ArrayList<>(aux);
		} else {
			return null;
		}
	}

	@Override
	public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();

		for(String chave : chaves.keySet()){
			// Each map entry becomes column=value, with the value rendered by getValorParaBanco.
			// All pairs are joined with "and", so every key must be a lanctoestoque column.
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}

		String where = " where " + StringUtil.implode(wheres, " and ");
		Set lanctoEstoque = load(LancamentoEstoqueBean.class, where);
			
		// Two or more matches return null just like zero matches, so a partial key never picks an
		// arbitrary posting.
		if (lanctoEstoque != null && lanctoEstoque.size() != 0 && lanctoEstoque.size() <= 1) {
			return ((LancamentoEstoqueBean) lanctoEstoque.toArray()[0]);
		} else {
			return null;
		}
	}

	@Override
	public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
		List<String> wheres = new ArrayList<String>();

		for(String chave : chaves.keySet()){
			wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
		}

		String where = " where " + StringUtil.implode(wheres, " and ");
		Set lanctoEstoque = load(LancamentoEstoqueVO.class, where);
			
		if (lanctoEstoque != null && lanctoEstoque.size() != 0 && lanctoEstoque.size() <= 1) {
			// Returns the VO only when exactly one row matches the map.
			return ((LancamentoEstoqueVO) lanctoEstoque.toArray()[0]);
		} else {
			return null;
		}
	}
}
