/*
 * Sets up an analyzer interface that reports result flags. The constructor fills a table from
 * codes to descriptions used by getFlag, and mostraFlags returns true. The ready-results tab is
 * built only on the first call, with four extra columns, their widths and disabled buttons, and is
 * cached in the inherited field; later calls return it untouched. The not-sent and pending tabs
 * are cached as well, while the exceptions tab is new on each call. All four capability switches
 * return false.
 */
package evtevex.laboratorio.interfaceamento.interfaces.hitachi917s;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;
import evtevex.util.Funcoes;

import java.util.LinkedHashMap;

import javax.swing.JFrame;

public class Hitachi917s extends AbstractInterfaceamento {

    /**
     * Maps one-character codes to description text. Values with several lines cover codes that
     * stand for several conditions, and lookups are exact and case-sensitive.
     */
    LinkedHashMap<String, String> flags = new LinkedHashMap<String, String>();

    public Hitachi917s(JFrame _parent) {
        super(_parent);
        flags.put("A", "ADC Abnormal");
        flags.put("B", "CALIB error");
        flags.put("C", "Test-to-test compensation error");
        flags.put("D", "Internal Standard concentration abnormal");
        flags.put("E", "Slope abnormal");
        flags.put("F", "Linearity abnormal for 8 points or less");
        flags.put("G", "SD error");
        flags.put("H", "Standard 1 absorbance abnormal");
        flags.put("I", "Reaction limit over at all points");
        flags.put("J", "Reaction limit over except at 1 point");
        flags.put("K", "Reaction limit over except at 2 or 3 points");
        flags.put("L", "Level error");
        flags.put("M", "Test-to-test compensation disable error");
        flags.put("N", "Noise error");
        flags.put("O", "Overflow");
        flags.put("P", "PROZONE error (xxxxx - prozone check value)");
        flags.put("Q", "Cell blank abnormal");
        flags.put("R", "Preparation abnormal");
        flags.put("S", "STD error");
        flags.put("T", "Reagent short");
        flags.put("U", "DUPLICATE error");
        flags.put("V", "Sample Short");
        flags.put("W", "Linearity abnormal for 9 points or more");
        flags.put("X", "Calculation disable");
        flags.put("Y", "SENSITIVE error");
        flags.put("Z", "Absorbance over");
        flags.put("&", "Sample value abnormal");
        flags.put("$", "Panic value lower limit over\nPanic value upper limit over");
        flags.put("@", "Random error [R-4s]");
        flags.put("#", "Systematic error 1 [2-2sA]\nSystematic error 2 [2-2sW]\n"
                + "Systematic error 3 [4-1sA]\nSystematic error 4 [4-1sW]\n"
                + "Systematic error 5 [10xA]\nSystematic error 6 [10xW]");
        flags.put("+", "QC error 1\nQC error 2");
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados() {
        // Made once and kept in the inherited field, so every later call returns the same panel.
        if (examesNaoEnviados == null) {
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        }

        return examesNaoEnviados;
    }

    /**
     * The result button flag is reapplied on every call, whether the panel is new or cached.
     */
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
        // Setup runs only when no panel exists yet, so the columns are never inserted twice into
        // the same table.
        if (Funcoes.objectIsNull(examesProntos)) {
            examesProntos = new AbaDefaultProntos(parent, this);

            // Four columns go right after the exam column: with the exam column at 1, the
            // pre-increments place them at 2, 3, 4 and 5.
            int index = examesProntos.getColIndice("Exame");

            examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
            examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
            examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
            examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);

            // The index is reset to the exam column, so the widths 65, 65, 55 and 62 go to the new
            // columns in insertion order.
            index = examesProntos.getColIndice("Exame");
            examesProntos.forceColSize(++index, 65);
            examesProntos.forceColSize(++index, 65);
            examesProntos.forceColSize(++index, 55);
            examesProntos.forceColSize(++index, 62);

            ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
            ((AbaDefaultProntos) examesProntos).setBotaoRepeticaoDisponivel(false);

        }
        return examesProntos;
    }

    @Override
    public AbaExcecoes getAbaExcecoes() {
        // Not cached: a new exceptions panel is made on each call.
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName() {
        return "Hitachi 917s";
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

    /**
     * Returns null for any code not in the table; "a" and "A" are different keys.
     */
    public String getFlag(String flag) {
        return flags.get(flag);
    }

    @Override
    public boolean mostraFlags() {
        return true;
    }
}
