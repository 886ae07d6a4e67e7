/*
 * Loads a Rede exam CSV through the private static loadExamesRedeWS, reached by reflection. It
 * checks that rows are grouped by exam code in order of first appearance, each row adding one
 * field to the exam's first result line. GLI's two rows are split by a URE row, yet both fields
 * end up under GLI.
 */
package evtevex.laboratorio.util.parsers.rede.ws;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Planilha de exames da Rede (CSV separado por ";", com a coluna Prazo e linhas terminadas em CRLF): cada exame
 * leva os apelidos das colunas do parâmetro e do processo, mesmo quando as suas linhas vêm separadas pelas de outro
 * exame.
 */
class ParserImportacaoRedeWSTest {

    /**
     * Eighteen columns. Prazo sits at index 9, so every column after it is one position later than
     * it would be without Prazo.
     */
    private static final String CABECALHO = "Recipientes;Mnenomico;Procedimento;Material;Status;Versao;Data;Hora;Padrao;Prazo;"
        + "Máscara Descrição;Parâmetro - Apelido;Parâmetro - Descrição;Parâmetro - Apelido exportacao;Processo - Apelido;"
        + "Processo - Descrição;Processo - Método;Processo - Unidade de medida";

    @TempDir
    File pasta;

    @Test
    @SuppressWarnings("unchecked")
    void apelidosDasColunasCertasPorExame() throws Exception {
        File arquivo = new File(pasta, "exames.csv");
        Files.writeString(arquivo.toPath(), CABECALHO + "\r\n"
            + "TUBO;GLI;GLICOSE;SORO;A;3;15/01/2024;08:00;S;2;MASC;GLI1;Glicose;GLICOSE;PGLI;Proc;Enzimatico;mg/dL\r\n"
            + "TUBO;URE;UREIA;SORO;A;1;15/01/2024;08:00;S;2;MASC;URE1;Ureia;UREIA;PURE;Proc;Cinetico;mg/dL\r\n"
            + "TUBO;GLI;GLICOSE;SORO;A;3;15/01/2024;08:00;S;2;MASC;OBS1;Obs;OBSGLI;POBS;Proc;;\r\n", Charset.defaultCharset());

        Method carregar = ParserImportacaoRedeWS.class.getDeclaredMethod("loadExamesRedeWS", File.class, int.class);
        carregar.setAccessible(true);
        // The target is null because the method is static.
        List<ExameRedeWS> exames = (List<ExameRedeWS>) carregar.invoke(null, arquivo, 7);

        assertEquals(2, exames.size());
        List<CamposRedeWS> glicose = exames.get(0).getLinhasResultado().get(0).getCampos();
        assertEquals("GLI", exames.get(0).getCodigo());
        // Each field's apelido comes from "Parâmetro - Apelido exportacao" (GLICOSE, not GLI1) and
        // its descricaoApelido from "Processo - Apelido" (PGLI). The second field comes from the
        // third CSV row.
        assertEquals("GLICOSE PGLI OBSGLI POBS", glicose.get(0).getApelido() + " " + glicose.get(0).getDescricaoApelido() + " "
            + glicose.get(1).getApelido() + " " + glicose.get(1).getDescricaoApelido());
        List<CamposRedeWS> ureia = exames.get(1).getLinhasResultado().get(0).getCampos();
        // URE has a single row, so it gets a single field.
        assertEquals(1, ureia.size());
        assertEquals("UREIA", ureia.get(0).getApelido());
    }
}
