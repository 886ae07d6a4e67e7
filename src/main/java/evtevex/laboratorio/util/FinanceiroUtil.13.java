package evtevex.laboratorio.util;

import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.laboratorio.financeiro.util.TiposApropriacao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.ApropriaCentroCustoBean;
import evtevex.model.bean.cadastro.financeiro.ApropriaPlanoContaBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.LancamentoCentroCustoBean;
import evtevex.model.bean.financeiro.LancamentoPlanoContaBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.bean.financeiro.ReceberPagarCentroCustoBean;
import evtevex.model.bean.financeiro.ReceberPagarPlanoContaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.CentroCustoVO;
import evtevex.model.vo.cadastro.financeiro.OrigemVO;
import evtevex.model.vo.cadastro.financeiro.PlanoContaVO;
import evtevex.model.vo.financeiro.LancamentoVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;
import evtevex.service.cadastro.financeiro.ApropriaCentroCustoService;
import evtevex.service.cadastro.financeiro.ApropriaPlanoContaService;
import evtevex.service.cadastro.financeiro.OrigemService;
import evtevex.util.logger.ErrorLogger;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class FinanceiroUtil {

	private static ReceberPagarBean gerarApropriacoesPlanoConta(ReceberPagarBean bean, TiposApropriacao tipoApropriacao, Double valor, PanelPlanoContaCentroCusto panelPlanoCentro, ConvenioVO convenio) {
		ApropriaPlanoContaService servicePlano = new ApropriaPlanoContaService();
		Set<ApropriaPlanoContaBean> listaPlanos = null;
		try {
			String tipoAux = "";
			// Tipo "R" selects "C" rules; every other tipo selects "D".
			tipoAux = (bean.getTipo().equals("R") ? "C" : "D");
			// Only the three faturamento types look up convênio-specific rules first. For them
			// convenio must be non-null; otherwise the catch below reports the exception and the
			// search moves on to the parent type.
			if (tipoApropriacao.getTipo() == TiposApropriacao.FaturamentoConvenioApoio.getTipo()
					|| tipoApropriacao.getTipo() == TiposApropriacao.FaturamentoConvenio.getTipo()
					|| tipoApropriacao.getTipo() == TiposApropriacao.FaturamentoApoio.getTipo()) {
				listaPlanos = servicePlano.getPlanosContasApropriacao(bean.getFilial().getCodigo().toString(),
						String.valueOf(tipoApropriacao.getTipo()), tipoAux, convenio.getCodigo().toString());
			}
			// This falls back to the filial-wide rules, queried with a null convênio.
			if (listaPlanos == null || listaPlanos.size() == 0) {
				listaPlanos = servicePlano.getPlanosContasApropriacao(bean.getFilial().getCodigo().toString(), String
						.valueOf(tipoApropriacao.getTipo()), tipoAux, null);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
					"Não foi possível buscar a Apropriacao Automática (Plano de Contas) do campo: "
							+ tipoApropriacao.toString() + ".\n" + e.getMessage(), e.getStackTrace());
		}
		// With no rules for this type, the method retries with its parent type. With no parent,
		// the bean is returned unchanged.
		if (listaPlanos == null || listaPlanos.size() == 0) {
			if (tipoApropriacao.getPai() != null) {
				return gerarApropriacoesPlanoConta(bean, tipoApropriacao.getPai(), valor, panelPlanoCentro, convenio);
			}
		} else {
			Iterator<ApropriaPlanoContaBean> it = listaPlanos.iterator();
			while (it.hasNext()) {
				ApropriaPlanoContaBean aux = (ApropriaPlanoContaBean) it.next();
				PlanoContaVO auxPlanoVo = aux.getPlanoConta();
				ReceberPagarPlanoContaBean recPagPlano = new ReceberPagarPlanoContaBean();
				recPagPlano.setFilial(bean.getFilial());
				// The bean's VO is taken anew for each share.
				recPagPlano.setReceberPagar((ReceberPagarVO) bean.toVO());
				recPagPlano.setOrigem(getOrigemPadrao(bean.getFilial()));
				recPagPlano.setPlanoConta(auxPlanoVo);
				recPagPlano.setInserir(true);
				// Each share is rounded on its own, HALF_UP to two places. For example, 50% of
				// 0.25 gives 12.5 / 100 = 0.125, stored as 0.13. Two such shares total 0.26, so
				// the shares need not add up to valor.
				BigDecimal perc = new BigDecimal(aux.getPercentualApropriacao().doubleValue());
				perc = perc.multiply(new BigDecimal(valor.doubleValue()));
				perc = perc.divide(new BigDecimal(100), RoundingMode.HALF_UP);
				perc = perc.setScale(2, RoundingMode.HALF_UP);
				recPagPlano.setValor(perc.doubleValue());
				// The parameter is reassigned here, so only the first share takes this branch and
				// builds a new panel. Later shares go to the else branch and reuse that panel. The
				// caller's own reference stays null.
				if (panelPlanoCentro == null) {
					panelPlanoCentro = new PanelPlanoContaCentroCusto(null,
							PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, 0L, 0L, bean.getFilial().getCodigo()
									.toString());
					recPagPlano.setInserir(true);
					panelPlanoCentro.adicionarPlanoConta(recPagPlano, false, true);
					ArrayList<AbstractThreadBean> auxPlanos = panelPlanoCentro.getPlanoContas();
					for (int i = 0; i < auxPlanos.size(); i++) {
						bean.addPlanoConta((ReceberPagarPlanoContaBean) auxPlanos.get(i));
					}
				} else {
					panelPlanoCentro.adicionarPlanoConta(recPagPlano, false, true);
					// This replaces the bean's whole set with everything the panel holds, so plans
					// already on the bean but absent from the panel are dropped.
					bean.setPlanosContas(new HashSet(panelPlanoCentro.getPlanoContas()));
				}
			}
		}
		return bean;
	}

	private static ReceberPagarBean gerarApropriacoesCentroCusto(ReceberPagarBean bean,
			TiposApropriacao tipoApropriacao, Double valor, PanelPlanoContaCentroCusto panelPlanoCentro,
			ConvenioVO convenio) {
		ApropriaCentroCustoService serviceCentro = new ApropriaCentroCustoService();
		Set<ApropriaCentroCustoBean> listaCentros = null;
		try {
			String tipoAux = "";
			tipoAux = (bean.getTipo().equals("R") ? "C" : "D");
			// Unlike the plano de contas version, any non-null convenio triggers the
			// convênio-specific lookup, whatever the type.
			if (convenio != null) {
				listaCentros = serviceCentro.getCentrosCustoApropriacao(bean.getFilial().getCodigo().toString(),
						String.valueOf(tipoApropriacao.getTipo()), tipoAux, convenio.getCodigo().toString());
			}
			if (listaCentros == null || listaCentros.size() == 0) {
				listaCentros = serviceCentro.getCentrosCustoApropriacao(bean.getFilial().getCodigo().toString(), String
						.valueOf(tipoApropriacao.getTipo()), tipoAux, null);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
					"Não foi possível buscar a Apropriacao Automática (Centro de Custo) do campo: "
							+ tipoApropriacao.toString(), e.getStackTrace());
		}
		// No rules for this type means the parent type is tried; with no parent, the bean comes
		// back unchanged.
		if (listaCentros == null || listaCentros.size() == 0) {
			if (tipoApropriacao.getPai() != null) {
				return gerarApropriacoesCentroCusto(bean, tipoApropriacao.getPai(), valor, panelPlanoCentro, convenio);
			}
		} else {
			Iterator<ApropriaCentroCustoBean> it = listaCentros.iterator();
			while (it.hasNext()) {
				ApropriaCentroCustoBean aux = (ApropriaCentroCustoBean) it.next();
				CentroCustoVO auxCentroVo = aux.getCentroCusto();
				ReceberPagarCentroCustoBean recPagCentro = new ReceberPagarCentroCustoBean();
				recPagCentro.setFilial(bean.getFilial());
				recPagCentro.setReceberPagar((ReceberPagarVO) bean.toVO());
				recPagCentro.setOrigem(getOrigemPadrao(bean.getFilial()));
				recPagCentro.setCentroCusto(auxCentroVo);
				recPagCentro.setInserir(true);
				// Same per-share HALF_UP rounding to two places, so the shares need not sum
				// exactly to valor.
				BigDecimal perc = new BigDecimal(aux.getPercentualApropriacao().doubleValue());
				perc = perc.multiply(new BigDecimal(valor.doubleValue()));
				perc = perc.divide(new BigDecimal(100), RoundingMode.HALF_UP);
				perc = perc.setScale(2, RoundingMode.HALF_UP);
				recPagCentro.setValor(perc.doubleValue());
				// As in the plano de contas version, only the first share builds the panel, and
				// later shares reuse it.
				if (panelPlanoCentro == null) {
					panelPlanoCentro = new PanelPlanoContaCentroCusto(null,
							PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, 0L, 0L, bean.getFilial().getCodigo()
									.toString());
					panelPlanoCentro.adicionarCentroCusto(recPagCentro, true);
					ArrayList<AbstractThreadBean> auxCentros = panelPlanoCentro.getCentrosCusto();
					for (int i = 0; i < auxCentros.size(); i++) {
						bean.addCentroCusto((ReceberPagarCentroCustoBean) auxCentros.get(i));
					}
				} else {
					panelPlanoCentro.adicionarCentroCusto(recPagCentro, true);
					// This replaces the bean's whole set of centros de custo with the panel's
					// list.
					bean.setCentrosCusto(new HashSet(panelPlanoCentro.getCentrosCusto()));
				}
			}
		}
		return bean;
	}

	/**
	 * Dispatches on runtime type: any bean that is not a ReceberPagarBean is cast to
	 * LancamentoBean. A null bean is returned as null.
	 */
	private static AbstractThreadBean gerarApropriacoesPlanoConta(AbstractThreadBean bean, PlanoContaVO planoConta,
			Double valor, PanelPlanoContaCentroCusto panelPlanoCentro) {
		if (bean != null) {
			if (bean instanceof ReceberPagarBean) {
				bean = gerarApropriacoesPlanoConta((ReceberPagarBean) bean, planoConta, valor, panelPlanoCentro);
			} else {
				bean = gerarApropriacoesPlanoConta((LancamentoBean) bean, planoConta, valor, panelPlanoCentro);
			}
		}
		return bean;
	}

	/**
	 * Adds one plano de contas share carrying the full valor, unsplit, to the bean through the
	 * panel.
	 */
	private static ReceberPagarBean gerarApropriacoesPlanoConta(ReceberPagarBean bean, PlanoContaVO planoConta,
			Double valor, PanelPlanoContaCentroCusto panelPlanoCentro) {
		ReceberPagarPlanoContaBean recPagPlano = new ReceberPagarPlanoContaBean();
		recPagPlano.setFilial(bean.getFilial());
		recPagPlano.setReceberPagar((ReceberPagarVO) bean.toVO());
		recPagPlano.setOrigem(getOrigemPadrao(bean.getFilial()));
		recPagPlano.setPlanoConta(planoConta);
		recPagPlano.setInserir(true);
		recPagPlano.setValor(valor);
		if (panelPlanoCentro == null) {
			panelPlanoCentro = new PanelPlanoContaCentroCusto(null, PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, 0L,
					0L, bean.getFilial().getCodigo().toString());
			panelPlanoCentro.adicionarPlanoConta(recPagPlano, false, true);
			ArrayList<AbstractThreadBean> auxPlanos = panelPlanoCentro.getPlanoContas();
			for (int i = 0; i < auxPlanos.size(); i++) {
				bean.addPlanoConta((ReceberPagarPlanoContaBean) auxPlanos.get(i));
			}
		} else {
			panelPlanoCentro.adicionarPlanoConta(recPagPlano, false, true);
			bean.setPlanosContas(new HashSet(panelPlanoCentro.getPlanoContas()));
		}
		return bean;
	}

	private static LancamentoBean gerarApropriacoesPlanoConta(LancamentoBean bean, PlanoContaVO planoConta,
			Double valor, PanelPlanoContaCentroCusto panelPlanoCentro) {
		LancamentoPlanoContaBean lanctoPlano = new LancamentoPlanoContaBean();
		lanctoPlano.setFilial(bean.getFilial());
		lanctoPlano.setLancamento((LancamentoVO) bean.toVO());
		lanctoPlano.setOrigem(getOrigemPadrao(bean.getFilial()));
		lanctoPlano.setPlanoConta(planoConta);
		lanctoPlano.setInserir(true);
		lanctoPlano.setValor(valor);
		// Lançamento shares also carry the bean's estação, which the receber/pagar shares do not
		// set.
		lanctoPlano.setEstacao(bean.getEstacao());
		if (panelPlanoCentro == null) {
			panelPlanoCentro = new PanelPlanoContaCentroCusto(null, PanelPlanoContaCentroCusto.TIPO_LANCAMENTO, 0L, 0L,
					bean.getFilial().getCodigo().toString());
			panelPlanoCentro.adicionarPlanoConta(lanctoPlano, false, true);
			ArrayList<AbstractThreadBean> auxPlanos = panelPlanoCentro.getPlanoContas();
			for (int i = 0; i < auxPlanos.size(); i++) {
				bean.addPlanoConta((LancamentoPlanoContaBean) auxPlanos.get(i));
			}
		} else {
			panelPlanoCentro.adicionarPlanoConta(lanctoPlano, false, true);
			bean.setPlanosContas(new HashSet(panelPlanoCentro.getPlanoContas()));
		}
		return bean;
	}

	/**
	 * Same dispatch as for planos de contas: non-ReceberPagarBean beans are cast to
	 * LancamentoBean, and null passes through.
	 */
	private static AbstractThreadBean gerarApropriacoesCentroCusto(AbstractThreadBean bean, CentroCustoVO centroCusto,
			Double valor, PanelPlanoContaCentroCusto panelPlanoCentro) {
		if (bean != null) {
			if (bean instanceof ReceberPagarBean) {
				bean = gerarApropriacoesCentroCusto((ReceberPagarBean) bean, centroCusto, valor, panelPlanoCentro);
			} else {
				bean = gerarApropriacoesCentroCusto((LancamentoBean) bean, centroCusto, valor, panelPlanoCentro);
			}
		}
		return bean;
	}

	private static ReceberPagarBean gerarApropriacoesCentroCusto(ReceberPagarBean bean, CentroCustoVO centroCusto,
			Double valor, PanelPlanoContaCentroCusto panelPlanoCentro) {
		ReceberPagarCentroCustoBean recPagCentro = new ReceberPagarCentroCustoBean();
		recPagCentro.setFilial(bean.getFilial());
		recPagCentro.setReceberPagar((ReceberPagarVO) bean.toVO());
		recPagCentro.setOrigem(getOrigemPadrao(bean.getFilial()));
		recPagCentro.setCentroCusto(centroCusto);
		recPagCentro.setInserir(true);
		recPagCentro.setValor(valor);
		if (panelPlanoCentro == null) {
			panelPlanoCentro = new PanelPlanoContaCentroCusto(null, PanelPlanoContaCentroCusto.TIPO_RECEBER_PAGAR, 0L,
					0L, bean.getFilial().getCodigo().toString());
			panelPlanoCentro.adicionarCentroCusto(recPagCentro, true);
			ArrayList<AbstractThreadBean> auxCentros = panelPlanoCentro.getCentrosCusto();
			for (int i = 0; i < auxCentros.size(); i++) {
				bean.addCentroCusto((ReceberPagarCentroCustoBean) auxCentros.get(i));
			}
		} else {
			panelPlanoCentro.adicionarCentroCusto(recPagCentro, true);
			bean.setCentrosCusto(new HashSet(panelPlanoCentro.getCentrosCusto()));
		}
		return bean;
	}

	private static LancamentoBean gerarApropriacoesCentroCusto(LancamentoBean bean, CentroCustoVO centroCusto,
			Double valor, PanelPlanoContaCentroCusto panelPlanoCentro) {
		LancamentoCentroCustoBean lanctoCentro = new LancamentoCentroCustoBean();
		lanctoCentro.setFilial(bean.getFilial());
		lanctoCentro.setLancamento((LancamentoVO) bean.toVO());
		lanctoCentro.setOrigem(getOrigemPadrao(bean.getFilial()));
		lanctoCentro.setCentroCusto(centroCusto);
		lanctoCentro.setInserir(true);
		lanctoCentro.setValor(valor);
		lanctoCentro.setEstacao(bean.getEstacao());
		if (panelPlanoCentro == null) {
			panelPlanoCentro = new PanelPlanoContaCentroCusto(null, PanelPlanoContaCentroCusto.TIPO_LANCAMENTO, 0L, 0L,
					bean.getFilial().getCodigo().toString());
			panelPlanoCentro.adicionarCentroCusto(lanctoCentro, true);
			ArrayList<AbstractThreadBean> auxCentros = panelPlanoCentro.getCentrosCusto();
			for (int i = 0; i < auxCentros.size(); i++) {
				bean.addCentroCusto((LancamentoCentroCustoBean) auxCentros.get(i));
			}
		} else {
			panelPlanoCentro.adicionarCentroCusto(lanctoCentro, true);
			bean.setCentrosCusto(new HashSet(panelPlanoCentro.getCentrosCusto()));
		}
		return bean;
	}

	/**
	 * Returns null when filial is null or the lookup throws, and callers see both cases alike.
	 */
	public static OrigemVO getOrigemPadrao(FilialVO filial) {
		if (filial != null) {
			try {
				return new OrigemService().getOrigemPadraoEstacao(filial);
			} catch (ThreadDaoException e) {
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Null amounts count as zero. Nenhuma and any type not listed give 0.0. tipo must be non-null.
	 */
	private static Double getValorApropriacao(ReceberPagarBean bean, TiposApropriacao tipo) {
		Double juro = new Double(0);
		Double multa = new Double(0);
		Double acrescimo = new Double(0);
		Double desconto = new Double(0);
		juro = (bean.getValorJuro() == null ? new Double(0) : bean.getValorJuro());
		multa = (bean.getValorMulta() == null ? new Double(0) : bean.getValorMulta());
		acrescimo = (bean.getValorAcrescimo() == null ? new Double(0) : bean.getValorAcrescimo());
		desconto = (bean.getValorDesconto() == null ? new Double(0) : bean.getValorDesconto());
		if (tipo.equals(TiposApropriacao.Nenhuma)) {
			return 0.0;
		}
		if (tipo.equals(TiposApropriacao.Juros)) {
			return juro;
		}
		if (tipo.equals(TiposApropriacao.Multas)) {
			return multa;
		}
		if (tipo.equals(TiposApropriacao.Acrescimos)) {
			return acrescimo;
		}
		if (tipo.equals(TiposApropriacao.Desconto)) {
			return desconto;
		}
		return new Double(0);
	}

	private static Double getValorApropriacao(LancamentoBean bean, TiposApropriacao tipo) {
		Double juro = new Double(0);
		Double multa = new Double(0);
		Double acrescimo = new Double(0);
		Double desconto = new Double(0);
		juro = (bean.getValorJuro() == null ? new Double(0) : bean.getValorJuro());
		multa = (bean.getValorMulta() == null ? new Double(0) : bean.getValorMulta());
		acrescimo = (bean.getValorAcrescimo() == null ? new Double(0) : bean.getValorAcrescimo());
		desconto = (bean.getValorDesconto() == null ? new Double(0) : bean.getValorDesconto());
		if (tipo.equals(TiposApropriacao.Nenhuma)) {
			return 0.0;
		}
		if (tipo.equals(TiposApropriacao.Juros)) {
			return juro;
		}
		if (tipo.equals(TiposApropriacao.Multas)) {
			return multa;
		}
		if (tipo.equals(TiposApropriacao.Acrescimos)) {
			return acrescimo;
		}
		if (tipo.equals(TiposApropriacao.Desconto)) {
			return desconto;
		}
		return new Double(0);
	}

	/**
	 * Chooses the overload by destino's runtime type; anything that is not a ReceberPagarBean must
	 * be a LancamentoBean.
	 */
	public static void copiaPlanoConta(ReceberPagarBean origem, AbstractThreadBean destino,
			PanelPlanoContaCentroCusto pnlPlanoCustoPagamento) {
		if (destino instanceof ReceberPagarBean){
			copiaPlanoConta(origem, (ReceberPagarBean)destino, pnlPlanoCustoPagamento);
		}else{
			copiaPlanoConta(origem, (LancamentoBean)destino, pnlPlanoCustoPagamento);
		}
	}

	/**
	 * Copies the título's plans into the panel, then adds the panel's whole list to destino. The
	 * panel must be non-null, and origem's plans must be a HashSet.
	 */
	private static void copiaPlanoConta(ReceberPagarBean origem, LancamentoBean destino,
			PanelPlanoContaCentroCusto pnlPlanoCustoPagamento) {
		// Irá copiar todos os Planos de Contas do Título para a Baixa
		HashSet<ReceberPagarPlanoContaBean> planosTitulo = (HashSet) origem
				.getPlanosContas();
		EstacaoVO estacao = new EstacaoVO();
		// Variaveis.codigoEstacao must parse as an int. One EstacaoVO is shared by every copy.
		estacao.setCodigo(Integer.parseInt(Variaveis.codigoEstacao));
		
		Iterator it = planosTitulo.iterator();
		while (it.hasNext()) {
			ReceberPagarPlanoContaBean aux = (ReceberPagarPlanoContaBean) it.next();
			// Plans flagged for removal are not copied.
			if (!aux.isRemover()) {
				LancamentoPlanoContaBean novoPgto = new LancamentoPlanoContaBean();
				novoPgto.setInserir(true);
				novoPgto.setEstacao(estacao);
				novoPgto.setFilial(aux.getFilial());
				novoPgto.setLancamento((LancamentoVO) destino.toVO());
				novoPgto.setOrigem(aux.getOrigem());
				novoPgto.setPlanoConta(aux.getPlanoConta());
				novoPgto.setValor(aux.getValor());
				// This depends only on origem, so every pass sets the same debit/credit type
				// before adding.
				if (origem.getTipo().equals(Tipos.tipoReceberPagar("R"))) {
					pnlPlanoCustoPagamento.setTipoDebitoCredito("C");
				} else {
					pnlPlanoCustoPagamento.setTipoDebitoCredito("D");
				}
				pnlPlanoCustoPagamento.adicionarPlanoConta(novoPgto, false, true);
			}
		}
		ArrayList<AbstractThreadBean> listaPlanos = null;
		// Inclui os que foram escolhidos na Tela de Plano de Conta
		listaPlanos = pnlPlanoCustoPagamento.getPlanoContas();
		// The panel's entire list goes to destino, including entries it already held before this
		// call.
		if (listaPlanos != null) {
			for (int i = 0; i < listaPlanos.size(); i++) {
				destino.addPlanoConta((LancamentoPlanoContaBean) listaPlanos.get(i));
			}
		}
	}

}
