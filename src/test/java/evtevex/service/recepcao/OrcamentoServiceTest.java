/*
 * Loads a budget that was seeded with two exams under one insurer, saves it twice through
 * gravaAutoCopiaSemCommit, and then expects each exam to be stored only once with its original
 * order number.
 */
package evtevex.service.recepcao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.model.bean.recepcao.OrcamentoBean;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * O orçamento gravado de novo (alteração, aprovação) como a tela o grava: os exames de cada convênio ficam uma vez.
 */
class OrcamentoServiceTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void gravarDeNovoNaoDuplicaOsExames() throws Exception {
        Variaveis.filialPadrao = "1";
        // The seeded branch matches Variaveis.filialPadrao, which was set to "1" just above.
        BancoLocal.executar("insert into orcamento (fil_codigo, orc_codigo, orc_datahora) values (1, 9541, now())",
            "insert into orcamentoconvenio (fil_codigo, orc_codigo, con_codigo, oco_valortotal) values (1, 9541, 1, 26.1)",
            "insert into orcamentoconvenioexame (fil_codigo, orc_codigo, con_codigo, exa_codigo, mco_codigo, oce_valor, oce_ordemadicao)"
                + " values (1, 9541, 1, 'CRE', 1, 9.8, 1), (1, 9541, 1, 'TGO', 1, 16.3, 2)");
        OrcamentoService service = new OrcamentoService();
        // The bean is built from the seeded rows, so both saves send back the two exams that are
        // already stored.
        OrcamentoBean orcamento = (OrcamentoBean) service.getBeanManual("1", "9541");
        // Orcamento.salvar de um orçamento já gravado (status 3), duas vezes
        service.gravaAutoCopiaSemCommit(orcamento, 1, "1", null);
        service.gravaAutoCopiaSemCommit(orcamento, 1, "1", null);
        // Ordering by exa_codigo gives "CRE:1 TGO:2". A duplicated exam would add a third pair,
        // and a renumbered one would change a digit.
        assertEquals("CRE:1 TGO:2", BancoLocal.valor("select string_agg(exa_codigo || ':' || oce_ordemadicao, ' ' order by exa_codigo)"
            + " from orcamentoconvenioexame where orc_codigo = 9541"));
    }
}
