/*
 * Validates one Nefrodata patient with an empty CPF and CEP and a single exam coded 996, and
 * expects the validation to fail with exactly two errors, the second naming 996.
 */
package evtevex.laboratorio.exportacao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;

import java.sql.Statement;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Validação de um paciente do arquivo do Nefrodata antes de importar.
 */
class ImportarRequisicaoNefrodataAcdTest {

    /**
     * JUnit runs this after every test in the class, including a failing one.
     */
    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void exameSemCadastroDePacienteSemCpfECepEhApontado() throws Exception {
        BancoLocal.conectar();
        // filialPadrao is static, shared state, so it is set before the validator is built.
        Variaveis.filialPadrao = "1";
        DadosImportacaoNefrodata paciente = new DadosImportacaoNefrodata();
        paciente.setNomePaciente("PACIENTE SEM CPF");
        paciente.setCpfPaciente("");
        paciente.setCepPaciente("");
        paciente.setDataNacimento("01/01/1980");
        paciente.addExame(3, 1, "996");
        ArrayList<Exception> erros = new ArrayList<Exception>();
        Statement st = Conexao.getStatement();

        // validarDocumento reports through both its return value and the errors list it fills.
        boolean valido = new ImportarRequisicaoNefrodataAcd().validarDocumento(paciente, erros, st);

        assertFalse(valido);
        assertEquals(2, erros.size());
        // Index 1 makes the test depend on the order in which the errors are added, not only on
        // their count.
        assertTrue(erros.get(1).getMessage().contains("996"));
    }
}
