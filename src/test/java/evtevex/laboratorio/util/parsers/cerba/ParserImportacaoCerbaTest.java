package evtevex.laboratorio.util.parsers.cerba;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.util.tabela.Registro;

import org.junit.jupiter.api.Test;

/**
 * XML gravado de um exame do Lab. Cerba cujo cd_db difere do cd_exame: cada código volta na sua própria tag, e o
 * relacionamento, chaveado pelo cd_db, continua achando o exame na próxima importação.
 */
class ParserImportacaoCerbaTest {

    @Test
    void xmlGravadoGuardaOCdDbDoExame() {
        Registro exame = new Registro();
        exame.setValor("cd_exame", "HEMO");
        exame.setValor("cd_db", "HEMOG");
        exame.setValor("ds_exame", "HEMOGRAMA");

        Registro lido = ParserImportacaoCerba.getExame(ParserImportacaoCerba.getXml(exame), null, null);

        assertEquals("HEMO", lido.getString("cd_exame"));
        assertEquals("HEMOG", lido.getString("cd_db"));
    }
}
