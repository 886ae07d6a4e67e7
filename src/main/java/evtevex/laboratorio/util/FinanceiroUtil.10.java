package evtevex.laboratorio.util;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.laboratorio.financeiro.util.TiposApropriacao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.ApropriaCentroCustoBean;
import evtevex.model.bean.cadastro.financeiro.ApropriaPlanoContaBean;
import evtevex.model.bean.cadastro.financeiro.ContaCorrenteBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.cadastro.financeiro.ApropriaCentroCustoService;
import evtevex.service.cadastro.financeiro.ApropriaPlanoContaService;
import evtevex.util.logger.ErrorLogger;
import java.util.Iterator;
import java.util.Set;

public class FinanceiroUtil {
    /**
     * Removes from the panel the centres of cost configured for this type, or its nearest
     * configured ancestor. Each removal uses valor and the filial's default origin code. The bean
     * itself is returned as given.
     */
    private static ReceberPagarBean removerApropriacoesCentroCusto(ReceberPagarBean bean, TiposApropriacao tipoApropriacao, PanelPlanoContaCentroCusto panelPlanoCentro, Double valor) {
        ApropriaCentroCustoService serviceCentro = new ApropriaCentroCustoService();
        Set<ApropriaCentroCustoBean> listaCentros = null;
        try {
            // ReceberPagarBean tipo "R" is queried as "C" and any other value as "D". getTipo()
            // must be non-null.
            String tipoAux = bean.getTipo().equals("R")?"C":"D";
            listaCentros = serviceCentro.getCentrosCustoApropriacao(bean.getFilial().getCodigo().toString(), String.valueOf(tipoApropriacao.getTipo()),  tipoAux, null);
        } catch(Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível remover a Apropriacao Automática (Centro de Custo) do campo: "+ tipoApropriacao.toString(), e.getStackTrace());
        }
        // An empty result or a failed lookup falls back to the parent type, recursing until a type
        // with entries is found or getPai() is null.
        if (listaCentros == null || listaCentros.size() == 0) {
            if (tipoApropriacao.getPai() != null)
                return removerApropriacoesCentroCusto(bean, tipoApropriacao.getPai(), panelPlanoCentro, valor);
        } else {
            Iterator<ApropriaCentroCustoBean> it = listaCentros.iterator();
            while (it.hasNext()) {
                ApropriaCentroCustoBean aux = it.next();
                // Configuration rows without a centre are skipped.
                if (aux.getCentroCusto() != null)
                    panelPlanoCentro.removerCentroCusto(aux.getCentroCusto().getReduzido(), getOrigemPadrao(bean.getFilial()).getCodigo(), valor);
            }
            return bean;
        }
        // Reached when no level had configuration; the panel is left untouched.
        return bean;
    }
    /**
     * True when every plan and centre configured for the type is present in the panel. A null
     * argument returns true without any lookup.
     */
    public static boolean haApropriacoes(AbstractThreadBean bean, TiposApropriacao tipoApropriacao, PanelPlanoContaCentroCusto panelPlanoCentro) {
        boolean haApropriacoes = true;
        if (bean == null || tipoApropriacao == null || panelPlanoCentro == null)
            return haApropriacoes;
        haApropriacoes = haApropriacoesPlanoConta(bean, tipoApropriacao, panelPlanoCentro);
        // The centre-of-cost check is called before the && so it always runs. Both lookups
        // therefore execute, and both can log a failure message.
        haApropriacoes = haApropriacoesCentroCusto(bean, tipoApropriacao, panelPlanoCentro) && haApropriacoes;
        return haApropriacoes;
    }
    private static boolean haApropriacoesPlanoConta(AbstractThreadBean bean, TiposApropriacao tipoApropriacao, PanelPlanoContaCentroCusto panelPlanoCentro) {
        ApropriaPlanoContaService servicePlano = new ApropriaPlanoContaService();
        Set<ApropriaPlanoContaBean> listaPlanos = null;
        String tipoAux = "";
        FilialVO filialAux = null;
        try {
            // Any bean that is not a ReceberPagarBean is cast to LancamentoBean. A
            // ClassCastException here is caught below and treated like an empty lookup.
            if (bean instanceof ReceberPagarBean) {
                ReceberPagarBean aux = (ReceberPagarBean)bean;
    			filialAux = aux.getFilial();
    			tipoAux = aux.getTipo().equals("R")?"C":"D";
                listaPlanos = servicePlano.getPlanosContasApropriacao(aux.getFilial().getCodigo().toString(), String.valueOf(tipoApropriacao.getTipo()),  tipoAux, null);
            } else {
                LancamentoBean aux = (LancamentoBean)bean;
    			filialAux = aux.getFilial();
                // LancamentoBean tipo is passed to the query unchanged, with no R-to-C mapping.
                tipoAux = aux.getTipo();
            	listaPlanos = servicePlano.getPlanosContasApropriacao(aux.getFilial().getCodigo().toString(), String.valueOf(tipoApropriacao.getTipo()),  tipoAux, null);
            }
        } catch(Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar a Apropriacao Automática (Plano de Contas) de: "+ tipoApropriacao.toString(), e.getStackTrace());
        }
        if (listaPlanos == null || listaPlanos.size() == 0) {
            if (tipoApropriacao.getPai() != null)
                return haApropriacoesPlanoConta(bean, tipoApropriacao.getPai(), panelPlanoCentro);
        } else {
            Iterator<ApropriaPlanoContaBean> it = listaPlanos.iterator();
            boolean haApropriacao = true;
            while (it.hasNext()) {
                ApropriaPlanoContaBean aux = it.next();
                if (aux.getPlanoConta() != null) {
                    // Returns false at the first configured plan the panel lacks. Entries with a
                    // null plan are skipped, so a list of only null entries yields true.
                    haApropriacao = panelPlanoCentro.haPlanoConta(aux.getPlanoConta().getReduzido(), getOrigemPadrao(filialAux).getCodigo()) && haApropriacao;
                    if (!haApropriacao)
                        return false;
                }
            }
            // Reached only when every non-null plan was found in the panel.
            return haApropriacao;
        }
        // When neither the type nor any ancestor has configuration, nothing is required and the
        // check passes.
        return true;
    }
    /**
     * True when plan-of-accounts apportionment exists for the type or any ancestor. A lookup
     * failure is logged and treated as none at that level.
     */
    public static boolean isApropriacaoPlanoContasConfigurada(AbstractThreadBean bean, TiposApropriacao tipoApropriacao) {
        Set<ApropriaPlanoContaBean> listaPlanos = null;
        ApropriaPlanoContaService servicePlano = new ApropriaPlanoContaService();
        String tipoAux = "";
        try {
            if (bean instanceof ReceberPagarBean) {
                ReceberPagarBean aux = (ReceberPagarBean)bean;
    			tipoAux = aux.getTipo().equals("R")?"C":"D";
                listaPlanos = servicePlano.getPlanosContasApropriacao(aux.getFilial().getCodigo().toString(), String.valueOf(tipoApropriacao.getTipo()),  tipoAux, null);
            } else {
                LancamentoBean aux = (LancamentoBean)bean;
                tipoAux = aux.getTipo();
            	listaPlanos = servicePlano.getPlanosContasApropriacao(aux.getFilial().getCodigo().toString(), String.valueOf(tipoApropriacao.getTipo()),  tipoAux, null);
            }
        } catch(Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar a Apropriacao Automática (Plano de Contas) de: "+ tipoApropriacao.toString(), e.getStackTrace());
        }
        // Configured means this type or any ancestor has at least one entry, even if that entry's
        // plan is null.
        if (listaPlanos  != null && listaPlanos.size() > 0) {
            return true;
        } else {
            if (tipoApropriacao.getPai() != null)
                return isApropriacaoPlanoContasConfigurada(bean, tipoApropriacao.getPai());
        }
        return false;
    }
    private static boolean haApropriacoesCentroCusto(AbstractThreadBean bean, TiposApropriacao tipoApropriacao, PanelPlanoContaCentroCusto panelPlanoCentro) {
        ApropriaCentroCustoService serviceCentro = new ApropriaCentroCustoService();
        Set<ApropriaCentroCustoBean> listaCentros = null;
        String tipoAux = "";
        FilialVO filialAux = null;
        try {
            if (bean instanceof ReceberPagarBean) {
                ReceberPagarBean aux = (ReceberPagarBean)bean;
    			filialAux = aux.getFilial();
    			tipoAux = aux.getTipo().equals("R")?"C":"D";
            	listaCentros = serviceCentro.getCentrosCustoApropriacao(aux.getFilial().getCodigo().toString(), String.valueOf(tipoApropriacao.getTipo()),  tipoAux, null);
            } else {
                LancamentoBean aux = (LancamentoBean)bean;
    			filialAux = aux.getFilial();
                tipoAux = aux.getTipo();
                listaCentros = serviceCentro.getCentrosCustoApropriacao(aux.getFilial().getCodigo().toString(), String.valueOf(tipoApropriacao.getTipo()),  tipoAux, null);
            }
        } catch(Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar a Apropriacao Automática (Centro de Custo) de: "+ tipoApropriacao.toString(), e.getStackTrace());
        }
        if (listaCentros == null || listaCentros.size() == 0) {
            if (tipoApropriacao.getPai() != null)
                return haApropriacoesCentroCusto(bean, tipoApropriacao.getPai(), panelPlanoCentro);
        } else {
            Iterator<ApropriaCentroCustoBean> it = listaCentros.iterator();
            boolean haApropriacoes = true;
            while (it.hasNext()) {
                ApropriaCentroCustoBean aux = it.next();
                if (aux.getCentroCusto() != null) {
                    // Stops at the first configured centre the panel lacks. Null centre entries
                    // are ignored.
                    haApropriacoes = panelPlanoCentro.haCentroCusto(aux.getCentroCusto().getReduzido(), getOrigemPadrao(filialAux).getCodigo()) && haApropriacoes;
                    if (!haApropriacoes)
                        return false;
                }
            }
            // Reached only when every non-null centre was found in the panel.
            return haApropriacoes;
        }
        // No configuration at any level counts as satisfied.
        return true;
    }
    /**
     * Centre-of-cost counterpart of isApropriacaoPlanoContasConfigurada, with the same ancestor
     * fallback.
     */
    public static boolean isApropriacaoCentroCustoConfigurada(AbstractThreadBean bean, TiposApropriacao tipoApropriacao) {
        ApropriaCentroCustoService serviceCentro = new ApropriaCentroCustoService();
        Set<ApropriaCentroCustoBean> listaCentros = null;
        String tipoAux = "";
        try {
            if (bean instanceof ReceberPagarBean) {
                ReceberPagarBean aux = (ReceberPagarBean)bean;
    			tipoAux = aux.getTipo().equals("R")?"C":"D";
            	listaCentros = serviceCentro.getCentrosCustoApropriacao(aux.getFilial().getCodigo().toString(), String.valueOf(tipoApropriacao.getTipo()),  tipoAux, null);
            } else {
                LancamentoBean aux = (LancamentoBean)bean;
                tipoAux = aux.getTipo();
                listaCentros = serviceCentro.getCentrosCustoApropriacao(aux.getFilial().getCodigo().toString(), String.valueOf(tipoApropriacao.getTipo()),  tipoAux, null);
            }
        } catch(Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar a Apropriacao Automática (Centro de Custo) de: "+ tipoApropriacao.toString(), e.getStackTrace());
        }
        // Same rule as the plan check: any entry at this level or an ancestor counts.
        if (listaCentros  != null && listaCentros.size() > 0) {
            return true;
        } else {
            if (tipoApropriacao.getPai() != null)
                return isApropriacaoCentroCustoConfigurada(bean, tipoApropriacao.getPai());
        }
        return false;
    }
    /**
     * Builds a standalone lançamento panel with a null parent and zero ids for the bean's filial,
     * then generates apportionments on it.
     */
    public static AbstractThreadBean gerarApropriacoes(LancamentoBean bean, int tipoApropriacao) {
        // getFilial() and its código must be non-null here.
        PanelPlanoContaCentroCusto panel = new PanelPlanoContaCentroCusto(null, PanelPlanoContaCentroCusto.TIPO_LANCAMENTO, 0L, 0L, bean.getFilial().getCodigo().toString());
        return gerarApropriacoes(bean, panel, tipoApropriacao);
    }
    private static AbstractThreadBean gerarApropriacoes(LancamentoBean bean, PanelPlanoContaCentroCusto panelPlanoCentro, int tipoApropriacao) {
        boolean haApropCaixaPlano = false;
        boolean haApropCaixaCentro = false;
        // Type 4 keeps whatever is already in the panel. Every other type first strips all the
        // listed apropriação types and then clears the panel entirely, so entries are regenerated
        // from scratch.
        if (tipoApropriacao != 4) {
        	// Double.MAX_VALUE is passed as the amount, so no finite entry value is below the
        	// limit.
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.Juros, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.Desconto, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.Acrescimos, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.Multas, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoDinheiro, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoCheque, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoCartaoDebito, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoCartaoCredito, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoChequeCaucao, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoChequePreDatado, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoPagamentoOnline, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoOutros, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoPromissoria, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.EstornoBalcao, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoBoleto, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoDebitoAutomatico, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoDepositoBancario, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoDescontoFolha, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoTransferencia, panelPlanoCentro, Double.MAX_VALUE);
        	bean = (LancamentoBean)removerApropriacoes(bean, TiposApropriacao.RecebimentoBalcaoPix, panelPlanoCentro, Double.MAX_VALUE);
        	// Clears every plan and centre, including those not tied to the types removed above.
        	panelPlanoCentro.removerTodosPlanosContas();
        	panelPlanoCentro.removerTodosCentrosCusto();
        }
        // The filial's default cash account takes precedence. Where it defines a plan or centre,
        // the full valorTotal is apportioned to it, and that side is skipped in the per-type step
        // below.
        ContaCorrenteBean beanCC = getContaCaixaPadrao(bean.getFilial().getCodigo().toString());        
        if (beanCC != null) {
        	// Tipo "C" (any case) uses the receita plan and credit centre. Every other tipo uses
        	// the despesa plan and debit centre.
        	if (bean.getTipo().equalsIgnoreCase("C")) {
            	if (beanCC.getPlanoReceita() != null) {
            		bean = gerarApropriacoesPlanoConta(bean, beanCC.getPlanoReceita(), bean.getValorTotal(), panelPlanoCentro);
            		haApropCaixaPlano = true;
            	}
            	if (beanCC.getCentroCredito() != null) {
            		bean = gerarApropriacoesCentroCusto(bean, beanCC.getCentroCredito(), bean.getValorTotal(), panelPlanoCentro);
            		haApropCaixaCentro = true;
            	}
        	} else {
            	if (beanCC.getPlanoDespesa() != null) {
            		bean = gerarApropriacoesPlanoConta(bean, beanCC.getPlanoDespesa(), bean.getValorTotal(), panelPlanoCentro);
            		haApropCaixaPlano = true;
            	}
            	if (beanCC.getCentroDebito() != null) {
            		bean = gerarApropriacoesCentroCusto(bean, beanCC.getCentroDebito(), bean.getValorTotal(), panelPlanoCentro);
            		haApropCaixaCentro = true;
            	}
        	}
        }
    	// The per-type step runs only when the cash account left a side uncovered. The negated
    	// flags tell it which side (plan, centre or both) still needs generating.
    	if ((!haApropCaixaPlano) || (!haApropCaixaCentro)) {
	        // Type 1 apportions juros, desconto, acréscimos and multa, each with its own amount
	        // taken from the bean.
	        if (tipoApropriacao == 1) {
	            bean = (LancamentoBean)gerarApropriacoes(bean, TiposApropriacao.Juros, bean.getValorJuro(), panelPlanoCentro, !haApropCaixaPlano, !haApropCaixaCentro);
	            bean = (LancamentoBean)gerarApropriacoes(bean, TiposApropriacao.Desconto, bean.getValorDesconto(), panelPlanoCentro, !haApropCaixaPlano, !haApropCaixaCentro);
	            bean = (LancamentoBean)gerarApropriacoes(bean, TiposApropriacao.Acrescimos, bean.getValorAcrescimo(), panelPlanoCentro, !haApropCaixaPlano, !haApropCaixaCentro);
	            bean = (LancamentoBean)gerarApropriacoes(bean, TiposApropriacao.Multas, bean.getValorMulta(), panelPlanoCentro, !haApropCaixaPlano, !haApropCaixaCentro);
	        } else if (tipoApropriacao == 4) {
	            // escolhe o tipo de apropriação conforme a forma de pagamento
	            TiposApropriacao apropria = null;
	            // tipoPagamento must be non-null. Any code not listed, including an empty string,
	            // falls through to RecebimentoBalcaoDinheiro.
	            if (bean.getTipoPagamento().equalsIgnoreCase("H")) {
	                apropria = TiposApropriacao.RecebimentoBalcaoCheque;
	            } else if (bean.getTipoPagamento().equalsIgnoreCase("I")) {
	                apropria = TiposApropriacao.RecebimentoBalcaoCartaoDebito;
	            } else if (bean.getTipoPagamento().equalsIgnoreCase("O")) {
	                apropria = TiposApropriacao.RecebimentoBalcaoCartaoCredito;
	            } else if (bean.getTipoPagamento().equalsIgnoreCase("P")) {
	                apropria = TiposApropriacao.RecebimentoBalcaoChequePreDatado;
	            } else if (bean.getTipoPagamento().equalsIgnoreCase("A")) {
	                apropria = TiposApropriacao.RecebimentoBalcaoChequeCaucao;
	            } else if (bean.getTipoPagamento().equalsIgnoreCase("S")) {
	                apropria = TiposApropriacao.RecebimentoBalcaoPromissoria;
	            } else if (bean.getTipoPagamento().equalsIgnoreCase("B")) {
	                apropria = TiposApropriacao.RecebimentoBalcaoBoleto;
	            } else if (bean.getTipoPagamento().equalsIgnoreCase("W")) {
	                apropria = TiposApropriacao.RecebimentoBalcaoTransferencia;
	            } else if (bean.getTipoPagamento().equalsIgnoreCase("Y")) {
	                apropria = TiposApropriacao.RecebimentoBalcaoPix;
	            } else if (bean.getTipoPagamento().equalsIgnoreCase("N")) {
	                apropria = TiposApropriacao.RecebimentoBalcaoPagamentoOnline;
	            } else if (bean.getTipoPagamento().equalsIgnoreCase("E")) {
	                apropria = TiposApropriacao.RecebimentoBalcaoDepositoBancario;
	            } else if (bean.getTipoPagamento().equalsIgnoreCase("U")) {
	                apropria = TiposApropriacao.RecebimentoBalcaoDebitoAutomatico;
	            } else if (bean.getTipoPagamento().equalsIgnoreCase("F")) {
	                apropria = TiposApropriacao.RecebimentoBalcaoDescontoFolha;
	            } else {
	                apropria = TiposApropriacao.RecebimentoBalcaoDinheiro;
	            }
	            // A tipoOrigem of "R" overrides the payment-based choice, so the entry is
	            // apportioned as EstornoBalcao whatever the payment form was.
	            if (bean.getTipoOrigem().equalsIgnoreCase("R"))
	                apropria = TiposApropriacao.EstornoBalcao;
	            // Uses getValor(), not the valorTotal used for the cash account above.
	            bean = (LancamentoBean)gerarApropriacoes(bean, apropria, bean.getValor(), panelPlanoCentro, !haApropCaixaPlano, !haApropCaixaCentro);
	        } else if (tipoApropriacao == 4) {
	            bean = (LancamentoBean)gerarApropriacoes(bean, TiposApropriacao.EstornoBalcao, bean.getValor(), panelPlanoCentro, !haApropCaixaPlano, !haApropCaixaCentro);
	        }
    	}
        // A tipoApropriacao other than 1 or 4 gets only the cash account apportionment.
        return bean;
    }
}
