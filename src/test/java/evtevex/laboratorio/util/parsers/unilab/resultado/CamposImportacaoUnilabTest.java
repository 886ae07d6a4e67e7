package evtevex.laboratorio.util.parsers.unilab.resultado;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Campos de importação de um exame do Unilab lidos de um arquivo XML comum, que começa com a declaração XML.
 */
class CamposImportacaoUnilabTest {

    @Test
    void arquivoComDeclaracaoXmlPreencheCodigoEVersao() {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Unilab><exame><mnemonico>GLI</mnemonico>"
            + "<vigencia>20260101</vigencia></exame></Unilab>";

        CamposImportacaoUnilab campos = new CamposImportacaoUnilab(xml, "", "1", "GLI|1|", "10", 1);

        assertEquals("GLI", campos.getCodigoExameLabExterno());
        assertEquals("20260101", campos.getVersao());
    }
}
