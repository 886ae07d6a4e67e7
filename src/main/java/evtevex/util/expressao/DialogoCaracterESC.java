package evtevex.util.expressao;

import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Dialog for the caracteresc function: inserts ESC followed by the given character.
 */
public class DialogoCaracterESC extends AbstractDialogo
{
	private static final String CARACTER = "Caracter";

	public DialogoCaracterESC(final Frame pai)
	{
		super(pai, "Função Caracter ESC");
		iniciar();
	}

	public DialogoCaracterESC(final Dialog pai)
	{
		super(pai, "Função Caracter ESC");
		iniciar();
	}

	/**
	 * The grammar takes a text literal, so the character goes inside double quotes: E gives
	 * caracteresc("E").
	 */
	public String getExpressao()
	{
		final StringBuilder bui = new StringBuilder("caracteresc(\"");

		bui.append(getValorParametro(CARACTER));
		bui.append("\")");
		return bui.toString();
	}

	private void iniciar()
	{
		addDescricao("Insere o caractere ESC seguido do caractere informado,");
		addDescricao("para comandos da impressora");

		addParametro(CARACTER, "Caractere:");

		setSize(getPreferredSize());
		ScreenUtil.centralizar(this);
	}
}
