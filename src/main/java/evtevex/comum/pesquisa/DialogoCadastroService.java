/*
 * Public counterpart of DialogoCadastro for CamposPesquisaService fields, with constructors for
 * both Frame and Dialog parents. All four constructors pass modal true and funnel into one
 * montaDialog. That method sizes the dialog from the main window's usable area, wires the form,
 * calls novo and can prefill the search value. Unlike DialogoCadastro, it matches the form's
 * database field against getNomeCampoBanco and centres the dialog through ScreenUtil.centralizar
 * instead of placing it relative to the parent. The dialog disposes itself when the form reports
 * through JanelaListener that it closed.
 */
package evtevex.comum.pesquisa;

import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.comum.padroes.JanelaListener;
import evtevex.comum.padroes.UtilizaDadosPesquisaCadastro;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;

public class DialogoCadastroService extends JDialog implements JanelaListener
{
    /**
     * Frame-parent form without a search field; no prefill is possible.
     */
    public DialogoCadastroService(Frame pai, String titulo, FrmCadPadrao cadPadrao)
    {
        super(pai, titulo, true);
        montaDialog(pai, titulo, cadPadrao, null, null);
    }
    
    /**
     * Frame-parent form that may prefill valorPesquisa into the form.
     */
    public DialogoCadastroService(Frame pai, String titulo, FrmCadPadrao cadPadrao, CamposPesquisaService campoPesquisa, String valorPesquisa)
    {
        super(pai, titulo, true);
        montaDialog(pai, titulo, cadPadrao, campoPesquisa, valorPesquisa);
    }
        
    public DialogoCadastroService(Dialog pai, String titulo, FrmCadPadrao cadPadrao)
    {
        super(pai, titulo, true);
        montaDialog(pai, titulo, cadPadrao, null, null);
    }
    
    public DialogoCadastroService(Dialog pai, String titulo, FrmCadPadrao cadPadrao, CamposPesquisaService campoPesquisa, String valorPesquisa)
    {
        super(pai, titulo, true);
        montaDialog(pai, titulo, cadPadrao, campoPesquisa, valorPesquisa);
    }
    
    /**
     * cadPadrao is checked first and must not be null; pai is typed as Window so that one method
     * serves both the Frame and the Dialog constructors.
     */
    private void montaDialog(Window pai, String titulo, FrmCadPadrao cadPadrao, CamposPesquisaService campoPesquisa, String valorPesquisa)
    {
        Funcoes.validarNaoNull(cadPadrao, "cadPadrao");
        
        // Not maximized: the dialog takes the whole usable area. Maximized: it is 20 pixels
        // smaller in width and height.
        if (Laboratorio.getInstancia().getExtendedState() != java.awt.Frame.MAXIMIZED_BOTH)
        {
            setSize(Laboratorio.getAreaUtil());
        }
        else
        {
            int width = (int) Laboratorio.getAreaUtil().getWidth() - 20;
            setSize(width, (int) Laboratorio.getAreaUtil().getHeight() - 20);
        }
        // The listener is registered before the form is shown, so closing the form disposes this
        // dialog. novo runs before the prefill, so the value set below is not reset by it.
        cadPadrao.defineAcessos();
        cadPadrao.addJanelaListener(this);
        setContentPane(cadPadrao);
        ScreenUtil.centralizar(this);
        cadPadrao.novo();
        
        // The prefill needs a field, a value, a form implementing UtilizaDadosPesquisaCadastro,
        // and isUtilizarPesquisa returning true.
        if ((campoPesquisa != null) && (valorPesquisa != null) && (cadPadrao instanceof UtilizaDadosPesquisaCadastro) && (((UtilizaDadosPesquisaCadastro) cadPadrao).isUtilizarPesquisa()))
        {
            String campoBanco = ((UtilizaDadosPesquisaCadastro) cadPadrao).getCampoBanco();
            // The comparison uses the database column name and ignores case; a null form column or
            // a different column skips the prefill.
            if ((campoBanco != null) && (campoBanco.equalsIgnoreCase(campoPesquisa.getNomeCampoBanco())))
                ((UtilizaDadosPesquisaCadastro) cadPadrao).setValorComponenteTela(valorPesquisa);
        }
    }
    
    @Override
    public void fechouJanela()
    {
        dispose();
    }
}
