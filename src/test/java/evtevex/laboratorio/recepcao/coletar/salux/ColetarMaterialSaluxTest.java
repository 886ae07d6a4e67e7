package evtevex.laboratorio.recepcao.coletar.salux;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.recepcao.util.DadosRequisicao;

import java.lang.reflect.Field;
import java.sql.SQLException;

import javax.swing.JButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Iniciar a coleta de uma requisição Salux sem exame a coletar: nada foi registrado no Salux, e a requisição não
 * fica em coleta nem ganha a data de início. Os cadastros são arquivados e apagados no fim.
 */
class ColetarMaterialSaluxTest {

    private final String filial = Variaveis.filialPadrao;

    @AfterEach
    void apaga() throws SQLException {
        Variaveis.filialPadrao = filial;
        Conexao.anulaSQL();
        try {
            BancoLocal.executar("delete from examerequisicao where fil_codigo = 1 and req_codigo = 9491",
                "delete from requisicao where fil_codigo = 1 and req_codigo = 9491",
                "delete from exames where fil_codigo = 1 and exa_codigo = 'G9491'",
                "delete from materialcoleta where fil_codigo = 1 and mco_codigo = 9491",
                "delete from convenios where fil_codigo = 1 and con_codigo = 9491");
            Conexao.arquivaSQL();
        } finally {
            Conexao.anulaSQL();
        }
    }

    @Test
    void semExameAColetarARequisicaoNaoFicaEmColeta() throws Exception {
        BancoLocal.executar("insert into convenios (fil_codigo, con_codigo, con_fantasia, con_razao, con_proibido) values (1, 9491, 'HOSPITAL', 'HOSPITAL', false)",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 9491, 'SORO', 'SOR')",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'G9491', 'GLICOSE')",
            "insert into requisicao (fil_codigo, req_codigo, con_codigo, req_data, req_idsolicitacaosalux) values (1, 9491, 9491, current_date, '949100')",
            // a glicose já coletada: nenhuma linha a coletar ("T")
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_situacao, exr_excluido) values (1, 9491, 'G9491', 9491, ' ', false)");
        // a thread da tela lê a lista por outra conexão
        Conexao.arquivaSQL();
        Variaveis.filialPadrao = "1";
        ColetarMaterialSalux tela = new ColetarMaterialSalux();
        // a requisição na lista que a thread da tela carrega (a thread troca o modelo da lista)
        int linha = -1;
        for (int i = 0; i < 50 && linha < 0; i++) {
            Thread.sleep(100);
            for (int j = 0; j < tela.tableNormal.getModel().getSize(); j++) {
                linha = ((DadosRequisicao) tela.tableNormal.getModel().getElementAt(j)).getCodigo() == 9491 ? j : linha;
            }
        }
        DadosRequisicao requisicao = (DadosRequisicao) tela.tableNormal.getModel().getElementAt(linha);
        tela.tableNormal.setSelectedIndex(linha);

        Field botao = ColetarMaterialSalux.class.getDeclaredField("buttonIniciarColeta");
        botao.setAccessible(true);
        ((JButton) botao.get(tela)).doClick();

        assertEquals(Boolean.FALSE, requisicao.getEmColetaSalux());
        assertNull(BancoLocal.valor("select req_datainiciocoletasalux from requisicao where fil_codigo = 1 and req_codigo = 9491"));
    }
}
