package evtevex.laboratorio.util;

import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.financeiro.lancamentos.componente.PanelPlanoContaCentroCusto;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.LancamentoCentroCustoBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.bean.financeiro.ReceberPagarCentroCustoBean;
import evtevex.model.bean.financeiro.ReceberPagarPlanoContaBean;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.financeiro.LancamentoVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class FinanceiroUtil {

    /**
     * Copies the plan-of-accounts entries of a receivable/payable title to
     * another title, using the panel that manages those entries.
     */
    private static void copiaPlanoConta(ReceberPagarBean titulo, ReceberPagarBean tituloPagamento, PanelPlanoContaCentroCusto pnlPlanoCustoPagamento) {
        // The collection must actually be a HashSet, or this cast throws ClassCastException.
        HashSet<ReceberPagarPlanoContaBean> planosTitulo = (HashSet) titulo.getPlanosContas();
        Iterator i = planosTitulo.iterator();
        while (i.hasNext()) {
            ReceberPagarPlanoContaBean aux = (ReceberPagarPlanoContaBean) i.next();
            // Entries flagged for removal are not copied.
            if (aux.isRemover()) {
                continue;
            }
            ReceberPagarPlanoContaBean novoPgto = new ReceberPagarPlanoContaBean();
            // The copy is flagged for insertion and bound to the destination title. It keeps the
            // source's filial, origin, account and value.
            novoPgto.setInserir(true);
            novoPgto.setFilial(aux.getFilial());
            novoPgto.setReceberPagar((ReceberPagarVO) tituloPagamento.toVO());
            novoPgto.setOrigem(aux.getOrigem());
            novoPgto.setPlanoConta(aux.getPlanoConta());
            novoPgto.setValor(aux.getValor());
            // The panel's side is set before each add: credit for titles of type "R", debit for
            // every other type.
            if (titulo.getTipo().equals(Tipos.tipoReceberPagar("R"))) {
                pnlPlanoCustoPagamento.setTipoDebitoCredito("C");
            } else {
                pnlPlanoCustoPagamento.setTipoDebitoCredito("D");
            }
            pnlPlanoCustoPagamento.adicionarPlanoConta(novoPgto, false, true);
        }
        ArrayList<AbstractThreadBean> listaPlanos = null;
        // Every entry the panel holds after the loop is added to the destination, not only the
        // ones just created, so entries already in the panel are copied too. A null list adds
        // nothing.
        listaPlanos = pnlPlanoCustoPagamento.getPlanoContas();
        if (listaPlanos != null) {
            for (int x = 0; x < listaPlanos.size(); x++) {
                tituloPagamento.addPlanoConta((ReceberPagarPlanoContaBean) listaPlanos.get(x));
            }
        }
    }

    /**
     * Copies the cost-centre entries of a receivable/payable title to either
     * another title or a launch, depending on the destination bean.
     */
    public static void copiaCentroCusto(ReceberPagarBean titulo, AbstractThreadBean bean, PanelPlanoContaCentroCusto pnlPlanoCustoPagamento) {
        if (bean instanceof ReceberPagarBean) {
            copiaCentroCusto(titulo, (ReceberPagarBean) bean, pnlPlanoCustoPagamento);
        } else {
            // Any destination that is not a ReceberPagarBean is cast to LancamentoBean, so any
            // other bean type throws ClassCastException here.
            copiaCentroCusto(titulo, (LancamentoBean) bean, pnlPlanoCustoPagamento);
        }
    }

    /**
     * Builds launch cost-centre entries from the title's cost centres and stamps each one with
     * this workstation.
     */
    private static void copiaCentroCusto(ReceberPagarBean titulo, LancamentoBean lancamento, PanelPlanoContaCentroCusto pnlPlanoCustoPagamento) {
        HashSet<ReceberPagarCentroCustoBean> centrosTitulo = (HashSet) titulo.getCentrosCusto();
        EstacaoVO estacao = new EstacaoVO();
        // The station is parsed once and shared by every new entry. A non-numeric station code
        // throws NumberFormatException before anything is copied.
        estacao.setCodigo(Integer.parseInt(Variaveis.codigoEstacao));
        Iterator i = centrosTitulo.iterator();
        while (i.hasNext()) {
            ReceberPagarCentroCustoBean aux = (ReceberPagarCentroCustoBean) i.next();
            if (aux.isRemover()) {
                continue;
            }
            LancamentoCentroCustoBean novoPgto = new LancamentoCentroCustoBean();
            novoPgto.setInserir(true);
            novoPgto.setEstacao(estacao);
            novoPgto.setFilial(aux.getFilial());
            novoPgto.setLancamento((LancamentoVO) lancamento.toVO());
            novoPgto.setOrigem(aux.getOrigem());
            novoPgto.setCentroCusto(aux.getCentroCusto());
            novoPgto.setPlanoConta(aux.getPlanoConta());
            novoPgto.setValor(aux.getValor());
            if (titulo.getTipo().equals(Tipos.tipoReceberPagar("R"))) {
                pnlPlanoCustoPagamento.setTipoDebitoCredito("C");
            } else {
                pnlPlanoCustoPagamento.setTipoDebitoCredito("D");
            }
            pnlPlanoCustoPagamento.adicionarCentroCusto(novoPgto, true);
        }
        ArrayList<AbstractThreadBean> listaCentros = null;
        // As with plan entries, all the panel's cost centres reach the launch, including any it
        // held before this call.
        listaCentros = pnlPlanoCustoPagamento.getCentrosCusto();
        if (listaCentros != null) {
            for (int x = 0; x < listaCentros.size(); x++) {
                lancamento.addCentroCusto((LancamentoCentroCustoBean) listaCentros.get(x));
            }
        }
    }

    /**
     * This is the same copy as for a launch, but the entries go into another title and carry no
     * station.
     */
    private static void copiaCentroCusto(ReceberPagarBean titulo, ReceberPagarBean tituloPagamento, PanelPlanoContaCentroCusto pnlPlanoCustoPagamento) {
        HashSet<ReceberPagarCentroCustoBean> centrosTitulo = (HashSet) titulo.getCentrosCusto();
        Iterator i = centrosTitulo.iterator();
        while (i.hasNext()) {
            ReceberPagarCentroCustoBean aux = (ReceberPagarCentroCustoBean) i.next();
            if (aux.isRemover()) {
                continue;
            }
            ReceberPagarCentroCustoBean novoPgto = new ReceberPagarCentroCustoBean();
            novoPgto.setInserir(true);
            novoPgto.setFilial(aux.getFilial());
            novoPgto.setReceberPagar((ReceberPagarVO) tituloPagamento.toVO());
            novoPgto.setOrigem(aux.getOrigem());
            novoPgto.setCentroCusto(aux.getCentroCusto());
            novoPgto.setPlanoConta(aux.getPlanoConta());
            novoPgto.setValor(aux.getValor());
            if (titulo.getTipo().equals(Tipos.tipoReceberPagar("R"))) {
                pnlPlanoCustoPagamento.setTipoDebitoCredito("C");
            } else {
                pnlPlanoCustoPagamento.setTipoDebitoCredito("D");
            }
            pnlPlanoCustoPagamento.adicionarCentroCusto(novoPgto, true);
        }
        ArrayList<AbstractThreadBean> listaCentros = null;
        listaCentros = pnlPlanoCustoPagamento.getCentrosCusto();
        if (listaCentros != null) {
            for (int x = 0; x < listaCentros.size(); x++) {
                tituloPagamento.addCentroCusto((ReceberPagarCentroCustoBean) listaCentros.get(x));
            }
        }
    }
}
