/*
 * Drives RequisicaoWeb through reflection on its private members. The first test loads requisition
 * 9611 with dadosRequisicao and checks that every cell of its exam table paints the background
 * Tipos gives for situation "C". The second test calls exportar for requisition 9612 and checks
 * that the exportaweb queue gets one XML operation for exam W96 carrying a collection hour of
 * 14:30. Both tests work on filial 1, and the hook below resets the static web flag before
 * BancoLocal.desfazer.
 */
package evtevex.laboratorio.exportacao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Exportar requisição para a web: a requisição 9611, de destino que envia para a web, entra na lista com os seus
 * exames, e a tabela de exames (Código, Mat., Exame, S) se desenha com a cor da situação de cada exame.
 */
class RequisicaoWebTest {

    @AfterEach
    void desfaz() throws Exception {
        // exportarWebFilial is static; without this reset, later tests would inherit the true set
        // by the first test.
        Variaveis.exportarWebFilial = false;
        BancoLocal.desfazer();
    }

    @Test
    void exameDaRequisicaoSeDesenhaComACorDaSituacao() throws Exception {
        // The rows form the chain that requisition 9611 needs: destination '96' with des_enviarweb
        // true, the patient, material 96, exam W96, and the exam of the requisition in situation
        // 'C'.
        BancoLocal.executar("insert into destino (fil_codigo, des_codigo, des_descricao, des_enviarweb) values (1, '96', 'INTERNET', true)",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome) values (1, 9611, 'PACIENTE WEB')",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 96, 'SORO', 'SOR')",
            "insert into exames (fil_codigo, exa_codigo, exa_descricao) values (1, 'W96', 'GLICOSE WEB')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, des_codigo, req_data) values (1, 9611, 9611, '96', current_date)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_situacao) values (1, 9611, 'W96', 96, 'C')");
        // The flag is set before the screen is constructed, because the screen reads it during or
        // after construction.
        Variaveis.exportarWebFilial = true;
        RequisicaoWeb tela = new RequisicaoWeb();
        // o que o Enter no campo da requisição faz com o código digitado
        Method dadosRequisicao = RequisicaoWeb.class.getDeclaredMethod("dadosRequisicao", String.class, String.class);
        dadosRequisicao.setAccessible(true);
        // Arguments are the filial and the requisition code, both as strings, as typed on the
        // screen.
        dadosRequisicao.invoke(tela, "1", "9611");
        Field f = RequisicaoWeb.class.getDeclaredField("tableExames");
        f.setAccessible(true);
        JTable exames = (JTable) f.get(tela);
        // Swing paints selected cells with the selection background, so any selection would hide
        // the situation color under test.
        exames.clearSelection();

        // Exactly one row is expected, for the single examerequisicao row of 9611.
        assertEquals(1, exames.getRowCount());
        for (int coluna = 0; coluna < exames.getColumnCount(); coluna++) {
            // The first element of the array from getCorSituacaoExame is the expected background,
            // and every column is checked, so the code, material, exam and situation columns are
            // all colored.
            assertEquals(Tipos.getCorSituacaoExame("C")[0], exames.prepareRenderer(exames.getCellRenderer(0, coluna), 0, coluna).getBackground());
        }
    }

    @Test
    void horaDaColetaDoExameVaiParaAWeb() throws Exception {
        // The material is stored at 2026-03-05 14:30, and only the 14:30 part is expected in the
        // exported XML.
        BancoLocal.executar("insert into paciente (fil_codigo, pac_codigo, pac_nome) values (1, 9612, 'PACIENTE HORA')",
            "insert into materialcoleta (fil_codigo, mco_codigo, mco_descricao, mco_abreviatura) values (1, 96, 'SORO', 'SOR')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, req_data, req_excluida) values (1, 9612, 9612, current_date, false)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_situacao, exr_excluido, exr_datamaterial)"
                + " values (1, 9612, 'W96', 96, 'C', false, '2026-03-05 14:30')");
        Variaveis.filialPadrao = "1";
        RequisicaoWeb tela = new RequisicaoWeb();
        Method exportar = RequisicaoWeb.class.getDeclaredMethod("exportar", String.class, String.class, String[].class, String[].class);
        exportar.setAccessible(true);
        // The two String[] parameters are passed as null; the test needs only the filial and
        // requisition codes.
        exportar.invoke(tela, "1", "9612", null, null);

        // The LIKE pattern matches the exam-code tag inside the stored XML; a count of "1" means
        // exactly one queued operation for W96.
        assertEquals("1", BancoLocal.valor("select count(*) from exportaweb where fil_codigo = 1 and ewe_operacao like '%<codigoExameRequisicao>W96<%'"));
        assertTrue(BancoLocal.valor("select ewe_operacao from exportaweb where fil_codigo = 1 and ewe_operacao like '%<codigoExameRequisicao>W96<%'")
            .contains("<horaColetaExameRequisicao>14:30</horaColetaExameRequisicao>"));
    }
}
