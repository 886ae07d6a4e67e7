/*
 * Seeds, once for the class, two stock cells, a material, and a transfer of 12 units from cell
 * 9401 to 9402. It also stores an XML report layout in relatoriosistema under MODULO. The test
 * fills the detailed-transfer service's model with an origin filter, builds a Relatorio from that
 * model and from the layout read back with getLayoutRelatorio(MODULO), then generates it and
 * exports it to CSV in a temporary folder. It then adds a destination filter that no transfer
 * matches. The data is shared by the class, so setup and undo run in BeforeAll and AfterAll.
 */
package evtevex.laboratorio.relatorios.estoque;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.relatorios.estoque.almoxarifado.relatoriotransferenciaestoquesdetalhado.RelatorioTransferenciaEstoqueDetalhadoService;
import evtevex.relatorio.exportacao.ExportaCSV;
import evtevex.relatorio.gerador.Relatorio;

import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Relatórios de estoque: a transferência entre células, lida pela consulta do relatório detalhado, sai no gerador de
 * relatórios pelo modelo gravado em relatoriosistema (código do menu) e é exportada em CSV.
 */
class RelatorioTransferenciaEstoqueTest {

    /**
     * Code of the relatoriosistema row. Setup deletes any row with this code before inserting, so
     * an earlier layout cannot collide with the insert.
     */
    private static final long MODULO = 801001800L;

    @BeforeAll
    static void dados() throws SQLException {
        Variaveis.filialPadrao = "1";
        // The layout has one detail band (tipoBanda 2) with four fields, each 85 wide, at x 0, 90,
        // 180 and 260, so they do not overlap. They run in the order the CSV line expects: origin
        // cell, destination cell, material, quantity.
        BancoLocal.executar(
            "insert into celulaestoque (fil_codigo, cel_codigo, cel_descricao) values (1, 9401, 'ALMOX TESTE'), (1, 9402, 'HEMATO TESTE')",
            "insert into material (fil_codigo, mat_codigo, mat_descricao) values (1, 9401, 'LUVA TESTE')",
            "insert into transfestoque (fil_codigo, tra_codigo, cel_codorigem, cel_coddestino, tra_datahora, usr_codigo) values (1, 9401, 9401, 9402, now(), 'ANA')",
            "insert into transfestoquematerial (fil_codigo, tra_codigo, mat_codigo, trm_quantidade) values (1, 9401, 9401, 12)",
            "delete from relatoriosistema where rel_codigo = " + MODULO,
            "insert into relatoriosistema (rel_codigo, rel_xml) values (" + MODULO + ", '<relatorio><alturaPagina>10</alturaPagina>"
                + "<larguraPagina>10</larguraPagina><margens><esquerda>0</esquerda><direita>0</direita><superior>0</superior>"
                + "<inferior>0</inferior></margens><bandas><banda><tipoBanda>2</tipoBanda><nome>Detalhe</nome><altura>20</altura><itens>"
                + campo("descricaoCelulaOrigem", 0) + campo("descricaoCelulaDestino", 90) + campo("descricaoMaterial", 180)
                + campo("quantidadeTransferencia", 260) + "</itens></banda></bandas></relatorio>')");
    }

    @AfterAll
    static void desfaz() throws SQLException {
        // AfterAll pairs with the BeforeAll setup; undoing after each test would remove data that
        // a later test in the class still needs.
        BancoLocal.desfazer();
    }

    @Test
    void transferenciaSaiNoRelatorioEFiltroSemDadosNaoGera(@TempDir Path pasta) throws Exception {
        RelatorioTransferenciaEstoqueDetalhadoService service = new RelatorioTransferenciaEstoqueDetalhadoService();
        service.setCelulasOrigemSelecionadas(new String[] {"9401"});
        // Origin 9401 matches the seeded transfer, so the model gets rows.
        assertTrue(service.modeloPreenchido());

        Relatorio relatorio = new Relatorio(service.getModelo(), null, 2, RoundingMode.HALF_UP);
        // The layout comes from the relatoriosistema row inserted under MODULO.
        relatorio.setConfiguracao(service.getLayoutRelatorio(MODULO));
        relatorio.gerarRelatorio();
        Path csv = pasta.resolve("transferencias.csv");
        assertTrue(new ExportaCSV().gerouArquivo(relatorio, csv.toString(), true));
        // Exactly one line and no header. Fields are separated by ';' in layout order, and the
        // quantity prints as 12 with no decimals.
        assertEquals(List.of("ALMOX TESTE;HEMATO TESTE;LUVA TESTE;12"), Files.readAllLines(csv));

        // Nenhuma transferência para a célula de destino filtrada: o relatório não tem o que gerar
        service.setCelulasDestinoSelecionadas(new String[] {"9401"});
        // The origin filter 9401 still applies, and its only transfer goes to 9402. A destination
        // of 9401 therefore matches nothing.
        assertFalse(service.modeloPreenchido());
    }

    /**
     * Builds one CampoBanco item. Its nome and nomeCampo are both the model column name, and it
     * sits at horizontal position x and top 0, 85 wide and 16 high.
     */
    private static String campo(String nome, int x) {
        return "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>" + nome + "</nome><retangulo><x>" + x
            + "</x><y>0</y><largura>85</largura><altura>16</altura></retangulo><fonte><nome>Dialog</nome><estilo>0</estilo>"
            + "<tamanho>10</tamanho></fonte><corDaFonte>-16777216</corDaFonte><nomeCampo>" + nome + "</nomeCampo></itemBanda>";
    }
}
