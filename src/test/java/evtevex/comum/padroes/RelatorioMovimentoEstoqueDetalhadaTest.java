/*
 * Seeds one stock exit of 3 units that consumed two lots, recording two PEPS rows and two UEPS
 * rows for the same lanctoestoque. It then prints the detailed stock movement report from today.
 * The checks make sure each valuation is summed once rather than multiplied by the other's row
 * count. The first preview page is read by reflection, and the @AfterEach rollback removes the
 * seeded rows.
 */
package evtevex.comum.padroes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.relatorios.estoque.almoxarifado.RelatorioMovimentoEstoqueDetalhada;
import evtevex.relatorio.gerador.PreVisualizacao;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.relatorio.gerador.item.ItemImpressao;
import evtevex.relatorio.gerador.item.Rotulo;
import evtevex.util.Funcoes;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Movimentação de estoque detalhada: uma saída que consumiu dois lotes (duas linhas PEPS e duas UEPS) sai com o
 * valor PEPS e o UEPS somados uma vez cada.
 */
class RelatorioMovimentoEstoqueDetalhadaTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void saidaDeDoisLotesComValorPepsEUepsSomadosUmaVez() throws Exception {
        // Matches fil_codigo 1 of every seeded row.
        Variaveis.filialPadrao = "1";
        // The type, unit and cell rows exist so that material 9601 and exit 9601 can refer to
        // them. The exit has lce_tipo 'S', quantity 3, and now() as its time.
        BancoLocal.executar("insert into tipomaterial (fil_codigo, tpm_codigo, tpm_descricao) values (1, 9601, 'CONSUMO TESTE')",
            "insert into unidademedida (fil_codigo, unm_codigo, unm_descricao) values (1, 'UN96', 'UNIDADE TESTE')",
            "insert into celulaestoque (fil_codigo, cel_codigo, cel_descricao) values (1, 9601, 'ALMOX TESTE')",
            "insert into material (fil_codigo, mat_codigo, mat_descricao, unm_codigo, tpm_codigo) values (1, 9601, 'LUVA TESTE', 'UN96', 9601)",
            "insert into lanctoestoque (fil_codigo, lce_codigo, cel_codigo, mat_codigo, lce_datahora, lce_tipoorigem, lce_quantidade, lce_tipo)"
                + " values (1, 9601, 9601, 9601, now(), 'M', 3, 'S')",
            "insert into lanctoestoquepeps (fil_codigo, pep_codigo, lce_codigo, pep_quantidade, pep_valor) values (1, 9601, 9601, 1, 10), (1, 9602, 9601, 2, 20)",
            "insert into lanctoestoqueueps (fil_codigo, uep_codigo, lce_codigo, uep_quantidade, uep_valor) values (1, 9601, 9601, 1, 1.5), (1, 9602, 9601, 2, 2.5)");
        // Built with no type argument, so only the start-date filter is set below.
        RelatorioMovimentoEstoqueDetalhada tela = new RelatorioMovimentoEstoqueDetalhada();
        // Start date is today, formatted dd/MM/yyyy, so the exit stamped now() falls in the
        // period.
        tela.setFiltroData("filtroDataInicial", Funcoes.formataData("dd/MM/yyyy", new Date()));
        tela.imprimirPressionado();

        // A count other than 1 means the preview was never added.
        assertEquals(1, tela.panelCentro.getComponentCount(), "sem prévia: o relatório não montou");
        Field campo = PreVisualizacao.class.getDeclaredField("relatorio");
        campo.setAccessible(true);
        Relatorio relatorio = (Relatorio) campo.get(tela.panelCentro.getComponent(0));
        List<String> textos = new ArrayList<String>();
        for (ItemImpressao item : relatorio.getItensDaPagina(0)) {
            textos.add(((Rotulo) item).getTexto());
        }
        // PEPS value 10 + 20 = 30, printed with four decimals.
        assertTrue(textos.contains("30.0000"), textos.toString());
        // UEPS value 1.5 + 2.5 = 4.
        assertTrue(textos.contains("4.0000"), textos.toString());
        // 60 would be the PEPS sum counted twice. That is what happens if each of the 2 PEPS rows
        // is repeated for each of the 2 UEPS rows: (10 + 20) × 2.
        assertFalse(textos.contains("60.0000"), textos.toString());
    }
}
