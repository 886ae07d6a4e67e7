package evtevex.laboratorio.util.parsers.matrix;

import static org.junit.jupiter.api.Assertions.assertFalse;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.parsers.pardini.resultado.ElementoHPardini;
import evtevex.laboratorio.util.parsers.pardini.resultado.ParserResultadoHPardini;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Comparação da estrutura do exame do arquivo do Lab. Maricondi com o XML gravado em examesmatrix. Nada é arquivado:
 * a transação é anulada no fim.
 */
class ImportacaoResultadoMaricondiTest {

    private final String filial = Variaveis.filialPadrao;

    @AfterEach
    void desfaz() throws SQLException {
        Variaveis.filialPadrao = filial;
        BancoLocal.desfazer();
    }

    @Test
    void xmlGravadoNumaLinhaComMetodoEComparado() throws Exception {
        Variaveis.filialPadrao = "1";
        // o XML gravado, numa linha só, tem o item 1; o exame do arquivo tem o item 2
        BancoLocal.executar("insert into examesmatrix (fil_codigo, lae_codigo, mar_codexame, mar_codexamenumerico, mar_xml) values (1, 97, 'GLI', 97, "
            + "'<SuperExame><CodExmApoio>GLI|97</CodExmApoio><Metodo>Enzimatico</Metodo><Exame><ItemDeExame idItemDeExame=\"1\"></ItemDeExame></Exame></SuperExame>')");
        ElementoHPardini superExame = ParserResultadoHPardini.analisarXMLHPardini(new ByteArrayInputStream(
            "<SuperExame><CodExmApoio>GLI|97</CodExmApoio><Exame><ItemDeExame idItemDeExame=\"2\"></ItemDeExame></Exame></SuperExame>".getBytes("ISO-8859-1")));

        Method mesmaVersaoEstrutura = ImportacaoResultadoMaricondi.class.getDeclaredMethod("mesmaVersaoEstrutura", String.class, ElementoHPardini.class);
        mesmaVersaoEstrutura.setAccessible(true);
        assertFalse((Boolean) mesmaVersaoEstrutura.invoke(new ImportacaoResultadoMaricondi(97), "", superExame));
    }
}
