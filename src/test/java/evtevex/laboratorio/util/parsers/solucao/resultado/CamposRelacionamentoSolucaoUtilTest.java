package evtevex.laboratorio.util.parsers.solucao.resultado;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

import evtevex.laboratorio.util.parsers.pardini.resultado.ElementoHPardini;

/**
 * Exame do Lab. Solução cujo valor de referência vem antes de qualquer Valor: o mapa de campos é montado com o valor de
 * referência, sem exceção.
 */
class CamposRelacionamentoSolucaoUtilTest {

    @Test
    void valorReferenciaAntesDoValor() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Exame><CodExame>GLI</CodExame>"
            + "<ValorReferencia>70 a 99 mg/dL</ValorReferencia><Valor>101</Valor></Exame>";
        ElementoHPardini exame = ParserResultadoSolucao.analisarXMLSolucao(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        Map<String, Object> mapa = CamposRelacionamentoSolucaoUtil.getMapCampoValor(exame);

        assertEquals("70 a 99 mg/dL", mapa.get("ValorReferencia"));
        assertEquals("101", mapa.get("Exame|Valor"));
    }
}
