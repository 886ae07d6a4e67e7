/*
 * Checks that the expanded details HTML of a requisition shows the invoice date taken from
 * req_dtfatura, in dd/MM/yyyy, when it differs from the requisition date.
 */
package evtevex.comum.detalhes;

import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.util.tabela.Registro;

import java.sql.Date;

import org.junit.jupiter.api.Test;

/**
 * Detalhes expandidos de uma requisição faturada noutro dia que o da requisição.
 */
class DetalhesRequisicaoTest {

    @Test
    void dataFaturaMostraADataDaFatura() {
        Registro r = new Registro();
        r.setValor("req_data", Date.valueOf("2024-03-05"));
        // The invoice date is a month after req_data, so the row only matches if it comes from
        // req_dtfatura: 2024-04-10 must appear as 10/04/2024.
        r.setValor("req_dtfatura", Date.valueOf("2024-04-10"));
        DetalhesRequisicao detalhes = new DetalhesRequisicao(Detalhes.EXPANDIDO);
        detalhes.setRequisicao(r);
        // The whole HTML serves as the failure message, to show what was rendered.
        assertTrue(detalhes.getDetalhes().contains("<td>Data fatura:</td><td>10/04/2024</td>"), detalhes.getDetalhes());
    }
}
