/*
 * Completes FrmCadPadraoBean with hooks that do nothing or return null, apart from validaCampos,
 * which returns false, and ocultarBotoesParaIntegracao, which keeps the buttons as they are.
 */
package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.model.AbstractThreadBean;

public class FrmCadPadraoBeanLancamento extends FrmCadPadraoBean {

    @Override
    protected void controlaCampos() {
    }

    @Override
    protected void limparCampos() {
    }

    @Override
    protected AbstractThreadBean pesquisar() {
        return null;
    }

    @Override
    protected AbstractThreadBean getBeanPreenchido() {
        return null;
    }

    @Override
    protected void preencherCampos( AbstractThreadBean bean ) {
    }

    @Override
    protected String getCopiaFiliais() {
        return null;
    }

    @Override
    public boolean validaCampos() {
        // Always false, so any check in the base class that depends on it never passes.
        return false;
    }

    @Override
    public String getRetornoParaPesquisa() {
        return null;
    }

    @Override
    public String getCampoRetornoParaPesquisa() {
        return null;
    }

    @Override
    public void ocultarBotoesParaIntegracao() {
        // integrando is a local constant false, so both buttons keep whatever visibility they
        // already had.
        boolean integrando = false;
        botaoNovo.setVisible( botaoNovo.isVisible() && !integrando );
        botaoExcluir.setVisible( botaoExcluir.isVisible() && !integrando );
    }
}
