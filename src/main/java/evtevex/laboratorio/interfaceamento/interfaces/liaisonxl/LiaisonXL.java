/*
 * Sets up the Liaison XL screen tabs and feature flags. The not-sent and pending tabs are made
 * once and then reused. The ready tab is rebuilt on every call, but it keeps the rows it already
 * held.
 */
package evtevex.laboratorio.interfaceamento.interfaces.liaisonxl;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class LiaisonXL extends AbstractInterfaceamento {

    public LiaisonXL(JFrame parent) {
        super(parent);
    }

    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        // The panel is made on the first call only; later calls return the same object.
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        }
        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null) {
            examesPendentes = new AbaDefaultPendentes(parent, this);
    }
        ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // The old panel's rows are saved before it is replaced and put back at the end; on the
        // first call this stays null.
        ArrayList exames = null;
        if (examesProntos != null) {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }
        examesProntos = new AbaDefaultProntos(parent, this);
        int index = examesProntos.getColIndice("Exame");

        // The four columns go right after "Exame". If "Exame" is at index 3, they land at 4, 5, 6
        // and 7 in this order.
        examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
        examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
        
        examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
        examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo",  false);

        // The index is read again so the widths 65, 65, 55 and 62 apply to the four columns just
        // added.
        index = examesProntos.getColIndice("Exame");
        examesProntos.forceColSize(++index, 65);
        examesProntos.forceColSize(++index, 65);

        examesProntos.forceColSize(++index, 55);
        examesProntos.forceColSize(++index, 62);
        
        ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos) examesProntos).setExames(exames);

        return examesProntos;
    }

    @Override
    public String getName() {
        return "DiaSorin Liaison XL";
    }

    @Override
    public boolean isAutoEnvio() {
        return true;
    }

    @Override
    public boolean isContadorCelula() {
        return false;
    }
    
    @Override
    public boolean isContadorEnvio(){
        return false;
    }    

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }

}
