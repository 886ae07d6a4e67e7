/*
 * Seeds two requisitions on 2001-02-03 with GLI situations and checks the "Recoletas realizadas"
 * series of the ExamesRecoleta chart. Requisition 990001 has a recollection 'R' and a collection
 * 'C', and requisition 990002 has only a 'C'. So exactly one collection belongs to a requisition
 * that had a recollection. marcar ticks the option by its label and achar finds the ChartPanel,
 * both by walking the component tree. The branch setting is restored after the test.
 */
package evtevex.laboratorio.consultas.graficos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JCheckBox;

import org.jfree.chart.ChartPanel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Recoletas realizadas: conta só a coleta do exame na requisição que teve a recoleta marcada, não a do mesmo exame
 * em outra requisição.
 */
class ExamesRecoletaTest {

    private final String filial = Variaveis.filialPadrao;

    @AfterEach
    void desfaz() throws Exception {
        Variaveis.filialPadrao = filial;
        BancoLocal.desfazer();
    }

    @Test
    void coletaDeOutraRequisicaoNaoContaComoRecoleta() throws Exception {
        BancoLocal.conectar();
        Variaveis.filialPadrao = "1";
        // The material, sector and exam-sector rows use code 9901 so that GLI falls into a sector
        // for the chart.
        BancoLocal.executar(
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao) values (1, 9901, 'Soro')",
            "insert into setores (fil_codigo, set_codigo, set_descricao) values (1, 9901, 'Bioquímica')",
            "insert into examesetor (fil_codigo, exa_codigo, set_codigo, ese_default) values (1, 'GLI', 9901, true)",
            "insert into requisicao (fil_codigo, req_codigo, req_data, req_excluida) values (1, 990001, '2001-02-03', false), "
                + "(1, 990002, '2001-02-03', false)",
            "insert into examerequisicaosituacoes (fil_codigo, ers_codigo, req_codigo, exa_codigo, mco_codigo, ers_situacao, ers_datahora) "
                + "values (1, 990001, 990001, 'GLI', 9901, 'R', '2001-02-03'), (1, 990002, 990001, 'GLI', 9901, 'C', '2001-02-03'), "
                + "(1, 990003, 990002, 'GLI', 9901, 'C', '2001-02-03')");
        ExamesRecoleta tela = new ExamesRecoleta();
        // The checkbox is ticked before consultarGrafico so that the recollection series is
        // queried.
        marcar(tela, "Mostrar recoletas realizadas");
        tela.consultarGrafico();
        ChartPanel grafico = (ChartPanel) achar(tela, ChartPanel.class);
        // The date 2001-02-03 appears as the category "03/02/2001", and the expected value 1
        // leaves out the collection of requisition 990002.
        assertEquals(1, grafico.getChart().getCategoryPlot().getDataset().getValue("Recoletas realizadas", "03/02/2001").intValue());
    }

    private static void marcar(Container c, String texto) {
        for (Component filho : c.getComponents()) {
            // Every checkbox with that exact text is selected; other components are searched
            // recursively.
            if (filho instanceof JCheckBox && texto.equals(((JCheckBox) filho).getText())) {
                ((JCheckBox) filho).setSelected(true);
            } else if (filho instanceof Container) {
                marcar((Container) filho, texto);
            }
        }
    }

    private static Component achar(Container c, Class<?> tipo) {
        // Depth-first search that returns the first component of the given type.
        for (Component filho : c.getComponents()) {
            if (tipo.isInstance(filho)) {
                return filho;
            }
            if (filho instanceof Container) {
                Component achado = achar((Container) filho, tipo);
                if (achado != null) {
                    return achado;
                }
            }
        }
        // null means the subtree holds no component of that type.
        return null;
    }
}
