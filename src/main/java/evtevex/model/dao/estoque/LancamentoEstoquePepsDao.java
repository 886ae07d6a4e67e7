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
 * restante (pep_saldorestante), consumido pelas saidas da mais antiga para a mais nova.
 */
public class LancamentoEstoquePepsDao extends AbstractThreadDao {

	// Entradas validas (conciliadas e nao canceladas) do material
	private static final String ENTRADAS = " (select lce.fil_codigo, lce.lce_codigo from lanctoestoque lce "
			+ " where lce.fil_codigo = @F@ and lce.mat_codigo = @M@ and lce.lce_tipo = 'E' "
			+ " and lce.lce_situacao = 'O' and lce.lce_datahoracancelamento is null) ";

	@Override
	@Deprecated
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return null;
	}

	public Set getBean(String codigoFilial, String codigo) throws ThreadDaoException {
		return load(LancamentoEstoquePepsBean.class, " where fil_codigo = " + numero(codigoFilial) + " and pep_codigo = " + numero(codigo));
	}

	/**
	 * Entradas com saldo restante do material, na ordem de consumo (da mais antiga para a mais nova), ate cobrir a
	 * quantidade (todas quando a quantidade e nula). Null quando nao ha nenhuma.
	 */
	public ArrayList<LancamentoEstoquePepsBean> getLancamentosOrigem(String codigoFilial, Double quantidade, String codigoMaterial) throws ThreadDaoException {
		String filial = numero(codigoFilial);
		String where = " where fil_codigo = " + filial + " and pep_saldorestante > 0 and (fil_codigo, lce_codigo) in "
				+ ENTRADAS.replace("@F@", filial).replace("@M@", numero(codigoMaterial));
		Set lista = load(LancamentoEstoquePepsBean.class, where);
		if (lista == null || lista.isEmpty())
			return null;

		ArrayList<LancamentoEstoquePepsBean> todos = new ArrayList<LancamentoEstoquePepsBean>(lista);
		Collections.sort(todos);
		ArrayList<LancamentoEstoquePepsBean> origem = new ArrayList<LancamentoEstoquePepsBean>();
		double falta = quantidade == null ? Double.MAX_VALUE : quantidade.doubleValue();
		for (LancamentoEstoquePepsBean l : todos) {
			if (falta <= 0)
				break;
			origem.add(l);
			falta -= l.getSaldoRestante().doubleValue();
		}
		return origem;
	}

	/**
	 * Celula da proxima entrada a ser consumida (da mais antiga para a mais nova), ou null.
	 */
	public Integer getProximaCelula(String codigoFilial, String codigoMaterial) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" select lce.cel_codigo ");
		buf.append("   from lanctoestoquepeps x ");
		buf.append("   join lanctoestoque lce on x.fil_codigo = lce.fil_codigo and x.lce_codigo = lce.lce_codigo ");
		buf.append("  where x.fil_codigo = ? and lce.mat_codigo = ? and x.pep_saldorestante > 0 ");
		buf.append("    and lce.lce_tipo = 'E' and lce.lce_situacao = 'O' and lce.lce_datahoracancelamento is null ");
		buf.append("  order by lce.lce_datahora asc, lce.lce_codigo asc ");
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
		buf.append("       ,x.pep_valorunitario as valor ");
		buf.append("       ,x.pep_quantidade as qtde ");
		buf.append("   from lanctoestoquepeps x ");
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
		Set lista = loadVO(LancamentoEstoquePepsVO.class, " where fil_codigo = " + numero(filial) + " and pep_codigo = " + numero(codigo));
		if (lista == null || lista.size() != 1)
			return null;
		return (AbstractThreadVO) lista.toArray()[0];
	}

	// Os codigos sao montados no where: so aceita numeros
	private static String numero(String valor) throws ThreadDaoException {
		if (valor == null || !valor.trim().matches("-?\\d+"))
			throw new ThreadDaoException("Código inválido: " + valor);
		return valor.trim();
	}

	private static int inteiro(String valor) throws SQLException {
		try {
			return Integer.parseInt(valor == null ? null : valor.trim());
		} catch (NumberFormatException e) {
			throw new SQLException("Valor numérico inválido: " + valor);
		}
	}
}
