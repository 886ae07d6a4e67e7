/*
 * Builds a modal dialog around a registration form (FrmCadPadrao) opened from a search dialog.
 * montaDialog sizes the dialog from the main window's usable area, installs the form as its
 * content and calls the form's novo. When the form opts in, it also copies the typed search value
 * into the form. The dialog registers itself as the form's JanelaListener and disposes itself when
 * the form reports that it closed.
 */
package evtevex.comum.pesquisa;

import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.comum.padroes.JanelaListener;
import evtevex.comum.padroes.UtilizaDadosPesquisaCadastro;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;

import java.awt.Dialog;

import javax.swing.JDialog;

class DialogoCadastro extends JDialog implements JanelaListener
{
    public DialogoCadastro(Dialog pai, String titulo, FrmCadPadrao cadPadrao)
    {
        // The true argument makes the dialog modal.
        super(pai, titulo, true);
        montaDialog(pai, titulo, cadPadrao, null, null);
    }
    
    public DialogoCadastro(Dialog pai, String titulo, FrmCadPadrao cadPadrao, CampoPesquisa campoPesquisa, String valorPesquisa)
    {
        super(pai, titulo, true);
        montaDialog(pai, titulo, cadPadrao, campoPesquisa, valorPesquisa);
    }
        
    /**
     * cadPadrao is checked first and must not be null; pai is used only to position the dialog.
     */
    public void montaDialog(Dialog pai, String titulo, FrmCadPadrao cadPadrao, CampoPesquisa campoPesquisa, String valorPesquisa)
    {
        Funcoes.validarNaoNull(cadPadrao, "cadPadrao");
        
        // Not maximized: the dialog takes the whole usable area. Maximized: it is 20 pixels
        // smaller each way, so a 1280x984 area gives 1260x964.
        if (Laboratorio.getInstancia().getExtendedState() != java.awt.Frame.MAXIMIZED_BOTH)
        {
            setSize(Laboratorio.getAreaUtil());
        }
        else
        {
            int width = (int) Laboratorio.getAreaUtil().getWidth() - 20;
            setSize(width, (int) Laboratorio.getAreaUtil().getHeight() - 20);
        }
        // The listener is added before the form is shown, so closing the form disposes this
        // dialog. novo runs before the prefill below, so anything novo resets cannot wipe the
        // prefilled value.
        cadPadrao.defineAcessos();
        cadPadrao.addJanelaListener(this);
        setContentPane(cadPadrao);
        setLocationRelativeTo(pai);
        cadPadrao.novo();
        
        // The prefill needs all four: a search field, a value, a form implementing
        // UtilizaDadosPesquisaCadastro, and isUtilizarPesquisa returning true.
        if ((campoPesquisa != null) && (valorPesquisa != null) && (cadPadrao instanceof UtilizaDadosPesquisaCadastro) && (((UtilizaDadosPesquisaCadastro) cadPadrao).isUtilizarPesquisa()))
        {
            String campoBanco = ((UtilizaDadosPesquisaCadastro) cadPadrao).getCampoBanco();
            // Matching ignores case, so form column "NOME" matches search field "nome"; a null
            // form column or a different field skips the prefill.
            if ((campoBanco != null) && (campoBanco.equalsIgnoreCase(campoPesquisa.getNomeCampo())))
                ((UtilizaDadosPesquisaCadastro) cadPadrao).setValorComponenteTela(valorPesquisa);
        }
    }
    
    /**
     * Called by the form through JanelaListener; dispose releases the dialog's window resources.
     */
    @Override
    public void fechouJanela()
    {
        dispose();
    }
}
