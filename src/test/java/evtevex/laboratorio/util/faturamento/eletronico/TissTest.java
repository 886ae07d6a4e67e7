package evtevex.laboratorio.util.faturamento.eletronico;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.util.tabela.Registro;

import org.junit.jupiter.api.Test;

/**
 * Guia TISS corrigida na tela de problemas: os dados do executante vão para a filial. A gravação arquiva a
 * transação, então a filial 1 é refeita no fim como estava.
 */
class TissTest {

    @Test
    void cnesDoExecutanteEmBrancoGravaNuloNaFilial() throws Exception {
        String desfazer = BancoLocal.valor("select 'update filial set fil_razaosocial = ' || quote_nullable(fil_razaosocial) || ', fil_cnpj = '"
            + " || quote_nullable(fil_cnpj) || ', fil_cnes = ' || quote_nullable(fil_cnes) || ' where fil_codigo = 1' from filial where fil_codigo = 1");
        DadosFaturamento requisicao = new DadosFaturamento();
        requisicao.setCodigoFilial(1);
        requisicao.setRazaoSocialFilial("LABORATORIO TESTE");
        requisicao.setCnpjFilial("11222333000181");
        try {
            assertTrue(new Tiss().gravaAlteracoes(requisicao, null, new Registro()));
            assertNull(BancoLocal.valor("select fil_cnes from filial where fil_codigo = 1"));
        } finally {
            Conexao.anulaSQL();
            BancoLocal.executar(desfazer);
            Conexao.arquivaSQL();
        }
    }
}
