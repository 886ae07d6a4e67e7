/*
 * Maps a function type code from DialogoFuncao to a new dialog for that function, parented to the
 * given window. The parent is typed as Object so callers can pass either a Frame or a Dialog. Each
 * case checks which of the two it is and calls the matching constructor. The result comes back
 * typed only as DialogoFuncao.
 */
package evtevex.util.expressao;

import evtevex.laboratorio.configurador.expressao.DialogoContem;
import evtevex.laboratorio.configurador.expressao.DialogoCopia;
import evtevex.laboratorio.configurador.expressao.DialogoData;

import java.awt.Dialog;
import java.awt.Frame;

public class DialogoFuncaoFactory
{
	/**
	 * Returns null, not an exception, when tipo is outside 0 to 14 or when pai is neither a Frame
	 * nor a Dialog. A null pai also gives null, since instanceof is false for null. For example,
	 * tipo 4 with a JFrame parent yields a DialogoExtenso built through its Frame constructor,
	 * while tipo 4 with a JPanel parent yields null. Callers must check for null before using the
	 * result.
	 */
	public static DialogoFuncao criarDialogoFuncao(final int tipo, final Object pai)
	{
		DialogoFuncao dialogo = null;

		// Each case repeats the same Frame-then-Dialog test. A new function code needs both a
		// constant in DialogoFuncao and a case here; without the case the factory returns null for
		// it with no error.
		switch (tipo)
		{
			case DialogoFuncao.SE:
				if (pai instanceof Frame)
				{
					dialogo = new DialogoSe((Frame) pai);
				}
				else if (pai instanceof Dialog)
				{
					dialogo = new DialogoSe((Dialog) pai);
				}
				break;

			case DialogoFuncao.COPIA:
				if (pai instanceof Frame)
				{
					dialogo = new DialogoCopia((Frame) pai);
				}
				else if (pai instanceof Dialog)
				{
					dialogo = new DialogoCopia((Dialog) pai);
				}
				break;

			case DialogoFuncao.VAZIO:
				if (pai instanceof Frame)
				{
					dialogo = new DialogoVazio((Frame) pai);
				}
				else if (pai instanceof Dialog)
				{
					dialogo = new DialogoVazio((Dialog) pai);
				}
				break;

			case DialogoFuncao.ZERO:
				if (pai instanceof Frame)
				{
					dialogo = new DialogoZero((Frame) pai);
				}
				else if (pai instanceof Dialog)
				{
					dialogo = new DialogoZero((Dialog) pai);
				}
				break;

			case DialogoFuncao.EXTENSO:
				if (pai instanceof Frame)
				{
					dialogo = new DialogoExtenso((Frame) pai);
				}
				else if (pai instanceof Dialog)
				{
					dialogo = new DialogoExtenso((Dialog) pai);
				}
				break;

			case DialogoFuncao.TAMANHO:
				if (pai instanceof Frame)
				{
					dialogo = new DialogoTamanho((Frame) pai);
				}
				else if (pai instanceof Dialog)
				{
					dialogo = new DialogoTamanho((Dialog) pai);
				}
				break;

			case DialogoFuncao.NUMERO:
				if (pai instanceof Frame)
				{
					dialogo = new DialogoNumero((Frame) pai);
				}
				else if (pai instanceof Dialog)
				{
					dialogo = new DialogoNumero((Dialog) pai);
				}
				break;

			// COPIA, DATA and CONTEM build dialogs from the configurador.expressao package rather
			// than this one, as the imports show.
			case DialogoFuncao.DATA:
				if (pai instanceof Frame)
				{
					dialogo = new DialogoData((Frame) pai);
				}
				else if (pai instanceof Dialog)
				{
					dialogo = new DialogoData((Dialog) pai);
				}
				break;

			case DialogoFuncao.SOMA_DATA:
				if (pai instanceof Frame)
				{
					dialogo = new DialogoSomaData((Frame) pai);
				}
				else if (pai instanceof Dialog)
				{
					dialogo = new DialogoSomaData((Dialog) pai);
				}
				break;

			case DialogoFuncao.SOMATORIO:
				if (pai instanceof Frame)
				{
					dialogo = new DialogoSomatorio((Frame) pai);
				}
				else if (pai instanceof Dialog)
				{
					dialogo = new DialogoSomatorio((Dialog) pai);
				}
				break;

			case DialogoFuncao.MEDIA:
				if (pai instanceof Frame)
				{
					dialogo = new DialogoMedia((Frame) pai);
				}
				else if (pai instanceof Dialog)
				{
					dialogo = new DialogoMedia((Dialog) pai);
				}
				break;

			case DialogoFuncao.CONTEM:
				if (pai instanceof Frame)
				{
					dialogo = new DialogoContem((Frame) pai);
				}
				else if (pai instanceof Dialog)
				{
					dialogo = new DialogoContem((Dialog) pai);
				}
				break;

			case DialogoFuncao.CARACTER:
				if (pai instanceof Frame)
				{
					dialogo = new DialogoCaracter((Frame) pai);
				}
				else if (pai instanceof Dialog)
				{
					dialogo = new DialogoCaracter((Dialog) pai);
				}
				break;

			case DialogoFuncao.CARACTERESC:
				if (pai instanceof Frame)
				{
					dialogo = new DialogoCaracterESC((Frame) pai);
				}
				else if (pai instanceof Dialog)
				{
					dialogo = new DialogoCaracterESC((Dialog) pai);
				}
				break;

			case DialogoFuncao.SOMATORIO_AVANCADO:
				if (pai instanceof Frame)
				{
					dialogo = new DialogoSomatorioAvancado((Frame) pai);
				}
				else if (pai instanceof Dialog)
				{
					dialogo = new DialogoSomatorioAvancado((Dialog) pai);
				}
				break;
		}
		return dialogo;
	}
}
