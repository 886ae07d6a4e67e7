/*
 * Seeds one active material and two incoming notes of 2025, one of them with no material rows. It
 * then prints the annual average-entry report with inactive materials included. The first preview
 * page, read by reflection, must list the material. The @AfterEach rollback removes the seeded
 * rows.
 */
package evtevex.comum.padroes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.relatorios.estoque.pedido.RelatorioMediaEntradaMaterialAnual;
import evtevex.relatorio.gerador.PreVisualizacao;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.relatorio.gerador.item.ItemImpressao;
import evtevex.relatorio.gerador.item.Rotulo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Média de entrada de material anual mostrando os inativos: a nota de entrada do ano ainda sem material não derruba o
 * relatório, e o material das outras notas sai na prévia.
 */
class RelatorioMediaEntradaMaterialAnualTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void notaDeEntradaSemMaterialComInativos() throws Exception {
        // Matches the fil_codigo 1 of the seeded rows.
        Variaveis.filialPadrao = "1";
        // Note 9741 brings 5 units worth 50 of material 9741. Note 9742 has no notafiscalmaterial
        // row, and it is the one that must not break the report.
        BancoLocal.executar("insert into material (fil_codigo, mat_codigo, mat_descricao, mat_inativo) values (1, 9741, 'LUVA ANUAL', false)",
            "insert into notafiscal (fil_codigo, nfi_codigo, nfi_dataemissao, nfi_tipo) values (1, 9741, '2025-03-10', 'E'), (1, 9742, '2025-05-10', 'E')",
            "insert into notafiscalmaterial (fil_codigo, nfi_codigo, mat_codigo, nfm_quantidade, nfm_valortotal) values (1, 9741, 9741, 5, 50)");
        RelatorioMediaEntradaMaterialAnual tela = new RelatorioMediaEntradaMaterialAnual();
        // Year 2025 covers both notes, dated 10 March and 10 May.
        tela.setFiltroNumero("filtroData", "2025");
        // Turns on the inactive filter. The material itself is active (mat_inativo false), so it
        // must still be listed.
        tela.setFiltroCheck("filtroInativo", true);
        tela.imprimirPressionado();

        // Fails with this message when no preview was added.
        assertEquals(1, tela.panelCentro.getComponentCount(), "sem prévia: o relatório não foi gerado");
        Field campo = PreVisualizacao.class.getDeclaredField("relatorio");
        campo.setAccessible(true);
        Relatorio relatorio = (Relatorio) campo.get(tela.panelCentro.getComponent(0));
        List<String> textos = new ArrayList<String>();
        // The page is expected to hold only Rotulo items; any other type fails the cast.
        for (ItemImpressao item : relatorio.getItensDaPagina(0)) {
            textos.add(((Rotulo) item).getTexto());
        }
        // The material name shows only if the empty note left the rest of the report intact.
        assertTrue(textos.contains("LUVA ANUAL"), textos.toString());
    }
}
