package evtevex.laboratorio.exportacao.externo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.util.tabela.Registro;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

/**
 * XML de exportação em memória: um atributo de coluna numérica decimal entra na tag com o seu valor.
 */
class EscreverXMLTest {

    @Test
    void atributoDecimalEntraNaTag() {
        EscreverXML xml = new EscreverXML();
        Registro exame = new Registro();
        exame.setValor("codigo", "GLI");
        exame.setValor("volume", new BigDecimal("7.5"));
        xml.escreveTag("exame", true, exame, "codigo", "volume");
        assertTrue(xml.fecharXML().contains("<exame codigo=\"GLI\" volume=\"7.5\" />"));
    }
}
