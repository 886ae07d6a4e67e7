/*
 * Replaces the stored layout of the comparative production report with one of three database
 * fields. It seeds two exams with CBHPM codes, an external lab, a request holding both exams, and
 * two lots to that lab with one exam and one cost each, then prints as user TST98. The first-page
 * labels must be exactly the code, CBHPM code and cost of each exam, each exam once and in order.
 * Cleanup deletes the seeded rows, the user's parameter rows and the test layout, moves the
 * set-aside layout back, and calls Conexao.arquivaSQL between two anulaSQL calls.
 */
package evtevex.laboratorio.relatorios.gerencial;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.relatorio.gerador.PreVisualizacao;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.relatorio.gerador.item.ItemImpressao;
import evtevex.relatorio.gerador.item.Rotulo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Relatório comparativo de produção: a requisição mandada em dois lotes ao mesmo laboratório de apoio sai na prévia
 * com o código CBHPM e o valor enviado de cada exame uma vez só, num modelo sem a quantidade enviada.
 */
class RelatorioComparativoProducaoTest {

    /**
     * Read once when the class loads; the same code names the test layout and, negated, the
     * set-aside one.
     */
    private static final long MODULO = RelatorioComparativoProducao.getModuloAcesso();

    // sem a quantidade enviada ao apoio (totalExamesLaboratorioApoio)
    private static final String LAYOUT = "<relatorio><alturaPagina>10</alturaPagina><larguraPagina>10</larguraPagina><margens>"
        + "<esquerda>0</esquerda><direita>0</direita><superior>0</superior><inferior>0</inferior></margens><bandas><banda>"
        + "<tipoBanda>2</tipoBanda><nome>Detalhe</nome><altura>20</altura><itens>" + campo("codigoExame", 0) + campo("cbhpmExame", 90)
        + campo("valorTotalEnviadoLaboratorioExterno", 180) + "</itens></banda></bandas></relatorio>";

    /**
     * Holds the login from before the test switches to TST98, so that cleanup can restore it.
     */
    private String login;

    // O Imprimir guarda o último filtro do usuário e arquiva a transação: os dados são apagados aqui e o modelo do
    // banco, posto de lado no teste, volta
    @AfterEach
    void apaga() throws Exception {
        Variaveis.login = login;
        Conexao.anulaSQL();
        try {
            // Lot exam rows go before lot rows, and both go before the request and exam rows they
            // name; the lab and exam rows follow. The final update returns layouts at the negative
            // code to MODULO, and it changes nothing if none were set aside.
            BancoLocal.executar("delete from loteexternoexamerequisicao where fil_codigo = 1 and req_codigo = 9841",
                "delete from loteexternorequisicao where fil_codigo = 1 and req_codigo = 9841",
                "delete from examerequisicao where fil_codigo = 1 and req_codigo = 9841",
                "delete from requisicao where fil_codigo = 1 and req_codigo = 9841",
                "delete from labexterno where fil_codigo = 1 and lae_codigo = 9841",
                "delete from examematcoleta where fil_codigo = 1 and exa_codigo in ('GLI98', 'URE98')",
                "delete from exames where fil_codigo = 1 and exa_codigo in ('GLI98', 'URE98')",
                "delete from usuarioparametro where usr_codigo = 'TST98'",
                "delete from relatoriosistema where rel_codigo = " + MODULO + " and rel_xml = '" + LAYOUT + "'",
                "update relatoriosistema set rel_codigo = " + MODULO + " where rel_codigo = -" + MODULO);
            Conexao.arquivaSQL();
        } finally {
            Conexao.anulaSQL();
        }
    }

    @Test
    void requisicaoEmDoisLotesDoMesmoApoio() throws Exception {
        Variaveis.filialPadrao = "1";
        login = Variaveis.login;
        // TST98 is the user whose usuarioparametro rows the cleanup removes.
        Variaveis.login = "TST98";
        // The stored layout moves to the negative code before the test layout is inserted, so
        // MODULO then holds only the test layout.
        BancoLocal.executar("insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'GLI98', 'GLICOSE'), (1, 'URE98', 'UREIA')",
            "insert into examematcoleta (fil_codigo, exa_codigo, mco_codigo, emc_codigocbhpm) values (1, 'GLI98', 1, '40302040'), (1, 'URE98', 1, '40302580')",
            "insert into labexterno (fil_codigo, lae_codigo, lae_descricao) values (1, 9841, 'APOIO')",
            "insert into requisicao (fil_codigo, req_codigo, req_data, req_excluida) values (1, 9841, current_date, false)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_excluido) values (1, 9841, 'GLI98', 1, false), (1, 9841, 'URE98', 1, false)",
            "insert into loteexternorequisicao (fil_codigo, lex_codigo, req_codigo, lae_codigo, fil_kodigo) values (1, 9841, 9841, 9841, 1), (1, 9842, 9841, 9841, 1)",
            "insert into loteexternoexamerequisicao (fil_codigo, lex_codigo, lae_codigo, req_codigo, exa_codigo, mco_codigo, fil_kodigo, ler_custo)"
                + " values (1, 9841, 9841, 9841, 'GLI98', 1, 1, 12.50), (1, 9842, 9841, 9841, 'URE98', 1, 1, 8.00)",
            "update relatoriosistema set rel_codigo = -" + MODULO + " where rel_codigo = " + MODULO,
            "insert into relatoriosistema (rel_codigo, rel_xml) values (" + MODULO + ", '" + LAYOUT + "')");
        RelatorioComparativoProducao tela = new RelatorioComparativoProducao();
        tela.imprimirPressionado();

        Field painel = FrmRelPadrao.class.getDeclaredField("panelCentro");
        painel.setAccessible(true);
        JPanel panelCentro = (JPanel) painel.get(tela);
        assertEquals(1, panelCentro.getComponentCount(), "sem prévia: a consulta do relatório falhou");
        Field campo = PreVisualizacao.class.getDeclaredField("relatorio");
        campo.setAccessible(true);
        Relatorio relatorio = (Relatorio) campo.get(panelCentro.getComponent(0));
        List<String> textos = new ArrayList<String>();
        for (ItemImpressao item : relatorio.getItensDaPagina(0)) {
            // Items are cast to Rotulo without a check, so the test layout must produce nothing
            // else.
            textos.add(((Rotulo) item).getTexto());
        }
        // Two lots for one request must not repeat the exams. Each detail row prints an exam code,
        // a CBHPM code and the sent value, six labels in all, with the costs 12.50 and 8.00 kept
        // at two decimals.
        assertEquals(List.of("GLI98", "40302040", "12.50", "URE98", "40302580", "8.00"), textos);
    }

    /**
     * Builds a band item that prints the database field of the same name at offset x. The result
     * goes inside a quoted SQL literal, so the name must hold no quote.
     */
    private static String campo(String nome, int x) {
        return "<itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>" + nome + "</nome><retangulo><x>" + x
            + "</x><y>0</y><largura>85</largura><altura>16</altura></retangulo><fonte><nome>Dialog</nome><estilo>0</estilo>"
            + "<tamanho>10</tamanho></fonte><corDaFonte>-16777216</corDaFonte><nomeCampo>" + nome + "</nomeCampo></itemBanda>";
    }
}
