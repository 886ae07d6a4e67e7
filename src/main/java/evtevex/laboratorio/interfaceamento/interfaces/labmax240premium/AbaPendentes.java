/*
 * Builds the pending-exams table for the Labmax 240 premium. initTable registers the visible
 * columns and then the hidden ones, fixes widths, sorting and rendering, and routes table key
 * events to the inherited handlers. Columns are later found by name through getColIndice, so each
 * forceSize and renderer call depends on the names registered here.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax240premium;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;

public class AbaPendentes extends AbaDefaultPendentes {

    public AbaPendentes(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
    }

    @Override
    protected void initTable() {
        addColVisivel("Código");
        addColVisivel("Cod. Apoiado");
        addColVisivel("Paciente");
        addColVisivel("S");
        addColVisivel("Ide");
        addColVisivel("Data");
        addColVisivel("Hora");
        addColVisivel("Mat.");
        addColVisivel("Exame");
        // Contador is registered in both branches, so its index exists either way. It is shown
        // only when the equipment counts sends; Labmax240Premium reports false, so there it stays
        // hidden.
        if (equipamento.isContadorEnvio()) {
            addColVisivel("Contador");
        } else {
            addColOculta("Contador");
        }
        // Hidden columns still take indices and hold row data. Previsão and Urgente are handed to
        // the renderer below.
        addColOculta("Cód. Mat.");
        addColOculta("Tubo");
        addColOculta("Previsão");
        addColOculta("Rack");
        addColOculta("Urgente");
        addColOculta("Interface");
        addColOculta("Alternativo");
        addColOculta("Sit");
        addColOculta("Multiguia");
        addColOculta("Código Temp.");
        addColOculta("Tubos Filhos");
        addColOculta("Exame da Rotina");

        tabelaExames.forceSize(getColIndice("Alternativo"), 80);
        tabelaExames.forceSize(getColIndice("Código"), 90);
        tabelaExames.forceSize(getColIndice("Cod. Apoiado"), 95);
        tabelaExames.forceSize(getColIndice("S"), 40);
        tabelaExames.forceSize(getColIndice("Ide"), 65);
        tabelaExames.forceSize(getColIndice("Data"), 80);
        tabelaExames.forceSize(getColIndice("Hora"), 50);
        tabelaExames.forceSize(getColIndice("Mat."), 50);
        tabelaExames.forceSize(getColIndice("Exame"), 55);
        // Width is forced only for the visible Contador, matching the branch above.
        if (equipamento.isContadorEnvio()) {
            tabelaExames.forceSize(getColIndice("Contador"), 55);
        }
        tabelaExames.setDefaultRenderer(Object.class, renderer);
        tabelaExames.sortRowsByColumn(getColIndice("Código"), false, true);

        renderer.addColunasCentralizadas(new Integer[]{getColIndice("Código"),
                    getColIndice("S"), getColIndice("Ide"),
                    getColIndice("Data"), getColIndice("Hora"),
                    getColIndice("Mat.")
                });

        renderer.setColunaDataPrevisao(getColIndice("Previsão"));
        renderer.setColunaUrgente(getColIndice("Urgente"));

        // Both typed and pressed keys are forwarded to the inherited tabelaExames_ handlers.
        tabelaExames.addKeyListener(new KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                tabelaExames_keyTyped(e);
            }

            @Override
            public void keyPressed(KeyEvent e) {
                tabelaExames_keyPressed(e);
            }
        });
    }
}
