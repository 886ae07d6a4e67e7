package evtevex.laboratorio.util;

import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.laboratorio.financeiro.util.TiposApropriacao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.ContaCorrenteBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.vo.cadastro.ConvenioVO;

/**
 * Static helpers that build financial apportionments on a ReceberPagarBean and keep the
 * plan/centre panel in step.
 */
public class FinanceiroUtil {

	/**
	 * Rebuilds every apportionment of a receivable/payable: clears the typed entries and the
	 * panel, books the full total on the branch's default cash account, and then books typed
	 * entries only for whichever side (plan of accounts or cost centre) that account could not
	 * supply. Callers must use the returned bean, since each helper returns the bean to continue
	 * with.
	 */
	private static AbstractThreadBean gerarApropriacoes(ReceberPagarBean bean, PanelPlanoContaCentroCusto panelPlanoContaCentroCusto, int tipoApropriacao, ConvenioVO convenio) {
		
		// These flags record which side the cash account already covers. They stay false when no
		// cash account exists.
		boolean haApropCaixaPlano = false;
		boolean haApropCaixaCentro = false;
		
		//limpar todos os lancamentos de impostos, juros, acrescimos, descontos, ...
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.Taxa, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.ImpostosIRRF, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.ImpostosISS, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.ImpostosPIS, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.ImpostosCSLL, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.ImpostosCOFINS, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.ImpostosINSS, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.FaturamentoConvenio, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.Juros, panelPlanoContaCentroCusto, Double.MAX_VALUE); 
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.Desconto, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.Acrescimos, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.Multas, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.Frete, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.ImpostosISSRetido, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.ImpostosINSSRetido, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.ImpostosCOFINSRetido, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.ImpostosCSLLRetido, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.ImpostosIRRFRetido, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		bean = (ReceberPagarBean) removerApropriacoes(bean, TiposApropriacao.ImpostosPISRetido, panelPlanoContaCentroCusto, Double.MAX_VALUE);
		
		// The panel is emptied only after the per-type removals above, which still receive it.
		// Both lists start empty before anything is regenerated.
		panelPlanoContaCentroCusto.removerTodosPlanosContas();
		panelPlanoContaCentroCusto.removerTodosCentrosCusto();
		
		// The branch and its code must be non-null here. A null return means the branch has no
		// default cash account, and every amount is then booked by type below.
		ContaCorrenteBean beanCC = getContaCaixaPadrao(bean.getFilial().getCodigo().toString());
		
		
		//apropriações no Plano de contas/centro de custo no CAIXA da filial
		if (beanCC != null) {
			// Only "R", in any case, is treated as receivable. Every other value falls to the
			// payable branch, and a null type throws.
			if(bean.getTipo().equalsIgnoreCase("R")){
				//receber
				
				if (beanCC.getPlanoReceita() != null) {
					// The whole total goes to a single revenue plan. Setting the flag stops any
					// per-type plan entries from being booked later.
					bean = gerarApropriacoesPlanoConta(bean, beanCC.getPlanoReceita(), bean.getValorTotal(), panelPlanoContaCentroCusto);
					haApropCaixaPlano = true;
				}
				
				if (beanCC.getCentroCredito() != null) {
					// The whole total goes to a single credit centre. Setting the flag stops any
					// per-type centre entries from being booked later.
					bean = gerarApropriacoesCentroCusto(bean, beanCC.getCentroCredito(), bean.getValorTotal(), panelPlanoContaCentroCusto);
					haApropCaixaCentro = true;
				}
				
			} else {
				//pagar
				if (beanCC.getPlanoDespesa() != null) {
					// The payable side mirrors the receivable side, using the expense plan instead
					// of the revenue plan.
					bean = gerarApropriacoesPlanoConta(bean, beanCC.getPlanoDespesa(), bean.getValorTotal(), panelPlanoContaCentroCusto);
					haApropCaixaPlano = true;
				}
				
				// The payable side books the total on the debit centre rather than the credit
				// centre.
				if (beanCC.getCentroDebito() != null) {
					bean = gerarApropriacoesCentroCusto(bean, beanCC.getCentroDebito(), bean.getValorTotal(), panelPlanoContaCentroCusto);
					haApropCaixaCentro = true;
				}
				
			}
		}
		
		// Per-type entries cover only the side the cash account left empty. For example, a
		// receivable whose cash account has a revenue plan but no credit centre runs the calls
		// below with geraPlano=false and geraCentro=true. When both sides were booked, nothing
		// below runs.
		if (!haApropCaixaPlano || !haApropCaixaCentro) {
			// Only 0, 2 and 3 are handled. Any other value leaves just the cash-account entries
			// booked above.
			if (tipoApropriacao == 0) {
			
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.Taxa, bean.getTaxa(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosIRRF, bean.getIrrfValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosISS, bean.getIssValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosPIS, bean.getPisValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosCSLL, bean.getCsllValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosCOFINS, bean.getCofinsValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				
					bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosINSS, bean.getInssValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
					bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosISSRetido, bean.getIssRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
					bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosINSSRetido, bean.getInssRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
					bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosCOFINSRetido, bean.getCofinsRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
					bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosCSLLRetido, bean.getCsllRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
					bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosIRRFRetido, bean.getIrrfRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
					bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosPISRetido, bean.getPisRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);

				
			} else if (tipoApropriacao == 2) {
	
				// With no convenio, neither billing entry is booked and only the tax and freight
				// amounts below are booked. This branch books the billing entry with getValor(),
				// not getValorTotal().
				if (convenio != null && convenio.getLabApoio()) {
					bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.FaturamentoApoio, bean.getValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, convenio);
				} else if (convenio != null && !convenio.getLabApoio()) {
					bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.FaturamentoConvenio, bean.getValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, convenio);
				}
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosIRRF, bean.getIrrfValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosISS, bean.getIssValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosPIS, bean.getPisValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosCSLL, bean.getCsllValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosCOFINS, bean.getCofinsValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosINSS, bean.getInssValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosIPI, bean.getValorIpi(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosICMS, bean.getValorIcms(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.Frete, bean.getValorFrete(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);

				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosISSRetido, bean.getIssRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosINSSRetido, bean.getInssRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosCOFINSRetido, bean.getCofinsRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosCSLLRetido, bean.getCsllRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosIRRFRetido, bean.getIrrfRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosPISRetido, bean.getPisRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);

			
			} else if (tipoApropriacao == 3) {
				// valores nulos contam como zero
				
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.Taxa, bean.getTaxa() == null ? 0 : bean.getTaxa(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.Juros, bean.getValorJuro() == null ? 0 : bean.getValorJuro(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.Desconto, bean.getValorDesconto() == null ? 0 : bean.getValorDesconto(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.Acrescimos, bean.getValorAcrescimo() == null ? 0 : bean.getValorAcrescimo(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.Multas, bean.getValorMulta() == null ? 0 : bean.getValorMulta(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);

				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosIRRF, bean.getIrrfValor() == null ? 0 : bean.getIrrfValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosISS, bean.getIssValor() == null ? 0 : bean.getIssValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosPIS, bean.getPisValor() == null ? 0 : bean.getPisValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosCSLL, bean.getCsllValor() == null ? 0 : bean.getCsllValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosCOFINS, bean.getCofinsValor()== null ? 0 : bean.getCofinsValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosINSS, bean.getInssValor()== null ? 0 : bean.getInssValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);

				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosISSRetido, bean.getIssRetidoValor()== null ? 0 : bean.getIssRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosINSSRetido, bean.getInssRetidoValor()== null ? 0 : bean.getInssRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosCOFINSRetido, bean.getCofinsRetidoValor()== null ? 0 : bean.getCofinsRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosCSLLRetido, bean.getCsllRetidoValor()== null ? 0 : bean.getCsllRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosIRRFRetido, bean.getIrrfRetidoValor()== null ? 0 : bean.getIrrfRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);
				bean = (ReceberPagarBean) gerarApropriacoes(bean, TiposApropriacao.ImpostosPISRetido, bean.getPisRetidoValor()== null ? 0 : bean.getPisRetidoValor(), panelPlanoContaCentroCusto, !haApropCaixaPlano, !haApropCaixaCentro, null);

				
			}
		}
		
		return bean;
	}

	/**
	 * Books one typed amount on the plan side and/or the cost-centre side. A null bean, type or
	 * amount, or an amount of zero or less (e.g. 0.0 or -5.0), returns the bean untouched, so
	 * callers may pass unset amounts directly.
	 */
	private static AbstractThreadBean gerarApropriacoes(ReceberPagarBean bean, TiposApropriacao tipoApropriacao, Double valor, PanelPlanoContaCentroCusto panelPlanoCentro, boolean geraPlano, boolean geraCentro, ConvenioVO convenio) {
		if (bean == null || tipoApropriacao == null || valor == null || valor <= 0)
			return bean;
		if (geraPlano) {
			// The plan side is booked before the centre side. Each call receives the bean returned
			// by the previous one.
			bean = gerarApropriacoesPlanoConta(bean, tipoApropriacao, valor, panelPlanoCentro, convenio);
		}
		if (geraCentro) {
			bean = gerarApropriacoesCentroCusto(bean, tipoApropriacao, valor, panelPlanoCentro, convenio);
		}
		return bean;
	}

}
