/*
 * Covers the export of lots to external labs, each test building its input by hand as Registro
 * maps. Two tests feed a requisition and its exam list to the Matrix text exporter and the XML
 * exporter through the web-collection path and inspect the returned lot. The others check a
 * per-exam sequence in generated XML, attribute escaping when a lot file is written, and the
 * conversion of a height into centimetres. Database rows inserted here are not committed, and
 * desfaz undoes them after each test.
 */
package evtevex.laboratorio.triagem.externo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.triagem.externo.exportadores.DadosAdicionaisAlvaro;
import evtevex.laboratorio.triagem.externo.exportadores.EscreverXML;
import evtevex.laboratorio.triagem.externo.exportadores.ExportacaoParaCriesp;
import evtevex.laboratorio.triagem.externo.exportadores.ExportacaoParaReacao;
import evtevex.laboratorio.triagem.externo.exportadores.maricondi.GeradorXmlExportacaoMaricondi;
import evtevex.laboratorio.util.impressao.RetornoImpressaoEtiquetas;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;

import java.io.File;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Lote 7 para o laboratório externo de protocolo Matrix (Criesp): a requisição 9601 com a glicose (código 101 do
 * parceiro) no tubo 96 sai no arquivo .RCB com o registro do paciente e o da amostra.
 */
class LoteExternoTest {

    @AfterEach
    void desfaz() throws SQLException {
        BancoLocal.desfazer();
    }

    @Test
    void arquivoDoLoteTrazPacienteEAmostraComOCodigoDoParceiro() throws Exception {
        // The tube row gives exam X96 its container 96 with rec_kodigo 96, and col_codigo 'LAB' is
        // what appears in the amostra record.
        BancoLocal.executar("insert into requisicao (fil_codigo, req_codigo, pac_codigo, req_data, col_codigo) values (1, 9601, 9601, current_date, 'LAB')",
            "insert into recipcoleta (fil_codigo, exa_codigo, mco_codigo, rec_codigo, rco_qtde) values (1, 'X96', 96, 96, 1)",
            "insert into examerequisicaorecipiente (fil_codigo, req_codigo, exa_codigo, mco_codigo, rec_codigo, rec_kodigo, ere_tipo) values (1, 9601, 'X96', 96, 96, 96, 'C')");
        Registro exame = new Registro();
        exame.setValor("exa_codigo", "X96");
        exame.setValor("mco_codigo", 96);
        exame.setValor("exr_urgente", Boolean.FALSE);
        // Its time gives the 0730 field, and its date the yyyyMMdd field, in the amostra record.
        exame.setValor("exr_datamaterial", Timestamp.valueOf("2026-12-15 07:30:00"));
        // The partner's code 101 in this XML is what closes the amostra record, not the internal
        // code X96.
        exame.setValor("ele_xmllabexterno", "<matrix><exame><codigoExame>101</codigoExame><mnemonicoExame>GLIC</mnemonicoExame>"
            + "<descricaoExame>GLICOSE</descricaoExame><material>SORO</material></exame></matrix>");
        Registro requisicao = new Registro();
        requisicao.setValor("fil_codigo", 1);
        requisicao.setValor("req_codigo", 9601);
        requisicao.setValor("pac_codigo", 9601);
        requisicao.setValor("pac_nome", "Ana Lúcia Souza");
        requisicao.setValor("pac_datanasc", java.sql.Date.valueOf("1980-05-10"));
        requisicao.setValor("pac_sexo", "F");
        requisicao.setValor("listaexames", List.of(exame));

        Statement st = Conexao.getStatement();
        try {
            // Pela coleta web o exportador devolve o arquivo em vez de abrir a janela de salvar
            RetornoImpressaoEtiquetas retorno = new ExportacaoParaCriesp().exportarExames("1", "7", "", false, List.of(requisicao), 0, true, 0,
                st, st, st, "ANA", false, null, false, false, false, "P", 2, 8, 2, false, false, "N", null, new String[0], null, null,
                null, null, null, false, Variaveis.filialPadrao, st);
            String[] linhas = retorno.getXmlLote().split("\n");
            // The lot number is zero-padded to eight digits and given the .RCB extension.
            assertEquals("00000007.RCB", retorno.getNomeArquivoLote());
            assertEquals(2, linhas.length);
            // The patient name is written surname first, upper case and without accents: "Ana
            // Lúcia Souza" becomes "SOUZA, ANA LUCIA".
            assertTrue(linhas[0].startsWith("11000000009601SOUZA, ANA LUCIA"), linhas[0]);
            assertTrue(linhas[1].startsWith("10010000960196"), linhas[1]);
            // Lote, hora do material, rotina, material, paciente, coleta, data e o exame do parceiro
            assertEquals("LOTE00000007 0730RSORO          000000009601LAB     20261215101", linhas[1].substring(28, 91));
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    @Test
    void loteReacaoPelaColetaWebTrazOArquivoInteiro() throws Exception {
        Registro exame = new Registro();
        exame.setValor("exa_codigo", "X96");
        exame.setValor("mco_codigo", 96);
        // The Reacao exporter reads bare elements for the partner exam code and the default
        // material, with no wrapping root.
        exame.setValor("ele_xmllabexterno", "<codigo_exame>GLI</codigo_exame><codigo_material_padrao>1</codigo_material_padrao><nome_material_padrao>SORO</nome_material_padrao>");
        Registro requisicao = new Registro();
        requisicao.setValor("fil_codigo", 1);
        requisicao.setValor("req_codigo", 9601);
        requisicao.setValor("pac_codigo", 9601);
        requisicao.setValor("pac_nome", "Ana Lúcia Souza");
        requisicao.setValor("pac_sexo", "F");
        requisicao.setValor("req_obs", "");
        requisicao.setValor("req_dclinicos", "");
        requisicao.setValor("med_crm", "1234");
        requisicao.setValor("med_uf", "SP");
        requisicao.setValor("med_nome", "José");
        requisicao.setValor("listaexames", List.of(exame));

        BancoLocal.conectar();
        Statement st = Conexao.getStatement();
        RetornoImpressaoEtiquetas retorno = null;
        try {
            retorno = new ExportacaoParaReacao().exportarExames("1", "7", "", true, List.of(requisicao), 0, true, 0,
                st, st, st, "ANA", false, null, false, false, false, "P", 2, 8, 2, false, false, "N", null, new String[0], null, null,
                () -> true, () -> true, null, false, Variaveis.filialPadrao, st);
            assertTrue(retorno.isImprimiu());
            // The attribute keeps the accented name as typed; unlike the Matrix file, this XML is
            // not converted to upper case or stripped of accents.
            assertTrue(retorno.getXmlLote().contains(" NM_PACIENTE=\"Ana Lúcia Souza\""), retorno.getXmlLote());
            // Trimmed before the check, so trailing whitespace or a final newline after the
            // closing tag does not matter.
            assertTrue(retorno.getXmlLote().trim().endsWith("</LOTE_ENVIO>"), retorno.getXmlLote());
        } finally {
            Conexao.fecharStatement(st);
            // The exporter also writes a file under the returned name, and it is deleted here;
            // retorno stays null if the export throws, so the check guards against that.
            if (retorno != null && retorno.getNomeArquivoLote() != null) {
                new File(retorno.getNomeArquivoLote()).delete();
            }
        }
    }

    @Test
    void doisExamesComOMesmoExameEMaterialDoParceiroTemSequenciasDiferentes() throws Exception {
        // The partner code GLI maps to numeric code 12, which the generator pads to 0012.
        BancoLocal.executar("insert into examesmatrix (fil_codigo, lae_codigo, mar_codexame, mar_codexamenumerico) values (1, 96, 'GLI', 12)");
        Registro requisicao = new Registro();
        requisicao.setValor("fil_codigo", 1);
        requisicao.setValor("req_codigo", 9601);
        requisicao.setValor("pac_nome", "ANA");
        requisicao.setValor("pac_sexo", "F");
        requisicao.setValor("listaexames", List.of(exameMaricondi("GLI"), exameMaricondi("GLIPOS")));
        XMLStringBuilder xml = new XMLStringBuilder();
        Statement st = Conexao.getStatement();
        try {
            // Glicose e glicose pós-prandial vão como o mesmo exame e material do parceiro
            new GeradorXmlExportacaoMaricondi(true, xml).gerarXML("7", "1", List.of(requisicao), st, 2, 6);
        } finally {
            Conexao.fecharStatement(st);
        }
        // Both exams resolve to SORO|0012, and the trailing 1 and 2 are what tell them apart in
        // the lot.
        assertTrue(xml.getXML().contains("<CodExmApoio>SORO|0012|1</CodExmApoio>"), xml.getXML());
        assertTrue(xml.getXML().contains("<CodExmApoio>SORO|0012|2</CodExmApoio>"), xml.getXML());
    }

    /**
     * Only exa_codigo differs between the exams built here; the partner XML always names code GLI
     * and material SORO.
     */
    private static Registro exameMaricondi(String codigo) {
        Registro exame = new Registro();
        exame.setValor("fil_codigo", 1);
        exame.setValor("exa_codigo", codigo);
        exame.setValor("mco_codigo", 96);
        exame.setValor("ele_xmllabexterno", "<maricondi><codigoExame>GLI</codigoExame><material>SORO</material></maricondi>");
        return exame;
    }

    @Test
    void atributoComAcentoEEComercialChegaIntactoNoArquivoDoLote() throws Exception {
        File arquivo = File.createTempFile("lote", ".xml");
        // The temporary file is removed when the JVM exits, even if an assertion fails first.
        arquivo.deleteOnExit();
        EscreverXML xml = new EscreverXML(arquivo.getPath());
        xml.abrirTag("exame", Map.of("descricao", "Sódio & Potássio"), true);
        xml.fecharArquivo();
        // Parsing the file back with a standard DOM parser shows that the ampersand was escaped
        // and the accents were written in an encoding the declaration matches.
        assertEquals("Sódio & Potássio", DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(arquivo)
            .getDocumentElement().getAttribute("descricao"));
    }

    @Test
    void alturaComUmaCasaDecimalVaiEmCentimetros() {
        Registro exame = new Registro();
        // A comma-decimal height in metres, "1,8", is stored as whole centimetres, 180.
        DadosAdicionaisAlvaro.atualizaValores("1,8", "altura", exame, new Registro(), new ArrayList<>());
        assertEquals("180", exame.getString("exr_altura"));
    }
}
