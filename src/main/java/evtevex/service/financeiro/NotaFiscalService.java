package evtevex.service.financeiro;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.ConferenciaEntradaBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.NotaFiscalComposicaoBean;
import evtevex.model.dao.financeiro.NotaFiscalComposicaoDao;
import evtevex.model.dao.financeiro.NotaFiscalDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.Funcoes;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Set;

/**
 * Notas fiscais (entrada e saída): leitura pela NotaFiscalDao, numeração de nota e de RPS.
 */
public class NotaFiscalService extends AbstractThreadService {

	public NotaFiscalService() {
		dao = new NotaFiscalDao();
	}

	/*************************************************************************/
	/*  NFS-e / RPS                                                          */
	/*************************************************************************/

	/**
	 * A série gera nota eletrônica quando não é de nota impressa.
	 */
	public static boolean isGerarNotaFiscalEletronica(SeriesVO serie) {
		return serie != null && !Boolean.TRUE.equals(serie.isImprimirNota());
	}

	/**
	 * Próximo número de RPS da série da nota. A linha da série fica travada (for update) até o
	 * commit ou rollback de quem chamou, então duas notas não recebem o mesmo número; o número
	 * nunca fica abaixo do maior RPS já gravado na série.
	 */
	public static Long getNumeroRPSComLock(NotaFiscalBean nota) throws SQLException {
		int filial = nota.getFilial().getCodigo();
		String serie = nota.getSerie().getCodigo();
		long numero = 0;

		PreparedStatement ps = Conexao.getConnection().prepareStatement(
				"select coalesce(ser_rps, 0) from series where fil_codigo = ? and ser_codigo = ? for update");
		try {
			ps.setInt(1, filial);
			ps.setString(2, serie);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				throw new SQLException("Série " + serie + " não encontrada na filial " + filial + ".");
			}
			numero = rs.getLong(1);
			rs.close();
		} finally {
			ps.close();
		}

		ps = Conexao.getConnection().prepareStatement(
				"select coalesce(max(nfi_numerorps), 0) from notafiscal where fil_codigo = ? and ser_codigo = ?");
		try {
			ps.setInt(1, filial);
			ps.setString(2, serie);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				numero = Math.max(numero, rs.getLong(1));
			}
			rs.close();
		} finally {
			ps.close();
		}
		numero++;

		ps = Conexao.getConnection().prepareStatement("update series set ser_rps = ? where fil_codigo = ? and ser_codigo = ?");
		try {
			ps.setLong(1, numero);
			ps.setInt(2, filial);
			ps.setString(3, serie);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		return numero;
	}

	/**
	 * Identificador da nota na integração enquanto ela não tem RPS definitivo: filial seguida do
	 * código interno da nota com 9 dígitos (único por nota).
	 */
	public static Long getRpsTemporario(NotaFiscalBean nota) {
		return Long.parseLong(nota.getFilial().getCodigo() + Funcoes.preencheZero(nota.getCodigo(), 9));
	}

	public boolean haNotaFiscalEletronicaGerada(String filial) throws SQLException {
		return ((NotaFiscalDao) dao).haNotaFiscalEletronicaGerada(filial);
	}

	/*************************************************************************/
	/*  NUMERAÇÃO                                                            */
	/*************************************************************************/

	/**
	 * Número seguinte ao maior número de nota da série na filial.
	 */
	public long pegaNumeroProximaNota(SeriesVO serie) throws SQLException {
		PreparedStatement ps = Conexao.getConnection().prepareStatement(
				"select coalesce(max(nfi_numero), 0) + 1 from notafiscal where fil_codigo = ? and ser_codigo = ?");
		try {
			ps.setInt(1, serie.getFilial().getCodigo());
			ps.setString(2, serie.getCodigo());
			ResultSet rs = ps.executeQuery();
			long numero = rs.next() ? rs.getLong(1) : 1;
			rs.close();
			return numero;
		} finally {
			ps.close();
		}
	}

	/**
	 * Nota já gravada com o número e série na filial, ou null quando o número está livre.
	 */
	public NotaFiscalBean verificaNumeroSerieNotaFiscalDisponivel(String filial, String numero, String serie) throws Exception {
		Set notas = ((NotaFiscalDao) dao).getSetBeans(filial, serie, numero);
		if (notas == null || notas.isEmpty()) {
			return null;
		}
		return (NotaFiscalBean) notas.iterator().next();
	}

	/*************************************************************************/
	/*  CONSULTAS                                                            */
	/*************************************************************************/

	public AbstractThreadBean get(String filial, String codigo) throws Exception {
		return ((NotaFiscalDao) dao).getBean(filial, codigo);
	}

	public AbstractThreadVO getVO(String filial, String codigo) throws Exception {
		return ((NotaFiscalDao) dao).getVO(filial, codigo);
	}

	public ArrayList<NotaFiscalBean> getNotasFiscaisPendentes(Integer filial, String cpfCnpj) throws Exception {
		return ((NotaFiscalDao) dao).getNotasFiscaisPendentes(filial, cpfCnpj);
	}

	public ArrayList<NotaFiscalBean> getNotasFiscaisFornecedor(String filial, String serie, String numero, String codigoFornecedor) throws Exception {
		return ((NotaFiscalDao) dao).getNotasFiscaisFornecedor(filial, serie, numero, codigoFornecedor);
	}

	public AbstractThreadBean getNotaEntradaFornecedorBean(String filial, String serie, String numero, String codigoFornecedor) throws Exception {
		return ((NotaFiscalDao) dao).getNotaEntradaFornecedorBean(filial, serie, numero, codigoFornecedor);
	}

	public ConferenciaEntradaBean getConferenciaEntradaNotaFiscalEntrada(String filial, String nota) throws Exception {
		return ((NotaFiscalDao) dao).getConferenciaEntradaNotaFiscalEntrada(filial, nota);
	}

	/**
	 * Notas que compõem a nota (sem ela própria); lista vazia quando não há.
	 */
	public ArrayList<NotaFiscalVO> getComposicaoImpostosNota(NotaFiscalBean nota) {
		try {
			NotaFiscalComposicaoBean composicao = (NotaFiscalComposicaoBean) new NotaFiscalComposicaoDao().getBean(
					String.valueOf(nota.getFilial().getCodigo()), String.valueOf(nota.getCodigo()), false);
			if (composicao != null && composicao.getNotasFiscaisComposicao() != null) {
				return composicao.getNotasFiscaisComposicao();
			}
		} catch (Exception e) {
			evtevex.util.logger.ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "NotaFiscalService.getComposicaoImpostosNota");
		}
		return new ArrayList<NotaFiscalVO>();
	}

	/**
	 * Vencimentos das parcelas da nota, "dd/MM/yyyy" separados por ", ", na ordem das parcelas.
	 */
	public String pegaVencimentoParcelas(Statement st, int filial, int nota) throws SQLException {
		PreparedStatement ps = st.getConnection().prepareStatement(
				"select rpg_vencimento from receberpagar where fil_codigo = ? and nfi_codigo = ? order by rpg_parcela, rpg_vencimento");
		StringBuilder buf = new StringBuilder();
		try {
			ps.setInt(1, filial);
			ps.setInt(2, nota);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				if (buf.length() > 0) {
					buf.append(", ");
				}
				buf.append(Funcoes.formataData("dd/MM/yyyy", rs.getDate(1)));
			}
			rs.close();
		} finally {
			ps.close();
		}
		return buf.toString();
	}

	/**
	 * Grava a autorização financeira (usuário e data já postos no bean).
	 */
	public void autorizarNotaFiscalEntrada(NotaFiscalBean nota) throws Exception {
		dao.update(nota, String.valueOf(nota.getFilial().getCodigo()));
	}

	/*************************************************************************/
	/*  THREAD SERVICE                                                       */
	/*************************************************************************/

	@Override
	public void insert(AbstractThreadBean bean, Object param, String filialPadrao, String filiais) throws Exception {
		if (!(bean instanceof NotaFiscalBean)) {
			throw new Exception("Tipo recebido é inválido");
		}
		dao.insert(bean, filialPadrao);
	}

	@Override
	public void update(AbstractThreadBean bean, Object param, String filialPadrao, String filiais) throws Exception {
		if (!(bean instanceof NotaFiscalBean)) {
			throw new Exception("Tipo recebido é inválido");
		}
		dao.update(bean, filialPadrao);
	}

	@Override
	public void delete(AbstractThreadBean bean, Object filtro, String filialPadrao, String filiais) throws Exception {
		if (!(bean instanceof NotaFiscalBean)) {
			throw new Exception("Tipo recebido é inválido");
		}
		dao.delete(bean, filialPadrao);
	}

	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		return ((NotaFiscalDao) dao).getBean(codigo);
	}

	/** Sem uso: o VO sai de getVO(filial, codigo). */
	@Override
	@Deprecated
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	@Override
	public Set load() throws Exception {
		return load(null);
	}

	@Override
	public Set load(String where) throws Exception {
		return dao.load(NotaFiscalBean.class, where);
	}

	@Override
	public Set loadVO() throws Exception {
		return loadVO(null);
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return dao.loadVO(NotaFiscalVO.class, where);
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO filtro, String title, boolean showCadastro1) {
		return null;
	}

}
