package evtevex.integracao.apijalisintegracao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import evtevex.integracao.apijalisintegracao.dto.IntegracaoDTO;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * Envios à API de integração da matriz (substituto ApiIntegracaoMatriz nesta máquina) pelo cliente HTTP da estação.
 */
class ComunicacaoAPIHttpTest {

    @Test
    void enviosRecusadosNaoPrendemOsSeguintes() throws Exception {
        substitutos.ApiIntegracaoMatriz.main(new String[] { "8189", "codigo-teste" });
        // sem token a matriz recusa cada lote (401); o cliente de envios é o mesmo para todos
        ComunicacaoAPIHttp comunicacao = new ComunicacaoAPIHttp("http://127.0.0.1:8189");
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            for (int i = 0; i < 3; i++) {
                Exception e = assertThrows(Exception.class, () -> comunicacao.enviarIntegracao(new IntegracaoDTO(93, 1, 1, 1)));
                assertEquals("Falha no envio da integração - cod. http: 401", e.getMessage());
            }
        });
    }
}
