package evtevex.laboratorio.exportacao.externo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.util.tabela.Registro;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Remessa de solicitações externas: a lista de pacientes é opcional, e uma solicitação sem ela, com peso nos dados
 * adicionais do exame, é lida.
 */
class ParserImportacaoAlvaroTest {

    @Test
    void solicitacaoComPesoSemListaDePacientesEhLida() {
        String xml = "<solicitacoes versao=\"1\" lis=\"LIS\" operador=\"OP\" datahora=\"15/03/2024 10:00:00\">"
            + "<entidade codigo=\"1\">"
            + "<solicitacao codigo_lis=\"10\" codigo_paciente=\"P1\" data=\"15/03/2024\">"
            + "<amostra descricao=\"SORO\" material=\"1\" identificacao=\"A1\">"
            + "<exame codigo=\"GLI\" dados_adicionais=\"peso=70\" id_lis=\"5\"/>"
            + "</amostra></solicitacao></entidade></solicitacoes>";
        Registro remessa = ParserImportacaoAlvaro.importarRemessa(new ByteArrayInputStream(xml.getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals(1, ((List<?>) remessa.getValor(ParserImportacaoAlvaro.TAG_SOLICITACOES)).size());
    }
}
