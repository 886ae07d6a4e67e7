package evtevex.laboratorio.util;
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
import evtevex.model.vo.financeiro.LancamentoVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;
import evtevex.service.cadastro.financeiro.ApropriaCentroCustoService;
import evtevex.service.cadastro.financeiro.ApropriaPlanoContaService;
import evtevex.service.financeiro.LancamentoCentroCustoService;
import evtevex.service.financeiro.ReceberPagarCentroCustoService;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Static helpers that check and persist plan-of-account and cost-center splits for titles and
 * lancamentos, and remove automatic appropriations from the panel.
 */
public class FinanceiroUtil {

	/**
	 * Verifica se o total dos planos de conta/centros de custo confere com o
	 * total do titulo
	 */
	private static boolean validarPlanosContasCentrosCusto(
			ReceberPagarBean bean) {
		// Error flags are cleared first so a result from an earlier call never survives into this
		// one.
		bean.setPlanoContaErrado(false);
		bean.setCentroCustoErrado(false);

		// A set that is null, empty, or whose every entry is flagged remover counts as not
		// configured; the loop below handles the last case.
		if (bean.getPlanosContas() == null
				|| bean.getPlanosContas().size() == 0)
			bean.setPlanoContaNaoConfigurado(true);
		else
			bean.setPlanoContaNaoConfigurado(false);

		if (bean.getPlanosContas() != null && bean.getPlanosContas().size() > 0) {
			int aux = 0;
			// The getter must return a HashSet, otherwise this cast throws ClassCastException.
			HashSet planos = (HashSet) bean.getPlanosContas();
			Iterator<ReceberPagarPlanoContaBean> it = planos.iterator();
			while (it.hasNext()) {
				ReceberPagarPlanoContaBean recPag = it.next();
				if (!recPag.isRemover())
					aux++;
			}
			if (aux == 0)
				bean.setPlanoContaNaoConfigurado(true);
			else
				bean.setPlanoContaNaoConfigurado(false);
		}

		if (bean.getCentrosCusto() == null
				|| bean.getCentrosCusto().size() == 0)
			bean.setCentroCustoNaoConfigurado(true);
		else
			bean.setCentroCustoNaoConfigurado(false);

		if (bean.getCentrosCusto() != null && bean.getCentrosCusto().size() > 0) {
			int aux = 0;
			HashSet centros = (HashSet) bean.getCentrosCusto();
			Iterator<ReceberPagarCentroCustoBean> it = centros.iterator();
			while (it.hasNext()) {
				ReceberPagarCentroCustoBean recPag = it.next();
				if (!recPag.isRemover())
					aux++;
			}
			if (aux == 0)
				bean.setCentroCustoNaoConfigurado(true);
			else
				bean.setCentroCustoNaoConfigurado(false);
		}

		// When neither plans nor cost centers are configured there is nothing to match, so false
		// is returned and both error flags stay cleared.
		if ((bean.getPlanosContas() != null && !bean
				.isPlanoContaNaoConfigurado())
				|| (bean.getCentrosCusto() != null && !bean
						.isCentroCustoNaoConfigurado())) {

			// valorTotal is read on the next statement, so atualizaTotal runs first when it is
			// null.
			if (bean.getValorTotal() == null)
				atualizaTotal(bean);

			// Total goes through double and is rounded half-up to 2 places, so 99.999 becomes
			// 100.00 before comparison; both sides are compared only after this rounding.
			BigDecimal totalTitulo = new BigDecimal(bean.getValorTotal()
					.doubleValue());
			totalTitulo = totalTitulo.setScale(2, BigDecimal.ROUND_HALF_UP);
			BigDecimal totalPlano = new BigDecimal(0.0);
			BigDecimal totalCentro = new BigDecimal(0.0);
			Iterator itPlano;
			if (!bean.isPlanoContaNaoConfigurado()) {
				for (itPlano = bean.getPlanosContas().iterator(); itPlano
						.hasNext();) {
					ReceberPagarPlanoContaBean rppc = (ReceberPagarPlanoContaBean) itPlano
							.next();
					if (rppc.isRemover())
						continue;
					// A null valor counts as zero.
					BigDecimal valorAux = new BigDecimal(
							rppc.getValor() == null ? 0.0 : rppc.getValor()
									.doubleValue());
					if (rppc.getPlanoConta() != null
							&& rppc.getPlanoConta().getOperacao() != null
							&& rppc.getPlanoConta().getOperacao()
									.equalsIgnoreCase("S")) {
						// Sign rule for titles: with tipo "R", entries whose plan operacao is "S"
						// subtract and all others add; any other tipo reverses both. Example, tipo
						// "R" total 100.00: plans 120.00 (not "S") and 20.00 ("S") give 120.00 -
						// 20.00 = 100.00, a match.
						if (bean.getTipo().equalsIgnoreCase("R")) {
							totalPlano = totalPlano.subtract(valorAux);
						} else {
							totalPlano = totalPlano.add(valorAux);
						}
						continue;
					}
					if (bean.getTipo().equalsIgnoreCase("R"))
						totalPlano = totalPlano.add(valorAux);
					else
						totalPlano = totalPlano.subtract(valorAux);
				}

				totalPlano = totalPlano.setScale(2, BigDecimal.ROUND_HALF_UP);
				// Any difference after rounding, even 0.01, marks the plans as wrong.
				if (totalPlano.doubleValue() != totalTitulo.doubleValue())
					bean.setPlanoContaErrado(true);
			}

			Iterator itCentro;
			if (!bean.isCentroCustoNaoConfigurado()) {
				for (itCentro = bean.getCentrosCusto().iterator(); itCentro
						.hasNext();) {
					ReceberPagarCentroCustoBean rpcc = (ReceberPagarCentroCustoBean) itCentro
							.next();
					if (rpcc.isRemover())
						continue;
					BigDecimal valorAux = new BigDecimal(
							rpcc.getValor() == null ? 0.0 : rpcc.getValor()
									.doubleValue());
					if (rpcc.getCentroCusto() != null
							&& rpcc.getCentroCusto().getOperacao() != null
							&& rpcc.getCentroCusto().getOperacao()
									.equalsIgnoreCase("S")) {
						if (bean.getTipo().equalsIgnoreCase("R")) {
							totalCentro = totalCentro.subtract(valorAux);
						} else {
							totalCentro = totalCentro.add(valorAux);
						}
						continue;
					}
					if (bean.getTipo().equalsIgnoreCase("R"))
						totalCentro = totalCentro.add(valorAux);
					else
						totalCentro = totalCentro.subtract(valorAux);
				}

				totalCentro = totalCentro.setScale(2,
						BigDecimal.ROUND_HALF_UP);
				if (totalCentro.doubleValue() != totalTitulo.doubleValue())
					bean.setCentroCustoErrado(true);
			}
			// True if either side disagrees with the title total; the flags tell which one.
			return bean.isCentroCustoErrado() || bean.isPlanoContaErrado();
		} else {
			return false;
		}
	}

	/**
	 * Verifica se o total dos planos de conta/centros de custo confere com o
	 * total do lançamento
	 */
	private static boolean validarPlanosContasCentrosCusto(LancamentoBean bean) {
		bean.setPlanoContaErrado(false);
		bean.setCentroCustoErrado(false);

		if (bean.getPlanosContas() == null
				|| bean.getPlanosContas().size() == 0)
			bean.setPlanoContaNaoConfigurado(true);
		else
			bean.setPlanoContaNaoConfigurado(false);

		if (bean.getPlanosContas() != null && bean.getPlanosContas().size() > 0) {
			int aux = 0;
			HashSet planos = (HashSet) bean.getPlanosContas();
			Iterator<LancamentoPlanoContaBean> it = planos.iterator();
			while (it.hasNext()) {
				LancamentoPlanoContaBean lancto = it.next();
				if (!lancto.isRemover())
					aux++;
			}
			if (aux == 0)
				bean.setPlanoContaNaoConfigurado(true);
			else
				bean.setPlanoContaNaoConfigurado(false);
		}

		if (bean.getCentrosCusto() == null
				|| bean.getCentrosCusto().size() == 0)
			bean.setCentroCustoNaoConfigurado(true);
		else
			bean.setCentroCustoNaoConfigurado(false);

		if (bean.getCentrosCusto() != null && bean.getCentrosCusto().size() > 0) {
			int aux = 0;
			HashSet centros = (HashSet) bean.getCentrosCusto();
			Iterator<LancamentoCentroCustoBean> it = centros.iterator();
			while (it.hasNext()) {
				LancamentoCentroCustoBean lancto = it.next();
				if (!lancto.isRemover())
					aux++;
			}
			if (aux == 0)
				bean.setCentroCustoNaoConfigurado(true);
			else
				bean.setCentroCustoNaoConfigurado(false);
		}

		if ((bean.getPlanosContas() != null && !bean
				.isPlanoContaNaoConfigurado())
				|| (bean.getCentrosCusto() != null && !bean
						.isCentroCustoNaoConfigurado())) {

			// Lancamento total is rounded to 2 places with Funcoes.arredondar and compared as a
			// double.
			double totalTitulo = Funcoes.arredondar(bean.getValorTotal(), 2);
			BigDecimal totalPlano = new BigDecimal(0);
			BigDecimal totalCentro = new BigDecimal(0);
			Iterator itPlano;
			if (!bean.isPlanoContaNaoConfigurado()) {
				for (itPlano = bean.getPlanosContas().iterator(); itPlano
						.hasNext();) {
					LancamentoPlanoContaBean rppc = (LancamentoPlanoContaBean) itPlano
							.next();
					if (rppc.isRemover())
						continue;
					// Unlike the title version, valor is read without a null check, so every entry
					// not flagged remover must carry a value.
					if (rppc.getPlanoConta() != null
							&& rppc.getPlanoConta().getOperacao() != null
							&& rppc.getPlanoConta().getOperacao()
									.equalsIgnoreCase("S")) {
						// Same sign rule as for titles, but the header tipo that adds non-"S"
						// entries is "C" here, not "R".
						if (bean.getTipo().equalsIgnoreCase("C")) {
							totalPlano = totalPlano.subtract(new BigDecimal(
									rppc.getValor().doubleValue()));
						} else {
							totalPlano = totalPlano.add(new BigDecimal(rppc
									.getValor().doubleValue()));
						}
						continue;
					}
					if (bean.getTipo().equalsIgnoreCase("C"))
						totalPlano = totalPlano.add(new BigDecimal(rppc
								.getValor().doubleValue()));
					else
						totalPlano = totalPlano.subtract(new BigDecimal(rppc
								.getValor().doubleValue()));
				}

				totalPlano = totalPlano.setScale(2, BigDecimal.ROUND_HALF_UP);
				if (totalPlano.doubleValue() != totalTitulo)
					bean.setPlanoContaErrado(true);
			}

			Iterator itCentro;
			if (!bean.isCentroCustoNaoConfigurado()) {
				for (itCentro = bean.getCentrosCusto().iterator(); itCentro
						.hasNext();) {
					LancamentoCentroCustoBean rpcc = (LancamentoCentroCustoBean) itCentro
							.next();
					if (rpcc.isRemover())
						continue;
					if (rpcc.getCentroCusto() != null
							&& rpcc.getCentroCusto().getOperacao() != null
							&& rpcc.getCentroCusto().getOperacao()
									.equalsIgnoreCase("S")) {
						if (bean.getTipo().equalsIgnoreCase("C")) {
							totalCentro = totalCentro.subtract(new BigDecimal(
									rpcc.getValor().doubleValue()));
						} else {
							totalCentro = totalCentro.add(new BigDecimal(rpcc
									.getValor().doubleValue()));
						}
						continue;
					}
					if (bean.getTipo().equalsIgnoreCase("C"))
						totalCentro = totalCentro.add(new BigDecimal(rpcc
								.getValor().doubleValue()));
					else
						totalCentro = totalCentro.subtract(new BigDecimal(rpcc
								.getValor().doubleValue()));
				}

				totalCentro = totalCentro.setScale(2, BigDecimal.ROUND_HALF_UP);
				if (totalCentro.doubleValue() != totalTitulo)
					bean.setCentroCustoErrado(true);
			}
			return bean.isCentroCustoErrado() || bean.isPlanoContaErrado();
		} else {
			return false;
		}
	}

	/**
	 * Anything that is not a ReceberPagarBean is cast to LancamentoBean, so another bean type
	 * throws ClassCastException.
	 */
	public static void insertCentroCusto(AbstractThreadBean bean, String filial,
			String filiais) throws Exception {
		if (bean instanceof ReceberPagarBean)
			insertCentroCusto((ReceberPagarBean) bean, filial, filiais);
		else
			insertCentroCusto((LancamentoBean) bean, filial, filiais);
	}

	private static void insertCentroCusto(ReceberPagarBean bean, String filial,
			String filiais) throws Exception {
		Set centros = bean.getCentrosCusto();
		Iterator it;
		ReceberPagarCentroCustoService centroService;
		int codigo;
		ReceberPagarCentroCustoBean recpag;

		// A null set means nothing is written; an empty set runs both loops with no effect.
		if (centros != null) {
			// obtem o maior codigo ja usado
			for (it = centros.iterator(), centroService = new ReceberPagarCentroCustoService(), codigo = 0; it
					.hasNext();) {
				recpag = (ReceberPagarCentroCustoBean) it.next();
				if (recpag.getCodigo() != null
						&& recpag.getCodigo().doubleValue() > codigo)
					codigo = recpag.getCodigo();
			}

			// New entries are numbered from one above the highest existing codigo. Example:
			// existing codes 3 and 7 give new entries 8, 9, and so on. Entries to insert with
			// valor 0 or below are neither inserted nor numbered.
			for (codigo++, it = centros.iterator(); it.hasNext();) {
				recpag = (ReceberPagarCentroCustoBean) it.next();
				// Every entry, whatever its flags, gets the parent title VO before any service
				// call.
				recpag.setReceberPagar((ReceberPagarVO) bean.toVO());
				// remover is tested first, so an entry flagged both remover and inserir is
				// deleted, not inserted.
				if (recpag.isRemover()) {
					centroService.delete(recpag, 2, null, null);
				} else if (recpag.isInserir() && recpag.getValor() > 0.0D) {
					recpag.setCodigo(new Integer(codigo));
					centroService.insert(recpag, 0, null, null);
					codigo++;
				} else if (recpag.isAlterar()) {
					centroService.update(recpag, 1, null, null);
				}
			}

		}
	}

	public static void insertCentroCusto(LancamentoBean bean, String filial,
			String filiais) throws Exception {
		Set centros = bean.getCentrosCusto();
		Iterator it;
		LancamentoCentroCustoService centroService;
		int codigo;
		LancamentoCentroCustoBean lanc;

		if (centros != null) {
			codigo = 0;
			for (codigo++, it = centros.iterator(), centroService = new LancamentoCentroCustoService(); it
					.hasNext();) {
				lanc = (LancamentoCentroCustoBean) it.next();
				lanc.setLancamento((LancamentoVO) bean.toVO());
				if (lanc.isRemover()) {
					centroService.delete(lanc, 2, filial, filiais);
				} else if (lanc.isInserir() && lanc.getValor() > 0) {
					// No codigo is set here; only the station is set from the header before
					// insert.
					lanc.setEstacao(bean.getEstacao());
					centroService.insert(lanc, 0, filial, filiais);
					codigo++;
				} else if (lanc.isAlterar()) {
					centroService.update(lanc, 1, filial, filiais);
				}
			}

		}
	}

	// APROPRIAÇÃO ########################################################//

	public static AbstractThreadBean removerApropriacoes(LancamentoBean bean,
			TiposApropriacao tipoApropriacao,
			PanelPlanoContaCentroCusto panelPlanoCentro, Double valor) {
		// With any null argument the bean is returned unchanged and the panel is not touched.
		if (bean == null || tipoApropriacao == null || panelPlanoCentro == null)
			return bean;

		// Plans are removed before cost centers; each step climbs its own parent chain
		// independently.
		bean = removerApropriacoesPlanoConta(bean, tipoApropriacao,
				panelPlanoCentro);
		bean = removerApropriacoesCentroCusto(bean, tipoApropriacao,
				panelPlanoCentro, valor);
		return bean;
	}

	private static LancamentoBean removerApropriacoesPlanoConta(
			LancamentoBean bean, TiposApropriacao tipoApropriacao,
			PanelPlanoContaCentroCusto panelPlanoCentro) {
		Set<ApropriaPlanoContaBean> listaPlanos = null;

		/*
		 * verifica se esta apropriacao tem Plano configurado e obtem a lista de
		 * planos
		 */
		ApropriaPlanoContaService servicePlano = new ApropriaPlanoContaService();
		try {
			listaPlanos = servicePlano.getPlanosContasApropriacao(bean
					.getFilial().getCodigo().toString(), String
					.valueOf(tipoApropriacao.getTipo()), bean.getTipo(), null);
		} catch (Exception e) {
			// After a failed lookup the message is shown and listaPlanos stays null, so execution
			// falls through to the parent lookup as if the list were empty.
			ErrorLogger
					.mostraMensagem(
							Laboratorio.getInstancia(),
							"Não foi possível remover a Apropriacao Automática (Plano de Contas) do campo: "
									+ tipoApropriacao.toString() + ".\n"
									+ e.getMessage(), e.getStackTrace());
		}

		/*
		 * quando nao houver apropriacao automatica deste tipo ira verificar
		 * para seu tipoPai, caso tenha
		 */
		if (listaPlanos == null || listaPlanos.size() == 0) {
			// Climbs the getPai chain until some level has entries or no parent is left; only the
			// nearest level with entries is removed, never its ancestors.
			if (tipoApropriacao.getPai() != null)
				return removerApropriacoesPlanoConta(bean, tipoApropriacao
						.getPai(), panelPlanoCentro);
			else
				return bean;

		}

		for (Iterator<ApropriaPlanoContaBean> it = listaPlanos.iterator(); it
				.hasNext();) {
			ApropriaPlanoContaBean aux = it.next();
			// Entries without a plan are skipped; the rest are removed from the panel by reduzido
			// together with the code from getOrigemPadrao for the bean's filial.
			if (aux.getPlanoConta() != null)
				panelPlanoCentro.removerPlanoConta(aux.getPlanoConta()
						.getReduzido(), getOrigemPadrao(bean.getFilial())
						.getCodigo());
			else
				continue;
		}

		return bean;
	}

	private static LancamentoBean removerApropriacoesCentroCusto(
			LancamentoBean bean, TiposApropriacao tipoApropriacao,
			PanelPlanoContaCentroCusto panelPlanoCentro, Double valor) {
		Set<ApropriaCentroCustoBean> listaCentros = null;

		/*
		 * verifica se esta apropriacao tem Centro de Custo configurado e obtem
		 * a lista de centros
		 */
		ApropriaCentroCustoService serviceCentro = new ApropriaCentroCustoService();
		try {
			listaCentros = serviceCentro.getCentrosCustoApropriacao(bean
					.getFilial().getCodigo().toString(), String
					.valueOf(tipoApropriacao.getTipo()), bean.getTipo(), null);
		} catch (Exception e) {
			ErrorLogger
					.mostraMensagem(
							Laboratorio.getInstancia(),
							"Não foi possível remover a Apropriacao Automática (Centro de Custo) do campo: "
									+ tipoApropriacao.toString() + ".\n"
									+ e.getMessage(), e.getStackTrace());
		}

		/*
		 * quando nao houver apropriacao automatica deste tipo ira verificar
		 * para seu tipoPai, caso tenha
		 */
		if (listaCentros == null || listaCentros.size() == 0) {
			if (tipoApropriacao.getPai() != null)
				return removerApropriacoesCentroCusto(bean, tipoApropriacao
						.getPai(), panelPlanoCentro, valor);
			else
				return bean;
		}

		for (Iterator<ApropriaCentroCustoBean> it = listaCentros.iterator(); it
				.hasNext();) {
			ApropriaCentroCustoBean aux = it.next();
			// valor is passed only to cost-center removal; plan removal takes no value.
			if (aux.getCentroCusto() != null)
				panelPlanoCentro.removerCentroCusto(aux.getCentroCusto()
						.getReduzido(), getOrigemPadrao(bean.getFilial())
						.getCodigo(), valor);
			else
				continue;
		}

		return bean;
	}

	public static AbstractThreadBean removerApropriacoes(
			ReceberPagarBean bean, TiposApropriacao tipoApropriacao,
			PanelPlanoContaCentroCusto panelPlanoCentro, Double valor) {
		if (bean == null || tipoApropriacao == null || panelPlanoCentro == null)
			return bean;

		bean = removerApropriacoesPlanoConta(bean, tipoApropriacao,
				panelPlanoCentro);
		bean = removerApropriacoesCentroCusto(bean, tipoApropriacao,
				panelPlanoCentro, valor);
		return bean;
	}

	private static ReceberPagarBean removerApropriacoesPlanoConta(
			ReceberPagarBean bean, TiposApropriacao tipoApropriacao,
			PanelPlanoContaCentroCusto panelPlanoCentro) {
		Set<ApropriaPlanoContaBean> listaPlanos = null;
		/*
		 * verifica se esta apropriacao tem Plano configurado e obtem a lista de
		 * planos
		 */
		ApropriaPlanoContaService servicePlano = new ApropriaPlanoContaService();
		String tipoAux;
		try {
			// Titles look up appropriations by "C" for tipo "R" and "D" for any other tipo;
			// lancamentos pass their own tipo unchanged. A null tipo throws inside the try and is
			// reported like a lookup failure.
			tipoAux = bean.getTipo().equals("R") ? "C" : "D";
			listaPlanos = servicePlano.getPlanosContasApropriacao(bean
					.getFilial().getCodigo().toString(), String
					.valueOf(tipoApropriacao.getTipo()), tipoAux, null);
		} catch (Exception e) {
			ErrorLogger
					.mostraMensagem(
							Laboratorio.getInstancia(),
							"Não foi possível remover a Apropriacao Automática (Plano de Contas) do campo: "
									+ tipoApropriacao.toString(), e
									.getStackTrace());
		}

		/*
		 * quando nao houver apropriacao automatica deste tipo ira verificar
		 * para seu tipoPai, caso tenha
		 */
		if (listaPlanos == null || listaPlanos.size() == 0) {
			if (tipoApropriacao.getPai() != null)
				return removerApropriacoesPlanoConta(bean, tipoApropriacao
						.getPai(), panelPlanoCentro);
			else
				return bean;
		}

		for (Iterator<ApropriaPlanoContaBean> it = listaPlanos.iterator(); it
				.hasNext();) {
			ApropriaPlanoContaBean aux = it.next();
			if (aux.getPlanoConta() != null)
				panelPlanoCentro.removerPlanoConta(aux.getPlanoConta()
						.getReduzido(), getOrigemPadrao(bean.getFilial())
						.getCodigo());
			else
				continue;
		}

		return bean;
	}

}
