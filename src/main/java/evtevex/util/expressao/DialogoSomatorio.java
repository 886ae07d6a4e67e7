/*
 * Dialog that yields a somatorio(...) call over one field parameter. Its button bar carries only
 * the Banco, Variáveis and Relatório actions, with no operator buttons.
 */
package evtevex.util.expressao;

import evtevex.laboratorio.configurador.expressao.BarraBotao;
import evtevex.util.ScreenUtil;

import java.awt.Dialog;
import java.awt.Frame;

public class DialogoSomatorio extends AbstractDialogo
{
	private static final String CAMPO = "campo";

	public DialogoSomatorio(final Frame pai)
	{
		super(pai, "Função Somatório");
		iniciar();
	}

	public DialogoSomatorio(final Dialog pai)
	{
		super(pai, "Função Somatório");
		iniciar();
	}

	/**
	 * The field value is appended bare, so entering total gives somatorio(total).
	 */
	public String getExpressao()
	{
		final StringBuilder bui = new StringBuilder("somatorio(");

		bui.append(getValorParametro(CAMPO));
		bui.append(")");
		return bui.toString();
	}

	private void iniciar()
	{
		addDescricao("Efetua o somatório das instâncias do campo");
		addDescricao("especificado.");

		// CAMPO is the only parameter that getExpressao reads back.
		addParametro(CAMPO, "Campo");

		final BarraBotao barra = addBarraBotao();

		barra.addBotao("Banco", acaoBanco);
		barra.addBotao("Variáveis", acaoVariaveis);
		barra.addBotao("Relatório", acaoRelatorio);

		setSize(getPreferredSize());
		ScreenUtil.centralizar(this);
	}
}
