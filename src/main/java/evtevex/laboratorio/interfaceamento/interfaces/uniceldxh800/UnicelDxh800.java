/*
 * Defines this analyzer's interface on top of the shared ASTM interfacing. It supplies the tab
 * panels for unsent, pending, ready and exception samples and answers the behavior switches.
 * isAutoEnvio, isPesquisaExamesComExcecao and isContadorEnvio answer false, while isContadorCelula
 * and mostraFlags answer true.
 */
package evtevex.laboratorio.interfaceamento.interfaces.uniceldxh800;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.padroes.astm.AbstractASTMInterfaceamento;

import javax.swing.JFrame;

public class UnicelDxh800 extends AbstractASTMInterfaceamento {

    public UnicelDxh800(JFrame parent) {
        super(parent);
    }
    
    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        return new AbaDefaultNaoEnviados(parent, this);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        // The pending tab, like the ready tab, turns off the result button.
        AbaDefaultPendentes aba = new AbaDefaultPendentes(parent, this);
        aba.setBotaoResultadoDisponivel(false);
        
        return aba;
    }
    
    @Override
    public PanelAbaAbstrata getAbaProntos() {
        AbaDefaultProntos aba = new AbaDefaultProntos(parent, this);
        
        // Four result columns (qualitative, its repeat, quantitative, its repeat) are inserted one
        // after another right after the Exame column, so with Exame at 2 they land at 3 to 6.
        int index = aba.getColIndice("Exame");
        index++;
        aba.addColVisivel(index, "Quali", "resultado_qualitativo", false);
        index++;
        aba.addColVisivel(index, "R.Quali", "repeticao_qualitativo", false);
        index++;
        aba.addColVisivel(index, "Quanti", "resultado_quantitativo", false);
        index++;
        aba.addColVisivel(index, "R.Quanti", "repeticao_quantitativo", false);

        // Ajusta o tamanho das colunas dos resultados.
        index = aba.getColIndice("Exame");
        index++;
        aba.forceColSize(index, 50);
        index++;
        aba.forceColSize(index, 50);
        index++;
        aba.forceColSize(index, 50);
        index++;
        aba.forceColSize(index, 50);

        aba.setBotaoResultadoDisponivel(false);
        
        return aba;
    }
    
    @Override
    protected AbaExcecoes getAbaExcecoes() {
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
        return "Beckman UniCel Dxh 800";
    }
    
    @Override
    public boolean isAutoEnvio() {
        return false;
    }

    @Override
    public boolean isPesquisaExamesComExcecao(){
        return false;
    }
    
    @Override
    public boolean isContadorEnvio(){
        return false;
    }
    
    @Override
    public boolean isContadorCelula(){
        return true;
    }
    
    @Override
    public boolean mostraFlags(){
        return true;
    }
}
