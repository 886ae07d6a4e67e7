/*
 * Service for notafiscal rows of entry and exit types: it saves a header through NotaFiscalDao and
 * then its items, numbers notes and RPS, calculates taxes, sends the NFS-e to the configured
 * issuer, prints or e-mails it, cancels it and opens search screens. For taxes, pegaValorImpostos
 * picks rates from the service's tax bands, calculaImpostosAlterados turns them into values and a
 * net value, and ratearParcelas spreads the totals over the parcels built by gerarParcelas. Writes
 * go through the shared Conexao connection and nothing in this class calls commit, so the caller
 * owns the transaction; getNumeroRPSComLock keeps its row lock until the caller commits or rolls
 * back.
 */
package evtevex.service.financeiro;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisa;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.faturamento.integracao.SistemaEmissaoNFSe;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.IntegracaoEnotas;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto.RespostaEnotas;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto.StatusNota;
import evtevex.laboratorio.financeiro.faturamento.integracao.remover.IntegracaoG2KA;
import evtevex.laboratorio.financeiro.faturamento.integracao.tecnospeed.IntegracaoTecnospeed;
import evtevex.laboratorio.financeiro.util.Impostos;
import evtevex.laboratorio.recepcao.util.SolicitarMotivoCancelamento;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.FormaPagamentoParcelaBean;
import evtevex.model.bean.cadastro.financeiro.MotivoCancelamentoBean;
import evtevex.model.bean.cadastro.financeiro.SeriesBean;
import evtevex.model.bean.cadastro.financeiro.ServicoBean;
import evtevex.model.bean.cadastro.financeiro.ServicoImpostoBean;
import evtevex.model.bean.estoque.ConferenciaEntradaBean;
import evtevex.model.bean.estoque.LancamentoEstoqueBean;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.bean.estoque.NotaFiscalMaterialBean;
import evtevex.model.bean.financeiro.FaturaNotaFiscalBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.NotaFiscalComposicaoBean;
import evtevex.model.bean.financeiro.NotaFiscalServicoBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.dao.cadastro.financeiro.SeriesDao;
import evtevex.model.dao.estoque.NotaFiscalMaterialDao;
import evtevex.model.dao.financeiro.NotaFiscalComposicaoDao;
import evtevex.model.dao.financeiro.NotaFiscalDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.MotivoCancelamentoVO;
import evtevex.model.vo.cadastro.financeiro.SeriesVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;
import evtevex.relatorio.Gerador;
import evtevex.service.AbstractThreadService;
import evtevex.service.cadastro.financeiro.ServicoService;
import evtevex.service.estoque.MaterialService;
import evtevex.service.estoque.NotaFiscalMaterialService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.impressao.termica.ImpressaoTermica;
import evtevex.util.logger.ErrorLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.postgresql.PGConnection;
import org.postgresql.largeobject.LargeObject;
import org.postgresql.largeobject.LargeObjectManager;

/**
 * Notas fiscais (entrada e saída): gravação com os itens, numeração de nota e de RPS, cálculo
 * dos impostos, geração/impressão/e-mail da NFS-e, cancelamento e pesquisas.
 */
public class NotaFiscalService extends AbstractThreadService {

	public NotaFiscalService() {
		// The inherited dao is set once here to a NotaFiscalDao; every cast of dao below relies on
		// that.
		dao = new NotaFiscalDao();
	}

	/*************************************************************************/
	/*  NFS-e / RPS                                                          */
	/*************************************************************************/

	/**
	 * A série gera nota eletrônica quando não é de nota impressa.
	 */
	public static boolean isGerarNotaFiscalEletronica(SeriesVO serie) {
		// A null series is never electronic; imprimirNota TRUE means printed, while FALSE or null
		// both mean electronic.
		return serie != null && !Boolean.TRUE.equals(serie.isImprimirNota());
	}

	/**
	 * Próximo número de RPS da série da nota. A linha da série fica travada (for update) até o
	 * commit ou rollback de quem chamou, então duas notas não recebem o mesmo número; o número
	 * nunca fica abaixo do maior RPS já gravado na série.
	 */
	public static Long getNumeroRPSComLock(NotaFiscalBean nota) throws SQLException {
		// The note must carry filial and serie; either one null throws NullPointerException before
		// any SQL runs.
		int filial = nota.getFilial().getCodigo();
		String serie = nota.getSerie().getCodigo();
		long numero = 0;

		// A second caller on the same series blocks on this select until the first transaction
		// ends, then reads the counter that transaction wrote, so numbers come out in sequence.
		PreparedStatement ps = Conexao.getConnection().prepareStatement(
				"select coalesce(ser_rps, 0) from series where fil_codigo = ? and ser_codigo = ? for update");
		try {
			ps.setInt(1, filial);
			ps.setString(2, serie);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				// A missing series row is an error, so no number is handed out for a series that
				// is not stored.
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
				// Taking the larger value keeps numbering ahead of RPS numbers already saved on
				// notes; for example ser_rps 40 and a stored maximum of 52 give 53, and 53 is
				// written back as the new counter.
				numero = Math.max(numero, rs.getLong(1));
			}
			rs.close();
		} finally {
			ps.close();
		}
		numero++;

		// The counter is written before returning; if the caller rolls back, the counter change
		// and the number are discarded together.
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
		// Example: filial 3 and codigo 1234 give "3" plus "000001234", parsed as 3000001234; the
		// filial part is not padded, so its digit count varies.
		return Long.parseLong(nota.getFilial().getCodigo() + Funcoes.preencheZero(nota.getCodigo(), 9));
	}

	public boolean haNotaFiscalEletronicaGerada(String filial) throws SQLException {
		// Delegates to the DAO with the filial as text.
		return ((NotaFiscalDao) dao).haNotaFiscalEletronicaGerada(filial);
	}

	/*************************************************************************/
	/*  NUMERAÇÃO                                                            */
	/*************************************************************************/

	/**
	 * Número seguinte ao maior número de nota da série na filial.
	 */
	public long pegaNumeroProximaNota(SeriesVO serie) throws SQLException {
		// Example: stored numbers 1, 2 and 7 in the series give 8; a series with no notes gives 0
		// + 1 = 1. The serie must carry its filial.
		PreparedStatement ps = Conexao.getConnection().prepareStatement(
				"select coalesce(max(nfi_numero), 0) + 1 from notafiscal where fil_codigo = ? and ser_codigo = ?");
		try {
			ps.setInt(1, serie.getFilial().getCodigo());
			ps.setString(2, serie.getCodigo());
			ResultSet rs = ps.executeQuery();
			// The aggregate returns one row even when nothing matches, so the coalesce, not the
			// fallback 1, normally gives the first number.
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
		// When several notes share number and series, only the first element of the set is
		// returned, in whatever order the set yields.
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
		// Filial and code go as text to NotaFiscalDao, which builds the bean.
		return ((NotaFiscalDao) dao).getBean(filial, codigo);
	}

	public AbstractThreadVO getVO(String filial, String codigo) throws Exception {
		return ((NotaFiscalDao) dao).getVO(filial, codigo);
	}

	public ArrayList<NotaFiscalBean> getNotasFiscaisPendentes(Integer filial, String cpfCnpj) throws ThreadDaoException {
		return ((NotaFiscalDao) dao).getNotasFiscaisPendentes(filial, cpfCnpj);
	}

	public ArrayList<NotaFiscalBean> getNotasFiscaisFornecedor(String filial, String serie, String numero, String codigoFornecedor) throws ThreadDaoException {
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
			// Any failure is shown to the user and swallowed, so the caller gets the same empty
			// list as for a note with no composition.
			evtevex.util.logger.ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "NotaFiscalService.getComposicaoImpostosNota");
		}
		return new ArrayList<NotaFiscalVO>();
	}

	/**
	 * Vencimentos das parcelas da nota, "dd/MM/yyyy" separados por ", ", na ordem das parcelas.
	 */
	public String pegaVencimentoParcelas(Statement st, int filial, int nota) throws SQLException {
		// Only the connection of st is borrowed, so the query runs on the caller's connection and
		// st stays open for the caller to close.
		PreparedStatement ps = st.getConnection().prepareStatement(
				"select rpg_vencimento from receberpagar where fil_codigo = ? and nfi_codigo = ? order by rpg_parcela, rpg_vencimento");
		StringBuilder buf = new StringBuilder();
		try {
			ps.setInt(1, filial);
			ps.setInt(2, nota);
			ResultSet rs = ps.executeQuery();
			// The separator goes before every date but the first: two parcels give "d1, d2", none
			// gives an empty string.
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
		// Writes only the header through the DAO; unlike update(), items are not touched.
		dao.update(nota, String.valueOf(nota.getFilial().getCodigo()));
	}

	/*************************************************************************/
	/*  IMPOSTOS                                                             */
	/*************************************************************************/

	/**
	 * Recalcula os valores dos impostos a partir dos percentuais da nota, sobre a base de cálculo
	 * (imposto acumulado; o IRRF sobre o subtotal), e o valor líquido: subtotal menos os retidos.
	 * As parcelas já montadas são rateadas de novo.
	 */
	public void calculaImpostosAlterados(NotaFiscalBean nota) {
		if (nota == null) {
			return;
		}
		// A null subtotal or base counts as zero through decimal().
		BigDecimal subTotal = decimal(nota.getSubTotal());
		BigDecimal base = decimal(nota.getImpostoAcumulado());
		// A zero or negative base falls back to the subtotal and is stored back on the note, so
		// later code sees the same base.
		if (base.signum() <= 0) {
			base = subTotal;
			nota.setImpostoAcumulado(subTotal.doubleValue());
		}
		BigDecimal retidos = BigDecimal.ZERO;
		// Every tax that Impostos.getImpostos returns is recalculated, retained or not, with scale
		// and rounding from ParametrosGerais.
		for (Impostos imposto : Impostos.getImpostos()) {
			// IRRF uses the subtotal, every other tax (IRRF_RETIDO included) the base. Example
			// with scale 2: subtotal 4000, base 10000, ISS 5% gives 500.00 and IRRF 1.5% gives
			// 60.00.
			BigDecimal valor = (imposto == Impostos.IRRF ? subTotal : base).multiply(decimal(getPercentual(nota, imposto)))
					.divide(new BigDecimal(100), ParametrosGerais.getCasasPrecoImposto(), ParametrosGerais.getArredondamentoPrecoImposto());
			setValor(nota, imposto, valor.doubleValue());
			// Only the six retained taxes lower the net value; ISS, PIS and the other plain taxes
			// are stored but not subtracted.
			if (isRetido(imposto)) {
				retidos = retidos.add(valor);
			}
		}
		// Example: subtotal 4000 with retained ISS 200 and retained PIS 26 gives a net value of
		// 3774.
		nota.setValor(subTotal.subtract(retidos).doubleValue());
		// Must follow the loop, since the split reads the subtotal, ISS and retained values just
		// set.
		ratearParcelas(nota);
	}

	/**
	 * Busca os percentuais nas faixas de impostos do serviço da nota (servicoimposto: imposto,
	 * valor inicial, valor final e percentual) para a base de cálculo, que é o subtotal somado ao
	 * das notas do mesmo tomador no mês ainda sem retenção. Com manterAlterados, o percentual
	 * alterado pelo usuário (diferente do original) é mantido. Em seguida calcula os valores.
	 */
	public void pegaValorImpostos(NotaFiscalBean nota, boolean manterAlterados) {
		if (nota == null) {
			return;
		}
		BigDecimal base = decimal(nota.getSubTotal());
		try {
			// If the accumulation query fails the error is shown and the base stays the subtotal
			// alone, so taxes are still computed, possibly from a lower band.
			base = base.add(getValorAcumulado(nota));
		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível calcular o imposto acumulado.\n" + e.getMessage(), e.getStackTrace());
		}
		// Stored first so calculaImpostosAlterados below uses this accumulated base.
		nota.setImpostoAcumulado(base.doubleValue());

		// Null when the note has no service, the service is not found or loading fails; every rate
		// is then 0.
		ArrayList<ServicoImpostoBean> faixas = getFaixasImpostos(nota);
		for (Impostos imposto : Impostos.getImpostos()) {
			Double percentual = getPercentual(nota, imposto);
			Double original = getPercentualOriginal(nota, imposto);
			Double taxa = 0d;
			if (faixas != null) {
				for (ServicoImpostoBean faixa : faixas) {
					// The first matching band in list order wins; a null bound is open and both
					// bounds are inclusive, so with bands 0 to 5000 and 5000 to 10000 a base of
					// 5000 takes the first one and 6000 the second.
					if (imposto.getCodigo().equals(faixa.getImposto())
							&& (faixa.getValorInicial() == null || base.compareTo(decimal(faixa.getValorInicial())) >= 0)
							&& (faixa.getValorFinal() == null || base.compareTo(decimal(faixa.getValorFinal())) <= 0)) {
						// A matching band with no value to apply gives 0 rather than leaving the
						// old rate.
						taxa = faixa.getValorAplicar() == null ? 0d : faixa.getValorAplicar();
						break;
					}
				}
			}
			// Altered only when both are set and numerically different; compareTo ignores scale,
			// so 5.0 and 5.00 are equal.
			boolean alterado = percentual != null && original != null && decimal(percentual).compareTo(decimal(original)) != 0;
			// The band rate always becomes the new original, even when the user's rate is kept, so
			// the next call compares against the current band.
			setPercentualOriginal(nota, imposto, taxa);
			// Example: band rate 5, user rate 3, original 4: with manterAlterados the note keeps
			// 3, otherwise it gets 5; original becomes 5 either way.
			setPercentual(nota, imposto, manterAlterados && alterado ? percentual : taxa);
		}
		// Values, net value and parcels are always recalculated from the chosen rates.
		calculaImpostosAlterados(nota);
	}

	/**
	 * O subtotal passa a ser o valor do serviço da nota; a base de cálculo volta ao subtotal até os
	 * impostos serem buscados de novo.
	 */
	public void servicosAlterados(NotaFiscalBean nota) {
		if (nota == null) {
			return;
		}
		NotaFiscalServicoBean servico = nota.getServico();
		// A service value replaces the subtotal; a service without value keeps the subtotal and
		// receives it in the copy below.
		if (servico != null && servico.getValor() != null) {
			nota.setSubTotal(servico.getValor());
		}
		// A null subtotal becomes 0, so the copies below and later tax math never see null.
		if (nota.getSubTotal() == null) {
			nota.setSubTotal(0d);
		}
		if (servico != null) {
			servico.setValor(nota.getSubTotal());
		}
		nota.setImpostoAcumulado(nota.getSubTotal());
		// Parcels are split again from the new subtotal, but tax values are not recalculated here
		// and may still reflect the old one.
		ratearParcelas(nota);
	}

	/**
	 * Parcelas a receber da nota pela forma de pagamento (uma por parcela da forma, vencimentos a
	 * partir da emissão). Parcelas já gravadas da nota mantêm o código pelo número da parcela.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<ReceberPagarBean> gerarParcelas(NotaFiscalBean nota, Set formaPagamentoParcelas) throws Exception {
		// When the note has no issue date, the current moment is used for the due dates, so
		// parcels can be built before the note is dated.
		ArrayList<ReceberPagarBean> parcelas = FinanceiroUtil.gerarParcelas(nota.getSubTotal(), nota.getValor(), nota.getIssValor(), 0d, 0d, 0d, 0d, 0d,
				nota.getValorISSRetido(), nota.getValorInssRetido(), nota.getValorCofinsRetido(), nota.getValorCsllRetido(), nota.getValorIrrfRetido(),
				nota.getValorPisRetido(), 0d, nota.getDataEmissao() == null ? new Date() : nota.getDataEmissao(), "R",
				(Set<FormaPagamentoParcelaBean>) formaPagamentoParcelas);
		// A null result becomes an empty list so callers can always iterate.
		if (parcelas == null) {
			return new ArrayList<ReceberPagarBean>();
		}
		// Without a user on the note, a new UsuarioVO holding only the logged-in code is used.
		UsuarioVO usuario = nota.getUsuario();
		if (usuario == null) {
			usuario = new UsuarioVO();
			usuario.setCodigo(Variaveis.login);
		}
		// aguarda a autorização da NFS-e; nota impressa já nasce aberta
		String situacao = isGerarNotaFiscalEletronica(nota.getSerie()) ? "P" : "A";
		for (ReceberPagarBean parcela : parcelas) {
			parcela.setFilial(nota.getFilial());
			parcela.setOrigem("N");
			parcela.setSituacao(situacao);
			parcela.setSerie(nota.getSerie());
			parcela.setUsuario(usuario);
			parcela.setTipoDocumento("D");
			parcela.setTipoCadastro(nota.getTipoCadastro());
			parcela.setConvenio(nota.getConvenio());
			parcela.setEntidade(nota.getEntidade());
			parcela.setPaciente(nota.getPaciente());
			parcela.setDataHora(new Date());
			parcela.setDataDocumento(nota.getDataEmissao());
			parcela.setDataCompetencia(nota.getDataEmissao());
			// A number of 0 or null, as insert() stores for an NFS-e not yet numbered, leaves
			// numeroDocumento unset.
			if (nota.getNumero() != null && nota.getNumero() > 0) {
				parcela.setNumeroDocumento(String.valueOf(nota.getNumero()));
			}
			// Only a saved note is linked here; new notes get the link in gravaItens.
			if (nota.getCodigo() != null) {
				parcela.setNotaFiscal((NotaFiscalVO) nota.toVO());
			}
			if (nota.getParcelas() != null) {
				for (Object o : nota.getParcelas()) {
					ReceberPagarBean antiga = (ReceberPagarBean) o;
					// Matching is by parcel number: an old parcel 2 with code 57 gives the new
					// parcel 2 code 57 and inserir false, so saving updates that title; old
					// parcels whose number is no longer generated are not in the returned list.
					if (antiga.getCodigo() != null && antiga.getParcela() != null && antiga.getParcela().equals(parcela.getParcela())) {
						parcela.setCodigo(antiga.getCodigo());
						parcela.setInserir(false);
					}
				}
			}
		}
		return parcelas;
	}

	/**
	 * Soma dos subtotais das notas do mesmo tomador (convênio ou entidade) na filial e no mês da
	 * emissão, autorizadas, sem nenhum imposto retido e ainda fora de outra composição.
	 */
	private BigDecimal getValorAcumulado(NotaFiscalBean nota) throws SQLException {
		// Example: two qualifying notes of 3000 and 2500 give 5500, which pegaValorImpostos adds
		// to the note's own subtotal.
		BigDecimal total = BigDecimal.ZERO;
		for (Object[] linha : getNotasAcumuladas(nota)) {
			// Column 1 of each row holds the subtotal, already coalesced to 0 in SQL.
			total = total.add(decimal((Double) linha[1]));
		}
		return total;
	}

	/** {codigo, subtotal} das notas que compõem a base acumulada da nota. */
	private ArrayList<Object[]> getNotasAcumuladas(NotaFiscalBean nota) throws SQLException {
		ArrayList<Object[]> lista = new ArrayList<Object[]>();
		String campo = null;
		Integer cadastro = null;
		// The agreement counts only when tipoCadastro is O; otherwise the entity is used, and a
		// note with only a patient gets no accumulation.
		if (nota.getConvenio() != null && "O".equals(nota.getTipoCadastro())) {
			campo = "con_codigo";
			cadastro = nota.getConvenio().getCodigo();
		} else if (nota.getEntidade() != null) {
			campo = "ent_codigo";
			cadastro = nota.getEntidade().getCodigo();
		}
		// No payer key or no filial gives an empty list, so the base is just the subtotal.
		if (campo == null || cadastro == null || nota.getFilial() == null) {
			return lista;
		}
		// The window runs from day 1 of the issue month (today when there is no date) up to day 1
		// of the next month, exclusive; an issue on the 20th covers the whole of that month.
		Calendar inicio = Calendar.getInstance();
		inicio.setTime(nota.getDataEmissao() == null ? new Date() : nota.getDataEmissao());
		inicio.set(Calendar.DAY_OF_MONTH, 1);
		Calendar fim = (Calendar) inicio.clone();
		// Calendar.add carries into the year, so a December issue ends at the first of January.
		fim.add(Calendar.MONTH, 1);

		StringBuilder buf = new StringBuilder();
		buf.append(" select nfi.nfi_codigo, coalesce(nfi.nfi_subtotal, 0) as subtotal ");
		buf.append("   from notafiscal nfi ");
		buf.append("  where nfi.fil_codigo = ? ");
		// campo is always one of the two column names chosen above before it is spliced into the
		// SQL.
		buf.append("    and nfi.").append(campo).append(" = ? ");
		buf.append("    and nfi.nfi_tipo = ? ");
		buf.append("    and nfi.nfi_codigo <> ? ");
		buf.append("    and nfi.nfi_dataemissao >= ? and nfi.nfi_dataemissao < ? ");
		buf.append("    and ((nfi.nfi_numerorps IS NULL and nfi.nfi_situacao IN ('A', 'I')) ");
		buf.append("      or (nfi.nfi_numerorps IS NOT NULL and nfi.nfi_situacao = 'A')) ");
		// Notes with any retained value are excluded, as are notes already listed under nfi_kodigo
		// in a notafiscalcomposicao row of the same filial.
		buf.append("    and coalesce(nfi.nfi_issretidovalor, 0) + coalesce(nfi.nfi_inssretidovalor, 0) + coalesce(nfi.nfi_cofinsretidovalor, 0) ");
		buf.append("      + coalesce(nfi.nfi_csllretidovalor, 0) + coalesce(nfi.nfi_irrfretidovalor, 0) + coalesce(nfi.nfi_pisretidovalor, 0) = 0 ");
		buf.append("    and not exists (select 1 from notafiscalcomposicao nfc ");
		buf.append("                     where nfc.fil_codigo = nfi.fil_codigo and nfc.nfi_kodigo = nfi.nfi_codigo) ");
		buf.append("  order by nfi.nfi_numero ");
		PreparedStatement ps = Conexao.getConnection().prepareStatement(buf.toString());
		try {
			ps.setInt(1, nota.getFilial().getCodigo());
			ps.setInt(2, cadastro);
			// A note without type is treated as S; a note without code binds -1 for the
			// self-exclusion.
			ps.setString(3, nota.getTipo() == null ? "S" : nota.getTipo());
			ps.setInt(4, nota.getCodigo() == null ? -1 : nota.getCodigo());
			ps.setDate(5, new java.sql.Date(inicio.getTimeInMillis()));
			ps.setDate(6, new java.sql.Date(fim.getTimeInMillis()));
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				lista.add(new Object[] {rs.getInt(1), rs.getDouble(2)});
			}
			rs.close();
		} finally {
			ps.close();
		}
		return lista;
	}

	/**
	 * Havendo imposto retido sobre base maior que o subtotal, registra as notas acumuladas como
	 * composição da nota.
	 */
	private void gravaComposicao(NotaFiscalBean nota, String filial) throws Exception {
		double retidos = valor(nota.getValorISSRetido()) + valor(nota.getValorInssRetido()) + valor(nota.getValorCofinsRetido())
				+ valor(nota.getValorCsllRetido()) + valor(nota.getValorIrrfRetido()) + valor(nota.getValorPisRetido());
		// Nothing is stored unless some tax was retained and the base exceeds the subtotal; for
		// example subtotal 4000, base 9500 and retained PIS 26 store the notes behind the extra
		// 5500, while a base equal to the subtotal stores nothing.
		if (retidos <= 0 || valor(nota.getImpostoAcumulado()) <= valor(nota.getSubTotal())) {
			return;
		}
		ArrayList<NotaFiscalVO> notas = new ArrayList<NotaFiscalVO>();
		// The qualifying notes are queried again at save time, so the stored list reflects the
		// database then, not when taxes were calculated.
		for (Object[] linha : getNotasAcumuladas(nota)) {
			NotaFiscalVO vo = new NotaFiscalVO();
			vo.setCodigo((Integer) linha[0]);
			notas.add(vo);
		}
		// With no qualifying notes left, no composition row is created.
		if (notas.isEmpty()) {
			return;
		}
		NotaFiscalComposicaoBean composicao = new NotaFiscalComposicaoBean();
		composicao.setFilial(nota.getFilial());
		composicao.setNotaFiscal((NotaFiscalVO) nota.toVO());
		composicao.setNotasFiscaisComposicao(notas);
		new NotaFiscalComposicaoService().insert(composicao, filial);
	}

	/** Faixas de impostos do serviço da nota, ou null sem serviço. */
	private ArrayList<ServicoImpostoBean> getFaixasImpostos(NotaFiscalBean nota) {
		if (nota.getServico() == null || nota.getServico().getServico() == null) {
			return null;
		}
		HashMap<String, Object> chaves = new HashMap<String, Object>();
		// The lookup uses the filial and code of the nested service object, not the note's filial.
		chaves.put("fil_codigo", nota.getServico().getServico().getFilial().getCodigo());
		chaves.put("svc_codigo", nota.getServico().getServico().getCodigo());
		try {
			ServicoBean servico = (ServicoBean) new ServicoService().getBean(chaves);
			return servico == null ? null : servico.getImpostos();
		} catch (ThreadDaoException e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar os impostos do serviço.\n" + e.getMessage(), e.getStackTrace());
			return null;
		}
	}

	/**
	 * Reparte subtotal, ISS e retidos da nota pelas parcelas já montadas; a última recebe a sobra
	 * do arredondamento.
	 */
	@SuppressWarnings("unchecked")
	private void ratearParcelas(NotaFiscalBean nota) {
		if (nota.getParcelas() == null || nota.getParcelas().isEmpty()) {
			return;
		}
		// Sorting a copy leaves the note's own collection untouched; parcels with a null number
		// sort as 0, ahead of parcel 1.
		ArrayList<ReceberPagarBean> parcelas = new ArrayList<ReceberPagarBean>(nota.getParcelas());
		Collections.sort(parcelas, new Comparator<ReceberPagarBean>() {
			@Override
			public int compare(ReceberPagarBean a, ReceberPagarBean b) {
				return Integer.compare(a.getParcela() == null ? 0 : a.getParcela(), b.getParcela() == null ? 0 : b.getParcela());
			}
		});
		int qtde = parcelas.size();
		// Eight totals, split in this order into the eight setters below; a null total counts as
		// 0.
		Double[] totais = new Double[] {nota.getSubTotal(), nota.getIssValor(), nota.getValorISSRetido(), nota.getValorInssRetido(),
				nota.getValorCofinsRetido(), nota.getValorCsllRetido(), nota.getValorIrrfRetido(), nota.getValorPisRetido()};
		for (int i = 0; i < qtde; i++) {
			ReceberPagarBean parcela = parcelas.get(i);
			double[] partes = new double[totais.length];
			for (int j = 0; j < totais.length; j++) {
				// Each total is rounded to cents once, each share uses HALF_UP, and the last
				// parcel takes the rest: 100.00 over 3 gives 33.33, 33.33 and 100.00 minus 66.66,
				// which is 33.34.
				BigDecimal total = decimal(totais[j]).setScale(2, RoundingMode.HALF_UP);
				BigDecimal parte = total.divide(new BigDecimal(qtde), 2, RoundingMode.HALF_UP);
				// With one parcel, qtde minus 1 is 0, so that parcel takes the whole total.
				if (i == qtde - 1) {
					parte = total.subtract(parte.multiply(new BigDecimal(qtde - 1)));
				}
				partes[j] = parte.doubleValue();
			}
			parcela.setValor(partes[0]);
			parcela.setIssValor(partes[1]);
			parcela.setIssRetidoValor(partes[2]);
			parcela.setInssRetidoValor(partes[3]);
			parcela.setCofinsRetidoValor(partes[4]);
			parcela.setCsllRetidoValor(partes[5]);
			parcela.setIrrfRetidoValor(partes[6]);
			parcela.setPisRetidoValor(partes[7]);
			// Must come after the eight setters, since FinanceiroUtil updates the parcel total and
			// percentages from those values.
			FinanceiroUtil.atualizaTotalSemRecalculo(parcela);
			FinanceiroUtil.calculaPercentuais(parcela);
		}
	}

	private static boolean isRetido(Impostos imposto) {
		// True for the six retained taxes only; IRRF and the other plain taxes give false.
		return imposto == Impostos.ISS_RETIDO || imposto == Impostos.INSS_RETIDO || imposto == Impostos.COFINS_RETIDO
				|| imposto == Impostos.CSLL_RETIDO || imposto == Impostos.IRRF_RETIDO || imposto == Impostos.PIS_RETIDO;
	}

	private static BigDecimal decimal(Double valor) {
		// toString gives the shortest decimal form of the double, so 0.1 becomes exactly 0.1
		// rather than its binary expansion; null becomes zero.
		return valor == null ? BigDecimal.ZERO : new BigDecimal(valor.toString());
	}

	private static double valor(Double valor) {
		// Null counts as 0 for the plain double checks in gravaComposicao.
		return valor == null ? 0d : valor.doubleValue();
	}

	/**
	 * These four switches must list the same cases; any Impostos value without its own case falls
	 * to the retained PIS field.
	 */
	private static Double getPercentual(NotaFiscalBean n, Impostos i) {
		switch (i) {
			case INSS: return n.getInssPercentual();
			case COFINS: return n.getCofinsPercentual();
			case CSLL: return n.getCsllPercentual();
			case ISS: return n.getIssPercentual();
			case IRRF: return n.getIrrfPercentual();
			case PIS: return n.getPisPercentual();
			case ISS_RETIDO: return n.getPercentualISSRetido();
			case INSS_RETIDO: return n.getPercentualInssRetido();
			case COFINS_RETIDO: return n.getPercentualCofinsRetido();
			case CSLL_RETIDO: return n.getPercentualCsllRetido();
			case IRRF_RETIDO: return n.getPercentualIrrfRetido();
			default: return n.getPercentualPisRetido();
		}
	}

	/**
	 * Writes through the same mapping getPercentual reads, one setter per tax.
	 */
	private static void setPercentual(NotaFiscalBean n, Impostos i, Double v) {
		switch (i) {
			case INSS: n.setInssPercentual(v); break;
			case COFINS: n.setCofinsPercentual(v); break;
			case CSLL: n.setCsllPercentual(v); break;
			case ISS: n.setIssPercentual(v); break;
			case IRRF: n.setIrrfPercentual(v); break;
			case PIS: n.setPisPercentual(v); break;
			case ISS_RETIDO: n.setPercentualISSRetido(v); break;
			case INSS_RETIDO: n.setPercentualInssRetido(v); break;
			case COFINS_RETIDO: n.setPercentualCofinsRetido(v); break;
			case CSLL_RETIDO: n.setPercentualCsllRetido(v); break;
			case IRRF_RETIDO: n.setPercentualIrrfRetido(v); break;
			default: n.setPercentualPisRetido(v);
		}
	}

	/**
	 * The originals hold the last band rates from pegaValorImpostos, which uses them to tell
	 * whether the user altered a rate.
	 */
	private static Double getPercentualOriginal(NotaFiscalBean n, Impostos i) {
		switch (i) {
			case INSS: return n.getInssPercentualOriginal();
			case COFINS: return n.getCofinsPercentualOriginal();
			case CSLL: return n.getCsllPercentualOriginal();
			case ISS: return n.getIssPercentualOriginal();
			case IRRF: return n.getIrrfPercentualOriginal();
			case PIS: return n.getPisPercentualOriginal();
			case ISS_RETIDO: return n.getPercentualIssRetidoOriginal();
			case INSS_RETIDO: return n.getPercentualInssRetidoOriginal();
			case COFINS_RETIDO: return n.getPercentualCofinsRetidoOriginal();
			case CSLL_RETIDO: return n.getPercentualCsllRetidoOriginal();
			case IRRF_RETIDO: return n.getPercentualIrrfRetidoOriginal();
			default: return n.getPercentualPisRetidoOriginal();
		}
	}

	/**
	 * Called by pegaValorImpostos for every tax, even when the user's rate is kept.
	 */
	private static void setPercentualOriginal(NotaFiscalBean n, Impostos i, Double v) {
		switch (i) {
			case INSS: n.setInssPercentualOriginal(v); break;
			case COFINS: n.setCofinsPercentualOriginal(v); break;
			case CSLL: n.setCsllPercentualOriginal(v); break;
			case ISS: n.setIssPercentualOriginal(v); break;
			case IRRF: n.setIrrfPercentualOriginal(v); break;
			case PIS: n.setPisPercentualOriginal(v); break;
			case ISS_RETIDO: n.setPercentualIssRetidoOriginal(v); break;
			case INSS_RETIDO: n.setPercentualInssRetidoOriginal(v); break;
			case COFINS_RETIDO: n.setPercentualCofinsRetidoOriginal(v); break;
			case CSLL_RETIDO: n.setPercentualCsllRetidoOriginal(v); break;
			case IRRF_RETIDO: n.setPercentualIrrfRetidoOriginal(v); break;
			default: n.setPercentualPisRetidoOriginal(v);
		}
	}

	/**
	 * Receives the computed value of each tax from calculaImpostosAlterados.
	 */
	private static void setValor(NotaFiscalBean n, Impostos i, Double v) {
		switch (i) {
			case INSS: n.setInssValor(v); break;
			case COFINS: n.setCofinsValor(v); break;
			case CSLL: n.setCsllValor(v); break;
			case ISS: n.setIssValor(v); break;
			case IRRF: n.setIrrfValor(v); break;
			case PIS: n.setPisValor(v); break;
			case ISS_RETIDO: n.setValorISSRetido(v); break;
			case INSS_RETIDO: n.setValorInssRetido(v); break;
			case COFINS_RETIDO: n.setValorCofinsRetido(v); break;
			case CSLL_RETIDO: n.setValorCsllRetido(v); break;
			case IRRF_RETIDO: n.setValorIrrfRetido(v); break;
			default: n.setValorPisRetido(v);
		}
	}

	/*************************************************************************/
	/*  GERAÇÃO DA NFS-E                                                     */
	/*************************************************************************/

	/**
	 * Marca a nota já gravada cuja série mudou: ela recebe novo RPS na geração e guarda o RPS
	 * anterior para a observação.
	 */
	public void serieAlterada(NotaFiscalBean nota, String filial) throws Exception {
		// The marks are cleared first, so a check that finds no change never leaves an older mark
		// behind.
		nota.setSerieAlterada(false);
		nota.setRpsDaSerieAlterada(null);
		// Nothing stored to compare for an unsaved note or one without series.
		if (nota.getCodigo() == null || nota.getSerie() == null) {
			return;
		}
		PreparedStatement ps = Conexao.getConnection().prepareStatement(
				"select ser_codigo, nfi_numerorps from notafiscal where fil_codigo = ? and nfi_codigo = ?");
		try {
			// filial is trimmed and parsed, so text with spaces works but non-numeric text throws
			// NumberFormatException.
			ps.setInt(1, Integer.parseInt(filial.trim()));
			ps.setInt(2, nota.getCodigo());
			ResultSet rs = ps.executeQuery();
			// Compares stored and screen series ignoring case; a stored null series never counts
			// as a change, nor does a missing row.
			if (rs.next() && rs.getString("ser_codigo") != null && !rs.getString("ser_codigo").equalsIgnoreCase(nota.getSerie().getCodigo())) {
				nota.setSerieAlterada(true);
				// getLong gives 0 for SQL null, so wasNull tells a stored null RPS apart from 0.
				long rps = rs.getLong("nfi_numerorps");
				nota.setRpsDaSerieAlterada(rs.wasNull() ? null : rps);
			}
			rs.close();
		} finally {
			ps.close();
		}
	}

	/**
	 * Após a geração com a série alterada, registra na observação da nota o RPS da série anterior
	 * e desfaz a marca.
	 */
	public void corrigirObsRpsSerieAlterada(NotaFiscalBean nota, String filial) throws Exception {
		if (!Boolean.TRUE.equals(nota.getSerieAlterada())) {
			return;
		}
		// Only a positive previous RPS is written; null or 0 just clears the marks below.
		if (nota.getRpsDaSerieAlterada() != null && nota.getRpsDaSerieAlterada() > 0) {
			String texto = "RPS anterior: " + nota.getRpsDaSerieAlterada();
			String obs = nota.getObservacao() == null ? "" : nota.getObservacao();
			// The contains check stops repeated calls from adding the text twice; observation "X"
			// with previous RPS 15 becomes "X - RPS anterior: 15", and an empty one becomes just
			// the RPS text.
			if (!obs.contains(texto)) {
				nota.setObservacao(Funcoes.textoVazio(obs) ? texto : obs + " - " + texto);
				// Only the observation column is updated; for an unsaved note the text stays in
				// memory.
				if (nota.getCodigo() != null) {
					PreparedStatement ps = Conexao.getConnection().prepareStatement(
							"update notafiscal set nfi_observacao = ? where fil_codigo = ? and nfi_codigo = ?");
					try {
						ps.setString(1, nota.getObservacao());
						ps.setInt(2, Integer.parseInt(filial.trim()));
						ps.setInt(3, nota.getCodigo());
						ps.executeUpdate();
					} finally {
						ps.close();
					}
				}
			}
		}
		// Cleared whether or not anything was written, so the next generation starts unmarked.
		nota.setSerieAlterada(false);
		nota.setRpsDaSerieAlterada(null);
	}

	/**
	 * Envia a nota ao sistema emissor da estação e devolve o identificador externo (chave da
	 * NFS-e ou o RPS); vazio quando a nota não foi enviada ou foi rejeitada.
	 */
	public String gerarNotaFiscalEletronica(NotaFiscalBean nota, String filial) throws Exception {
		SistemaEmissaoNFSe sistema = Laboratorio.sistemaEmissorNFSe;
		// No issuer configured stops before anything is saved or sent.
		if (sistema == null) {
			throw new Exception("Sistema emissor de nota fiscal eletrônica não configurado.");
		}
		// a nota já gravada vai com os dados da tela
		if (nota.getCodigo() != null) {
			update(nota, nota.getCodigo(), filial, null);
		}
		// An empty situation becomes X before sending.
		if (Funcoes.textoVazio(nota.getSituacao())) {
			nota.setSituacao("X");
		}
		boolean enviada;
		if (sistema == SistemaEmissaoNFSe.ENOTAS) {
			enviada = new IntegracaoEnotas(nota).enviarNotaFiscalEletronica();
		} else if (sistema == SistemaEmissaoNFSe.TECNOSPEED) {
			enviada = new IntegracaoTecnospeed().enviaNotaFiscalEletronica(nota, false);
		} else {
			enviada = new IntegracaoG2KA().enviarNotaFiscalEletronica(nota, false);
		}
		// A failed send and situation R after sending both give an empty string.
		if (!enviada || "R".equalsIgnoreCase(nota.getSituacao())) {
			return "";
		}
		// Preference order: NFS-e key, then RPS key, then the RPS number, else an empty string.
		if (!Funcoes.textoVazio(nota.getChaveNfse())) {
			return nota.getChaveNfse();
		}
		if (!Funcoes.textoVazio(nota.getChaveRpsNfse())) {
			return nota.getChaveRpsNfse();
		}
		return nota.getNumeroRps() == null ? "" : String.valueOf(nota.getNumeroRps());
	}

	/*************************************************************************/
	/*  IMPRESSÃO E E-MAIL                                                   */
	/*************************************************************************/

	/**
	 * Imprime a nota na impressora de notas fiscais da estação: a NFS-e pelo PDF gravado (ou
	 * baixado do eNotas); a nota impressa pelo modelo da série (pessoa física usa o modelo CPF).
	 * Grava usuário e data da primeira impressão sem confirmar a transação. Devolve false sem PDF
	 * ou sem modelo.
	 */
	public boolean imprimirNotaServico(NotaFiscalVO notaVO) throws Exception {
		// The full note is reloaded from the database; the VO only supplies filial and code.
		NotaFiscalBean nota = (NotaFiscalBean) get(String.valueOf(notaVO.getFilial().getCodigo()), String.valueOf(notaVO.getCodigo()));
		if (nota == null) {
			throw new Exception("Nota fiscal não encontrada.");
		}
		String impressora = Impressao.comparaNomeImpressoraReduzido(ParametrosLocais.getParametro(ParametrosLocais.IMPRESSORA_NOTA_FISCAL));
		// An RPS number or a PDF oid selects the PDF path, whatever the series says now.
		if (nota.getNumeroRps() != null || nota.getPdfRps() != null) {
			byte[] pdf = lerLargeObject(nota.getPdfRps());
			// The PDF is downloaded only when none is stored, eNotas is the issuer and the note
			// has an NFS-e key; it is printed but not stored.
			if ((pdf == null || pdf.length == 0) && Laboratorio.sistemaEmissorNFSe == SistemaEmissaoNFSe.ENOTAS && !Funcoes.textoVazio(nota.getChaveNfse())) {
				pdf = new IntegracaoEnotas(nota).baixarPdf();
			}
			if (pdf == null || pdf.length == 0) {
				return false;
			}
			Funcoes.imprimirPDF(pdf, impressora);
		} else {
			SeriesBean serie = (SeriesBean) new SeriesDao().getBean(String.valueOf(nota.getFilial().getCodigo()), nota.getSerie().getCodigo());
			if (serie == null) {
				return false;
			}
			// Natural person when the note type is F or tipoCadastro is P; that picks the CPF
			// model, its layout type and the person field list.
			boolean pessoaFisica = "F".equals(nota.getTipo()) || "P".equals(nota.getTipoCadastro());
			String modelo = pessoaFisica ? serie.getModeloNotaCpf() : serie.getModeloNota();
			String tipoModelo = pessoaFisica ? serie.getTipoModeloNotaCpf() : serie.getTipoModeloNota();
			if (Funcoes.textoVazio(modelo)) {
				return false;
			}
			ModeloGridTable dados = getDadosImpressao(nota, pessoaFisica ? Impressao.CAMPOS_NOTA_FISCAL_PESSOA_FISICA : Impressao.CAMPOS_NOTA_FISCAL_SAIDA);
			// A TIPO_LAYOUT_TERMICA model goes to the thermal printer; anything else goes to
			// Gerador with the tax price precision and rounding.
			if (Tipos.TIPO_LAYOUT_TERMICA.equalsIgnoreCase(tipoModelo)) {
				ImpressaoTermica termica = new ImpressaoTermica(impressora, false);
				termica.setDados(dados);
				termica.imprimir(modelo);
			} else {
				Gerador gerador = new Gerador(ParametrosGerais.getCasasPrecoImposto(), ParametrosGerais.getArredondamentoPrecoImposto());
				gerador.setImpressora(impressora);
				gerador.executar(modelo, dados);
			}
		}
		// The IS NULL condition keeps the first print's user and time; later prints update no row.
		PreparedStatement ps = Conexao.getConnection().prepareStatement(
				"update notafiscal set usr_codimpressao = ?, nfi_datahoraimpressao = ? where fil_codigo = ? and nfi_codigo = ? and nfi_datahoraimpressao IS NULL");
		try {
			ps.setString(1, Variaveis.login);
			ps.setTimestamp(2, new Timestamp(new Date().getTime()));
			ps.setInt(3, nota.getFilial().getCodigo());
			ps.setInt(4, nota.getCodigo());
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		// True after any print, whether or not the update changed a row.
		return true;
	}

	/** Uma linha com os campos do modelo de nota fiscal. */
	private ModeloGridTable getDadosImpressao(NotaFiscalBean nota, String[] campos) throws SQLException {
		StringBuilder buf = new StringBuilder();
		// Aliases must match the names in campos, since values are read by name; faturasNotaFiscal
		// and datasVencimentoNotaFiscal are filled in Java below, and the other empty-string
		// columns stay empty.
		buf.append("select nfi.fil_codigo as codigoFilial, fil.fil_descricao as descricaoFilial, fil.fil_cnpj as cnpjFilial, ");
		buf.append("fil.fil_endereco as enderecoFilial, fil.fil_complemento as complementoFilial, fil.fil_cep as cepFilial, ");
		buf.append("fil.fil_fone as foneFilial, fil.fil_fax as faxFilial, fil.fil_razaosocial as razaoSocialFilial, ");
		buf.append("cid.cid_codigo as codigoCidadeFilial, cid.cid_nome as descricaoCidadeFilial, cid.cid_uf as estadoCidadeFilial, ");
		buf.append("bai.bai_codigo as codigoBairroFilial, bai.bai_descricao as descricaoBairroFilial, ");
		buf.append("nfi.nfi_numero as numeroNotaFiscal, nfi.nfi_tipocadastro as tipoCadastroNotaFiscal, nfi.nfi_datahora as dataHoraNotaFiscal, ");
		buf.append("nfi.nfi_dataemissao as dataEmissaoNotaFiscal, nfi.nfi_situacao as situacaoNotaFiscal, nfi.nfi_datahoraimpressao as dataHoraImpressaoNotaFiscal, ");
		buf.append("nfi.nfi_observacao as observacaoNotaFiscal, nfi.nfi_valortotal as valorTotalNotaFiscal, nfi.nfi_subtotal as subTotalNotaFiscal, ");
		buf.append("nfi.nfi_tipo as tipoNotaFiscal, '' as faturasNotaFiscal, nfi.nfi_datahoracancelada as dataHoraCanceladoNotaFiscal, ");
		buf.append("nfi.nfi_irrfvalor as valorIRRFNotaFiscal, nfi.nfi_irrfpercentual as percentualIRRFNotaFiscal, ");
		buf.append("nfi.nfi_issvalor as valorISSNotaFiscal, nfi.nfi_isspercentual as percentualISSNotaFiscal, ");
		buf.append("nfi.nfi_pisvalor as valorPISNotaFiscal, nfi.nfi_pispercentual as percentualPISNotaFiscal, ");
		buf.append("nfi.nfi_csllvalor as valorCSLLNotaFiscal, nfi.nfi_csllpercentual as percentualCSLLNotaFiscal, ");
		buf.append("nfi.nfi_cofinsvalor as valorCOFINSNotaFiscal, nfi.nfi_cofinspercentual as percentualCOFINSNotaFiscal, ");
		buf.append("nfi.nfi_inssvalor as valorINSSNotaFiscal, nfi.nfi_insspercentual as percentualINSSNotaFiscal, ");
		buf.append("nfi.ser_codigo as codigoSerie, ser.ser_descricao as descricaoSerie, ");
		buf.append("nfi.fpg_codigo as codigoFormaPagamento, fpg.fpg_descricao as descricaoFormaPagamento, ");
		buf.append("nfi.usr_codigo as codigoUsuarioNotaFiscal, usr.usr_nome as nomeUsuarioNotaFiscal, ");
		buf.append("nfi.usr_codimpressao as codigoUsuarioImpressaoNotaFiscal, usi.usr_nome as nomeUsuarioImpressaoNotaFiscal, ");
		buf.append("nfi.usr_codcancelada as codigoUsuarioCanceladoNotaFiscal, usc.usr_nome as nomeUsuarioCanceladoNotaFiscal, ");
		buf.append("'' as datasVencimentoNotaFiscal, '' as datasVencimentoFatura, ");
		// The payer code is the agreement for O, the patient for P or E, and otherwise the entity.
		buf.append("case when nfi.nfi_tipocadastro = 'O' then nfi.con_codigo when nfi.nfi_tipocadastro in ('P', 'E') then nfi.pac_codigo else nfi.ent_codigo end as codigoCadastro, ");
		buf.append("coalesce(con.con_fantasia, ent.ent_fantasia, pac.pac_nome) as fantasiaCadastro, ");
		buf.append("coalesce(ent.ent_razaosocial, con.con_fantasia, pac.pac_nome) as razaoSocialCadastro, ");
		buf.append("'' as foneCadastro, '' as enderecoCadastro, '' as faxCadastro, '' as complementoCadastro, '' as cepCadastro, ");
		buf.append("coalesce(con.con_cnpjcpf, ent.ent_cpfcnpj, pac.pac_cpf) as cnpjCpfCadastro, '' as ieRgCadastro, ");
		buf.append("'' as codigoCidadeCadastro, '' as nomeCidadeCadastro, '' as estadoCidadeCadastro, '' as codigoBairroCadastro, '' as descricaoBairroCadastro, ");
		buf.append("nfs.svc_codigo as codigoServicoNotaFiscal, svc.svc_descricao as descricaoServicoNotaFiscal, nfs.nfs_valor as valorServicoNotaFiscal, ");
		buf.append("0 as quantidadeRequisicoesFaturas, 0 as quantidadeExamesFaturas, null as menorDataPeriodoFiltroFaturas, null as maiorDataPeriodoFiltroFaturas, ");
		buf.append("nfi.nfi_nomepagador as nomePagador, nfi.nfi_cpfpagador as cpfPagador ");
		buf.append("  from notafiscal nfi ");
		buf.append("  join filiais_postocoleta fil on fil.fil_codigo = nfi.fil_codigo ");
		buf.append("  left join cidades cid on cid.fil_codigo = fil.fil_codigo and cid.cid_codigo = fil.cid_codigo ");
		buf.append("  left join bairro bai on bai.fil_codigo = fil.fil_codigo and bai.bai_codigo = fil.bai_codigo ");
		buf.append("  left join series ser on ser.fil_codigo = nfi.fil_codigo and ser.ser_codigo = nfi.ser_codigo ");
		buf.append("  left join formapagto fpg on fpg.fil_codigo = nfi.fil_codigo and fpg.fpg_codigo = nfi.fpg_codigo ");
		buf.append("  left join usuario usr on usr.usr_codigo = nfi.usr_codigo ");
		buf.append("  left join usuario usi on usi.usr_codigo = nfi.usr_codimpressao ");
		buf.append("  left join usuario usc on usc.usr_codigo = nfi.usr_codcancelada ");
		buf.append("  left join convenios con on con.fil_codigo = nfi.fil_codigo and con.con_codigo = nfi.con_codigo ");
		buf.append("  left join entidade ent on ent.fil_codigo = nfi.fil_codigo and ent.ent_codigo = nfi.ent_codigo ");
		buf.append("  left join paciente pac on pac.fil_codigo = nfi.fil_codigo and pac.pac_codigo = nfi.pac_codigo ");
		buf.append("  left join notafiscalservico nfs on nfs.fil_codigo = nfi.fil_codigo and nfs.nfi_codigo = nfi.nfi_codigo ");
		buf.append("  left join servico svc on svc.fil_codigo = nfs.fil_codigo and svc.svc_codigo = nfs.svc_codigo ");
		buf.append(" where nfi.fil_codigo = ? and nfi.nfi_codigo = ? ");
		ModeloGridTable dados = new ModeloGridTable(campos);
		PreparedStatement ps = Conexao.getConnection().prepareStatement(buf.toString());
		// A separate Statement is opened only to lend its connection to pegaVencimentoParcelas,
		// and is closed in finally.
		Statement st = Conexao.getStatement();
		try {
			ps.setInt(1, nota.getFilial().getCodigo());
			ps.setInt(2, nota.getCodigo());
			ResultSet rs = ps.executeQuery();
			// Only the first row is used; the left join to notafiscalservico can return more rows
			// when the note has several services.
			if (rs.next()) {
				Object[] linha = new Object[campos.length];
				for (int i = 0; i < campos.length; i++) {
					if (campos[i].equals("datasVencimentoNotaFiscal")) {
						linha[i] = pegaVencimentoParcelas(st, nota.getFilial().getCodigo(), nota.getCodigo());
					} else if (campos[i].equals("faturasNotaFiscal")) {
						StringBuilder faturas = new StringBuilder();
						if (nota.getFaturasNotaFiscal() != null) {
							for (FaturaNotaFiscalBean f : nota.getFaturasNotaFiscal()) {
								// Fatura codes come from the note in memory, not from the
								// database, joined with ", ".
								faturas.append(faturas.length() > 0 ? ", " : "").append(f.getFatura().getCodigo());
							}
						}
						linha[i] = faturas.toString();
					} else {
						linha[i] = rs.getObject(campos[i]);
					}
				}
				dados.addLine(linha);
			}
			rs.close();
		} finally {
			ps.close();
			Conexao.fecharStatement(st);
		}
		return dados;
	}

	/**
	 * Envia ao tomador o e-mail de NFS-e da filial (texto e assunto configurados, campos
	 * numeroNotaFiscal, codigoVerificacaoNfse e cnpjPrestador) com o PDF da nota. False quando a
	 * filial não envia esse e-mail, o tomador não tem e-mail ou o envio falha.
	 */
	public static boolean enviarEmailNFSe(NotaFiscalBean nota) {
		// Without filial or code there is nothing to look up, so false; every later failure is
		// also shown and returned as false.
		if (nota == null || nota.getFilial() == null || nota.getCodigo() == null) {
			return false;
		}
		Statement st = Conexao.getStatement();
		try {
			String filial = String.valueOf(nota.getFilial().getCodigo());
			// The filial setting is checked before any other query.
			if (!new EmailUtil().podeEnviarEmailNotaFiscal(st, filial)) {
				return false;
			}
			String xml = null, frase = null, assunto = null, cnpj = null;
			PreparedStatement ps = st.getConnection().prepareStatement(
					"select fil_configuracaoemail, fil_fraseemailnfse, fil_assuntoemailnfse, fil_cnpj from filiais_postocoleta where fil_codigo = ?");
			try {
				ps.setInt(1, nota.getFilial().getCodigo());
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					xml = rs.getString(1);
					frase = rs.getString(2);
					assunto = rs.getString(3);
					cnpj = rs.getString(4);
				}
				rs.close();
			} finally {
				ps.close();
			}
			String destino = getEmailTomador(nota, st);
			// Missing mail configuration or payer e-mail ends with false without showing an error.
			if (Funcoes.textoVazio(xml) || Funcoes.textoVazio(destino)) {
				return false;
			}
			byte[] pdf = lerLargeObject(nota.getPdfRps());
			// Same fallback as printing; if there is still no PDF, the attach flag below is false
			// and the mail goes without attachment.
			if ((pdf == null || pdf.length == 0) && Laboratorio.sistemaEmissorNFSe == SistemaEmissaoNFSe.ENOTAS && !Funcoes.textoVazio(nota.getChaveNfse())) {
				pdf = new IntegracaoEnotas(nota).baixarPdf();
			}
			Map<String, Object> campos = new HashMap<String, Object>();
			campos.put("numeroNotaFiscal", nota.getNumero());
			campos.put("codigoVerificacaoNfse", nota.getProtocoloNfse());
			campos.put("cnpjPrestador", cnpj);
			// A blank subject uses the NOTA_FISCAL type description; otherwise the subject and
			// body placeholders are filled from campos.
			String titulo = Funcoes.textoVazio(assunto) ? EmailUtil.TipoEmail.NOTA_FISCAL.getDescricao() : EmailUtil.parseFrase(assunto, campos);
			return EmailUtil.enviaEmail(false, xml, destino, EmailUtil.parseFrase(frase, campos), titulo, pdf, null, nota.getFilial().getCodigo(), 0,
					"pdf", pdf != null && pdf.length > 0, "NFSe_" + nota.getNumero(), false, st);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível enviar o e-mail da nota fiscal.\n" + e.getMessage(), e.getStackTrace());
			return false;
		} finally {
			// Closed in every case, including the early false returns.
			Conexao.fecharStatement(st);
		}
	}

	/** E-mail do convênio, da entidade ou do paciente da nota. */
	private static String getEmailTomador(NotaFiscalBean nota, Statement st) throws SQLException {
		String sql;
		Integer cadastro;
		// Same payer choice as the accumulation query, with the patient as a last option; no payer
		// gives null.
		if (nota.getConvenio() != null && "O".equals(nota.getTipoCadastro())) {
			sql = "select con_email1 from convenios where fil_codigo = ? and con_codigo = ?";
			cadastro = nota.getConvenio().getCodigo();
		} else if (nota.getEntidade() != null) {
			sql = "select ent_email from entidade where fil_codigo = ? and ent_codigo = ?";
			cadastro = nota.getEntidade().getCodigo();
		} else if (nota.getPaciente() != null) {
			sql = "select pac_email from paciente where fil_codigo = ? and pac_codigo = ?";
			cadastro = nota.getPaciente().getCodigo();
		} else {
			return null;
		}
		PreparedStatement ps = st.getConnection().prepareStatement(sql);
		try {
			ps.setInt(1, nota.getFilial().getCodigo());
			ps.setInt(2, cadastro);
			ResultSet rs = ps.executeQuery();
			// No row and a null column both give null.
			String email = rs.next() ? rs.getString(1) : null;
			rs.close();
			return email;
		} finally {
			ps.close();
		}
	}

	/** Conteúdo do large object, ou null sem oid. */
	private static byte[] lerLargeObject(Long oid) throws Exception {
		// An oid of 0 or below counts as absent.
		if (oid == null || oid.longValue() <= 0) {
			return null;
		}
		// Reads through the PostgreSQL driver's large object API on the shared connection;
		// PostgreSQL only allows large object access inside a transaction.
		LargeObjectManager lom = Conexao.getConnection().unwrap(PGConnection.class).getLargeObjectAPI();
		LargeObject obj = lom.open(oid.longValue(), LargeObjectManager.READ);
		try {
			InputStream in = obj.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int lidos;
			// Copies in 8192-byte chunks until read returns -1 at the end; a read of 0 also stops
			// the loop.
			while ((lidos = in.read(buf)) > 0) {
				out.write(buf, 0, lidos);
			}
			return out.toByteArray();
		} finally {
			obj.close();
		}
	}

	/*************************************************************************/
	/*  CANCELAMENTO E ESTORNO                                               */
	/*************************************************************************/

	/**
	 * Cancela ou estorna a nota (pessoa jurídica e notas de entrada). Com RPS, o cancelamento é
	 * pedido ao sistema emissor. Títulos abertos ou pendentes da nota são cancelados e as faturas
	 * ficam livres para outra nota. Não confirma a transação; devolve a mensagem de sucesso.
	 */
	public String cancelarEstornaNF(boolean cancelaNF, NotaFiscalBean nota, Set<ReceberPagarBean> parcelas, SolicitarMotivoCancelamento telaMotivo) throws Exception {
		// Same path as the natural-person variant, but the titles to cancel come from the caller.
		return cancelarEstorna(cancelaNF, nota, parcelas, telaMotivo);
	}

	/**
	 * Cancela ou estorna a nota de pessoa física/empresa emitida no caixa; os títulos já quitados
	 * no caixa não são mexidos.
	 */
	@SuppressWarnings("unchecked")
	public String cancelarEstornaNFPessoaFisica(boolean cancelaNF, NotaFiscalBean nota, SolicitarMotivoCancelamento telaMotivo) throws Exception {
		// Passes the note's own parcels; cancelarTitulos skips any not in situation A or P, which
		// is how titles settled at the cashier stay as they are.
		return cancelarEstorna(cancelaNF, nota, (Set<ReceberPagarBean>) nota.getParcelas(), telaMotivo);
	}

	private String cancelarEstorna(boolean cancelaNF, NotaFiscalBean nota, Set<ReceberPagarBean> parcelas, SolicitarMotivoCancelamento telaMotivo) throws Exception {
		String filial = String.valueOf(nota.getFilial().getCodigo());
		// Without a motive screen, the motive and description already on the note stay unchanged.
		MotivoCancelamentoBean motivo = telaMotivo == null ? null : telaMotivo.getMotivoCancelamento();
		if (motivo != null) {
			nota.setMotivoCancelamento((MotivoCancelamentoVO) motivo.toVO());
		}
		if (telaMotivo != null) {
			nota.setDescricaoCancelamento(telaMotivo.getDescricaoMotivo());
		}
		String mensagem = null;
		// C cancels, E reverses; S replaces it below when the issuer has only accepted the
		// request.
		String situacao = cancelaNF ? "C" : "E";

		// Only a cancellation of an electronic note with an RPS goes to the issuer; reversals and
		// printed notes are handled locally.
		if (cancelaNF && nota.getNumeroRps() != null && isGerarNotaFiscalEletronica(nota.getSerie())) {
			SistemaEmissaoNFSe sistema = Laboratorio.sistemaEmissorNFSe;
			if (sistema == SistemaEmissaoNFSe.ENOTAS) {
				RespostaEnotas resposta = new IntegracaoEnotas(nota).cancelarNotaFiscal();
				// eNotas: cancelled keeps C, still processing gives S, anything else throws with
				// the issuer's reason or status, so nothing local changes.
				StatusNota status = resposta.getData() == null ? null : StatusNota.fromString(resposta.getData().getStatus());
				if (status != null && status.cancelado()) {
					mensagem = "A nota fiscal número: \"" + nota.getNumero() + "\" foi cancelada com sucesso.";
				} else if (status != null && status.processandoCancelamento()) {
					situacao = "S";
					mensagem = "Requisitado cancelamento da nota fiscal (RPS = \"" + nota.getNumeroRps() + "\").";
				} else {
					throw new Exception("A prefeitura não cancelou a nota fiscal.\n"
							+ (resposta.getData() == null ? "" : Funcoes.textoVazio(resposta.getData().getMotivoStatus()) ? resposta.getData().getStatus() : resposta.getData().getMotivoStatus()));
				}
			} else if (sistema == SistemaEmissaoNFSe.TECNOSPEED) {
				// A Tecnospeed success counts as cancelled at once.
				if (!new IntegracaoTecnospeed().cancelaNotaFiscalEletronica(nota)) {
					throw new Exception("Não foi possível solicitar o cancelamento da nota fiscal eletrônica.");
				}
				mensagem = "A nota fiscal número: \"" + nota.getNumero() + "\" foi cancelada com sucesso.";
			} else {
				// Other issuers only take the request, so the note goes to S.
				if (!new IntegracaoG2KA().cancelarNotaFiscalEletronica(nota)) {
					throw new Exception("Não foi possível solicitar o cancelamento da nota fiscal eletrônica.");
				}
				situacao = "S";
				mensagem = "Requisitado cancelamento da nota fiscal (RPS = \"" + nota.getNumeroRps() + "\").";
			}
		}
		if (mensagem == null) {
			mensagem = "A nota fiscal número: \"" + nota.getNumero() + "\" foi" + (cancelaNF ? " cancelada " : " estornada ") + "com sucesso.";
		}

		nota.setSituacao(situacao);
		// For C or E the user, time, titles and fatura links are handled now; for S only the
		// status date is set, and atualizarSolicitacaoCancelamentoNFSe finishes the rest later.
		if (!"S".equals(situacao)) {
			UsuarioVO usuario = new UsuarioVO();
			usuario.setCodigo(Variaveis.login);
			nota.setUsuarioCancelada(usuario);
			nota.setDataHoraCancelada(new Date());
			cancelarTitulos(parcelas, filial);
			new FaturaNotaFiscalService().removerFaturasNotaFiscal(filial, String.valueOf(nota.getCodigo()));
		} else {
			nota.setDataStatusNfse(new Date());
		}
		// Writes the header through the DAO only, so items are not rewritten.
		dao.update(nota, filial);
		return mensagem;
	}

	/** Cancela os títulos abertos ou aguardando a NFS-e. */
	private void cancelarTitulos(Set<ReceberPagarBean> parcelas, String filial) throws SQLException {
		if (parcelas == null) {
			return;
		}
		ReceberPagarService serviceRecPag = new ReceberPagarService();
		Date data = new Date();
		for (ReceberPagarBean parcela : parcelas) {
			// Only saved titles in situation A or P, ignoring case; all share one cancellation
			// time.
			if (parcela.getCodigo() != null && ("A".equalsIgnoreCase(parcela.getSituacao()) || "P".equalsIgnoreCase(parcela.getSituacao()))) {
				serviceRecPag.cancelarReceberPagar(filial, String.valueOf(parcela.getCodigo()), data, Variaveis.login);
			}
		}
	}

	/**
	 * Consulta no sistema emissor o cancelamento pedido (situação S). Cancelada, a nota e os títulos
	 * abertos são cancelados (sem confirmar a transação) e o PDF/XML atualizados. Devolve a mensagem
	 * para o usuário.
	 */
	@SuppressWarnings("unchecked")
	public String atualizarSolicitacaoCancelamentoNFSe(NotaFiscalBean nota) throws Exception {
		// Only an eNotas note with an NFS-e key can be queried; otherwise nothing changes and a
		// not-confirmed message is returned.
		if (Laboratorio.sistemaEmissorNFSe != SistemaEmissaoNFSe.ENOTAS || Funcoes.textoVazio(nota.getChaveNfse())) {
			return "O cancelamento da nota fiscal número " + nota.getNumero() + " ainda não foi confirmado pela prefeitura.";
		}
		final IntegracaoEnotas integracao = new IntegracaoEnotas(nota);
		RespostaEnotas resposta = integracao.consultarNotaFiscal(nota.getChaveNfse());
		String status = resposta.getData() == null ? null : resposta.getData().getStatus();
		StatusNota sn = StatusNota.fromString(status);
		// Cancelled: the same local steps as a direct cancellation, but the header is saved before
		// the titles and fatura links.
		if (sn != null && sn.cancelado()) {
			String filial = String.valueOf(nota.getFilial().getCodigo());
			UsuarioVO usuario = new UsuarioVO();
			usuario.setCodigo(Variaveis.login);
			nota.setUsuarioCancelada(usuario);
			nota.setDataHoraCancelada(new Date());
			nota.setSituacao("C");
			dao.update(nota, filial);
			cancelarTitulos((Set<ReceberPagarBean>) nota.getParcelas(), filial);
			new FaturaNotaFiscalService().removerFaturasNotaFiscal(filial, String.valueOf(nota.getCodigo()));

			final String linkPDF = resposta.getData().getLinkDownloadPDF();
			final String linkXML = resposta.getData().getLinkDownloadXML();
			// PDF and XML refreshes run in two background threads, so the message returns without
			// waiting for them.
			new Thread(() -> integracao.atualizarPDF(linkPDF, null)).start();
			new Thread(() -> integracao.atualizarXML(linkXML)).start();
			return "Nota fiscal número: \"" + nota.getNumero() + "\" foi cancelada com sucesso.";
		} else if (sn != null && sn.processandoCancelamento()) {
			return "A solicitação de cancelamento da nota fiscal número " + nota.getNumero()
					+ " não foi concluída no servidor.\nTente consultar novamente em alguns minutos";
		} else if (sn == StatusNota.CANCELAMENTO_NEGADO) {
			nota.setSituacao("N");
			nota.setMotivoNfse(resposta.getData().getMotivoStatus());
			nota.setDataStatusNfse(new Date());
			dao.update(nota, String.valueOf(nota.getFilial().getCodigo()));
		}
		// Reached for a denial and for any other status; a null status prints as "null".
		return " O status da nota fiscal número " + nota.getNumero() + " foi atualizado para " + status + "\n"
				+ "Não foi possível concluir o cancelamento";
	}

	/*************************************************************************/
	/*  PESQUISAS                                                            */
	/*************************************************************************/

	/** Notas de entrada não canceladas da filial padrão; devolve a linha escolhida (nfi_codigo). */
	public Hashtable pesquisaNotaEntradaVO(Object owner, NotaFiscalVO filtro, String titulo) {
		// Searches the default filial from Variaveis.filialPadrao, like the other entry-note
		// searches.
		return pesquisaNotaEntrada(owner, titulo, "");
	}

	/** Notas de entrada ainda sem conferência de entrada. */
	public Hashtable pesquisaNotaEntradaNaoConferidaVO(Object owner, NotaFiscalVO filtro, String titulo) {
		return pesquisaNotaEntrada(owner, titulo, FILTRO_NAO_CONFERIDA);
	}

	/** Notas de entrada com autorização financeira e sem conferência de entrada. */
	public Hashtable pesquisaNotaEntradaAutorizadaNaoConferidaVO(Object owner, NotaFiscalVO filtro, String titulo) {
		return pesquisaNotaEntrada(owner, titulo, FILTRO_NAO_CONFERIDA + " and nfi.usr_codautorizafinanceira IS NOT NULL ");
	}

	/** Notas de entrada que ainda podem ser canceladas. */
	public Hashtable pesquisaCancelamentoNotaEntradaVO(Object owner, NotaFiscalVO filtro, String titulo) {
		// coalesce treats a null situation as A, so such notes stay listed.
		return pesquisaNotaEntrada(owner, titulo, " and coalesce(nfi.nfi_situacao, upper('A')) <> upper('C') ");
	}

	/**
	 * A conference with usr_codcancelamento set is ignored, so a note whose only conference was
	 * cancelled counts as unconferenced again.
	 */
	private static final String FILTRO_NAO_CONFERIDA = " and not exists (select 1 from conferenciaentrada cen "
			+ " where cen.fil_codigo = nfi.fil_codigo and cen.nfi_codigo = nfi.nfi_codigo and cen.usr_codcancelamento IS NULL) ";

	/**
	 * filtroExtra is appended after the base filter and must start with " and "; the only
	 * placeholder binds the default filial.
	 */
	private Hashtable pesquisaNotaEntrada(Object owner, String titulo, String filtroExtra) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(owner, titulo);
		if (p != null) {
			StringBuilder buf = new StringBuilder();
			buf.append(" select nfi.nfi_codigo as nfi_codigo, ");
			buf.append("        nfi.nfi_numero as nfi_numero, ");
			buf.append("        nfi.ser_codigo as ser_codigo, ");
			buf.append("        nfi.nfi_dataemissao as nfi_dataemissao, ");
			buf.append("        ent.ent_fantasia as ent_fantasia, ");
			buf.append("        nfi.nfi_valortotal as nfi_valortotal ");
			buf.append("   from notafiscal nfi ");
			buf.append("   left join entidade ent on (nfi.fil_codigo = ent.fil_codigo and nfi.ent_codigo = ent.ent_codigo) ");
			p.setSql(buf.toString());
			p.removerCampos();
			p.adicionaCampo("nfi.nfi_codigo", "Código", 1, "", 3, 60);
			p.adicionaCampo("nfi.nfi_numero", "Número", 1, "", 3, 75);
			p.adicionaCampo("nfi.ser_codigo", "Série", 0, "", 3, 40);
			p.adicionaCampo("nfi.nfi_dataemissao", "Emissão", 2, "", 3, 75);
			p.adicionaCampo("ent.ent_fantasia", "Fornecedor", 0, "", 2, 0);
			p.adicionaCampo("nfi.nfi_valortotal", "Valor", 1, "", 3, 80);
			p.setFiltroInicial("Número", 3);
			p.setFiltro("nfi.fil_codigo = ? and nfi.nfi_tipo = upper('E') and nfi.usr_codcancelada IS NULL " + filtroExtra, Integer.parseInt(Variaveis.filialPadrao));
			p.setOrdem("Número");
			p.setExecutarAoAbrir(false);
			p.setVisible(true);
			// The chosen row is returned only when one was selected; otherwise the method ends
			// with null.
			if (p.selecionouRegistro()) {
				return p.getRegistroSelecionado();
			}
		}
		return null;
	}

	/**
	 * Notas de pessoa física ou empresa (tipoCadastro P ou E) emitidas no caixa, não canceladas nem
	 * estornadas.
	 */
	public AbstractThreadVO pesquisaEstornoCancelamentoPessoaFisicaVO(Object owner, NotaFiscalVO filtro, String titulo, boolean mostrarCadastro, String tipoCadastro) {
		FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, filtro);
		if (tela == null) {
			return null;
		}
		tela.adicionaCampo("codigo", "Código", 1, "", 3, 60);
		tela.adicionaCampo("numero", "Número", 1, "", 3, 75);
		tela.adicionaCampo("numeroRps", "RPS", 1, "", 3, 75);
		tela.adicionaCampo("dataEmissao", "Emissão", FrmPesquisaService.TIPO_DATA, "", 3, 75);
		tela.adicionaCampo("paciente.nome", "Paciente", 0, "", 2, 0);
		tela.adicionaCampo("valor", "Valor", 1, "", 3, 80);
		tela.setFiltroInicial("Número", 3);
		StringBuilder buf = new StringBuilder();
		buf.append("notafiscal.fil_codigo = ?");
		buf.append(" and notafiscal.nfi_tipo = 'F'");
		buf.append(" and notafiscal.nfi_tipocadastro = ?");
		// A null situation counts as A, so it is listed.
		buf.append(" and coalesce(notafiscal.nfi_situacao, 'A') not in ('C', 'E')");
		// Any tipoCadastro other than E, ignoring case, searches P.
		tela.setFiltro(buf.toString(), Integer.parseInt(Variaveis.filialPadrao), "E".equalsIgnoreCase(tipoCadastro) ? "E" : "P");
		tela.setColunaOrdenacao("Número");
		tela.setExecutarAoAbrir(false);
		tela.setService(this);
		tela.setVisible(true);
		return tela.getRegistroSelecionado();
	}

	/**
	 * Notas de pessoa jurídica da filial padrão; com ocultarCanceladas não traz as canceladas nem
	 * as estornadas. Devolve a linha escolhida (nfi_codigo).
	 */
	public Hashtable pesquisaEstornoCancelamentoPessoaJuridicaVO(Object owner, String titulo, boolean ocultarCanceladas) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(owner, titulo);
		if (p != null) {
			StringBuilder buf = new StringBuilder();
			buf.append(" select nfi.nfi_codigo as nfi_codigo, ");
			buf.append("        nfi.nfi_numero as nfi_numero, ");
			buf.append("        nfi.nfi_numerorps as nfi_numerorps, ");
			buf.append("        nfi.nfi_dataemissao as nfi_dataemissao, ");
			buf.append("        coalesce(con.con_fantasia, ent.ent_fantasia, pac.pac_nome) as cadastro, ");
			buf.append("        nfi.nfi_valortotal as nfi_valortotal ");
			buf.append("   from notafiscal nfi ");
			buf.append("   left join convenios con on (nfi.fil_codigo = con.fil_codigo and nfi.con_codigo = con.con_codigo) ");
			buf.append("   left join entidade ent on (nfi.fil_codigo = ent.fil_codigo and nfi.ent_codigo = ent.ent_codigo) ");
			buf.append("   left join paciente pac on (nfi.fil_codigo = pac.fil_codigo and nfi.pac_codigo = pac.pac_codigo) ");
			p.setSql(buf.toString());
			p.removerCampos();
			p.adicionaCampo("nfi.nfi_codigo", "Código", 1, "", 3, 60);
			p.adicionaCampo("nfi.nfi_numero", "Número", 1, "", 3, 75);
			p.adicionaCampo("nfi.nfi_numerorps", "RPS", 1, "", 3, 75);
			p.adicionaCampo("nfi.nfi_dataemissao", "Emissão", 2, "", 3, 75);
			p.adicionaCampo("coalesce(con.con_fantasia, ent.ent_fantasia, pac.pac_nome)", "Cadastro", 0, "", 2, 0);
			p.adicionaCampo("nfi.nfi_valortotal", "Valor", 1, "", 3, 80);
			p.setFiltroInicial("Número", 3);
			// Without ocultarCanceladas, cancelled and reversed notes are listed too.
			String filtro = "nfi.fil_codigo = ? and nfi.nfi_tipo = upper('S') ";
			if (ocultarCanceladas) {
				filtro += " and coalesce(nfi.nfi_situacao, upper('A')) not in (upper('C'), upper('E')) ";
			}
			p.setFiltro(filtro, Integer.parseInt(Variaveis.filialPadrao));
			p.setOrdem("Número");
			p.setExecutarAoAbrir(false);
			p.setVisible(true);
			if (p.selecionouRegistro()) {
				return p.getRegistroSelecionado();
			}
		}
		return null;
	}

	/** Notas de pessoa jurídica (tipo S) não canceladas da filial informada. */
	public AbstractThreadVO pesquisaNotaFiscalPessoaJuridica(Object owner, NotaFiscalVO filtro, String titulo, String filial) {
		FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, filtro);
		if (tela == null) {
			return null;
		}
		tela.adicionaCampo("codigo", "Código", 1, "", 3, 60);
		tela.adicionaCampo("numero", "Número", 1, "", 3, 75);
		tela.adicionaCampo("numeroRps", "RPS", 1, "", 3, 75);
		tela.adicionaCampo("dataEmissao", "Emissão", FrmPesquisaService.TIPO_DATA, "", 3, 75);
		tela.adicionaCampo("convenio.fantasia", "Convênio", 0, "", 2, 0);
		tela.adicionaCampo("valor", "Valor", 1, "", 3, 80);
		tela.setFiltroInicial("Número", 3);
		// Only C is excluded, so reversed notes still appear; the filial comes from the parameter,
		// not the default.
		tela.setFiltro("notafiscal.fil_codigo = ? and notafiscal.nfi_tipo = 'S' and coalesce(notafiscal.nfi_situacao, 'A') <> 'C'",
				Integer.parseInt(filial.trim()));
		tela.setColunaOrdenacao("Número");
		tela.setExecutarAoAbrir(false);
		tela.setService(this);
		tela.setVisible(true);
		return tela.getRegistroSelecionado();
	}

	/*************************************************************************/
	/*  LISTAGENS                                                            */
	/*************************************************************************/

	/**
	 * Notas do cadastro (tipo pela descrição do combo: paciente, convênio ou entidade). Cada linha:
	 * {número, valor líquido, emissão, código}.
	 */
	public ArrayList<Object[]> buscaNotasFiscaisCadastro(String filial, String codigoCadastro, String tipoCadastro, Statement st) throws SQLException {
		String campo = "ent_codigo";
		// tipoCadastro is compared with the descriptions Tipos.tipoCadastro gives for P and O;
		// anything else, null included, searches by entity.
		if (Tipos.tipoCadastro("P").equals(tipoCadastro)) {
			campo = "pac_codigo";
		} else if (Tipos.tipoCadastro("O").equals(tipoCadastro)) {
			campo = "con_codigo";
		}
		StringBuilder buf = new StringBuilder();
		buf.append(" select nfi_numero, nfi_valortotal, nfi_dataemissao, nfi_codigo ");
		buf.append("   from notafiscal ");
		buf.append("  where fil_codigo = ? and ").append(campo).append(" = ? ");
		buf.append("  order by nfi_dataemissao desc, nfi_numero desc ");
		PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
		try {
			ps.setInt(1, Integer.parseInt(filial.trim()));
			ps.setInt(2, Integer.parseInt(codigoCadastro.trim()));
			// linhasNotas closes the result set; the statement is closed here.
			return linhasNotas(ps.executeQuery(), false);
		} finally {
			ps.close();
		}
	}

	/**
	 * Notas de entrada do fornecedor. Cada linha: {número, valor líquido, emissão, código, pesquisa
	 * do fornecedor}. Com somenteAtivas, deixa de fora as canceladas.
	 */
	public ArrayList<Object[]> buscaNotasFiscaisCadastroFornecedor(String filial, String codigoFornecedor, String tipoCadastro, Statement st, boolean somenteAtivas) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" select nfi_numero, nfi_valortotal, nfi_dataemissao, nfi_codigo, nfi_pesquisafornecedor ");
		buf.append("   from notafiscal ");
		buf.append("  where fil_codigo = ? and ent_codigo = ? and nfi_tipo = 'E' ");
		// The optional parameter is bound only when its clause was added, keeping positions
		// aligned.
		if (!Funcoes.textoVazio(tipoCadastro)) {
			buf.append("    and nfi_tipocadastro = ? ");
		}
		if (somenteAtivas) {
			buf.append("    and usr_codcancelada IS NULL and coalesce(nfi_situacao, 'A') <> 'C' ");
		}
		buf.append("  order by nfi_dataemissao desc, nfi_numero desc ");
		PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
		try {
			ps.setInt(1, Integer.parseInt(filial.trim()));
			ps.setInt(2, Integer.parseInt(codigoFornecedor.trim()));
			if (!Funcoes.textoVazio(tipoCadastro)) {
				ps.setString(3, tipoCadastro);
			}
			return linhasNotas(ps.executeQuery(), true);
		} finally {
			ps.close();
		}
	}

	/**
	 * Notas válidas (não canceladas nem estornadas) ligadas à fatura do cadastro.
	 */
	public ArrayList<NotaFiscalBean> buscaNotasFiscaisCadastroFatura(String filial, String codigoFatura, String codigoCadastro, String tipoCadastro, Statement st) throws Exception {
		// Here tipoCadastro is the code letter (O or P), not the combo description used by
		// buscaNotasFiscaisCadastro; anything else searches by entity.
		String campo = "O".equals(tipoCadastro) ? "con_codigo" : ("P".equals(tipoCadastro) ? "pac_codigo" : "ent_codigo");
		StringBuilder buf = new StringBuilder();
		buf.append(" select nfi.nfi_codigo ");
		buf.append("   from faturanotafiscal fnf ");
		buf.append("   join notafiscal nfi on nfi.fil_codigo = fnf.fil_codigo and nfi.nfi_codigo = fnf.nfi_codigo ");
		buf.append("  where fnf.fil_codigo = ? and fnf.fat_codigo = ? and nfi.").append(campo).append(" = ? ");
		buf.append("    and coalesce(nfi.nfi_situacao, 'A') not in ('C', 'E') ");
		buf.append("  order by nfi.nfi_numero ");
		ArrayList<Integer> codigos = new ArrayList<Integer>();
		PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
		try {
			ps.setInt(1, Integer.parseInt(filial.trim()));
			ps.setInt(2, Integer.parseInt(codigoFatura.trim()));
			ps.setInt(3, Integer.parseInt(codigoCadastro.trim()));
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				codigos.add(rs.getInt(1));
			}
			rs.close();
		} finally {
			ps.close();
		}
		// Each note is loaded in full by its own get after the query closes; codes that load as
		// null are skipped.
		ArrayList<NotaFiscalBean> lista = new ArrayList<NotaFiscalBean>();
		for (Integer codigo : codigos) {
			NotaFiscalBean nota = (NotaFiscalBean) get(filial.trim(), String.valueOf(codigo));
			if (nota != null) {
				lista.add(nota);
			}
		}
		return lista;
	}

	private static ArrayList<Object[]> linhasNotas(ResultSet rs, boolean comPesquisa) throws SQLException {
		ArrayList<Object[]> lista = new ArrayList<Object[]>();
		while (rs.next()) {
			Object[] linha = new Object[comPesquisa ? 5 : 4];
			// getLong, getDouble and getInt turn SQL null into 0; a null date stays null.
			linha[0] = rs.getLong(1);
			linha[1] = rs.getDouble(2);
			linha[2] = rs.getDate(3);
			linha[3] = rs.getInt(4);
			if (comPesquisa) {
				linha[4] = rs.getString(5);
			}
			lista.add(linha);
		}
		rs.close();
		return lista;
	}

	/*************************************************************************/
	/*  THREAD SERVICE                                                       */
	/*************************************************************************/

	/**
	 * Grava a nota e os itens (serviço, parcelas, materiais e faturas). Sem código, a nota recebe o
	 * param da auto-cópia ou o próximo da sequência da filial.
	 */
	@Override
	public void insert(AbstractThreadBean bean, Object param, String filialPadrao, String filiais) throws Exception {
		if (!(bean instanceof NotaFiscalBean)) {
			throw new Exception("Tipo recebido é inválido");
		}
		NotaFiscalBean nota = (NotaFiscalBean) bean;
		if (nota.getCodigo() == null) {
			// Any param that is not an Integer falls through to the DAO's next code.
			nota.setCodigo(param instanceof Integer ? (Integer) param : dao.getProximoCodigo(nota));
		}
		// NFS-e ainda sem número fica com 0 até a autorização
		if (nota.getNumero() == null) {
			nota.setNumero(0L);
		}
		// Header before items, since every item is linked to the note's code.
		dao.insert(nota, filialPadrao);
		// With inserindo true nothing is removed first, stock entries are created and the altered
		// materials are saved.
		gravaItens(nota, filialPadrao, filiais, true);
	}

	/**
	 * Nota de saída com as faturas anexadas: além da gravação normal, as faturas recebem o número da
	 * nota e as ainda não conferidas são conferidas pelo usuário logado. Grava também a composição
	 * do imposto acumulado quando houve retenção.
	 */
	public void insert(NotaFiscalBean nota, Object param, String filialPadrao, String filiais, String[] faturasAnexas, boolean[] faturasConferidas) throws Exception {
		insert(nota, param, filialPadrao, filiais);
		if (faturasAnexas != null) {
			// The fatura updates use the shared connection directly, after the note and its items
			// are written.
			Connection con = Conexao.getConnection();
			for (int i = 0; i < faturasAnexas.length; i++) {
				if (Funcoes.textoVazio(faturasAnexas[i])) {
					continue;
				}
				// A missing or short faturasConferidas array counts as not conferred, so that
				// fatura also gets the current time and the logged user.
				boolean conferida = faturasConferidas != null && i < faturasConferidas.length && faturasConferidas[i];
				PreparedStatement ps = con.prepareStatement(conferida
						? "update fatura set fat_nota = ? where fil_codigo = ? and fat_codigo = ?"
						: "update fatura set fat_nota = ?, fat_dtconferencia = ?, usr_codconferencia = ? where fil_codigo = ? and fat_codigo = ?");
				try {
					int i2 = 1;
					// i2 tracks the placeholder position, which shifts by two when the conference
					// columns are included; a note without number stores 0.
					ps.setLong(i2++, nota.getNumero() == null ? 0L : nota.getNumero().longValue());
					if (!conferida) {
						ps.setTimestamp(i2++, new Timestamp(new Date().getTime()));
						ps.setString(i2++, Variaveis.login);
					}
					ps.setInt(i2++, nota.getFilial().getCodigo());
					ps.setInt(i2, Integer.parseInt(faturasAnexas[i].trim()));
					ps.executeUpdate();
				} finally {
					ps.close();
				}
			}
		}
		// Composition is stored last, from the note's final tax values.
		gravaComposicao(nota, filialPadrao);
	}

	@Override
	public void update(AbstractThreadBean bean, Object param, String filialPadrao, String filiais) throws Exception {
		if (!(bean instanceof NotaFiscalBean)) {
			throw new Exception("Tipo recebido é inválido");
		}
		// The header is always written, whatever the situation.
		dao.update(bean, filialPadrao);
		// nota cancelada ou estornada só tem o cabeçalho regravado
		String situacao = ((NotaFiscalBean) bean).getSituacao();
		if (!"C".equalsIgnoreCase(situacao) && !"E".equalsIgnoreCase(situacao)) {
			gravaItens((NotaFiscalBean) bean, filialPadrao, filiais, false);
		}
	}

	/**
	 * Serviço, parcelas, materiais e faturas da nota. Na alteração o serviço, os materiais e as
	 * faturas são regravados; parcelas com código só quando alteradas, e as novas incluídas.
	 */
	private void gravaItens(NotaFiscalBean nota, String filial, String filiais, boolean inserindo) throws Exception {
		// One VO of the note is shared as the parent link of every item.
		NotaFiscalVO notaVO = (NotaFiscalVO) nota.toVO();
		String codigo = String.valueOf(nota.getCodigo());

		if (nota.getServico() != null) {
			// On update the stored service rows are removed first, then the current service is
			// inserted.
			if (!inserindo) {
				((NotaFiscalDao) dao).removerServicosNota(filial, codigo);
			}
			NotaFiscalServicoBean servico = nota.getServico();
			servico.setFilial(nota.getFilial());
			servico.setNotaFiscal(notaVO);
			new NotaFiscalServicoService().insert(servico, null, filial, filiais);
		}

		if (nota.getParcelas() != null) {
			ReceberPagarService serviceRecPag = new ReceberPagarService();
			// os títulos da NFS-e autorizada ficam como a autorização os deixou (abertos); a nota de entrada não é NFS-e
			boolean autorizada = !"E".equalsIgnoreCase(nota.getTipo()) && isGerarNotaFiscalEletronica(nota.getSerie()) && "A".equalsIgnoreCase(nota.getSituacao());
			for (Object o : nota.getParcelas()) {
				ReceberPagarBean parcela = (ReceberPagarBean) o;
				if (parcela.getFilial() == null) {
					parcela.setFilial(nota.getFilial());
				}
				// Payer fields are copied only when both are empty, so a parcel with its own
				// entity or type keeps it.
				if (parcela.getEntidade() == null && parcela.getTipoCadastro() == null) {
					parcela.setEntidade(nota.getEntidade());
					parcela.setTipoCadastro(nota.getTipoCadastro());
				}
				parcela.setNotaFiscal(notaVO);
				parcela.setOrigem("N");
				if (parcela.getCodigo() == null) {
					// New parcels are inserted without commit; a saved parcel is compared with its
					// stored title only when the note is not authorized, at one database read per
					// parcel.
					serviceRecPag.gravaAutoCopiaSemCommit(parcela, INSERT, filial, null);
				} else if (!autorizada && isParcelaAlterada(serviceRecPag, parcela, filial)) {
					// a parcela alterada vira um título novo: a nota segue com o código dele
					parcela.setCodigo(((ReceberPagarBean) serviceRecPag.updateComRetorno(parcela, parcela.getCodigo(), filial, filiais, false)).getCodigo());
				}
			}
		}

		// An empty materials list skips this block, so on update the stored materials stay in
		// place.
		if (nota.getMateriais() != null && !nota.getMateriais().isEmpty()) {
			NotaFiscalMaterialService serviceMaterial = new NotaFiscalMaterialService();
			if (!inserindo) {
				serviceMaterial.removeTodosMateriaisNotaFiscal(filial, codigo);
			}
			NotaFiscalMaterialDao daoMaterial = new NotaFiscalMaterialDao();
			// ordem counts every material, so an explicit order does not shift the numbers of the
			// others: orders null, 5, null become 1, 5, 3.
			int ordem = 1;
			for (NotaFiscalMaterialBean material : nota.getMateriais()) {
				material.setFilial(nota.getFilial());
				material.setNotaFiscal(notaVO);
				if (material.getOrdem() == null) {
					material.setOrdem(ordem);
				}
				ordem++;
				// a entrada de estoque só acontece na inclusão da nota
				if (inserindo) {
					// On insert the service returns the stock entry; on update the DAO inserts the
					// row with no stock entry.
					LancamentoEstoqueBean lancto = serviceMaterial.insertRetornaLancamento(material, null, filial, filiais);
					// os lotes novos informados para o material entram ligados ao lançamento de entrada
					if (lancto != null && nota.getMateriaisAlterados() != null) {
						for (MaterialBean mat : nota.getMateriaisAlterados()) {
							// Lots are matched by material code, so a material listed twice gets
							// its lots linked to both of its entries.
							if (mat.getCodigo().equals(material.getMaterial().getCodigo()) && mat.getLotes() != null) {
								for (MaterialLoteBean lote : mat.getLotes()) {
									new MaterialService().gerarMaterialLoteLancEstoque(nota.getFilial(), (LancamentoEstoqueVO) lancto.toVO(), lote);
								}
							}
						}
					}
				} else {
					daoMaterial.insert(material, filial);
				}
			}
		}

		// na inclusão, os materiais gravam os dados da última compra e os lotes informados
		if (inserindo && nota.getMateriaisAlterados() != null) {
			// Excluded materials are skipped; the others are saved with UPDATE and no commit.
			for (MaterialBean mat : nota.getMateriaisAlterados()) {
				if (!mat.isExcluido()) new MaterialService().gravaAutoCopiaSemCommit(mat, UPDATE, filial, null);
			}
		}

		if (nota.getFaturasNotaFiscal() != null) {
			FaturaNotaFiscalService serviceFatura = new FaturaNotaFiscalService();
			// On update the stored links are removed and reinserted, so the note's list replaces
			// them.
			if (!inserindo) {
				serviceFatura.removerFaturasNotaFiscal(filial, codigo);
			}
			for (FaturaNotaFiscalBean fatura : nota.getFaturasNotaFiscal()) {
				fatura.setFilial(nota.getFilial());
				fatura.setNotaFiscal(notaVO);
				serviceFatura.insert(fatura, null, filial, filiais);
			}
		}
	}

	/**
	 * A parcela da tela difere do título gravado no que a nota muda nela: valor, vencimento, número e
	 * tipo do documento. A hora de gravação e os valores que o título gravado completa não contam.
	 */
	private boolean isParcelaAlterada(ReceberPagarService service, ReceberPagarBean parcela, String filial) throws Exception {
		// A title no longer found counts as changed; dates are compared as formatted text, so only
		// what formataData shows counts.
		ReceberPagarBean gravada = (ReceberPagarBean) service.get(filial, String.valueOf(parcela.getCodigo()));
		return gravada == null || !Objects.equals(parcela.getValor(), gravada.getValor())
				|| !Funcoes.formataData(parcela.getDataVencimento()).equals(Funcoes.formataData(gravada.getDataVencimento()))
				|| !Objects.equals(parcela.getNumeroDocumento(), gravada.getNumeroDocumento())
				|| !Objects.equals(parcela.getTipoDocumento(), gravada.getTipoDocumento());
	}

	@Override
	public void delete(AbstractThreadBean bean, Object filtro, String filialPadrao, String filiais) throws Exception {
		if (!(bean instanceof NotaFiscalBean)) {
			throw new Exception("Tipo recebido é inválido");
		}
		// Only the header goes through the DAO; items are not removed here.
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
		// A null where is passed on to load every row through the DAO.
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
	public Set loadVO(String where, Object... valores) throws Exception {
		return dao.loadParametros(NotaFiscalVO.class, where, valores);
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO filtro, String title, boolean showCadastro1) {
		// Returns null; searches go through the specific methods above.
		return null;
	}

}
