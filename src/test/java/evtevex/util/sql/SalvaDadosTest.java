/*
 * Builds INSERT commands with SalvaDados and checks that getComando throws SalvaDadosException in
 * three cases: null in bai_codigo, the text "doze" in bai_codigo, and the text "ontem" in
 * ume_datahora. In each case the command is refused rather than partly built.
 */
package evtevex.util.sql;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * Inclusão com valor que o campo não aceita: o comando não é montado pela metade, a gravação é recusada com
 * SalvaDadosException.
 */
class SalvaDadosTest {

    @Test
    void campoObrigatorioSemValorRecusaAInclusao() {
        SalvaDados salvar = new SalvaDados("bairro", SalvaDados.INSERT);
        salvar.adicionaCampo("fil_codigo", 2, false, true, 1);
        // bai_codigo is added with the same type and flags as fil_codigo, which has a value, so
        // the null value is the only difference.
        salvar.adicionaCampo("bai_codigo", 2, false, true, null);
        salvar.adicionaCampo("bai_descricao", 0, false, false, "Centro");
        assertThrows(SalvaDadosException.class, salvar::getComando);
    }

    @Test
    void numeroInvalidoRecusaAInclusao() {
        SalvaDados salvar = new SalvaDados("bairro", SalvaDados.INSERT);
        salvar.adicionaCampo("fil_codigo", 2, false, true, 1);
        salvar.adicionaCampo("bai_codigo", 2, false, true, "doze");
        assertThrows(SalvaDadosException.class, salvar::getComando);
    }

    @Test
    void dataHoraInvalidaEmCampoObrigatorioRecusaAInclusao() {
        SalvaDados salvar = new SalvaDados("usuariomensagem", SalvaDados.INSERT);
        salvar.adicionaCampo("ume_assunto", 0, false, false, "Aviso");
        salvar.adicionaCampo("ume_datahora", 5, false, false, "ontem");
        assertThrows(SalvaDadosException.class, salvar::getComando);
    }
}
