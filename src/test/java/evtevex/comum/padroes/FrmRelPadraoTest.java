/*
 * Tests report models kept in relatoriosistema through the RelatorioMetodologias screen. One test
 * saves a model twice and reads it back unchanged. The other prints with the model the new
 * database already holds. The preview's Relatorio is a private field of PreVisualizacao, read by
 * reflection, and the items on its first page are cast to Rotulo to collect their texts. desfaz
 * undoes each test's database changes.
 */
package evtevex.comum.padroes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.relatorios.cadastros.RelatorioMetodologias;
import evtevex.relatorio.gerador.PreVisualizacao;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.relatorio.gerador.item.ItemImpressao;
import evtevex.relatorio.gerador.item.Rotulo;

import java.lang.reflect.Field;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Modelo de relatório gravado pelo Configurar da tela (getAtributosEditor + salvarAtributos) e lido de volta
 * em relatoriosistema como o editor o entregou, também com apóstrofo num rótulo; no banco novo a tela imprime
 * pelo modelo que vem com ele (relatorios.sql).
 */
class FrmRelPadraoTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void modeloDoEditorGravadoComoEntregue() throws Exception {
        // Removes any stored model for this screen's module code, so the first save starts with no
        // row.
        BancoLocal.executar("delete from relatoriosistema where rel_codigo = " + RelatorioMetodologias.getModuloAcesso());
        RelatorioMetodologias tela = new RelatorioMetodologias();
        // The apostrophe in D'AGUA checks that saving quotes the text.
        String modelo = "<relatorio><alturaPagina>29.7</alturaPagina><larguraPagina>21.0</larguraPagina><bandas><banda>"
            + "<texto>METODOLOGIAS D'AGUA</texto></banda></bandas></relatorio>";
        Statement st = Conexao.getStatement();
        try {
            tela.salvarAtributos(st, RelatorioMetodologias.getModuloAcesso(), tela.getAtributosEditor(modelo));
            // The second save meets the row the first one created, and the model read back must
            // still equal, character for character, what the editor delivered.
            tela.salvarAtributos(st, RelatorioMetodologias.getModuloAcesso(), tela.getAtributosEditor(modelo));
        } finally {
            Conexao.fecharStatement(st);
        }
        assertEquals(modelo, tela.carregarXMLModelo());
    }

    @Test
    void bancoNovoTemOModeloEATelaImprime() throws Exception {
        // The filial matches the fil_codigo of the methodology inserted below.
        Variaveis.filialPadrao = "1";
        BancoLocal.executar("insert into metodologia (fil_codigo, met_codigo, met_descricao) values (1, 9871, 'QUIMIOLUMINESCENCIA')");
        RelatorioMetodologias tela = new RelatorioMetodologias();
        tela.imprimirPressionado();

        // a prévia do Imprimir, com as páginas que o gerador montou pelo modelo do banco
        assertEquals(1, tela.panelCentro.getComponentCount(), "sem prévia: a tela não achou modelo");
        // The printed report is a private field of the preview component, so it is read by
        // reflection.
        Field campo = PreVisualizacao.class.getDeclaredField("relatorio");
        campo.setAccessible(true);
        Relatorio relatorio = (Relatorio) campo.get(tela.panelCentro.getComponent(0));
        List<String> textos = new ArrayList<String>();
        // Every item on page 0 must be a Rotulo, or the cast throws ClassCastException.
        for (ItemImpressao item : relatorio.getItensDaPagina(0)) {
            textos.add(((Rotulo) item).getTexto());
        }
        // The first label of the page is the report title.
        assertEquals("Relatório de metodologias", textos.get(0));
        assertTrue(textos.contains("QUIMIOLUMINESCENCIA"), textos.toString());
    }
}
