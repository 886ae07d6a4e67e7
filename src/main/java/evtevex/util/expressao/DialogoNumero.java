/*
 * Dialog that builds a numero(expression; "mask") call. The expression is entered as free text,
 * and the mask is a parameter offered the StringUtil.MASCARAS_NUMERO values.
 */
package evtevex.util.expressao;

import evtevex.laboratorio.configurador.expressao.BarraBotao;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;

import java.awt.Dialog;
import java.awt.Frame;

public class DialogoNumero extends AbstractDialogo
{
	private static final String EXPRESSAO = "Expressao";
	private static final String MASCARA = "Mascara";

	public DialogoNumero(final Frame pai)
	{
		super(pai, "Função Número");
		iniciar();
	}

	public DialogoNumero(final Dialog pai)
	{
		super(pai, "Função Número");
		iniciar();
	}

	/**
	 * Only the mask is wrapped in double quotes and the expression stays bare. With the expression
	 * preco * 2 and the mask M, the result is numero(preco * 2; "M").
	 */
	public String getExpressao()
	{
		final StringBuilder bui = new StringBuilder("numero(");

		bui.append(getValorParametro(EXPRESSAO));
		bui.append("; \"");
		bui.append(getValorParametro(MASCARA));
		bui.append("\")");
		return bui.toString();
	}

	private void iniciar()
	{
		addDescricao("Formata o número resultante de determinada expressão conforme");
		addDescricao("uma determinada máscara");

		addParametro(EXPRESSAO, "Expressão:");
		// The third argument supplies the values offered for the mask parameter.
		addParametro(MASCARA, "Máscara:", StringUtil.MASCARAS_NUMERO);

		final BarraBotao barra = addBarraBotao();

		barra.addBotao("Banco", acaoBanco);
		barra.addBotao("Variáveis", acaoVariaveis);
		barra.addBotao("Relatório", acaoRelatorio);

		barra.addBotao("+", " + ");
		barra.addBotao("-", " - ");
		barra.addBotao("*", " * ");
		barra.addBotao("/", " / ");

		setSize(getPreferredSize());
		ScreenUtil.centralizar(this);
	}
}
