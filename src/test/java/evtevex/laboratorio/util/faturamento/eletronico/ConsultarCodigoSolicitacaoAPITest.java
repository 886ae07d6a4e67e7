package evtevex.laboratorio.util.faturamento.eletronico;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Consulta do código da solicitação: a resposta da operadora, na ordem de costume (situação antes do código da
 * situação, senha antes da validade da senha), vira o retorno com a situação e a senha que ela traz.
 */
class ConsultarCodigoSolicitacaoAPITest {

    @Test
    void senhaESituacaoNaoSaoTrocadasPelaValidadeEPeloCodigo(@TempDir Path pasta) throws Exception {
        Path resposta = pasta.resolve("resposta.json");
        Files.writeString(resposta, "{\"codigo_solicitacao\":\"7\",\"situacao\":\"AUTORIZADA\",\"codigo_situacao\":\"2\","
            + "\"senha\":\"ABC123\",\"validade_senha\":\"31/12/2026\"}");

        ConsultarCodigoSolicitacaoAPI consulta = new ConsultarCodigoSolicitacaoAPI();
        consulta.solicitacaoCodigoSolicitacao(resposta.toUri().toString());

        ConsultarCodigoSolicitacaoAPI.RetornoCodigoSolicitacao retorno = consulta.getListaRetorno().get(0);
        assertEquals("ABC123", retorno.getSenha());
        assertEquals("31/12/2026", retorno.getValidade_senha());
        assertEquals("AUTORIZADA", retorno.getSituacao());
        assertEquals("2", retorno.getCodigo_situacao());
    }
}
