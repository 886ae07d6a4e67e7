package evtevex.laboratorio.recepcao.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.comum.Tipos;
import evtevex.comum.dados.DadosExameRequisicao;
import evtevex.util.ModeloGridTable;

import java.awt.Color;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * Grade de exames da coleta: o exame urgente é pintado de vermelho e o exame seguinte, não urgente, volta à cor da
 * sua situação (o mesmo renderizador pinta as duas linhas, uma depois da outra).
 */
class RenderizarExameColetaTest {

    @Test
    void exameNaoUrgenteDepoisDeUmUrgenteTemACorDaSituacao() {
        DadosExameRequisicao urgente = new DadosExameRequisicao(null, null, "", null, false, "", "T", true, true, false, "", "");
        DadosExameRequisicao normal = new DadosExameRequisicao(null, null, "", null, false, "", "T", true, false, false, "", "");
        ModeloGridTable modelo = new ModeloGridTable(new String[] {"Externo", "Situação", "Exame"});
        modelo.addLine(new Object[] {"", "T", urgente});
        modelo.addLine(new Object[] {"", "T", normal});
        JTable tabela = new JTable(modelo);
        RenderizarExameColeta render = new RenderizarExameColeta(2, 0, "*", 1);

        assertEquals(Color.RED, render.getTableCellRendererComponent(tabela, "GLI", false, false, 0, 1).getForeground());
        assertEquals(Tipos.COR_A_COLETAR[1], render.getTableCellRendererComponent(tabela, "URE", false, false, 1, 1).getForeground());
    }
}
