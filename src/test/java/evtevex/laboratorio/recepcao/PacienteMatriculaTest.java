/*
 * Checks that the patient screen lets a patient be saved with a blank card number when the insurer
 * defines a card mask. The test archives an insurer with mask ###.###-#, types a name and the
 * insurer code, and fires the code field's focus-lost listeners so the screen applies the mask. It
 * then asserts validaCampos passes. apaga deletes the insurer and restores the branch global.
 */
package evtevex.laboratorio.recepcao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Field;
import java.sql.SQLException;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Cadastro de pacientes: o convênio com máscara de matrícula que o paciente não informa (a máscara fica só com os
 * seus literais) não impede a gravação. O convênio é arquivado e apagado no fim.
 */
class PacienteMatriculaTest {

    private final String filial = Variaveis.filialPadrao;

    @AfterEach
    void apaga() throws SQLException {
        Variaveis.filialPadrao = filial;
        Conexao.anulaSQL();
        try {
            BancoLocal.executar("delete from convenios where fil_codigo = 1 and con_codigo = 9374");
            Conexao.arquivaSQL();
        } finally {
            Conexao.anulaSQL();
        }
    }

    @Test
    void matriculaEmBrancoComMascaraDoConvenioPassaNaValidacao() throws Exception {
        // With mask ###.###-# and no digits typed, only the literals remain: three spaces, a dot,
        // three spaces, a dash and one space, which is the text asserted below.
        BancoLocal.executar("insert into convenios (fil_codigo, con_codigo, con_fantasia, con_razao, con_proibido, con_maskcart) "
            + "values (1, 9374, 'UNIMED', 'UNIMED', false, '###.###-#')");
        Conexao.arquivaSQL();
        Variaveis.filialPadrao = "1";

        Paciente tela = new Paciente("C");
        texto(tela, "txtNome").setText("MARIA SEM MATRICULA");
        JTextComponent convenio = texto(tela, "txtCodConvenio");
        convenio.setText("9374");
        sair(convenio);
        assertEquals("   .   - ", texto(tela, "txtMatricula").getText());
        assertTrue(tela.validaCampos());
    }

    /**
     * Calls each registered focus listener directly with a FOCUS_LOST event, since nothing holds
     * real focus in a headless test. Listeners of other kinds are not reached.
     */
    private static void sair(Component campo) {
        for (FocusListener l : campo.getFocusListeners()) {
            l.focusLost(new FocusEvent(campo, FocusEvent.FOCUS_LOST));
        }
    }

    /**
     * Reads a private field declared on the screen's own class and casts it, so a field that is
     * not a JTextComponent throws ClassCastException.
     */
    private static JTextComponent texto(Object tela, String nome) throws Exception {
        Field f = tela.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return (JTextComponent) f.get(tela);
    }
}
