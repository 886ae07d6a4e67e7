/*
 * Reads a support-lab result XML through ParserResultadoHPardini and walks the returned element
 * tree from Resultados down to Valor, checking names, text, attributes and the ID attribute at
 * each level. The first test reads a file written in ISO-8859-1. The second reads the same XML
 * from a stream after its header is rewritten. It then shows that a broken tag or plain non-XML
 * text makes both the stream and the file readers return null instead of throwing.
 */
package evtevex.laboratorio.util.parsers.pardini.resultado;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import evtevex.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Resultado do laboratório de apoio (XML do H. Pardini) lido como a importação de resultados lê.
 */
class ParserResultadoHPardiniTest {

    /**
     * Each element sits on its own line, so the second test can break exactly one line by cutting
     * a closing tag. The declared ISO-8859-1 matches the bytes the first test writes.
     */
    private static final String XML = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
        + "<Resultados>\n"
        + " <ControleDeLote><Emissor>HPARDINI</Emissor><DataEmissao>2024-01-15</DataEmissao></ControleDeLote>\n"
        + " <Pedido>\n"
        + "  <CodPedApoio>998877</CodPedApoio>\n"
        + "  <CodPedLab>010001234501</CodPedLab>\n"
        + "  <SuperExame>\n"
        + "   <CodExmApoio>GLI</CodExmApoio>\n"
        + "   <CodExmLab>glicose|1</CodExmLab>\n"
        + "   <Exame idExame=\"GLI\">\n"
        + "    <ItemDeExame idItemDeExame=\"1\">\n"
        + "     <Resultado idResultado=\"7\">\n"
        + "      <Conteudo><Valor idValor=\"3\" Tipo=\"decimal\" TamanhoMaximo=\"6\">98.5</Valor></Conteudo>\n"
        + "     </Resultado>\n"
        + "    </ItemDeExame>\n"
        + "   </Exame>\n"
        + "  </SuperExame>\n"
        + " </Pedido>\n"
        + "</Resultados>\n";

    @TempDir
    File pasta;

    @Test
    void leResultadoDoArquivoDoApoio() throws Exception {
        File arquivo = new File(pasta, "resultado.xml");
        Files.write(arquivo.toPath(), XML.getBytes(StandardCharsets.ISO_8859_1));

        // The file overload is used here; the second test uses the stream overload.
        ElementoHPardini resultados = ParserResultadoHPardini.analisarXMLHPardini(arquivo);

        assertEquals("Resultados", resultados.getNome());
        assertEquals("HPARDINI", resultados.getFilho("ControleDeLote").getFilho("Emissor").getValor());
        List<ElementoHPardini> pedidos = resultados.getFilhos("Pedido");
        assertEquals(1, pedidos.size());
        ElementoHPardini pedido = pedidos.get(0);
        assertEquals("998877", pedido.getFilho("CodPedApoio").getValor());
        assertEquals("010001234501", pedido.getFilho("CodPedLab").getValor());
        ElementoHPardini superExame = pedido.getFilhos("SuperExame").get(0);
        // Exame e material do laboratório vêm juntos, separados por "|"
        String[] exameMaterial = superExame.getFilho("CodExmLab").getValor().split("[|]");
        assertEquals("glicose", exameMaterial[0]);
        assertEquals("1", exameMaterial[1]);
        ElementoHPardini exame = superExame.getFilho("Exame");
        // getNomeAtributoID gives the name of the identifying attribute, idExame.
        // getValorAtributoID on Resultado below gives its value, 7.
        assertEquals("idExame", exame.getNomeAtributoID());
        assertEquals("GLI", exame.getValorAtributo("idExame"));
        ElementoHPardini item = exame.getFilhos("ItemDeExame").get(0);
        assertEquals("1", item.getValorAtributo("idItemDeExame"));
        assertEquals("7", item.getFilho("Resultado").getValorAtributoID());
        ElementoHPardini valor = item.getFilho("Resultado").getFilho("Conteudo").getFilho("Valor");
        assertEquals("98.5", valor.getValor());
        assertEquals("3", valor.getValorAtributo("idValor"));
        assertEquals("decimal", valor.getValorAtributo("Tipo"));
        assertEquals("6", valor.getValorAtributo("TamanhoMaximo"));
        // Elemento com filhos não guarda texto
        assertNull(item.getFilho("Resultado").getFilho("Conteudo").getValor());
    }

    @Test
    void xmlDoWebserviceComCabecalhoTrocadoELinhaMalFormada() throws Exception {
        // Pelo webservice o cabeçalho é trocado pelo da codificação da máquina antes da leitura
        String xml = StringUtil.escreveCabecalho(XML);
        // getBytes without a charset uses the platform charset, which is what the rewritten header
        // declares.
        ElementoHPardini resultados = ParserResultadoHPardini.analisarXMLHPardini(new ByteArrayInputStream(xml.getBytes()));
        assertEquals("98.5", resultados.getFilhos("Pedido").get(0).getFilhos("SuperExame").get(0).getFilho("Exame")
            .getFilho("ItemDeExame").getFilho("Resultado").getFilho("Conteudo").getFilho("Valor").getValor());

        // Uma linha quebrada (marca sem fechamento) faz a leitura devolver null, sem exceção
        String quebrado = XML.replace("<CodPedLab>010001234501</CodPedLab>", "<CodPedLab>010001234501</CodPedLa");
        // Cutting </CodPedLab> to </CodPedLa leaves the tag unclosed.
        assertNull(ParserResultadoHPardini.analisarXMLHPardini(new ByteArrayInputStream(quebrado.getBytes())));
        // Text that is not XML at all also yields null.
        assertNull(ParserResultadoHPardini.analisarXMLHPardini(new ByteArrayInputStream("R|1|GLI|98".getBytes())));
        File arquivo = new File(pasta, "quebrado.xml");
        Files.write(arquivo.toPath(), quebrado.getBytes(StandardCharsets.ISO_8859_1));
        // The file reader also gives null for the same broken content.
        assertNull(ParserResultadoHPardini.analisarXMLHPardini(arquivo));
    }
}
