package evtevex.integracaohospitais.sistemas.mv;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * Integração com o hospital MV: a estação integradora pede a cada ciclo a integração ao serviço do laboratório
 * (ipEvtevex/portaEvtevex da configuração; o substituto ServicoIntegracaoMV nesta máquina), que a atende.
 */
class IntegracaoHospitalMVTest {

    @Test
    void cicloPedeAIntegracaoAoServico() throws Exception {
        substitutos.ServicoIntegracaoMV.main(new String[] { "8191" });
        IntegracaoHospitalMV mv = new IntegracaoHospitalMV("<IntegracaoHospital><ipEvtevex>127.0.0.1</ipEvtevex><portaEvtevex>8191</portaEvtevex></IntegracaoHospital>");
        // sem erros a integração devolve null
        assertNull(mv.integrarHospital());
    }
}
