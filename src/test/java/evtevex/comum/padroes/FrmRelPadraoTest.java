package evtevex.comum.padroes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.laboratorio.relatorios.cadastros.RelatorioMetodologias;

import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Modelo de relatório gravado pelo Configurar da tela (getAtributosEditor + salvarAtributos) e lido de volta
 * em relatoriosistema como o editor o entregou, também com apóstrofo num rótulo.
 */
class FrmRelPadraoTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void modeloDoEditorGravadoComoEntregue() throws Exception {
        BancoLocal.executar("delete from relatoriosistema where rel_codigo = " + RelatorioMetodologias.getModuloAcesso());
        RelatorioMetodologias tela = new RelatorioMetodologias();
        String modelo = "<relatorio><alturaPagina>29.7</alturaPagina><larguraPagina>21.0</larguraPagina><bandas><banda>"
            + "<texto>METODOLOGIAS D'AGUA</texto></banda></bandas></relatorio>";
        Statement st = Conexao.getStatement();
        try {
            tela.salvarAtributos(st, RelatorioMetodologias.getModuloAcesso(), tela.getAtributosEditor(modelo));
            tela.salvarAtributos(st, RelatorioMetodologias.getModuloAcesso(), tela.getAtributosEditor(modelo));
        } finally {
            Conexao.fecharStatement(st);
        }
        assertEquals(modelo, tela.carregarXMLModelo());
    }
}
