/*
 * Supplies the tabs and behaviour flags of one instrument interface on top of
 * AbstractInterfaceamento. The not-sent and pending tabs reuse the bs400 package's panels and are
 * built once, on first request. The ready tab is rebuilt on every request with four extra result
 * columns, keeping the exams already loaded. All four flags return false.
 */
package evtevex.laboratorio.interfaceamento.interfaces.vidas1200;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaNaoEnviados;
import evtevex.laboratorio.interfaceamento.interfaces.bs400.AbaPendentes;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Vidas1200 extends AbstractInterfaceamento {

    public Vidas1200(JFrame parent){
        super(parent);
    }

    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(this.parent, this);
    }

    /**
     * Built on first call and cached in the inherited field, so later calls return the same panel.
     */
    public PanelAbaAbstrata getAbaNaoEnviados() {
        if(this.examesNaoEnviados == null)
            this.examesNaoEnviados = new AbaNaoEnviados(this.parent, this);
        return this.examesNaoEnviados;
    }

    public PanelAbaAbstrata getAbaPendentes(){
        if(this.examesPendentes == null)
            this.examesPendentes = new AbaPendentes(this.parent, this);
        return this.examesPendentes;
    }

    public PanelAbaAbstrata getAbaProntos(){
        // The old panel's exams are saved because the panel is replaced below; on the first call
        // this stays null and setExames receives null.
        ArrayList exames = null;
        if(this.examesProntos != null)
            exames = ((AbaDefaultProntos)this.examesProntos).getExames();
        this.examesProntos = new AbaDefaultProntos(this.parent, this);
        int index = this.examesProntos.getColIndice("Exame");
        // Pre-increment targets the four slots right after Exame: if Exame is at index 3, the
        // columns use indices 4, 5, 6 and 7.
        this.examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
        this.examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
        this.examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
        this.examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);
        // Ajusta os tamanho de algumas colunas
        index = this.examesProntos.getColIndice("Exame");
        // The widths repeat the same index walk, so they must stay in the order the columns were
        // added: Quali 65, R.Quali 65, Quanti 55, R.Quant 62.
        this.examesProntos.forceColSize(++index, 65);
        this.examesProntos.forceColSize(++index, 65);
        this.examesProntos.forceColSize(++index, 55);
        this.examesProntos.forceColSize(++index, 62);
        ((AbaDefaultProntos)this.examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos)this.examesProntos).setExames(exames);
        return this.examesProntos;
    }

    @Override
    public String getName() {
        return "Vidas S1200";
    }

    @Override
    public boolean isAutoEnvio() {
        return false;
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

    @Override
    public boolean isContadorEnvio() {
        return false;
    }

    @Override
    public boolean isContadorCelula() {
        return false;
    }
}
