/*
 * Builds band layouts as XML strings through the helper methods, feeds each one together with a
 * DefaultTableModel to Relatorio, and calls gerarRelatorio. It then inspects the printed items of
 * each page by their text and position. Every layout uses zero margins, so the whole page is
 * usable. The tests cover page breaks with a repeated header and footer, grouping, line wrapping,
 * columns, parameters, unknown item types and CSV export. The default locale is switched to pt-BR
 * around each test, and the CSV expectations use Brazilian separators.
 */
package evtevex.relatorio.gerador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.relatorio.exportacao.ExportaCSV;
import evtevex.relatorio.gerador.item.ItemImpressao;
import evtevex.relatorio.gerador.item.Rotulo;
import evtevex.relatorio.gerador.item.Texto;

import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Gerador de relatórios: layout XML de bandas (página de 10 x 10 cm, 283 px úteis) com os dados de uma tabela.
 */
class RelatorioTest {

    /**
     * Package prefix joined to each item type, so tipoItem always holds a fully qualified class
     * name.
     */
    private static final String ITEM = "evtevex.relatorio.gerador.item.";

    /**
     * Locale in force before the test, put back afterwards so other tests running in the same JVM
     * keep their own default.
     */
    private Locale anterior;

    @BeforeEach
    void locale() {
        anterior = Locale.getDefault();
        Locale.setDefault(new Locale("pt", "BR"));
    }

    @AfterEach
    void restauraLocale() {
        Locale.setDefault(anterior);
    }

    /**
     * The two detail fields share y 2, and the expected CSV has one line per printed row with
     * fields joined by ';'. The summary adds 12.5 and 1200.0 to give 1212.5, which the '#.##0,00'
     * mask prints as 1.212,50.
     */
    @Test
    void relatorioComCabecalhoDetalheESumarioExportadoEmCsv(@TempDir Path pasta) throws Exception {
        String xml = layout(
            banda(0, "Cabecalho", 30, "", item("Rotulo", "titulo", 0, 5, "<texto>Pacientes</texto>")),
            banda(2, "Detalhe", 20, "",
                item("CampoBanco", "nome", 0, 2, "<nomeCampo>nome</nomeCampo>"),
                item("CampoBanco", "valor", 200, 2, "<nomeCampo>valor</nomeCampo><mascara>#.##0,00</mascara>")),
            banda(4, "Sumario", 20, "",
                item("Rotulo", "rotuloTotal", 0, 2, "<texto>Total</texto>"),
                item("Expressao", "total", 200, 2, "<expressao>somatorio(valor)</expressao><mascara>#.##0,00</mascara>")));
        // No parameter map is passed here; the 2 and RoundingMode.HALF_UP match the two decimals
        // seen in the unmasked sums of the grouping test.
        Relatorio relatorio = new Relatorio(dados(new Object[][] {{"Ana", 12.5}, {"Bruno", 1200.0}}, "nome", "valor"),
            null, 2, RoundingMode.HALF_UP);
        relatorio.setConfiguracao(xml);
        relatorio.gerarRelatorio();

        Path csv = pasta.resolve("pacientes.csv");
        // The export must report success before the file is read back.
        assertTrue(new ExportaCSV().gerouArquivo(relatorio, csv.toString(), true));
        assertEquals(List.of("Pacientes", "Ana;12,50", "Bruno;1.200,00", "Total;1.212,50"), Files.readAllLines(csv));
    }

    @Test
    void quebraDePaginaPelaAlturaRepeteCabecalhoERodape() {
        // Corpo de 283 - 40 - 30 = 213 px: cabem três linhas de 60
        String xml = layout(
            banda(0, "Cabecalho", 40, "", item("Rotulo", "titulo", 0, 0, "<texto>Lista</texto>")),
            banda(2, "Detalhe", 60, "", item("CampoBanco", "nome", 0, 0, "<nomeCampo>nome</nomeCampo>")),
            banda(5, "Rodape", 30, "",
                item("Expressao", "pagina", 0, 0, "<expressao>paginaCorrente + \"/\" + quantidadePaginas</expressao>")));
        Relatorio relatorio = gerar(xml, dados(new Object[][] {{"A"}, {"B"}, {"C"}, {"D"}, {"E"}}, "nome"));

        // Five rows of 60 need 300 px, more than the 213 available, so D and E move to a second
        // page.
        assertEquals(2, relatorio.getQuantidadePaginas());
        // The footer expression joins the current page number, a slash and the page count; it
        // already shows 2 on page one, so the total is known before the first footer is printed.
        assertEquals(List.of("Lista", "A", "B", "C", "1/2"), textos(relatorio, 0));
        assertEquals(List.of("Lista", "D", "E", "2/2"), textos(relatorio, 1));
        // Linhas logo abaixo do cabeçalho; o rodapé no pé da página
        List<ItemImpressao> pagina = relatorio.getItensDaPagina(1);
        // Index 0 is the header at y 0. A header height of 40 puts the first row at 40 and the
        // second at 40 + 60 = 100, and the footer lands at 283 - 30 = 253.
        assertEquals(40, pagina.get(1).getPosicao().y);
        assertEquals(100, pagina.get(2).getPosicao().y);
        assertEquals(253, pagina.get(3).getPosicao().y);
    }

    /**
     * A group band keyed on setor, with Detalhe as its child and RodapeGrupo as its group footer;
     * quebrarPagina puts each group on its own page.
     */
    @Test
    void gruposPorValoresSeguidosComQuebraESomaDoGrupo() {
        String xml = layout(
            banda(1, "Grupo", 20, "<campoChave>setor</campoChave><nomeBandaFilha>Detalhe</nomeBandaFilha>"
                + "<nomeBandaRodapeGrupo>RodapeGrupo</nomeBandaRodapeGrupo><quebrarPagina>true</quebrarPagina>",
                item("CampoBanco", "setor", 0, 0, "<nomeCampo>setor</nomeCampo>")),
            banda(2, "Detalhe", 20, "", item("CampoBanco", "valor", 0, 0, "<nomeCampo>valor</nomeCampo>")),
            banda(3, "RodapeGrupo", 20, "", item("Expressao", "soma", 0, 0, "<expressao>somatorio(valor)</expressao>")));
        // O grupo é a sequência de valores iguais: A, A, B, A dá três grupos, um por página
        Relatorio relatorio = gerar(xml, dados(new Object[][] {{"A", 1}, {"A", 2}, {"B", 5}, {"A", 4}}, "setor", "valor"));

        assertEquals(3, relatorio.getQuantidadePaginas());
        // Page one holds key A, the values 1 and 2, and their sum 3. The sum prints with two
        // decimals because its expression has no mask, while the raw integers print without
        // decimals.
        assertEquals(List.of("A", "1", "2", "3.00"), textos(relatorio, 0));
        assertEquals(List.of("B", "5", "5.00"), textos(relatorio, 1));
        assertEquals(List.of("A", "4", "4.00"), textos(relatorio, 2));
        // Sem registros o relatório agrupado sai vazio, sem erro
        Relatorio vazio = gerar(xml, dados(new Object[0][], "setor", "valor"));
        // With no rows, page index 0 can still be read and holds no items.
        assertEquals(List.of(), textos(vazio, 0));
    }

    /**
     * Both items read obs, but only the first sets quebrarLinhas; it sits at y 0 and the cut one
     * at y 20 inside the 40 px band.
     */
    @Test
    void expressaoQueQuebraLinhasSaiInteiraEmTexto() {
        String longo = "Material recebido fora da temperatura indicada";
        String xml = layout(banda(2, "Detalhe", 40, "",
            item("Expressao", "obsInteira", 0, 0, "<expressao>obs</expressao><quebrarLinhas>true</quebrarLinhas>"),
            item("Expressao", "obsCortada", 0, 20, "<expressao>obs</expressao>")));
        Relatorio relatorio = gerar(xml, dados(new Object[][] {{longo}}, "obs"));

        List<ItemImpressao> pagina = relatorio.getItensDaPagina(0);
        // The message argument shows the actual class when the item is not a Texto.
        assertTrue(pagina.get(0) instanceof Texto, pagina.get(0).getClass().getName());
        assertEquals(longo, ((Texto) pagina.get(0)).getText());
        // Sem quebrar linhas o texto é cortado na largura do item
        assertTrue(longo.startsWith(((Rotulo) pagina.get(1)).getTexto()));
        assertTrue(((Rotulo) pagina.get(1)).getTexto().length() < longo.length());
    }

    @Test
    void detalheEmTresColunasSaiDaEsquerdaParaDireita() {
        // 283 px em 3 colunas de 94 com 10 de intervalo: as colunas começam em 0, 99 e 193
        String xml = layout(banda(2, "Detalhe", 20, "<colunas>3</colunas><entreColunas>10</entreColunas>",
            item("CampoBanco", "nome", 0, 0, "<nomeCampo>nome</nomeCampo>")));
        Relatorio relatorio = gerar(xml, dados(new Object[][] {{"A"}, {"B"}, {"C"}}, "nome"));

        List<Integer> xs = new ArrayList<Integer>();
        // Every item sits at x 0 inside the band, so each x read here is the start of its column.
        for (ItemImpressao item : relatorio.getItensDaPagina(0)) {
            xs.add(item.getPosicao().x);
        }
        assertEquals(List.of("A", "B", "C"), textos(relatorio, 0));
        assertEquals(List.of(0, 99, 193), xs);
    }

    /**
     * The parameter key Titulo, with a capital T, is matched by the header field nomeCampo Titulo,
     * while the detail still reads the table column nome.
     */
    @Test
    void variavelComMaiusculasNoCampoDoBanco() {
        String xml = layout(banda(0, "Cabecalho", 20, "", item("CampoBanco", "titulo", 0, 0, "<nomeCampo>Titulo</nomeCampo>")),
            banda(2, "Detalhe", 20, "", item("CampoBanco", "nome", 0, 0, "<nomeCampo>nome</nomeCampo>")));
        Relatorio relatorio = new Relatorio(dados(new Object[][] {{"Ana"}}, "nome"),
            Map.<String, Object>of("Titulo", "Hemograma"), 2, RoundingMode.HALF_UP);
        relatorio.setConfiguracao(xml);
        relatorio.gerarRelatorio();

        assertEquals(List.of("Hemograma", "Ana"), textos(relatorio, 0));
    }

    /**
     * Inexistente names no class under the item package. The band keeps only the CampoBanco item,
     * and generation still completes.
     */
    @Test
    void itemDeTipoDesconhecidoFicaForaDaBanda() {
        String xml = layout(banda(2, "Detalhe", 20, "", item("Inexistente", "novo", 0, 0, ""),
            item("CampoBanco", "nome", 0, 0, "<nomeCampo>nome</nomeCampo>")));
        assertEquals(List.of("Ana"), textos(gerar(xml, dados(new Object[][] {{"Ana"}}, "nome")), 0));
    }

    /**
     * Same construction as the tests that build the report by hand, with no parameter map;
     * setConfiguracao must come before gerarRelatorio.
     */
    private static Relatorio gerar(String xml, DefaultTableModel dados) {
        Relatorio relatorio = new Relatorio(dados, null, 2, RoundingMode.HALF_UP);
        relatorio.setConfiguracao(xml);
        relatorio.gerarRelatorio();
        return relatorio;
    }

    /**
     * The cast assumes every item is a Texto or a Rotulo; any other type would throw
     * ClassCastException.
     */
    private static List<String> textos(Relatorio relatorio, int pagina) {
        List<String> textos = new ArrayList<String>();
        for (ItemImpressao item : relatorio.getItensDaPagina(pagina)) {
            textos.add(item instanceof Texto ? ((Texto) item).getText() : ((Rotulo) item).getTexto());
        }
        return textos;
    }

    /**
     * Rows and column names go straight into DefaultTableModel, so the column names are what
     * nomeCampo and the expressions refer to.
     */
    private static DefaultTableModel dados(Object[][] linhas, String... colunas) {
        return new DefaultTableModel(linhas, colunas);
    }

    /**
     * The page is 10 by 10 with all four margins at 0, so the whole page is usable.
     */
    private static String layout(String... bandas) {
        return "<relatorio><alturaPagina>10</alturaPagina><larguraPagina>10</larguraPagina><margens><esquerda>0</esquerda>"
            + "<direita>0</direita><superior>0</superior><inferior>0</inferior></margens><bandas>" + String.join("", bandas)
            + "</bandas></relatorio>";
    }

    /**
     * The tipo codes used in these tests are 0 Cabecalho, 1 Grupo, 2 Detalhe, 3 RodapeGrupo, 4
     * Sumario and 5 Rodape. extra is placed before the items and carries band settings such as
     * colunas or campoChave.
     */
    private static String banda(int tipo, String nome, int altura, String extra, String... itens) {
        return "<banda><tipoBanda>" + tipo + "</tipoBanda><nome>" + nome + "</nome><altura>" + altura + "</altura>" + extra
            + "<itens>" + String.join("", itens) + "</itens></banda>";
    }

    /**
     * x and y are relative to the band, and every item is 120 by 16 with the same font and colour.
     * extra carries the elements specific to each type, such as texto, nomeCampo, expressao or
     * mascara.
     */
    private static String item(String tipo, String nome, int x, int y, String extra) {
        return "<itemBanda><tipoItem>" + ITEM + tipo + "</tipoItem><nome>" + nome + "</nome><retangulo><x>" + x + "</x><y>" + y
            + "</y><largura>120</largura><altura>16</altura></retangulo><fonte><nome>Dialog</nome><estilo>0</estilo>"
            + "<tamanho>10</tamanho></fonte><corDaFonte>-16777216</corDaFonte>" + extra + "</itemBanda>";
    }
}
