package evtevex.util.expressao;

import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Dialog for the caracter function: inserts the character of a numeric code.
 */
public class DialogoCaracter extends AbstractDialogo
{
	private static final String CODIGO = "Codigo";

	public DialogoCaracter(final Frame pai)
	{
		super(pai, "Função Caracter");
		iniciar();
	}

	public DialogoCaracter(final Dialog pai)
	{
		super(pai, "Função Caracter");
		iniciar();
	}

	/**
	 * The grammar takes an integer literal only, so code 12 gives caracter(12).
	 */
	public String getExpressao()
	{
		final StringBuilder bui = new StringBuilder("caracter(");

		bui.append(getValorParametro(CODIGO).trim());
		bui.append(")");
		return bui.toString();
	}

	private void iniciar()
	{
		addDescricao("Insere o caractere correspondente ao código numérico");
		addDescricao("informado (ex.: 12 para avanço de página)");

		addParametro(CODIGO, "Código:");

		setSize(getPreferredSize());
		ScreenUtil.centralizar(this);
	}
}
