/*
 * Builds and checks discount passwords and counter-passwords, and drives one shared dialog that
 * asks the user for a counter-password. gerarSenha mixes a two-character discount and a
 * seven-character patient code into a string, behind a leading flag digit. gerarContraSenha puts
 * six random digits before the digit sum of a password, and validaContraSenha recomputes that sum
 * and compares it with the last two characters. The static dialog and isOk flag are shared state:
 * a new request is ignored while a dialog exists, and isOk() releases it once it is no longer
 * visible.
 */
package evtevex.laboratorio.recepcao;

import evtevex.model.vo.recepcao.ContrasSenhaRequisicaoVO;
import evtevex.service.recepcao.CaixaService;
import evtevex.util.Funcoes;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Random;

import javax.swing.JDialog;
import javax.swing.JFrame;

@SuppressWarnings("nls")
public class ContrassenhaDesconto
{
    /**
     * Only one dialog exists at a time; it stays set after closing until isOk() clears it.
     */
    static PedirContraSenha dialogo;
    static boolean isOk = false;
    /**
     * Result codes of isOk(): accepted, dialog still open, or counter-password not accepted.
     */
    public static final int OK = 0;
    public static final int FALSE_EM_USO = 1;
    public static final int FALSE_SENHA = 2;
    
    public ContrassenhaDesconto()
    {
    }
    
    /**
     * Result is flag digit, first four patient characters, two discount characters, then the rest
     * of the patient code; e.g. if preencheZero gives "0000123" and "05", the result is
     * "1000005123".
     */
    public static String gerarSenha(String paciente,String desconto)
    {
	StringBuffer retorno     = new StringBuffer("");
	// A discount longer than two characters is cut to its first two, so "150" becomes "15".
	String       desc  = desconto.length()>2?desconto.substring(0,2):Funcoes.preencheZero(desconto,2);
	String       pac = "";

	// Blank, or numeric but not positive, patient codes get a random code and flag "0"; real
	// patients get flag "1".
	if (Funcoes.textoVazio(paciente) || (Funcoes.isNumeric(paciente) && Long.parseLong(paciente)<=0))
	{
	    Random random = new Random();
	    pac  = String.valueOf(Math.abs(random.nextInt()));

	    pac = pac.length()>7?pac.substring(0,7):Funcoes.preencheZero(pac,7);
	    retorno.append("0");
	}
	else
	{
	    pac = Funcoes.preencheZero(paciente,7);
	    retorno.append("1");
	}

	retorno.append(pac.substring(0,4));
	retorno.append(desc);
	retorno.append(pac.substring(4));
	return retorno.toString();
    }
    
    public static String gerarSenhaPagamentoMinimo(ContrasSenhaRequisicaoVO contrassenhaRequisicaoVO) throws java.lang.Exception
    {
	return new CaixaService().inserirContrassenhaPagamentoMinimo(contrassenhaRequisicaoVO);
    }
    /**
     * Non-digit characters add nothing to the sum; for "1000005123" the digits sum to 12, so the
     * result ends in "12".
     */
    public static String gerarContraSenha(String senha)
    {
	StringBuffer retorno = new StringBuffer("");
	int soma = 0;
	for (int i=0;i<senha.length();i++)
	{
	    if (Funcoes.isNumeric(senha.substring(i,i+1)))
		soma += Long.parseLong(senha.substring(i,i+1));
	}
	Random random = new Random();
	retorno.append(String.valueOf(Math.abs(random.nextInt())).substring(0,6));
	retorno.append(Funcoes.preencheZero(String.valueOf(soma),2));

	return retorno.toString();
    }

    public static boolean validaContraSenha(String senha, String contraSenha)
    {
	int soma = 0;
	// Shorter than two characters cannot carry the two-digit sum.
	if (contraSenha.length()<2) return false;
	for (int i=0;i<senha.length();i++)
	{
	    if (Funcoes.isNumeric(senha.substring(i,i+1)))
		    soma += Long.parseLong(senha.substring(i,i+1));
	}

	// Only the last two characters are checked, so the six leading digits may be anything.
	String somaS = contraSenha.substring(contraSenha.length()-2);
	if (!Funcoes.isNumeric(somaS))
	    return false;
	else if (Long.parseLong(somaS)==soma)
		return true;
	return false;
    }
    
    public static void pedirContraSenha(Object owner,String senha)
    {
	// A dialog already exists, so this request is dropped and isOk() keeps reporting on the
	// earlier one.
	if (dialogo!=null) return;
	if (owner instanceof JDialog)
	    dialogo = new PedirContraSenha((JDialog)owner,senha);
	else
	    dialogo = new PedirContraSenha((JFrame)owner,senha);
	if (dialogo!=null)
	{
	    dialogo.setVisible(true);
	    // Read right after setVisible returns, so the flag holds the dialog's answer as it was
	    // then.
	    isOk = dialogo.isOK();
	}
    }    

    /**
     * Same as the other overload but with a larger layout and custom title; mensagem needs at
     * least two entries, as both [0] and [1] are read.
     */
    public static void pedirContraSenha(Object owner,String senha,String titulo,String []mensagem)
    {
	if (dialogo!=null) return;
	if (owner instanceof JDialog)
	    dialogo = new PedirContraSenha((JDialog)owner,senha);
	else
	    dialogo = new PedirContraSenha((JFrame)owner,senha);

	if (dialogo!=null)
	{
	    dialogo.setTitle(titulo);
	    dialogo.setSize(new Dimension(450,220));
	    dialogo.label2.setBounds(new Rectangle(5,25,430,28));
	    dialogo.labelSenha.setBounds(new Rectangle(5,55,430,18));
	    dialogo.labelValorSenha.setBounds(new Rectangle(5,74,430,24));
	    dialogo.labelContraSenha.setBounds(new Rectangle(5,97,430,18));
	    dialogo.txtContraSenha.setBounds(new Rectangle(5,116,430,24));
	    dialogo.setMensagem(mensagem[0]);
	    dialogo.setMensagem2(mensagem[1]);
	    dialogo.setVisible(true);
	    isOk = dialogo.isOK();
	}

    }

    /**
     * While the dialog is showing this reports FALSE_EM_USO and keeps it; otherwise it clears the
     * dialog so the next request can open one, then maps the stored flag.
     */
    public static int isOk()
    {
	if (dialogo!=null && dialogo.isVisible())
	    return FALSE_EM_USO;
	dialogo = null;
	return isOk?OK:FALSE_SENHA;
    }

}
