package evtevex.laboratorio.util.impressao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;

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
    void gravaRequisicoes() throws SQLException {
        BancoLocal.executar(
            "insert into requisicao (fil_codigo, req_codigo, req_excluida, req_origemagendamento) values (1, 25, false, false), (1, 26, false, false)",
            "insert into materialcoleta (fil_codigo, mco_codigo) values (1, 1), (1, 2), (1, 4)",
            "insert into setores (fil_codigo, set_codigo) values (1, 1), (1, 2)",
            "insert into recipientes (fil_codigo, rec_codigo, rec_descricao) values (1, 3, 'Tubo cinza'), (1, 5, 'Tubo amarelo'), (1, 7, 'Alíquota')",
            "insert into examesetor (fil_codigo, exa_codigo, set_codigo, ese_printetqcoleta) values (1, 'GLI', 1, true), (1, 'TSH', 1, true), (1, 'URE', 1, true), "
                + "(1, 'COL', 1, true), (1, 'HEM', 2, false)",
            "insert into recipcoleta (fil_codigo, exa_codigo, mco_codigo, rec_codigo, rco_qtde) values (1, 'GLI', 1, 3, 1), (1, 'TSH', 2, 5, 1), (1, 'URE', 1, 3, 1), "
                + "(1, 'COL', 1, 3, 1), (1, 'HEM', 4, 3, 1)",
            "insert into reciptriagem (fil_codigo, exa_codigo, mco_codigo, rec_codigo, rtr_qtde) values (1, 'GLI', 1, 7, 1)",
            // GLI a coletar; TSH em recoleta; URE excluído; COL já lançado; HEM de setor sem etiqueta; outra requisição
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_excluido, exr_situacao) values (1, 25, 'GLI', 1, false, 'T'), (1, 25, 'TSH', 2, false, 'R'), "
                + "(1, 25, 'URE', 1, true, ''), (1, 25, 'COL', 1, false, 'L'), (1, 25, 'HEM', 4, false, null), "
                + "(1, 26, 'GLI', 1, false, null)");
    }

    @AfterEach
    void desfaz() throws SQLException {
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

    @Test
    void semEtiquetaAImprimirNaoDizQueImprimiu() throws Exception {
        BancoLocal.executar("insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'URE', 'UREIA')");
        String filial = Variaveis.filialPadrao;
        Variaveis.filialPadrao = "1";
        try {
            // URE está excluído: não há etiqueta para o exame escolhido
            assertFalse(ImprimirEtiquetasColetaTriagem.imprimir("1", "25", new String[] { "URE" }, new int[] { 1 }, true, "teste", 1, false, false));
        } finally {
            Variaveis.filialPadrao = filial;
        }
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
