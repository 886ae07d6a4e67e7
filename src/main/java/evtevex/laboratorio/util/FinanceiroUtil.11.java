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
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.financeiro.CentroCustoVO;
import evtevex.model.vo.cadastro.financeiro.PlanoContaVO;
import evtevex.model.vo.financeiro.LancamentoVO;
import evtevex.service.cadastro.financeiro.ApropriaCentroCustoService;
import evtevex.service.cadastro.financeiro.ApropriaPlanoContaService;
import evtevex.util.logger.ErrorLogger;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Static helpers that turn the configured automatic apportionment percentages into
 * chart-of-account and cost-centre entries on a financial entry bean.
 */
public class FinanceiroUtil {

    public static AbstractThreadBean gerarApropriacoes(AbstractThreadBean bean, PanelPlanoContaCentroCusto panelPlanoContaCentroCusto, int campo, ConvenioVO convenio) {

        // Any other bean is cast to LancamentoBean, so an unrelated type fails here with
        // ClassCastException. The convenio is passed on only for ReceberPagarBean.
        if (bean instanceof ReceberPagarBean) {
            return gerarApropriacoes((ReceberPagarBean) bean, panelPlanoContaCentroCusto, campo, convenio);
        } else {
            return gerarApropriacoes((LancamentoBean) bean, panelPlanoContaCentroCusto, campo);
        }
    }

    private static AbstractThreadBean gerarApropriacoes(LancamentoBean bean, TiposApropriacao tipoApropriacao, Double valor, PanelPlanoContaCentroCusto panelPlanoCentro, boolean geraPlano, boolean geraCentro) {
        // Null or non-positive amounts produce no apportionment, and the bean is returned
        // unchanged.
        if (bean == null || tipoApropriacao == null || valor == null || valor <= 0) {
            return bean;
        }

        // Each pass resolves its own parent fallback, so the chart-of-account and cost-centre
        // entries may come from different levels of the type hierarchy.
        if (geraPlano) {
            bean = gerarApropriacoesPlanoConta(bean, tipoApropriacao, valor, panelPlanoCentro);
        }
        if (geraCentro) {
            bean = gerarApropriacoesCentroCusto(bean, tipoApropriacao, valor, panelPlanoCentro);
        }
        return bean;
    }

    private static LancamentoBean gerarApropriacoesPlanoConta(LancamentoBean bean, TiposApropriacao tipoApropriacao, Double valor, PanelPlanoContaCentroCusto panelPlanoCentro) {
        ApropriaPlanoContaService servicePlano = new ApropriaPlanoContaService();
        Set<ApropriaPlanoContaBean> listaPlanos = null;

        try {
            listaPlanos = servicePlano.getPlanosContasApropriacao(bean.getFilial().getCodigo().toString(), String.valueOf(tipoApropriacao.getTipo()), bean.getTipo(), null);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar a Apropriacao Automática (Plano de Contas) do campo: " + tipoApropriacao.toString(), e.getStackTrace());
        }
        // A null list means the lookup threw, and the message has already been shown; an empty
        // list means nothing is configured. Both walk up the parent chain, which ends at a type
        // with no parent.
        if (listaPlanos == null || listaPlanos.size() == 0) {

            // Nothing configured for this type: fall back to the parent type
            if (tipoApropriacao.getPai() != null) {

                return gerarApropriacoesPlanoConta(bean, tipoApropriacao.getPai(), valor, panelPlanoCentro);

            } else {

                return bean;
            }
        }

        ApropriaPlanoContaBean aux;
        Iterator<ApropriaPlanoContaBean> it = listaPlanos.iterator();
        PlanoContaVO auxPlanoVo;
        LancamentoPlanoContaBean lanctoPlano;
        BigDecimal perc;

        while (it.hasNext()) {
            aux = it.next();
            auxPlanoVo = aux.getPlanoConta();
            lanctoPlano = new LancamentoPlanoContaBean();
            lanctoPlano.setEstacao(bean.getEstacao());
            lanctoPlano.setFilial(bean.getFilial());
            lanctoPlano.setLancamento((LancamentoVO) bean.toVO());
            lanctoPlano.setOrigem(getOrigemPadrao(bean.getFilial()));
            lanctoPlano.setPlanoConta(auxPlanoVo);
            lanctoPlano.setInserir(true);

            // Each share is percentage × valor / 100, kept at the scale of the exact binary
            // product and then rounded to cents. Example: 33.33% of 90.0 gives 29.997, stored as
            // 30.00. Shares are rounded one by one, so their sum can differ from valor by a few
            // cents.
            perc = new BigDecimal(aux.getPercentualApropriacao()).multiply(new BigDecimal((valor))).divide(new BigDecimal(100), RoundingMode.HALF_UP);
            perc = perc.setScale(2, RoundingMode.HALF_UP);

            lanctoPlano.setValor(perc.doubleValue());

            // The panel parameter is reassigned only locally. A panel created here serves the
            // later iterations of this loop, but the caller and the cost-centre pass never see it.
            // The bean's set is refreshed from the panel only in the else branch.
            if (panelPlanoCentro == null) {
                panelPlanoCentro = new PanelPlanoContaCentroCusto(null, PanelPlanoContaCentroCusto.TIPO_LANCAMENTO, 0L, 0L, bean.getFilial().getCodigo().toString());
                panelPlanoCentro.adicionarPlanoConta(lanctoPlano, false, true);
            } else {
                panelPlanoCentro.adicionarPlanoConta(lanctoPlano, false, true);
                // The panel's current entries are copied into a new set, so the bean holds what
                // the panel contained at this point.
                bean.setPlanosContas(new HashSet<>(panelPlanoCentro.getPlanoContas()));

            }
        }
        return bean;
    }

    private static LancamentoBean gerarApropriacoesCentroCusto(LancamentoBean bean, TiposApropriacao tipoApropriacao, Double valor, PanelPlanoContaCentroCusto panelPlanoCentro) {
        ApropriaCentroCustoService serviceCentro = new ApropriaCentroCustoService();
        Set<ApropriaCentroCustoBean> listaCentros = null;

        try {
            listaCentros = serviceCentro.getCentrosCustoApropriacao(bean.getFilial().getCodigo().toString(), String.valueOf(tipoApropriacao.getTipo()), bean.getTipo(), null);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível buscar a Apropriacao Automática (Centro de Custo) do campo: " + tipoApropriacao.toString(), e.getStackTrace());
        }
        if (listaCentros == null || listaCentros.size() == 0) {

            // Nothing configured for this type: fall back to the parent type
            if (tipoApropriacao.getPai() != null) {

                return gerarApropriacoesCentroCusto(bean, tipoApropriacao.getPai(), valor, panelPlanoCentro);

            } else {

                return bean;
            }
        }

        ApropriaCentroCustoBean aux;
        Iterator<ApropriaCentroCustoBean> it = listaCentros.iterator();
        CentroCustoVO auxCentroVo;
        LancamentoCentroCustoBean lanctoCentro;
        BigDecimal perc;

        while (it.hasNext()) {
            aux = it.next();
            auxCentroVo = aux.getCentroCusto();
            lanctoCentro = new LancamentoCentroCustoBean();
            lanctoCentro.setEstacao(bean.getEstacao());
            lanctoCentro.setFilial(bean.getFilial());
            lanctoCentro.setLancamento((LancamentoVO) bean.toVO());
            lanctoCentro.setOrigem(getOrigemPadrao(bean.getFilial()));
            lanctoCentro.setCentroCusto(auxCentroVo);
            lanctoCentro.setInserir(true);

            // Same per-cent rounding as the chart-of-account shares.
            perc = new BigDecimal(aux.getPercentualApropriacao()).multiply(new BigDecimal((valor))).divide(new BigDecimal(100), RoundingMode.HALF_UP);
            perc = perc.setScale(2, RoundingMode.HALF_UP);

            lanctoCentro.setValor(perc.doubleValue());

            if (panelPlanoCentro == null) {
                panelPlanoCentro = new PanelPlanoContaCentroCusto(null, PanelPlanoContaCentroCusto.TIPO_LANCAMENTO, 0L, 0L, bean.getFilial().getCodigo().toString());
                panelPlanoCentro.adicionarCentroCusto(lanctoCentro, true);
            } else {
                panelPlanoCentro.adicionarCentroCusto(lanctoCentro, true);
                bean.setCentrosCusto(new HashSet<>(panelPlanoCentro.getCentrosCusto()));

            }
        }
        return bean;
    }
}
