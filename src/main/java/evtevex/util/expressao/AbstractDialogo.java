package evtevex.util.expressao;

import evtevex.laboratorio.configurador.expressao.AbstractDialogoFuncao;
import evtevex.laboratorio.configurador.expressao.AcaoBotao;
import evtevex.relatorio.gerador.Variaveis;
import evtevex.util.DialogoLista;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Base dos diálogos de função do editor de relatórios. Usa a base do configurador e acrescenta o
 * botão das variáveis de relatório.
 */
public abstract class AbstractDialogo extends AbstractDialogoFuncao implements DialogoFuncao
{
	/**
	 * Lista as variáveis de relatório (página corrente, data e hora...) e devolve a escolhida; ""
	 * no cancelamento.
	 */
	protected AcaoBotao acaoRelatorio = new AcaoBotao()
	{
		@Override
		public String acionouBotao(final evtevex.laboratorio.configurador.expressao.DialogoFuncao pai)
		{
			final DialogoLista dl = DialogoLista.novaInstancia(pai, "Variáveis de relatório");
			dl.setItens(Variaveis.getVariaveis());
			dl.setVisible(true);
			if (dl.ok())
			{
				return dl.getItemSelecionado();
			}
			return "";
		}
	};

	protected AbstractDialogo(final Frame pai, final String titulo)
	{
		super(pai, titulo);
	}

	protected AbstractDialogo(final Dialog pai, final String titulo)
	{
		super(pai, titulo);
	}
}
