/*
 * Gathers data for an invoice issued to a company and opens the outgoing-invoice dialog to produce
 * it. Requests are loaded either by company or by an array of guide codes, and each one gets its
 * exams and payments attached. gerarNotaFiscal fills the dialog with the payer's paid total, the
 * company registration, request beans reloaded through RequisicaoService, and credit entries built
 * from the payer's payments. It then returns whatever bean the dialog yields. Lookup failures in
 * getEmpresaPorCodigo and getRequisicoesBean are swallowed rather than reported.
 */
package evtevex.service.financeiro.faturamento;

import evtevex.comum.Tipos;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.DialogNotaFiscalSaida;
import evtevex.laboratorio.financeiro.NotaFiscalSaida;
import evtevex.laboratorio.financeiro.faturamento.ExameBasico;
import evtevex.laboratorio.financeiro.faturamento.PagadorBasico;
import evtevex.laboratorio.financeiro.faturamento.PagamentoBasico;
import evtevex.laboratorio.financeiro.faturamento.RequisicaoBasica;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.recepcao.RequisicaoBean;
import evtevex.model.dao.financeiro.faturamento.ImprimirNotaFiscalEmpresaDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.ContaCorrenteVO;
import evtevex.service.cadastro.PacienteService;
import evtevex.service.recepcao.RequisicaoService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImprimirNotaFiscalEmpresaService {

	/**
	 * Created with the service and never replaced, so every query in this class goes through this
	 * one DAO instance.
	 */
	private final ImprimirNotaFiscalEmpresaDao dao = new ImprimirNotaFiscalEmpresaDao();

	public String getNomePacientePorRequisicao(String codFilial, String codRequisicao) throws SQLException {
		return dao.pesquisarNomePacientePorRequisicao(codFilial, codRequisicao);
	}

	/**
	 * Runs one query for the list, then one exam query and one or two payment queries per request;
	 * for example, 5 requests cost 11 to 16 queries. Exams are set only when some were found, and
	 * payments are appended through addPagamento.
	 */
	public List<RequisicaoBasica> getRequisicoesPorEmpresa(String codFilial, String codEmpresa) throws Exception {
		List<RequisicaoBasica> requisicoes = dao.pesquisarRequisicoesPorEmpresa(codFilial, codEmpresa);
		for (RequisicaoBasica req : requisicoes) {
			ArrayList<ExameBasico> exames = dao.pesquisarExamesPorRequisicao(codFilial, req.getCodigoRequisicao());
			if (!exames.isEmpty()) {
				req.setExames(exames);
			}
			ArrayList<PagamentoBasico> pagamentos = getPagamentosPorRequisicao(codFilial, req.getCodigoRequisicao());
			pagamentos.forEach(pag -> req.addPagamento(pag));
		}
		return requisicoes;
	}

	/**
	 * Same enrichment as getRequisicoesPorEmpresa, but the requests are selected by guide codes.
	 * The list created here is replaced on the first iteration.
	 */
	public List<RequisicaoBasica> getRequisicoesPorCodigo(String codFilial, Integer[] guias) throws SQLException {
		List<RequisicaoBasica> requisicoes = dao.pesquisarRequisicoesPorCodigo(codFilial, guias);
		ArrayList<PagamentoBasico> pagamentos = new ArrayList<>();
		for (RequisicaoBasica req : requisicoes) {
			ArrayList<ExameBasico> exames = dao.pesquisarExamesPorRequisicao(codFilial, req.getCodigoRequisicao());
			if (!exames.isEmpty()) {
				req.setExames(exames);
			}
			pagamentos = getPagamentosPorRequisicao(codFilial, req.getCodigoRequisicao());
			pagamentos.forEach(pag -> req.addPagamento(pag));
		}
		return requisicoes;
	}

	/**
	 * The second DAO query runs only when the first returns an empty list, and whichever list ran
	 * last is returned.
	 */
	private ArrayList<PagamentoBasico> getPagamentosPorRequisicao(String codFilial, Integer codrequisicao)
			throws SQLException {
		ArrayList<PagamentoBasico> pagamentos = dao.pesquisarPagamentosPorRequisicao(codFilial, codrequisicao);
		if (pagamentos.isEmpty()) {
			pagamentos = dao.pesquisarPagamentosSemNotaPorRequisicao(codFilial, codrequisicao);
		}
		return pagamentos;
	}

	/**
	 * Never returns null: any exception, including a null codigoEmpresa failing on toString, is
	 * swallowed and leaves a new empty PacienteVO.
	 */
	public PacienteVO getEmpresaPorCodigo(Integer codigoEmpresa) {
		PacienteVO empresa = new PacienteVO();
		try {
			empresa = (PacienteVO) new PacienteService().getVO(codigoEmpresa.toString());
		} catch (Exception e) {
		}
		return empresa;
	}

	/**
	 * Returns null if the dialog or its NotaFiscalSaida is missing; otherwise it returns
	 * getRetorno, which is read even when the dialog was never shown because the registration
	 * failed validation.
	 */
	public NotaFiscalBean gerarNotaFiscal(String codFilial, Integer[] requisicoes, PagadorBasico pagador) {
		DialogNotaFiscalSaida dialogNota = NotaFiscalSaida.novaInstancia(Laboratorio.getInstancia(), true, null,
				codFilial);
		NotaFiscalSaida nota = null;
		NotaFiscalBean notaBean = null;

		if (dialogNota != null) {
			nota = dialogNota.getNotaFiscalSaida();
		}

		if (nota != null) {
			nota.alterarBarraDescricao("Nota Fiscal para Empresa", "Imprime a nota fiscal para empresa",
					"financeiro/nota_fiscal_empresa.jpg");
			nota.setDataEmissao(new Date());
			nota.setSubTotal(pagador.getValorPago().doubleValue());
			// The company registration is keyed by the patient code of the payer's request.
			nota.setCadastro("E", pagador.getRequisicao().getCodigoPaciente().toString());
			FilialVO filial = new FilialVO();
			// A non-numeric codFilial throws NumberFormatException here, which is not caught and
			// reaches the caller.
			filial.setCodigo(Integer.parseInt(codFilial));

			Set<LancamentoBean> lancamentos = getLancamentos(filial, pagador);

			nota.setRequisicaoBean(getRequisicoesBean(codFilial, requisicoes));
			nota.setLancamentosPagamentos(lancamentos);
			if (dialogNota.getNotaFiscalSaida().isCadastroValidado()) {
				dialogNota.setVisible(true);
			}
			notaBean = nota != null ? nota.getRetorno() : null;
		}

		return notaBean;
	}

	/**
	 * Each guide code is loaded with the keys fil_codigo and req_codigo. A ThreadDaoException
	 * skips that code, so for example [10, 11] with 11 failing yields a single bean.
	 */
	private List<RequisicaoBean> getRequisicoesBean(String codFilial, Integer[] requisicoes) {
		List<RequisicaoBean> requisicoesBean = new ArrayList<>();
		for (Integer req : requisicoes) {
			Map<String, Object> chaves = new HashMap<>();
			chaves.put("fil_codigo", codFilial);
			chaves.put("req_codigo", req);
			try {
				requisicoesBean.add((RequisicaoBean) new RequisicaoService().getBean(chaves));
			} catch (ThreadDaoException e) {}
		}
		return requisicoesBean;
	}

	/**
	 * Builds one credit entry per payment, all sharing the same FilialVO instance. Whether two
	 * entries collapse in the HashSet depends on LancamentoBean's equals and hashCode.
	 */
	private Set<LancamentoBean> getLancamentos(FilialVO filial, PagadorBasico pagador) {
		Set<LancamentoBean> lancamentos = new HashSet<>();
		for (int i = 0; i < pagador.getPagamentos().size(); i++) {
			PagamentoBasico pgto = pagador.getPagamentos().get(i);

			EstacaoVO estacao = new EstacaoVO();
			estacao.setCodigo(pgto.getCodigoEstacao());

			ContaCorrenteVO conta = new ContaCorrenteVO();
			conta.setFilial(filial);
			conta.setReduzido(pgto.getReduzidoContaCorrente());

			LancamentoBean lancto = new LancamentoBean();
			lancto.setFilial(filial);
			lancto.setCodigo(pgto.getCodigoLancamento());
			lancto.setEstacao(estacao);
			lancto.setContaCorrente(conta);

			// The payment date becomes the due date, and the payment amount fills both value and
			// total; type and origin are fixed to "C".
			lancto.setDataVencimento(pgto.getDataPagamento());
			lancto.setValor(pgto.getValorPagamento().doubleValue());
			lancto.setValorTotal(pgto.getValorPagamento().doubleValue());
			lancto.setTipo("C");
			lancto.setTipoPagamento(Tipos.getTipoPagamento(pgto.getTipoPagamento()));
			lancto.setTipoOrigem("C");

			lancamentos.add(lancto);
		}

		return lancamentos;
	}

}
