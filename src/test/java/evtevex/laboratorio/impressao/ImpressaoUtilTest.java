package evtevex.laboratorio.impressao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.util.StringUtil;

import org.junit.jupiter.api.Test;

/**
 * Divisão de um resultado RTF entre páginas: o rótulo que termina logo acima do corte passa à página dois com a
 * parte que sobra além do corte como altura.
 */
class ImpressaoUtilTest {

    @Test
    void rotuloRtfQueTerminaPertoDoCorte() {
        String resultado = "<exame><versao>3.0</versao><resultado><componente>"
            + "<tipo>evtevex.laboratorio.configurador.componente.Rotulo</tipo><resultadoRtf>true</resultadoRtf>"
            + "<atributos><esquerda>0</esquerda><topo>700</topo><largura>100</largura><altura>95</altura></atributos>"
            + "</componente></resultado></exame>";

        String[] divisao = ImpressaoUtil.divideResultadoRtf(resultado, 800, null);

        // Termina em 795, corte em 800 - 10: sobram 5.
        assertEquals(5, StringUtil.getInt(StringUtil.getValor(StringUtil.getValor(divisao[1], "componente"), "atributos"), "altura"));
    }
}
