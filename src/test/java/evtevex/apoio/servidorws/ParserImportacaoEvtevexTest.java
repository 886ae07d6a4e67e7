/*
 * Parses a hand-written lot of requisitions with a plain DOM builder and hands its root element to
 * ParserImportacaoEvtevex.parseRequisicoes, checking the Registro values. It then builds the
 * patient ParametroSet with getParamPacientes and checks it after a serialize and deserialize
 * round trip through ParametroSetParser. The second test checks DadoParsers text conversions, with
 * comma decimals and S/N booleans, and which malformed inputs are rejected.
 */
package evtevex.apoio.servidorws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.apoio.servidorws.parametroset.ParametroSet;
import evtevex.apoio.servidorws.parametroset.ParametroSetParser;
import evtevex.util.tabela.Registro;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Lote recebido pelo servidor do apoio: parâmetros lidos do XML e repassados em ParametroSet.
 */
class ParserImportacaoEvtevexTest {

    /**
     * peso is spliced in as raw text so a test can send a malformed weight; the root's chave is
     * the same X passed to getParamPacientes.
     */
    private static String lote(String peso) {
        return "<requisicoes chave=\"X\"><requisicao>"
            + "<codigoExterno>R55</codigoExterno>"
            + "<paciente><codigoExterno>1234</codigoExterno><nome>MARIA TESTE</nome><sexo>F</sexo>"
            + "<nascimento>15/03/1980</nascimento><peso>" + peso + "</peso><sangue>A</sangue>"
            + "<adicionais><nrFilhos>2</nrFilhos><fumante>S</fumante><diabetico>N</diabetico></adicionais></paciente>"
            + "<gestante>S</gestante><neoNatal>s</neoNatal><deveGuia></deveGuia><guia>G-9</guia>"
            + "<exames><exame><codigo>GLI</codigo><codigoMaterial>1</codigoMaterial></exame></exames>"
            + "</requisicao></requisicoes>";
    }

    private static List<Registro> requisicoes(String xml) throws Exception {
        Node raiz = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        return ParserImportacaoEvtevex.parseRequisicoes(raiz, Logger.getLogger("teste"), new HashMap<String, String[]>());
    }

    @Test
    void parametrosDoPacienteLidosEEnviadosComoParametroSet() throws Exception {
        List<Registro> requisicoes = requisicoes(lote("70,5"));

        assertEquals(1, requisicoes.size());
        Registro requisicao = requisicoes.get(0);
        assertEquals("R55", requisicao.getString("codigoExterno"));
        assertTrue(requisicao.getBoolean("gestante"));
        // Só "S" é verdadeiro
        assertFalse(requisicao.getBoolean("neoNatal"));
        // deveGuia em branco mantém o padrão falso
        assertFalse(requisicao.getBoolean("deveGuia"));
        assertEquals("G-9", requisicao.getString("guia"));
        // Exame sem relacionamento Solus não entra no lote
        assertTrue(requisicao.getValor("exames", List.class).isEmpty());

        // The values are checked after the round trip below, as they arrive on the other side.
        List<ParametroSet> pacientes = ParserImportacaoEvtevex.getParamPacientes(requisicoes, null, "X");
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        new ParametroSetParser().serializar(pacientes.get(0), saida);
        ParametroSet recebido = new ParametroSetParser().desserializar(new ByteArrayInputStream(saida.toByteArray()));

        assertEquals("X", recebido.getString("chave"));
        ParametroSet paciente = recebido.getParametroSet("paciente");
        assertEquals(Long.valueOf(1234), paciente.getLong("codigo"));
        assertEquals("MARIA TESTE", paciente.getString("nome"));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").parse("15/03/1980"), paciente.getDate("nascimento"));
        // The expected age is computed against today, so the check holds whenever the test runs.
        assertEquals(Period.between(LocalDate.of(1980, 3, 15), LocalDate.now()).getYears(), paciente.getInt("idade"));
        assertEquals("A", paciente.getString("tipoIdade"));
        // A small delta is allowed because the weight is compared as a double.
        assertEquals(70.5, paciente.getDouble("peso"), 0.0001);
        assertEquals("A", paciente.getString("grupoSangue"));
        assertEquals(Integer.valueOf(2), paciente.getInt("numeroFilhos"));
        assertEquals(Boolean.TRUE, paciente.getBoolean("fumante"));
        assertEquals(Boolean.FALSE, paciente.getBoolean("diabetico"));
        // Fields absent from the XML come back empty: bairro through isNull, cidade as a null
        // getInt.
        assertTrue(paciente.isNull("bairro"));
        assertNull(paciente.getInt("cidade"));
    }

    @Test
    void dadosComVirgulaDecimalEValoresInvalidos() throws Exception {
        // DECIMAL both writes and reads a comma as the decimal separator.
        assertEquals("70,5", DadoParsers.DECIMAL.dadoToString(70.5f));
        assertEquals(Float.valueOf(70.5f), DadoParsers.DECIMAL.stringToDado("70,5"));
        assertEquals("S", DadoParsers.BOOLEANO.dadoToString(true));
        assertEquals("N", DadoParsers.BOOLEANO.dadoToString(false));
        // Parsing a date-hour text and formatting it again must give back the same text.
        assertEquals("15/03/1980 08:30",
            DadoParsers.DATA_HORA.dadoToString(DadoParsers.DATA_HORA.stringToDado("15/03/1980 08:30")));

        // Peso que não é número recusa o lote
        assertThrows(NumberFormatException.class, () -> requisicoes(lote("70,5kg")));
        // INTEIRO rejects trailing non-digits instead of reading a numeric prefix.
        assertThrows(NumberFormatException.class, () -> DadoParsers.INTEIRO.stringToDado("2a"));

        // Valor que não cabe no tipo declarado, tipo desconhecido ou outra raiz
        Map<String, String> invalidos = Map.of(
            "<parametroSet><p nome=\"idade\" tipo=\"int\">doze</p></parametroSet>", "idade",
            "<parametroSet><p nome=\"peso\" tipo=\"peso\">1</p></parametroSet>", "peso",
            "<outro><p nome=\"a\" tipo=\"string\">1</p></outro>", "outro");
        // Map.of gives no iteration order, but each case is checked alone: deserializing must
        // throw a SAXException whose message names the map's value, the field name or the root.
        for (Map.Entry<String, String> xml : invalidos.entrySet()) {
            SAXException erro = assertThrows(SAXException.class, () -> new ParametroSetParser()
                .desserializar(new ByteArrayInputStream(xml.getKey().getBytes(StandardCharsets.UTF_8))));
            assertTrue(erro.getMessage().contains(xml.getValue()), erro.getMessage());
        }
    }
}
