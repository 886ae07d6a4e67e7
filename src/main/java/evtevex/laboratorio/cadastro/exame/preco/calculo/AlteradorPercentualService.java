/*
 * Applies a percentage rule to exam prices through the AlteradorPercentual dialog. abrirTela
 * empties the shared alterados set, picks the rule from the type code, hooks a listener to the OK
 * button and opens the modal dialog. On OK the listener gathers either all exams or only the
 * selected ones into the set and rewrites each price. The returned set and getExames share one
 * instance, which the next abrirTela call clears.
 */
package evtevex.laboratorio.cadastro.exame.preco.calculo;

import evtevex.laboratorio.cadastro.exame.ExameMaterial;
import evtevex.laboratorio.cadastro.exame.preco.calculo.regra.AumentarValor;
import evtevex.laboratorio.cadastro.exame.preco.calculo.regra.DiminuirValor;
import evtevex.laboratorio.cadastro.exame.preco.calculo.regra.RegraDePercentual;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Serviço que cuida de alterar o preço dos exames baseado num percentual e um {@link RegraDePercentual}.
 */
public class AlteradorPercentualService {
    public static final int AUMENTAR = 0;
    public static final int DIMINUIR = 1;
    private final HashSet<ExameMaterial> alterados = new HashSet<ExameMaterial>();
    private AlteradorPercentual tela;
    private RegraDePercentual regra;

    private Double arredondarCentavos(ExameMaterial exame) {
        // Math.round rounds to the nearest whole unit, half up: 10.50 becomes 11.0 and 10.49
        // becomes 10.0.
        return (double) Math.round(exame.getValor());
    }

    public HashSet<ExameMaterial> getExames() {
        return this.alterados;
    }

    public HashSet<ExameMaterial> abrirTela(final List<ExameMaterial> exames, int tipoAlterador) throws AlteradorExameException {
        tela = new AlteradorPercentual();
        this.alterados.clear();
        this.regra = criarRegra(tipoAlterador);
        tela.addOkActionListener(criarActionListener(exames));
        tela.abrir();
        return this.alterados;
    }

    /**
     * AUMENTAR (0) gives AumentarValor and DIMINUIR (1) gives DiminuirValor; any other code throws
     * AlteradorExameException.
     */
    public static RegraDePercentual criarRegra(int tipoAlterador) throws AlteradorExameException {
        switch (tipoAlterador) {
            case AUMENTAR:
                return new AumentarValor();
            case DIMINUIR:
                return new DiminuirValor();
            default:
                throw new AlteradorExameException("Tipo de alterador de percentual n\u00e3o foi encontrado");
        }
    }

    private ActionListener criarActionListener(final List<ExameMaterial> exames) {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A NaN percentage leaves every price and the set unchanged.
                if (tela.getPercentual().isNaN()) return;
                if (tela.apenasSelecionados()) {
                    List<ExameMaterial> selecioandos = getExamesSelecionados(exames);
                    alterados.addAll(selecioandos);
                } else {
                    alterados.addAll(exames);
                }
                // Because this is a HashSet, an exam listed twice is adjusted once; rounding runs
                // after the rule, on the new price.
                for (ExameMaterial exame : alterados) {
                    exame.setValor(regra.executar(exame.getValor(), tela.getPercentual()));
                    if (tela.arredondarCentavos()) {
                        exame.setValor(arredondarCentavos(exame));
                    }
                }
            }
        };
    }

    private List<ExameMaterial> getExamesSelecionados(List<ExameMaterial> exames) {
        List<ExameMaterial> selecionados = new ArrayList<ExameMaterial>();
        for (ExameMaterial exame : exames) {
            if (exame.isSelecionado()) {
                selecionados.add(exame);
            }
        }
        return selecionados;
    }
}
