/*
 * Seeds, once for the whole class, a convenio, two requests for it with one exam each, and a
 * report layout stored under MODULO. The test then drives the service for conferred requests: it
 * filters by the convenio and fills the model. A Relatorio built from that model and the layout is
 * generated and exported to CSV in a JUnit temporary folder. Only request 9801, whose
 * guide-conferred date is set, should reach the file, because 9802 has that date null. Moving the
 * initial date past the requests' date must leave the model empty, and BancoLocal.desfazer after
 * all tests drops the seeded rows.
 */
package evtevex.laboratorio.relatorios.financeiro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.relatorios.financeiro.faturamento.relatoriorequisicoesconferidas.RelatorioRequisicoesConferidasService;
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
 * Relatórios do faturamento: a requisição com a guia conferida, lida pela consulta do relatório de requisições
 * conferidas, sai no gerador de relatórios pelo modelo do seu código e é exportada em CSV; a que não foi conferida
 * fica de fora.
 */
class RelatorioRequisicoesConferidasTest {

    /**
     * Code under which the test layout is inserted and later fetched by getLayoutRelatorio.
     */
    private static final long MODULO = 9802L;

    @BeforeAll
    static void dados() throws SQLException {
        Variaveis.filialPadrao = "1";
        // Apart from their codes, the two requests differ only in req_dataguiaconferida, so the
        // CSV check isolates that column as the filter.
        BancoLocal.executar("insert into convenios (fil_codigo, con_codigo, con_fantasia) values (1, 9801, 'UNIMED')",
            "insert into requisicao (fil_codigo, req_codigo, con_codigo, req_data, req_excluida, req_dataguiaconferida) values"
                + " (1, 9801, 9801, '2026-03-10', false, '2026-03-11'), (1, 9802, 9801, '2026-03-10', false, null)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, exr_excluido) values (1, 9801, 'GLI', false), (1, 9802, 'GLI', false)",
            "insert into relatoriosistema (rel_codigo, rel_xml) values (" + MODULO + ", '<relatorio><alturaPagina>10</alturaPagina>"
                + "<larguraPagina>10</larguraPagina><margens><esquerda>0</esquerda><direita>0</direita><superior>0</superior>"
                + "<inferior>0</inferior></margens><bandas><banda><tipoBanda>2</tipoBanda><nome>Detalhe</nome><altura>20</altura><itens>"
                + campo("codRequisicao", 0) + campo("fantasiaConvenio", 90) + "</itens></banda></bandas></relatorio>')");
    }

    @AfterAll
    static void desfaz() throws SQLException {
        BancoLocal.desfazer();
    }

    @Test
    void requisicaoConferidaSaiNoRelatorio(@TempDir Path pasta) throws Exception {
        RelatorioRequisicoesConferidasService service = new RelatorioRequisicoesConferidasService();
        service.setConveniosSelecionados(new String[] {"9801"});
        assertTrue(service.modeloPreenchido());

        Relatorio relatorio = new Relatorio(service.getModelo(), null, 2, RoundingMode.HALF_UP);
        relatorio.setConfiguracao(service.getLayoutRelatorio(MODULO));
        relatorio.gerarRelatorio();
        Path csv = pasta.resolve("conferidas.csv");
        assertTrue(new ExportaCSV().gerouArquivo(relatorio, csv.toString(), true));
        // One line per generated detail row: the request code and the convenio's trade name,
        // joined by a semicolon in the order the two fields sit in the band.
        assertEquals(List.of("9801;UNIMED"), Files.readAllLines(csv));

        // fora do período informado não há o que gerar
        service.setDataInicialInformada("01/04/2026");
        assertFalse(service.modeloPreenchido());
    }

    /**
     * Builds one band item that prints the database field of the same name at horizontal offset x.
     * The result is spliced into a quoted SQL literal, so the name must hold no quote or XML
     * markup.
     */
    private static String campo(String nome, int x) {
        return "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>" + nome + "</nome><retangulo><x>" + x
            + "</x><y>0</y><largura>85</largura><altura>16</altura></retangulo><fonte><nome>Dialog</nome><estilo>0</estilo>"
            + "<tamanho>10</tamanho></fonte><corDaFonte>-16777216</corDaFonte><nomeCampo>" + nome + "</nomeCampo></itemBanda>";
    }
}
