/*
 * Branch selection filter dialog built on DialogoFiltro. It handles the select-all, clear-all and
 * filter buttons, and on OK requires at least one branch to be checked unless selecao is "N". OK
 * and Cancel only hide the dialog, so the caller can still read ok and the selections afterwards.
 */
package evtevex.laboratorio.configuracao;

import evtevex.laboratorio.Laboratorio;
import evtevex.util.DialogoFiltro;
import evtevex.util.Funcoes;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;

public class DialogoFiltroPermitirFiliais extends DialogoFiltro
{
	/**
	 * Only the value "N" lifts the selection requirement. A null value, as left by the first
	 * constructor, still requires one.
	 */
	private String selecao;
	
	public DialogoFiltroPermitirFiliais(Dialog pai, String titulo, boolean modal)
	{
		super(pai, titulo, modal);
	}

	public DialogoFiltroPermitirFiliais(Dialog pai, String titulo, boolean modal, String selecao)
	{
		super(pai, titulo, modal);
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		this.selecao = selecao;
	}

	public DialogoFiltroPermitirFiliais(Frame pai, String titulo, boolean modal, String selecao)
	{
		super(pai, titulo, modal);
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		this.selecao = selecao;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object o = e.getSource();
		if(o == buttonMarcarTodos)
		{
			marcarDesmarcarTodos(true);
		}
		else if(o == buttonDesmarcarTodos)
		{
			marcarDesmarcarTodos(false);
		}
		else if(o == buttonOk || o == buttonCancelar)
		{
			// Cancel always closes, and only OK is blocked when nothing is checked.
			if(!"N".equals(selecao) && getSelecionados(0).length<=0 && o == buttonOk)
			{
				Funcoes.mensagem(Laboratorio.getInstancia(), "Obrigatório informar pelo menos uma filial.", Funcoes.MENSAGEM_ERRO);
			}
			else
			{
				ok = o == buttonOk ? true : false;
				this.setVisible(false);				
			}
			
		}
		else if(o == buttonFiltro)
		{
			filtrar();
		}
	}
}
