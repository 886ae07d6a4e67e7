/*
 * Provides the pending and finished exam tabs for this instrument, building each tab once and
 * reusing it on later calls. Each tab gains a "Rack" column bound to the rack_position key filled
 * by RecordParser. Each call disables the result button; the finished tab also disables repetition
 * and restores its exam list.
 */
package evtevex.laboratorio.interfaceamento.interfaces.urisys2400;

import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.laboratorio.interfaceamento.interfaces.urisys1800.Urisys1800;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Urisys2400 extends Urisys1800 {

    public Urisys2400(JFrame parent) {
        super(parent);
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes() {
        if (examesPendentes == null) {
            examesPendentes = new AbaDefaultPendentes(parent, this);

            // Incrementing before insertion places Rack directly after Exame, fixed at 80 wide.
            int index = examesPendentes.getColIndice("Exame");

            examesPendentes.addColVisivel(++index, "Rack", "rack_position", false);
            examesPendentes.forceColSize(index, 80);
        }

        ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);

        return this.examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos() {

        ArrayList exames = null;

        // The current list is saved so that setExames restores it after the button changes; on
        // first creation exames stays null and null is passed.
        if (this.examesProntos != null) {
            exames = ((AbaDefaultProntos) this.examesProntos).getExames();
        } else {

            examesProntos = new AbaDefaultProntos(parent, this);

            // Here Rack goes two columns after Exame.
            int index = this.examesProntos.getColIndice("Exame") + 2;

            this.examesProntos.addColVisivel(index, "Rack", "rack_position", false);
            this.examesProntos.forceColSize(index, 80);

            // After the insertion, the column right after Exame is fixed at 50 wide.
            index = this.examesProntos.getColIndice("Exame");
            index = this.examesProntos.getColIndice("Exame");
            this.examesProntos.forceColSize(++index, 50);
        }

        ((AbaDefaultProntos) this.examesProntos).setBotaoResultadoDisponivel(false);

        ((AbaDefaultProntos) this.examesProntos).setBotaoRepeticaoDisponivel(false);

        ((AbaDefaultProntos) this.examesProntos).setExames(exames);

        return this.examesProntos;
    }

}
