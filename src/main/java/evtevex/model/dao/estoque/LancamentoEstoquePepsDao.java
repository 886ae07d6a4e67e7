package evtevex.model.dao.estoque;

import evtevex.comum.Conexao;
import evtevex.laboratorio.estoque.almoxarifado.DadosUltimosCustos;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.LancamentoEstoquePepsBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.LancamentoEstoquePepsVO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
 * Custo do estoque por PEPS (primeiro a entrar, primeiro a sair) (tabela lanctoestoquepeps). Cada entrada de material guarda o saldo
 * restante (pep_saldorestante), consumido pelas saidas da mais antiga para a mais nova. O UEPS (LancamentoEstoqueUepsDao) e o
 * mesmo na sua tabela, com a ordem de consumo inversa.
 */
public class LancamentoEstoquePepsDao extends AbstractThreadDao {

	// Entradas validas (conciliadas e nao canceladas) do material
	private static final String ENTRADAS = " (select lce.fil_codigo, lce.lce_codigo from lanctoestoque lce "
			+ " where lce.fil_codigo = ? and lce.mat_codigo = ? and lce.lce_tipo = 'E' "
			+ " and lce.lce_situacao = 'O' and lce.lce_datahoracancelamento is null) ";

	// Tabela, prefixo das colunas, bean e VO do custo, e a ordem de consumo das entradas pela data
	private final String tabela, prefixo, ordem;
	private final Class<?> classeBean, classeVO;

	public LancamentoEstoquePepsDao() {
		this("lanctoestoquepeps", "pep", LancamentoEstoquePepsBean.class, LancamentoEstoquePepsVO.class, "asc");
	}

	protected LancamentoEstoquePepsDao(String tabela, String prefixo, Class<?> classeBean, Class<?> classeVO, String ordem) {
		this.tabela = tabela;
		this.prefixo = prefixo;
		this.classeBean = classeBean;
		this.classeVO = classeVO;
		this.ordem = ordem;
	}

	@Override
	@Deprecated
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}

	public Set getBean(String codigoFilial, String codigo) throws ThreadDaoException {
		return loadParametros(classeBean, " where fil_codigo = ? and " + prefixo + "_codigo = ? ", codigoFilial, codigo);
	}

	/**
	 * Entradas com saldo restante do material, na ordem de consumo (a do compareTo do bean), ate cobrir a quantidade
	 * (todas quando a quantidade e nula). Null quando nao ha nenhuma.
	 */
	@SuppressWarnings("unchecked")
	public <B extends AbstractThreadBean> ArrayList<B> getLancamentosOrigem(String codigoFilial, Double quantidade, String codigoMaterial) throws ThreadDaoException {
		String where = " where fil_codigo = ? and " + prefixo + "_saldorestante > 0 and (fil_codigo, lce_codigo) in " + ENTRADAS;
		Set lista = loadParametros(classeBean, where, codigoFilial, codigoFilial, codigoMaterial);
		if (lista == null || lista.isEmpty())
			return null;

		ArrayList todos = new ArrayList(lista);
		Collections.sort(todos);
		ArrayList<B> origem = new ArrayList<B>();
		double falta = quantidade == null ? Double.MAX_VALUE : quantidade.doubleValue();
		try {
			for (Object l : todos) {
				if (falta <= 0)
					break;
				origem.add((B) l);
				falta -= ((Double) getValorCampo((AbstractThreadBean) l, prefixo + "_saldorestante")).doubleValue();
			}
		} catch (IllegalAccessException e) {
			throw new ThreadDaoException(e.getMessage());
		}
		return origem;
	}

	/**
	 * Celula da proxima entrada a ser consumida (na ordem de consumo), ou null.
	 */
	public Integer getProximaCelula(String codigoFilial, String codigoMaterial) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" select lce.cel_codigo ");
		buf.append("   from ").append(tabela).append(" x ");
		buf.append("   join lanctoestoque lce on x.fil_codigo = lce.fil_codigo and x.lce_codigo = lce.lce_codigo ");
		buf.append("  where x.fil_codigo = ? and lce.mat_codigo = ? and x.").append(prefixo).append("_saldorestante > 0 ");
		buf.append("    and lce.lce_tipo = 'E' and lce.lce_situacao = 'O' and lce.lce_datahoracancelamento is null ");
		buf.append("  order by lce.lce_datahora ").append(ordem).append(", lce.lce_codigo ").append(ordem);
		buf.append("  limit 1 ");

		Statement st = Conexao.getStatement();
		PreparedStatement ps = null;
		try {
			ps = st.getConnection().prepareStatement(buf.toString());
			ps.setInt(1, inteiro(codigoFilial));
			ps.setInt(2, inteiro(codigoMaterial));
			ResultSet rs = ps.executeQuery();
			return rs.next() ? Integer.valueOf(rs.getInt("cel_codigo")) : null;
		} finally {
			if (ps != null)
				ps.close();
			Conexao.fecharStatement(st);
		}
	}

	/**
	 * Custos das ultimas entradas do material, da mais recente para a mais antiga.
	 */
	public ArrayList<DadosUltimosCustos> getUltimosCustos(String filial, String material, int quantidade) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" select lce.lce_conciliacao as data ");
		buf.append("       ,x.").append(prefixo).append("_valorunitario as valor ");
		buf.append("       ,x.").append(prefixo).append("_quantidade as qtde ");
		buf.append("   from ").append(tabela).append(" x ");
		buf.append("   join lanctoestoque lce on x.fil_codigo = lce.fil_codigo and x.lce_codigo = lce.lce_codigo ");
		buf.append("                        and lce.lce_tipo = 'E' and lce.lce_situacao = 'O' ");
		buf.append("  where lce.fil_codigo = ? and lce.mat_codigo = ? ");
		buf.append("    and lce.lce_datahoracancelamento is null ");
		buf.append("  order by lce.lce_conciliacao desc ");
		buf.append("  limit ? ");

		Statement st = Conexao.getStatement();
		PreparedStatement ps = null;
		try {
			ps = st.getConnection().prepareStatement(buf.toString());
			ps.setInt(1, inteiro(filial));
			ps.setInt(2, inteiro(material));
			ps.setInt(3, quantidade);
			ResultSet rs = ps.executeQuery();
			ArrayList<DadosUltimosCustos> lista = new ArrayList<DadosUltimosCustos>();
			while (rs.next())
				lista.add(new DadosUltimosCustos(rs.getDate("data"), rs.getDouble("valor"), rs.getDouble("qtde")));
			return lista.size() > 0 ? lista : null;
		} finally {
			if (ps != null)
				ps.close();
			Conexao.fecharStatement(st);
		}
	}

	@Override
	@Deprecated
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return null;
	}

	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		Set lista = loadParametros(classeVO, " where fil_codigo = ? and " + prefixo + "_codigo = ? ", filial, codigo);
		if (lista == null || lista.size() != 1)
			return null;
		return (AbstractThreadVO) lista.toArray()[0];
	}

	private static int inteiro(String valor) throws SQLException {
		try {
			return Integer.parseInt(valor == null ? null : valor.trim());
		} catch (NumberFormatException e) {
			throw new SQLException("Valor numérico inválido: " + valor);
		}
	}
}
