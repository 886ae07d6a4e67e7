package evtevex.laboratorio.recepcao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.util.TTextFieldCPF;
import evtevex.util.ValidaDoc;

import org.junit.jupiter.api.Test;

/**
 * O CPF do cadastro de pacientes: o campo (TTextFieldCPF) guarda a máscara em branco e o número digitado nela, e a
 * validação da tela (ValidaDoc, tipo 8) aceita o CPF válido e recusa o inválido.
 */
class PacienteCpfTest {

    @Test
    void cpfDigitadoNaMascaraEValidadoComoATelaValida() {
        TTextFieldCPF campo = new TTextFieldCPF(14);
        campo.setText("   .   .   -  ");
        assertEquals("   .   .   -  ", campo.getText());
        campo.setText("529.982.247-25");
        assertEquals("529.982.247-25", campo.getText());
        assertTrue(ValidaDoc.checkDoc(campo.getText(), 8));
        assertFalse(ValidaDoc.checkDoc("123.456.789-00", 8));
    }
}
