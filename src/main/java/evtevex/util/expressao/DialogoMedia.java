/*
 * Dialog that produces a media(...) call over one field parameter. Its single button bar holds
 * only the Banco, Variáveis and Relatório actions, with no arithmetic operators.
 */
package evtevex.util.expressao;

import evtevex.laboratorio.configurador.expressao.BarraBotao;
import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Frame;

public class DialogoMedia extends AbstractDialogo
{
	private static final String CAMPO = "campo";

	public DialogoMedia(final Frame pai)
	{
		super(pai, "Função Média");
		iniciar();
	}

	public DialogoMedia(final Dialog pai)
	{
		super(pai, "Função Média");
		iniciar();
	}

	/**
	 * The field value goes in unquoted, so choosing valor gives media(valor).
	 */
	public String getExpressao()
	{
		final StringBuilder bui = new StringBuilder("media(");

		bui.append(getValorParametro(CAMPO));
		bui.append(")");
		return bui.toString();
	}

	private void iniciar()
	{
		addDescricao("Efetua a média aritmética das instâncias do campo");
		addDescricao("especificado.");

		addParametro(CAMPO, "Campo");

		final BarraBotao barra = addBarraBotao();

		barra.addBotao("Banco", acaoBanco);
		barra.addBotao("Variáveis", acaoVariaveis);
		barra.addBotao("Relatório", acaoRelatorio);

		// Sizing to the preferred size comes after every addParametro and addBarraBotao call so
		// the measured size includes them, and centring then uses that final size.
		setSize(getPreferredSize());
		ScreenUtil.centralizar(this);
	}
}
