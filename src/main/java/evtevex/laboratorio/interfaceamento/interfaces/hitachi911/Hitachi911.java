/*
 * Sets up an analyzer interface that reports result flags. The constructor fills a table from
 * codes to descriptions, getFlag looks codes up in it, and mostraFlags returns true. The not-sent
 * and pending tab getters build their panels once and reuse them through inherited fields. The
 * ready-results tab is rebuilt on every call, with four extra columns for qualitative and
 * quantitative results and their repetitions. All four capability switches return false.
 */
package evtevex.laboratorio.interfaceamento.interfaces.hitachi911;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultPendentes;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.abas.AbaExcecoes;
import evtevex.laboratorio.interfaceamento.abas.PanelAbaAbstrata;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.JFrame;

public class Hitachi911 extends AbstractInterfaceamento
{

    /**
     * Maps one-character codes to text and keeps insertion order. A value may hold several lines
     * separated by newlines when one code covers several conditions.
     */
    LinkedHashMap<String, String> flags = new LinkedHashMap<String, String>();

    public Hitachi911(JFrame _parent)
    {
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
        // The codes $, # and + each map to several conditions in one string, one per line.
        flags.put("$", "Panic value lower limit over\nPanic value upper limit over");
        flags.put("@", "Random error [R-4s]");
        flags.put("#", "Systematic error 1 [2-2sA]\nSystematic error 2 [2-2sW]\n"
                + "Systematic error 3 [4-1sA]\nSystematic error 4 [4-1sW]\n"
                + "Systematic error 5 [10xA]\nSystematic error 6 [10xW]");
        flags.put("+", "QC error 1\nQC error 2");
    }

    @Override
    public PanelAbaAbstrata getAbaNaoEnviados()
    {
        // Lazy creation: the panel is stored in the inherited field, so later calls return the
        // same instance.
        if (examesNaoEnviados == null)
        {
            examesNaoEnviados = new AbaDefaultNaoEnviados(parent, this);
        }

        return examesNaoEnviados;
    }

    @Override
    public PanelAbaAbstrata getAbaPendentes()
    {
        // The result button is disabled on every call, not only when the panel is first made, so
        // the setting is reapplied to the cached panel too.
        if (examesPendentes == null)
        {
            examesPendentes = new AbaDefaultPendentes(parent, this);
        }

        ((AbaDefaultPendentes) examesPendentes).setBotaoResultadoDisponivel(false);

        return examesPendentes;
    }

    @Override
    public PanelAbaAbstrata getAbaProntos()
    {
        ArrayList exames = null;

        if (examesProntos != null)
        {
            exames = ((AbaDefaultProntos) examesProntos).getExames();
        }

        // Any previous panel is replaced on each call, so the column setup and button flags below
        // always act on a fresh table.
        examesProntos = new AbaDefaultProntos(parent, this);


        // Pre-increment puts each new column right after the last one: with the exam column at 1,
        // the columns Quali, R.Quali, Quanti and R.Quant land at 2 to 5.
        int index = examesProntos.getColIndice("Exame");

        examesProntos.addColVisivel(++index, "Quali", "resultado_qualitativo", false);
        examesProntos.addColVisivel(++index, "R.Quali", "repeticao_qualitativo", false);
        examesProntos.addColVisivel(++index, "Quanti", "resultado_quantitativo", false);
        examesProntos.addColVisivel(++index, "R.Quant ", "repeticao_quantitativo", false);

        // The index is reset, so the widths 65, 65, 55 and 62 go to the four new columns in
        // insertion order.
        index = examesProntos.getColIndice("Exame");
        examesProntos.forceColSize(++index, 65);
        examesProntos.forceColSize(++index, 65);
        examesProntos.forceColSize(++index, 55);
        examesProntos.forceColSize(++index, 62);

        ((AbaDefaultProntos) examesProntos).setBotaoResultadoDisponivel(false);
        ((AbaDefaultProntos) examesProntos).setBotaoRepeticaoDisponivel(false);

        return examesProntos;
    }

    @Override
    public AbaExcecoes getAbaExcecoes()
    {
        // A new exceptions panel is made on every call.
        return new AbaExcecoes(parent, this);
    }

    @Override
    public String getName()
    {
        return "Hitachi 911";
    }

    @Override
    public boolean isAutoEnvio()
    {
        return false;
    }

    @Override
    public boolean isPesquisaExamesComExcecao()
    {
        return false;
    }

    @Override
    public boolean isContadorEnvio()
    {
        return false;
    }

    @Override
    public boolean isContadorCelula()
    {
        return false;
    }

    /**
     * A plain map lookup, so any code not in the table gives null. Matching is case-sensitive, so
     * "a" finds nothing while "A" does.
     */
    public String getFlag(String flag)
    {
        return flags.get(flag);
    }

    @Override
    public boolean mostraFlags()
    {
        return true;
    }
}
