package evtevex.laboratorio.util.parsers.db2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLUtil;

/**
 * Arquivo de exames do Lab. DB em que o código DB (cd_db) difere do código do exame (cd_exame): o XML gravado para o
 * exame guarda o código DB do arquivo.
 */
class ParserImportacaoDBTest {

    @Test
    void xmlGravadoGuardaCodigoDB() throws Exception {
        String arquivo = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><exames><exame>"
            + "<cd_exame>GLI</cd_exame><cd_db>GLIC</cd_db><ds_exame>GLICOSE</ds_exame><material>SORO</material>"
            + "</exame></exames>";
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(arquivo.getBytes(StandardCharsets.UTF_8)));

        Map<String, Registro> exames = ParserImportacaoDB.parse(XMLUtil.getElementosFilhos(doc.getDocumentElement()), 1);
        Registro gravado = ParserImportacaoDB.getExame(ParserImportacaoDB.getXml(exames.get("GLIC")), null, null);

        assertEquals("GLIC", gravado.getString("cd_db"));
        assertEquals("GLI", gravado.getString("cd_exame"));
    }
}
