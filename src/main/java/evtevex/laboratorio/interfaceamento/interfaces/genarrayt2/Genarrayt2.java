/*
 * Configures the Swing screen for one laboratory analyzer on top of AbstractInterfaceamento: it
 * supplies the tabs for exams not sent, pending, ready and with exceptions, plus fixed flags. The
 * not-sent, pending and ready tabs are built on first request and kept in inherited fields, so
 * later calls return the same panel. The exceptions tab is built anew on every call. The ready tab
 * gets four extra columns for qualitative and quantitative results and their repeats, placed right
 * after the Exame column.
 */
package evtevex.laboratorio.interfaceamento.interfaces.genarrayt2;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;

import javax.swing.JFrame;

public class Genarrayt2 extends AbstractInterfaceamento {
        public Genarrayt2(JFrame parent) {
                super(parent);
        }

        @Override
        public PanelAbaAbstrata getAbaNaoEnviados() {
                if (examesNaoEnviados == null)
                        examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
                return examesNaoEnviados;
        }

        @Override
        public PanelAbaAbstrata getAbaPendentes() {
                // After the lazy creation, the result button is switched off on every call, not
                // only the first.
                if (examesPendentes == null)
                        examesPendentes = new AbaDefaultPendentes(parent, this);

                ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);
                return examesPendentes;
        }

        @Override
        public PanelAbaAbstrata getAbaProntos() {
                // On a repeat call the current exam list is read from the existing tab and handed
                // back through setExames below; on the first call it stays null.
                ArrayList exames = null;
                if (examesProntos != null)
                        exames = ((AbaDefaultProntos)examesProntos).getExames();
                else {
                        examesProntos = new AbaDefaultProntos(parent, this);
                        // Columns go in right after Exame by pre-incrementing its index: if Exame
                        // sits at 3, Quali goes to 4, R.Quali to 5, Quanti to 6 and R.Quanti to 7.
                        int index = examesProntos.getColIndice("Exame");
                        examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
                        examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);

                        examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
                        examesProntos.addColVisivel(++index, "R.Quanti", "repeticao_quantitativo", false);
                        
                        // The index is reset so that the widths of 50 fall on the same four
                        // positions just inserted.
                        index = examesProntos.getColIndice("Exame");
                        examesProntos.forceColSize(++index, 50); //Quali
                        examesProntos.forceColSize(++index, 50); //R. Quali
                        examesProntos.forceColSize(++index, 50); //Quanti
                        examesProntos.forceColSize(++index, 50); //R.Quanti
                }

                ((AbaDefaultProntos)examesProntos).setBotaoResultadoDisponivel(false);
                ((AbaDefaultProntos)examesProntos).setExames(exames);
                return examesProntos;
        }

        @Override
        public AbaExcecoes getAbaExcecoes() {
                // Unlike the other tabs this one is not cached, so each call yields a new panel.
                return new AbaExcecoes(parent, this);
        }

        @Override
        public String getName() {
                return "Genarrayt2";
        }

        /**
         * Automatic sending is on, while the cell counter, the send counter and the exception
         * search are all off.
         */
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
