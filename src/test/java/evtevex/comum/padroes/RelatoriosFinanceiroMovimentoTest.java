/*
 * Runs four financial movement reports through their Print path. Each uses a minimal layout stored
 * in relatoriosistema under that screen's access module. modelo builds the statement that replaces
 * the stored XML. campo builds one CampoBanco item at a given x offset. Laid out that way, the
 * first preview page holds only the fields under test, left to right. textos pulls those label
 * texts by reflection. Each test seeds rows with 9xxx codes, and the @AfterEach rollback removes
 * them along with the replaced layout.
 */
package evtevex.comum.padroes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioAutorizacaoDebito;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioLancamento;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioLancamentosSemPlanoContas;
import evtevex.laboratorio.relatorios.financeiro.movimento.RelatorioPrevistoRealizadoPlanoConta;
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
 * Relatórios do movimento financeiro, pelo Imprimir da tela e por um modelo com os campos que o caso lê: a
 * autorização de débito de um título de convênio, o previsto x realizado com a folha num nível acima do mais
 * fundo, o relatório de lançamentos filtrado por dois planos do mesmo lançamento e o valor final do período dos
 * lançamentos sem plano de contas.
 */
class RelatoriosFinanceiroMovimentoTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void autorizacaoDebitoDeTituloDeConvenio() throws Exception {
        // Matches fil_codigo 1 of every seeded row.
        Variaveis.filialPadrao = "1";
        // Title 9201 (receivable, 50) points to covenant 9202 through con_codigo. Settlement 9201
        // pays it through baixareceberpagar and links to cash entry 9201 through baixalanctocaixa.
        // The layout puts codigoReceberPagar at x 0 and codigoCadastro at x 90.
        BancoLocal.executar("insert into convenios (fil_codigo, con_codigo, con_fantasia) values (1, 9202, 'UNIMED TESTE')",
            "insert into receberpagar (fil_codigo, rpg_codigo, rpg_tipo, rpg_tipocadastro, con_codigo, rpg_situacao, rpg_valor)"
                + " values (1, 9201, 'R', 'O', 9202, 'Q', 50)",
            "insert into baixa (fil_codigo, bxa_codigo, bxa_datahora, bxa_valortotal, bxa_tipo) values (1, 9201, now(), 50, 'C')",
            "insert into baixareceberpagar (fil_codigo, bxa_codigo, rpg_codigo) values (1, 9201, 9201)",
            "insert into lanctocaixa (fil_codigo, lcx_codigo, est_codigo, lcx_tipo, lcx_tipopagamento, lcx_valortotal) values (1, 9201, 1, 'C', 'Z', 50)",
            "insert into baixalanctocaixa (fil_codigo, lcx_codigo, bxa_codigo, est_codigo) values (1, 9201, 9201, 1)",
            modelo(RelatorioAutorizacaoDebito.getModuloAcesso(), campo("codigoReceberPagar", 0) + campo("codigoCadastro", 90)));
        RelatorioAutorizacaoDebito tela = new RelatorioAutorizacaoDebito();
        // The filter takes the settlement code, which reaches the title through baixareceberpagar.
        tela.setFiltroComPesquisa("filtroBaixa", "9201");
        tela.imprimirPressionado();

        // o código do convênio vem da consulta do cadastro do título
        assertEquals(List.of("9201", "9202"), textos(tela));
    }

    @Test
    void previstoRealizadoSomaCadaContaUmaVezNoSeuPai() throws Exception {
        // Matches fil_codigo 1 of every seeded row.
        Variaveis.filialPadrao = "1";
        // 1 RECEITAS tem a folha 1.1 (nível 2, 100,00) e o grupo 1.2, cuja folha 1.2.1 (nível 3) tem 40,00
        BancoLocal.executar("insert into planoconta (fil_codigo, plc_reduzido, plc_conta, plc_descricao, plc_tipo, plc_nivel, plc_pai, plc_operacao) values"
                + " (1, 9101, '1', 'RECEITAS', 'R', 1, null, 'A'), (1, 9102, '1.1', 'EXAMES', 'R', 2, 9101, 'A'),"
                + " (1, 9103, '1.2', 'OUTRAS', 'R', 2, 9101, 'A'), (1, 9104, '1.2.1', 'ALUGUEL', 'R', 3, 9103, 'A')",
            "insert into lanctocaixa (fil_codigo, lcx_codigo, est_codigo, lcx_tipo, lcx_situacao, lcx_vencimento, lcx_valortotal) values"
                + " (1, 9101, 1, 'C', 'A', '2026-03-10', 100), (1, 9102, 1, 'C', 'A', '2026-03-10', 40)",
            "insert into lanctocaixaplanoconta (fil_codigo, lcx_codigo, est_codigo, plc_reduzido, lpl_valor) values (1, 9101, 1, 9102, 100), (1, 9102, 1, 9104, 40)",
            modelo(RelatorioPrevistoRealizadoPlanoConta.getModuloAcesso(RelatorioPrevistoRealizadoPlanoConta.TIPO_DIARIO),
                campo("reduzidoPlanoConta", 0) + campo("valorRealizado", 90)));
        // TIPO_DIARIO selects the daily variant; its module code also picks the layout stored
        // above.
        RelatorioPrevistoRealizadoPlanoConta tela = new RelatorioPrevistoRealizadoPlanoConta(RelatorioPrevistoRealizadoPlanoConta.TIPO_DIARIO);
        // Both cash entries fall due on 2026-03-10, the day this filter selects.
        tela.setFiltroData("filtroData", "10/03/2026");
        tela.imprimirPressionado();

        // 9102 carries 100 and 9104 carries 40. 9103 gets 40 from its only child. 9101 gets 100 +
        // 40 = 140. If 9104 were also added directly to 9101, besides through 9103, 9101 would
        // read 180.
        assertEquals(List.of("9101", "140.0", "9102", "100.0", "9103", "40.0", "9104", "40.0"), textos(tela));
    }

    @Test
    void lancamentoEmDoisPlanosFiltradosSaiUmaVez() throws Exception {
        // Matches fil_codigo 1 of the seeded rows.
        Variaveis.filialPadrao = "1";
        // Entry 9301 totals 80 and is split 50 to plan 9301 and 30 to plan 9302.
        BancoLocal.executar("insert into planoconta (fil_codigo, plc_reduzido, plc_conta, plc_descricao, plc_tipo, plc_nivel) values"
                + " (1, 9301, '1.1', 'EXAMES', 'R', 2), (1, 9302, '1.2', 'CONVENIOS', 'R', 2)",
            "insert into lanctocaixa (fil_codigo, lcx_codigo, est_codigo, cco_reduzido, lcx_tipo, lcx_situacao, lcx_datahora, lcx_valortotal)"
                + " values (1, 9301, 1, 9301, 'C', 'A', now(), 80)",
            "insert into lanctocaixaplanoconta (fil_codigo, lcx_codigo, est_codigo, plc_reduzido, lpl_valor) values (1, 9301, 1, 9301, 50), (1, 9301, 1, 9302, 30)",
            modelo(RelatorioLancamento.getModuloAcesso(), campo("codigoLancamento", 0) + campo("valorFinalPeriodoContas", 90)));
        RelatorioLancamento tela = new RelatorioLancamento();
        // Selects both plans of the same entry at filter position 0.
        tela.setSelecionadosFiltro("filtroPlanoConta", 0, new String[] {"9301", "9302"});
        tela.imprimirPressionado();

        // One row: entry 9301 with 80. Matching each plan separately would list 9301 twice.
        assertEquals(List.of("9301", "80"), textos(tela));
    }

    @Test
    void lancamentosSemPlanoPartemDoSaldoAnteriorADataInicial() throws Exception {
        // Matches fil_codigo 1 of the seeded rows.
        Variaveis.filialPadrao = "1";
        // saldo inicial de 1000,00 e 50,00 conciliados em 01/03: 1050,00 antes da data inicial; o saldo gravado de 06/03
        // (1150,00) já tem o lançamento 9402, conciliado nesse dia
        BancoLocal.executar("insert into contacorrente (fil_codigo, cco_reduzido, cco_conta, cco_sldinicial) values (1, 9401, 'CAIXA TESTE', 1000)",
            "insert into lanctocaixa (fil_codigo, lcx_codigo, est_codigo, cco_reduzido, lcx_tipo, lcx_situacao, lcx_conciliacao, lcx_valortotal) values"
                + " (1, 9400, 1, 9401, 'C', 'O', '2026-03-01', 50), (1, 9401, 1, 9401, 'C', 'O', '2026-03-07', 20),"
                + " (1, 9402, 1, 9401, 'C', 'O', '2026-03-06', 100)",
            modelo(RelatorioLancamentosSemPlanoContas.getModuloAcesso(), campo("codigoLancamento", 0) + campo("valorFinalPeriodoContas", 90)));
        // Built with no argument; its module code picks the layout stored above.
        RelatorioLancamentosSemPlanoContas tela = new RelatorioLancamentosSemPlanoContas();
        // Picks the conciliation date as the period field, so lcx_conciliacao drives the period.
        tela.setFiltroCombo("filtroCampoData", "Conciliação");
        // Only 9401 (07/03) and 9402 (06/03) fall on or after 02/03; 9400 (01/03) counts only in
        // the earlier balance.
        tela.setFiltroData("filtroDataInicial", "02/03/2026");
        tela.imprimirPressionado();

        // 1000 + 50 = 1050 before 02/03, then 1050 + 100 (9402) + 20 (9401) = 1170, printed on
        // both rows as the period's final value.
        assertEquals(List.of("9401", "1170", "9402", "1170"), textos(tela));
    }

    /**
     * Os textos da primeira página da prévia do Imprimir, na ordem do modelo.
     */
    private static List<String> textos(FrmRelPadrao tela) throws Exception {
        // Fails with this message when no preview was added.
        assertEquals(1, tela.panelCentro.getComponentCount(), "sem prévia: o relatório não montou");
        // PreVisualizacao keeps its Relatorio in a private field, so it is read by reflection.
        Field campo = PreVisualizacao.class.getDeclaredField("relatorio");
        campo.setAccessible(true);
        Relatorio relatorio = (Relatorio) campo.get(tela.panelCentro.getComponent(0));
        List<String> textos = new ArrayList<String>();
        // Every item on the page is cast to Rotulo; another item type fails with
        // ClassCastException.
        for (ItemImpressao item : relatorio.getItensDaPagina(0)) {
            textos.add(((Rotulo) item).getTexto());
        }
        // Gives an empty page its own failure message instead of leaving it to the list
        // comparison.
        assertTrue(!textos.isEmpty(), "prévia sem linhas");
        return textos;
    }

    /**
     * Builds two statements in one string, a delete and then an insert, so any stored layout for
     * the module is replaced rather than clashing with the new row. The page is 20 high and 10
     * wide with zero margins, with one band of type 2 named Detalhe, 20 high. itens goes inside a
     * single-quoted SQL literal, so it must contain no single quote.
     */
    private static String modelo(long modulo, String itens) {
        return "delete from relatoriosistema where rel_codigo = " + modulo + "; insert into relatoriosistema (rel_codigo, rel_xml) values (" + modulo
            + ", '<relatorio><alturaPagina>20</alturaPagina><larguraPagina>10</larguraPagina><margens><esquerda>0</esquerda><direita>0</direita>"
            + "<superior>0</superior><inferior>0</inferior></margens><bandas><banda><tipoBanda>2</tipoBanda><nome>Detalhe</nome><altura>20</altura>"
            + "<itens>" + itens + "</itens></banda></bandas></relatorio>')";
    }

    /**
     * Each field is 85 wide and 16 high at y 0 in Dialog size 10; x sets the left-to-right order,
     * 0 then 90. nome and nomeCampo both get the field name.
     */
    private static String campo(String nome, int x) {
        return "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>" + nome + "</nome><retangulo><x>" + x
            + "</x><y>0</y><largura>85</largura><altura>16</altura></retangulo><fonte><nome>Dialog</nome><estilo>0</estilo>"
            + "<tamanho>10</tamanho></fonte><corDaFonte>-16777216</corDaFonte><nomeCampo>" + nome + "</nomeCampo></itemBanda>";
    }
}
