/*
 * Label that holds two captions, who created a record and who last changed it with date and time
 * as dd/MM/yyyy HH:mm, and shows one of them. The setters only update the stored text; mostrar
 * must be called to put it on the label.
 */
package evtevex.laboratorio.recepcao;

import evtevex.comum.Variaveis;
import evtevex.util.Funcoes;

import java.util.Date;

import javax.swing.JLabel;

@SuppressWarnings("nls")
class DataHoraPaciente extends JLabel
{
    public static final int CADASTRO  = 1;
    public static final int ALTERACAO = 2;

    private String cadastro  = "";
    private String alteracao = "";
    private int visualizando = CADASTRO;
    
    /**
     * Both captions start with the current login and the current time, but the label stays empty
     * until mostrar is called.
     */
    public DataHoraPaciente()
    {
	super();
	setCadastro(Variaveis.login,new Date());
	setAlteracao(Variaveis.login,new Date());
    }

    public void setCadastro(String usuario, Date data)
    {
	cadastro = "Cad: "+usuario+" em "+Funcoes.formataData("dd/MM/yyyy HH:mm",data);
    }

    public void setAlteracao(String usuario, Date data)
    {
	alteracao = "Alt: "+usuario+" em "+Funcoes.formataData("dd/MM/yyyy HH:mm",data);
    }

    /**
     * Any value other than CADASTRO shows the change caption, yet that value is still stored as
     * the mode.
     */
    public void mostrar(int campo)
    {
	visualizando = campo;
	if (campo==CADASTRO)
	    setText(cadastro);
	else
	    setText(alteracao);
    }

    public int mostrando()
    {
	return visualizando;
    }
}
