package evtevex.laboratorio.util.parsers.reacao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Arquivo de resultados do Lab. Reação com dois pacientes: os exames do posto do laboratório ficam agrupados pela
 * requisição (filial e requisição com os dígitos do tubo), com o campo numérico e a unidade de cada resultado; os de
 * outro posto ficam de fora.
 */
class ParserImportacaoReacaoTest {

    @TempDir
    File pasta;

    @Test
    void resultadosDoPostoAgrupadosPorRequisicao() throws Exception {
        File arquivo = new File(pasta, "R012_20261215.xml");
        Files.writeString(arquivo.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><exames>"
            + "<exame CD_POSTO=\"005\" CD_REQUISICAO=\"0100000201\" CD_EXAME=\"GLI\"><RESULTADO ID_CAMPO=\"1\" DE_CAMPO=\"GLICOSE\" VL_RESULTADO_NUMERICO=\"101\" ID_UNIDADE=\"mg/dL\"/></exame>"
            + "<exame CD_POSTO=\"005\" CD_REQUISICAO=\"0100000201\" CD_EXAME=\"URE\"><RESULTADO ID_CAMPO=\"2\" DE_CAMPO=\"UREIA\" VL_RESULTADO_NUMERICO=\"32\"/></exame>"
            + "<exame CD_POSTO=\"005\" CD_REQUISICAO=\"0100000202\" CD_EXAME=\"GLI\"><RESULTADO ID_CAMPO=\"1\" DE_CAMPO=\"GLICOSE\" VL_RESULTADO_NUMERICO=\"88\"/></exame>"
            + "<exame CD_POSTO=\"007\" CD_REQUISICAO=\"0100000203\" CD_EXAME=\"GLI\"><RESULTADO ID_CAMPO=\"1\" DE_CAMPO=\"GLICOSE\" VL_RESULTADO_NUMERICO=\"70\"/></exame>"
            + "</exames>");

        TreeMap<String, List<ExameReacao>> requisicoes = ParserImportacaoReacao.loadDadosExame(arquivo, "005");

        assertEquals("[0100000201, 0100000202]", requisicoes.keySet().toString());
        ExameReacao glicose = requisicoes.get("0100000201").get(0);
        assertEquals("GLI", glicose.getCodigoExame());
        assertEquals("1_N=101 1_UNIDADE=mg/dL", glicose.getCampos().get(0).getCodigo() + "=" + glicose.getCampos().get(0).getResultado() + " "
            + glicose.getCampos().get(1).getCodigo() + "=" + glicose.getCampos().get(1).getResultado());
        assertEquals("88", requisicoes.get("0100000202").get(0).getCampos().get(0).getResultado());
    }
}
