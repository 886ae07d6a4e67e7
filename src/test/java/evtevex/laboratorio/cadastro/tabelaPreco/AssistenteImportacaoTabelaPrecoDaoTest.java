/*
 * Covers two static calls of AssistenteImportacaoTabelaPrecoDao on price table 901.
 * buscaDadosPrecoMetodologia, with false as its second argument, must return one PrecosAlterados
 * with the exam code, AMB code and cost of the seeded methodology price. atualizaExames must write
 * the new value of a TabelaPrecoExame into the detalhetabelapreco row for that exam and material.
 */
package evtevex.laboratorio.cadastro.tabelaPreco;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.model.vo.cadastro.tabelaPreco.PrecosAlterados;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Preços por metodologia de uma tabela normal (não CBHPM), lidos para a lista de preços alterados; preços importados
 * gravados na tabela.
 */
class AssistenteImportacaoTabelaPrecoDaoTest {

    /**
     * Restored after each test, since the first test sets it to "1".
     */
    private final String filial = Variaveis.filialPadrao;

    @AfterEach
    void desfaz() throws Exception {
        Variaveis.filialPadrao = filial;
        BancoLocal.desfazer();
    }

    @Test
    void precosPorMetodologiaDeTabelaNormal() throws Exception {
        Variaveis.filialPadrao = "1";
        // The material, the exam and one methodology price of 12.50 with AMB code '40302040' form
        // the whole data set for table 901.
        BancoLocal.executar(
                "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 901, 'SORO', 'SR')",
                "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'TPGLI', 'GLICOSE')",
                "insert into detalhetabelaprecometodologia (fil_codigo, tpe_codigo, exa_codigo, mco_codigo, met_codigo, dtm_valor, dtm_codamb)"
                        + " values (1, 901, 'TPGLI', 901, 1, 12.50, '40302040')");

        // false is the second argument and 901 the table code.
        ArrayList<PrecosAlterados> precos = AssistenteImportacaoTabelaPrecoDao.buscaDadosPrecoMetodologia(901, false);

        assertEquals(1, precos.size());
        assertEquals("TPGLI", precos.get(0).getCodigoExame());
        assertEquals("40302040", precos.get(0).getCodigoAMB());
        // The tolerance of 0.001 absorbs binary rounding of 12.50.
        assertEquals(12.50, precos.get(0).getValorCusto(), 0.001);
    }

    @Test
    void atualizaPrecoImportado() throws Exception {
        // Only the price row is seeded here, at 10, and this test does not set filialPadrao; the
        // branch goes in as the string "1".
        BancoLocal.executar("insert into detalhetabelapreco (fil_codigo, tpe_codigo, exa_codigo, mco_codigo, dtp_valor)"
                + " values (1, 901, 'TPGLI', 901, 10)");
        TabelaPrecoExame exame = new TabelaPrecoExame();
        exame.setCodigoExame("TPGLI");
        exame.setCodigoMaterial(901);
        // The new value 15 replaces the seeded 10.
        exame.setValorCHNovo(15);

        // Branch and table are passed as strings, and the list holds the single exam built above.
        AssistenteImportacaoTabelaPrecoDao.atualizaExames("1", "901", false, List.of(exame));

        // BancoLocal.valor returns text, so the value is parsed before being compared with 15.
        assertEquals(15, Double.parseDouble(BancoLocal.valor("select dtp_valor from detalhetabelapreco where tpe_codigo = 901")), 0.001);
    }
}
