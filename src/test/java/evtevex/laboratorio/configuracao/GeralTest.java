package evtevex.laboratorio.configuracao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Configuração geral: a validação dos dígitos do tubo, antes de gravar os parâmetros, compara-os com o maior
 * recipiente; sem recipientes cadastrados vale o que a tela mostra.
 */
class GeralTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void semRecipientesOsDigitosDoTuboSaoOsDaTela() throws Exception {
        BancoLocal.executar("delete from recipientes");
        Geral geral = new Geral();
        // a tela carrega os parâmetros depois de montada (invokeLater): o usuário só digita depois disso
        javax.swing.SwingUtilities.invokeAndWait(() -> { });
        geral.textDigitosTubo.setText("3");
        assertEquals("3", geral.maxValorTubo());

        BancoLocal.executar("insert into recipientes (fil_codigo, rec_codigo, rec_descricao) values (1, 1234, 'TUBO')");
        assertEquals("1234", geral.maxValorTubo());
    }
}
