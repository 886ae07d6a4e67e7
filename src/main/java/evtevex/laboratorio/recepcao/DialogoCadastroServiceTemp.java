/*
 * Modal dialog that shows a FrmCadPadrao form as its content pane, sized to Laboratorio's usable
 * area and centered. It listens to the form and disposes itself when the form reports that its
 * window closed.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.comum.padroes.JanelaListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;

import java.awt.Frame;

import javax.swing.JDialog;

class DialogoCadastroServiceTemp extends JDialog implements JanelaListener 
{
    public DialogoCadastroServiceTemp(Frame pai, String titulo, FrmCadPadrao cadPadrao)
    {
	super(pai,titulo,true);
	
	// A null form is rejected before any use.
	Funcoes.validarNaoNull(cadPadrao, "cadPadrao");
	
	this.setSize(Laboratorio.getAreaUtil());
	cadPadrao.defineAcessos();
	// Lets the form close this dialog through fechouJanela.
	cadPadrao.addJanelaListener(this);
	this.setContentPane(cadPadrao);
	ScreenUtil.centralizar(this);
    }

    public void fechouJanela()
    {
	dispose();
    }
}
