/*
 * Declares the Cobas Micros OT analyser on top of the shared ABX interfacing base, fixing its
 * display name and flags: automatic sending and cell counting on, send counter and exception-aware
 * exam search off.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasot;

import evtevex.laboratorio.interfaceamento.padroes.abx.AbstractABXInterfaceamento;

import javax.swing.JFrame;

public class CobasOT extends AbstractABXInterfaceamento {
    

    public CobasOT(JFrame parent) { 
        super(parent);
    }

    public String getName() {
        return "Cobas Micros OT";
    }

    public boolean isAutoEnvio() {
        return true;
    }
    
    public boolean isContadorEnvio() {
        return false;
    }
    
    public boolean isContadorCelula() {
        return true;
    }
    
    public boolean isPesquisaExamesComExcecao() {
        return false;
    }
}
