/*
 * ASTM-based interface configuration that supplies default not-sent, pending and exceptions tabs.
 * Its ready tab uses the local AbaProntos, with two extra A1c area and time columns after "Exame".
 * The result button is disabled on both the pending and ready tabs. Automatic sending is on, while
 * the counters and the exception exam search are off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bioradd10;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import javax.swing.JFrame;

public class BioHadD10 extends AbstractASTMInterfaceamento {

    public BioHadD10(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {
        // The local AbaProntos replaces the default ready tab, so repetition and result editing
        // follow its split-exam and composite-repeat handling.
        AbaDefaultProntos aba = new AbaProntos(parent, this);
        //colunas de área e tempo da A1c logo após o exame
        int index = aba.getColIndice("Exame");
        index++;
        // Each column is inserted at the index just after the previous one, which gives the order
        // "Exame", "A1c Área", "A1c Time".
        aba.addColVisivel(index, "A1c Área", "^^^A1c^AREA", false);
        index++;
        aba.addColVisivel(index, "A1c Time", "^^^A1c^TIME", false);
        // The index is recomputed from "Exame" and stepped the same way, so the two forced widths
        // of 75 land on the two columns just added.
        index = aba.getColIndice("Exame"); index++;
        aba.forceColSize(index, 75);
        index++;
        aba.forceColSize(index, 75);        
        aba.setBotaoResultadoDisponivel(false);
        return aba;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
        return "Bio-Had D10 Hemoglobin Testing System";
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
    public boolean isContadorEnvio() {
        return false;
    }

    @Override
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }
    
}
