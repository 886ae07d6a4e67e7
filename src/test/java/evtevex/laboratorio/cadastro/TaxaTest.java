/*
 * Checks that Taxa.novo, called after preencherCampos loaded a bean with code 7, leaves a null
 * code in the bean that getBeanPreenchido returns. The test sets Variaveis.filialPadrao to "1", so
 * the earlier value is kept in a field and put back after the test.
 */
package evtevex.laboratorio.cadastro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.model.bean.cadastro.TaxaBean;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Uma taxa nova, incluída depois de carregar outra, não leva o código da carregada para a inclusão.
 */
class TaxaTest {

    /**
     * JUnit creates a new instance before each test, so this captures the branch value before the
     * test changes it.
     */
    private final String filial = Variaveis.filialPadrao;

    @AfterEach
    void desfaz() throws Exception {
        Variaveis.filialPadrao = filial;
        BancoLocal.desfazer();
    }

    @Test
    void novaDepoisDeCarregarNaoLevaOCodigo() throws Exception {
        BancoLocal.conectar();
        Variaveis.filialPadrao = "1";
        TaxaBean carregada = new TaxaBean();
        carregada.setCodigo(7);
        carregada.setDescricao("COLETA DOMICILIAR");
        carregada.setValor(15d);
        Taxa tela = new Taxa();
        // Loading the bean first gives novo a code 7 on the screen that it must drop.
        tela.preencherCampos(carregada);
        tela.novo();
        // A null code here means the next save would go in as a new record and not as record 7.
        assertEquals(null, ((TaxaBean) tela.getBeanPreenchido()).getCodigo());
    }
}
