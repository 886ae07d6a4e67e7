package evtevex.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Arquivo XML de exportação (lote de triagem externa) lido por um leitor de XML, que segue o encoding do cabeçalho.
 */
class EscreveArquivoXMLTest {

    @TempDir
    File pasta;

    @Test
    void nomeAcentuadoLidoComoFoiEscrito() throws Exception {
        String nomeArquivo = new File(pasta, "lote.xml").getPath();
        EscreveArquivoXML xml = new EscreveArquivoXML(false);
        xml.abrirArquivo(nomeArquivo);
        xml.abrir("paciente");
        xml.escreverItem("nome", "JOÃO DA CONCEIÇÃO");
        xml.fechar("paciente");
        xml.fecharArquivo();

        String nome = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(nomeArquivo))
            .getElementsByTagName("nome").item(0).getTextContent();
        assertEquals("JOÃO DA CONCEIÇÃO", nome);
    }
}
