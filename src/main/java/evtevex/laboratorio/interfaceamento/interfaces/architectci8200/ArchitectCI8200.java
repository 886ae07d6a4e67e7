/*
 * Subclass of ArchitectSr1000i that keeps its constructor and behavior but reports its own display
 * name and returns false from isAutoEnvio.
 */
package evtevex.laboratorio.interfaceamento.interfaces.architectci8200;

import evtevex.laboratorio.interfaceamento.interfaces.architectsr1000i.ArchitectSr1000i;

import javax.swing.JFrame;

public class ArchitectCI8200 extends ArchitectSr1000i {
    public ArchitectCI8200(JFrame parent) {
        super(parent);
    }

    @Override
    public String getName() {
        return "Architect CI8200";
    }

    @Override
    public boolean isAutoEnvio() {
        return false;
    }
}
