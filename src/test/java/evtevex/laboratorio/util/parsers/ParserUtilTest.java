package evtevex.laboratorio.util.parsers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * CSV com delimitador de texto: campos sem aspas e aspas dobradas dentro do texto.
 */
class ParserUtilTest {

    @Test
    void campoSemAspasMantemOValor() {
        assertEquals("[[GLICOSE, 12]]", ParserUtil.parserCsv("\"GLICOSE\";12", ";", "\"").toString());
    }

    @Test
    void aspasDobradasViramUmaAspa() {
        assertEquals("[[DIZ \"SIM\", X]]", ParserUtil.parserCsv("\"DIZ \"\"SIM\"\"\";\"X\"", ";", "\"").toString());
    }
}
