package evtevex.laboratorio.util.parsers.mercolabws;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import evtevex.laboratorio.util.parsers.mercolabws.dto.DadosAdicionaisMercolabDTO;
import evtevex.laboratorio.util.parsers.mercolabws.dto.ExameMercolabDTO;
import evtevex.util.StringUtil;

/**
 * Dado adicional com várias respostas separadas por ponto e vírgula: cada resposta vai num elemento opcoes próprio,
 * que é como a exportação as lê de volta.
 */
class ParserImportacaoMercolabWSTest {

    @Test
    void respostasDoDadoAdicionalEmOpcoesSeparadas() {
        DadosAdicionaisMercolabDTO jejum = new DadosAdicionaisMercolabDTO();
        jejum.setCodigoExame("GLI");
        jejum.setInformacao("Jejum");
        jejum.setRespostas("Sim;Não");
        ExameMercolabDTO exame = new ExameMercolabDTO();
        exame.setCodigoExame("GLI");
        exame.setDescricaoExame("GLICOSE");
        exame.setDadosAdicionaisMercolab(Arrays.asList(jejum));

        String xml = new ParserImportacaoMercolabWS().getXmlExameMercolab(exame);

        assertEquals("[Sim, Não]", Arrays.toString(StringUtil.getValores(StringUtil.getValor(xml, "respostas"), "opcoes")));
    }
}
