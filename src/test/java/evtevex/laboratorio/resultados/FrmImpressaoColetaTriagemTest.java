/*
 * Seeds requisition 9401 with exam '1' on material 23 and exam '12' on material 3. It then calls
 * the screen's private verificaEtiquetas by reflection for branch 1 and that requisition. Finally
 * it counts the rows the method leaves in the Registro under "modelo_exames". The default branch
 * is set to "1" and restored, with BancoLocal.desfazer, after each test.
 */
package evtevex.laboratorio.resultados;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.util.tabela.ModeloResultSet;
import evtevex.util.tabela.Registro;

import java.lang.reflect.Method;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Etiquetas de coleta/triagem: a requisição 9401 tem o exame 1 no material 23 e o exame 12 no material 3, e a lista
 * de exames da requisição traz os dois.
 */
class FrmImpressaoColetaTriagemTest {

    /**
     * Captured per test instance so desfaz can restore the static after the test changes it.
     */
    private final String filial = Variaveis.filialPadrao;

    @AfterEach
    void desfaz() throws Exception {
        Variaveis.filialPadrao = filial;
        BancoLocal.desfazer();
    }

    @Test
    void examesCujosCodigosJuntosSeConfundemEntramOsDois() throws Exception {
        Variaveis.filialPadrao = "1";
        BancoLocal.executar("insert into requisicao (fil_codigo, req_codigo, req_data, req_excluida) values (1, 9401, current_date, false)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_excluido) values (1, 9401, '1', 23, false), (1, 9401, '12', 3, false)");
        FrmImpressaoColetaTriagem tela = new FrmImpressaoColetaTriagem();
        Registro requisicao = new Registro();

        Method verificaEtiquetas = FrmImpressaoColetaTriagem.class.getDeclaredMethod("verificaEtiquetas", String.class, String.class,
            Registro.class, String[].class, String[].class, int.class);
        verificaEtiquetas.setAccessible(true);
        // The two string-array arguments are passed as null and the final int as 1. The empty
        // Registro is filled by the call.
        verificaEtiquetas.invoke(tela, "1", "9401", requisicao, null, null, 1);

        // Joined end to end, exam '1' with material 23 and exam '12' with material 3 both read
        // "123". Two rows show the pairs are kept apart instead of collapsing into one.
        assertEquals(2, ((ModeloResultSet) requisicao.getValor("modelo_exames")).getRowCount());
    }
}
