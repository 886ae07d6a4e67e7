package evtevex.laboratorio.util.impressao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Recipientes dos exames da requisição 25 (filial 1) para o lote do laboratório externo: tubo de coleta ou de
 * triagem de cada exame e material, com o código filial + requisição + tubo (2, 6 e 2 dígitos).
 */
class ImprimirEtiquetasColetaTriagemTest {

    @BeforeEach
    void criaTabelas() throws SQLException {
        BancoLocal.tabela("requisicao", "fil_codigo integer, req_codigo integer, req_excluida boolean, "
            + "req_origemagendamento boolean");
        BancoLocal.tabela("examerequisicao", "fil_codigo integer, req_codigo integer, exa_codigo varchar(10), "
            + "mco_codigo integer, exr_excluido boolean, exr_situacao varchar(1)");
        BancoLocal.tabela("recipcoleta", "fil_codigo integer, exa_codigo varchar(10), mco_codigo integer, "
            + "rec_codigo integer, rco_qtde integer");
        BancoLocal.tabela("reciptriagem", "fil_codigo integer, exa_codigo varchar(10), mco_codigo integer, "
            + "rec_codigo integer, rtr_qtde integer");
        BancoLocal.tabela("recipientes", "fil_codigo integer, rec_codigo integer, rec_descricao varchar(40)");
        BancoLocal.tabela("materialcoleta", "fil_codigo integer, mco_codigo integer");
        BancoLocal.tabela("examesetor", "fil_codigo integer, exa_codigo varchar(10), set_codigo integer, "
            + "ese_printetqcoleta boolean");
        BancoLocal.tabela("setores", "fil_codigo integer, set_codigo integer");
        BancoLocal.tabela("examerequisicaorecipiente", "fil_codigo integer, exa_codigo varchar(10), mco_codigo integer, "
            + "req_codigo integer, rec_codigo integer, ere_tipo varchar(1), rec_kodigo integer, ere_codigoapoiado varchar(30)");
        BancoLocal.executar(
            "insert into requisicao values (1, 25, false, false), (1, 26, false, false)",
            "insert into materialcoleta values (1, 1), (1, 2), (1, 4)",
            "insert into setores values (1, 1), (1, 2)",
            "insert into recipientes values (1, 3, 'Tubo cinza'), (1, 5, 'Tubo amarelo'), (1, 7, 'Alíquota')",
            "insert into examesetor values (1, 'GLI', 1, true), (1, 'TSH', 1, true), (1, 'URE', 1, true), "
                + "(1, 'COL', 1, true), (1, 'HEM', 2, false)",
            "insert into recipcoleta values (1, 'GLI', 1, 3, 1), (1, 'TSH', 2, 5, 1), (1, 'URE', 1, 3, 1), "
                + "(1, 'COL', 1, 3, 1), (1, 'HEM', 4, 3, 1)",
            "insert into reciptriagem values (1, 'GLI', 1, 7, 1)",
            // GLI a coletar; TSH em recoleta; URE excluído; COL já lançado; HEM de setor sem etiqueta; outra requisição
            "insert into examerequisicao values (1, 25, 'GLI', 1, false, 'T'), (1, 25, 'TSH', 2, false, 'R'), "
                + "(1, 25, 'URE', 1, true, ''), (1, 25, 'COL', 1, false, 'L'), (1, 25, 'HEM', 4, false, null), "
                + "(1, 26, 'GLI', 1, false, null)");
    }

    @AfterEach
    void apagaTabelas() throws SQLException {
        BancoLocal.desfazer();
    }

    @Test
    void loteCriaUmRecipienteDeColetaPorExameDaRequisicao() throws Exception {
        cria(ImprimirEtiquetasColetaTriagem.TIPO_COLETA, 6, null, null);

        assertEquals(List.of("GLI 1 3 C 3 0100002503", "TSH 2 5 C 5 0100002505"), recipientes());
    }

    @Test
    void triagemUsaOsSeusRecipientesERepetirSoAtualizaOCodigo() throws Exception {
        cria(ImprimirEtiquetasColetaTriagem.TIPO_TRIAGEM, 6, "GLI", "1");
        assertEquals(List.of("GLI 1 7 T 7 0100002507"), recipientes());

        // De novo com outro número de dígitos: o mesmo recipiente, com o código novo
        cria(ImprimirEtiquetasColetaTriagem.TIPO_TRIAGEM, 8, "GLI", "1");
        assertEquals(List.of("GLI 1 7 T 7 010000002507"), recipientes());
        // Filtro de exame e material: o outro material do exame não entra
        cria(ImprimirEtiquetasColetaTriagem.TIPO_COLETA, 6, "TSH", "1");
        assertEquals(List.of("GLI 1 7 T 7 010000002507"), recipientes());
    }

    // Como o lote do laboratório externo chama: etiqueta como apoio e multiguia agrupada, sem agrupar guias
    private static void cria(int tipo, int digitosRequisicao, String exame, String material) throws SQLException {
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {
            ImprimirEtiquetasColetaTriagem.criaRecipiente(false, "1", "25", tipo, true, true, st, st2, 2, digitosRequisicao, 2,
                0, false, exame, material);
        } finally {
            Conexao.fecharStatement(st, st2);
        }
    }

    private static List<String> recipientes() throws SQLException {
        List<String> linhas = new ArrayList<String>();
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery("select * from examerequisicaorecipiente order by exa_codigo, rec_codigo");
            while (rs.next()) {
                linhas.add(rs.getString("exa_codigo") + " " + rs.getInt("mco_codigo") + " " + rs.getInt("rec_codigo") + " "
                    + rs.getString("ere_tipo") + " " + rs.getInt("rec_kodigo") + " " + rs.getString("ere_codigoapoiado"));
                assertEquals(25, rs.getInt("req_codigo"));
            }
        } finally {
            Conexao.fecharStatement(st);
        }
        return linhas;
    }
}
