/*
 * Drives one NFS-e through its whole life against a gateway served on the local machine: send,
 * query, download the XML, cancel, then cancel again. The calls must run in this order, because
 * each one uses the external id returned by the send and the status left by the call before it.
 */
package evtevex.laboratorio.financeiro.faturamento.integracao.enotas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto.ClienteEnotasDto;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto.ConfiguracaoEnotasDto;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto.NotaServicoEnotasDto;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto.RespostaEnotas;
import evtevex.laboratorio.financeiro.faturamento.integracao.enotas.dto.StatusNota;

import org.junit.jupiter.api.Test;

/**
 * NFS-e pelo gateway eNotas (o substituto do gateway nesta máquina): a nota enviada é consultada autorizada, com
 * número e links, e cancelada; o cancelamento repetido responde com a nota já cancelada.
 */
class ComunicacaoEnotasTest {

    @Test
    void notaEmitidaConsultadaECancelada() throws Exception {
        // The gateway is started on port 8198 before the client is configured, and the API address
        // below must use that same port.
        substitutos.GatewayNFSe.main(new String[] { "8198" });
        ComunicacaoEnotas comunicacao = new ComunicacaoEnotas();
        comunicacao.setConfiguracaoEnotas(new ConfiguracaoEnotasDto.Builder().enderecoAPI("http://127.0.0.1:8198/").codigoThread(77)
            .chave("chave").empresaID("EMP-9").ambienteProducao(false).build());
        ClienteEnotasDto tomador = new ClienteEnotasDto.Builder("J", "55666777000199").nome("UNIMED").build();

        // The RPS number 15 and the total 72 set here are what the later query and the downloaded
        // XML are checked against; 72d appears in the XML as 72.0.
        RespostaEnotas envio = comunicacao.enviarSolicitacaoNFSe(
            new NotaServicoEnotasDto.Builder("EMP-9", "Homologacao", "1", false, tomador, null, null, 72d).numeroRps(15L).build());
        assertEquals(200, envio.getHttpStatusCode());
        String idExterno = envio.getData().getIdExterno();

        // The status is compared with the description of the StatusNota constant, not with the
        // enum itself.
        RespostaEnotas consulta = comunicacao.consultarNFSe(idExterno);
        assertEquals(StatusNota.AUTORIZADA.getDescricao(), consulta.getData().getStatus());
        assertEquals(15L, consulta.getData().getNumeroRps());
        assertTrue(new String(comunicacao.baixarDocumentos(consulta.getData().getLinkDownloadXML()), "UTF-8").contains("<valorTotal>72.0</valorTotal>"));

        // Cancelling a note that is already cancelled does not throw: the gateway answers with a
        // message naming the current status, so the second cancel is checked by its text.
        assertTrue(comunicacao.cancelarNota(idExterno).contains("Cancelamento solicitado com sucesso"));
        assertEquals(StatusNota.CANCELADA.getDescricao(), comunicacao.consultarNFSe(idExterno).getData().getStatus());
        assertTrue(comunicacao.cancelarNota(idExterno).contains("se encontra com o status = \"Cancelada\""));
    }
}
