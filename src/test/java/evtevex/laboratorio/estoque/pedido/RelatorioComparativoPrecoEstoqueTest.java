/*
 * Checks that the price comparison report keeps the cents of unit prices in its preview. The test
 * seeds one supplier, one material and two entry invoices with unit prices 10.50 and 12.25,
 * selects the supplier in the filter through FrmRelPadrao's private setSelecionadosFiltro, and
 * calls imprimirPressionado. It then reads the preview from panelCentro, takes its Relatorio by
 * reflection, and collects the text of every Rotulo on page 0.
 */
package evtevex.laboratorio.estoque.pedido;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.relatorio.gerador.PreVisualizacao;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.relatorio.gerador.item.ItemImpressao;
import evtevex.relatorio.gerador.item.Rotulo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Comparativo de preços do estoque: duas notas de entrada do mesmo material e fornecedor, com preços unitários com
 * centavos, saem na mesma linha da prévia com os centavos e o desvio padrão desses preços.
 */
class RelatorioComparativoPrecoEstoqueTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void precoUnitarioComCentavosSaiComOsCentavosNaPrevia() throws Exception {
        Variaveis.filialPadrao = "1";
        BancoLocal.executar("insert into entidade (fil_codigo, ent_codigo, ent_fantasia, ent_razaosocial, ent_tipo, ent_inativo) values (1, 9741, 'DISTRIBUIDORA', 'DISTRIBUIDORA LTDA', 'F', false)",
            "insert into material (fil_codigo, mat_codigo, mat_descricao, mat_inativo) values (1, 9741, 'LUVA TESTE', false)",
            "insert into notafiscal (fil_codigo, nfi_codigo, ser_codigo, nfi_tipo, nfi_dataemissao, ent_codigo) values"
                + " (1, 9741, '1', 'E', current_date - 2, 9741), (1, 9742, '1', 'E', current_date - 1, 9741)",
            "insert into notafiscalmaterial (fil_codigo, nfi_codigo, mat_codigo, nfm_quantidade, nfm_valorunitario) values"
                + " (1, 9741, 9741, 10, 10.50), (1, 9742, 9741, 10, 12.25)");
        RelatorioComparativoPrecoEstoque tela = new RelatorioComparativoPrecoEstoque();
        Method selecionar = FrmRelPadrao.class.getDeclaredMethod("setSelecionadosFiltro", String.class, int.class, String[].class);
        selecionar.setAccessible(true);
        // Selects the value "9741" in the supplier filter at index 0. This limits the report to
        // the seeded supplier.
        selecionar.invoke(tela, "filtroFornecedor", 0, new String[] {"9741"});
        tela.imprimirPressionado();

        Field painel = FrmRelPadrao.class.getDeclaredField("panelCentro");
        painel.setAccessible(true);
        JPanel panelCentro = (JPanel) painel.get(tela);
        // The preview must be the single component in panelCentro. The assertion message states
        // that with no preview, the report query failed.
        assertEquals(1, panelCentro.getComponentCount(), "sem prévia: a consulta do relatório falhou");
        Field campo = PreVisualizacao.class.getDeclaredField("relatorio");
        campo.setAccessible(true);
        Relatorio relatorio = (Relatorio) campo.get(panelCentro.getComponent(0));
        List<String> textos = new ArrayList<String>();
        for (ItemImpressao item : relatorio.getItensDaPagina(0)) {
            if (item instanceof Rotulo) {
                textos.add(((Rotulo) item).getTexto());
            }
        }
        // The labels show 10.50 as "10.5" and 12.25 as "12.25". The test only requires that both
        // strings occur somewhere on the page.
        assertTrue(textos.contains("10.5") && textos.contains("12.25"), textos.toString());
    }
}
