/*
 * Maps a function code from DialogoFuncao to a new dialog of the matching class, choosing the
 * Frame or the Dialog constructor from the runtime type of the owner. Every case repeats the same
 * two-branch pattern, so adding a function takes a constant in DialogoFuncao plus a case here.
 * Nothing is cached, so each call builds a fresh dialog instance.
 */
package evtevex.laboratorio.configurador.expressao;

import java.awt.Dialog;
import java.awt.Frame;

public class DialogoFuncaoFactory {

  /**
   * Obtém um diálogo com determinado tipo de função.
   * 
   * @param tipo
   *          Tipo de função.
   * @param parent
   *          O pai, podendo ser um Dialog ou um Frame.
   * @return O Dialog resultante.
   * @see DialogoFuncao#SE
   */
  public static DialogoFuncao criarDialogoFuncao(final int tipo, final Object parent) {
    // Stays null when tipo matches no case, or when parent is neither a Frame nor a Dialog. That
    // includes a null parent, because instanceof is false for null, so the value returned can be
    // null.
    DialogoFuncao dialogo = null;

    // Example: tipo 4 (EXTENSO) with a Frame owner gives new DialogoExtenso(frame), while tipo 17
    // matches no case and the method returns null.
    switch (tipo) {
    case DialogoFuncao.SE:
      // Frame and Dialog are separate AWT classes, so at most one branch can match, and each cast
      // is guarded by its own instanceof test.
      if (parent instanceof Frame) {
        dialogo = new DialogoSe((Frame) parent);
      } else if (parent instanceof Dialog) {
        dialogo = new DialogoSe((Dialog) parent);
      }
      break;

    case DialogoFuncao.COPIA:
      if (parent instanceof Frame) {
        dialogo = new DialogoCopia((Frame) parent);
      } else if (parent instanceof Dialog) {
        dialogo = new DialogoCopia((Dialog) parent);
      }
      break;

    case DialogoFuncao.VAZIO:
      if (parent instanceof Frame) {
        dialogo = new DialogoVazio((Frame) parent);
      } else if (parent instanceof Dialog) {
        dialogo = new DialogoVazio((Dialog) parent);
      }
      break;

    case DialogoFuncao.ZERO:
      if (parent instanceof Frame) {
        dialogo = new DialogoZero((Frame) parent);
      } else if (parent instanceof Dialog) {
        dialogo = new DialogoZero((Dialog) parent);
      }
      break;

    // EXTENSO builds DialogoExtenso, whose expression text has the form extenso(value).
    case DialogoFuncao.EXTENSO:
      if (parent instanceof Frame) {
        dialogo = new DialogoExtenso((Frame) parent);
      } else if (parent instanceof Dialog) {
        dialogo = new DialogoExtenso((Dialog) parent);
      }
      break;

    case DialogoFuncao.TAMANHO:
      if (parent instanceof Frame) {
        dialogo = new DialogoTamanho((Frame) parent);
      } else if (parent instanceof Dialog) {
        dialogo = new DialogoTamanho((Dialog) parent);
      }
      break;

    // NUMERO builds DialogoNumero, which takes two inputs: an expression and a mask.
    case DialogoFuncao.NUMERO:
      if (parent instanceof Frame) {
        dialogo = new DialogoNumero((Frame) parent);
      } else if (parent instanceof Dialog) {
        dialogo = new DialogoNumero((Dialog) parent);
      }
      break;

    case DialogoFuncao.DATA:
      if (parent instanceof Frame) {
        dialogo = new DialogoData((Frame) parent);
      } else if (parent instanceof Dialog) {
        dialogo = new DialogoData((Dialog) parent);
      }
      break;

    // SOMA_DATA builds DialogoSomaData, which joins an expression and a day count with "; ".
    case DialogoFuncao.SOMA_DATA:
      if (parent instanceof Frame) {
        dialogo = new DialogoSomaData((Frame) parent);
      } else if (parent instanceof Dialog) {
        dialogo = new DialogoSomaData((Dialog) parent);
      }
      break;

    case DialogoFuncao.LOG10:
      if (parent instanceof Frame) {
        dialogo = new DialogoLog10((Frame) parent);
      } else if (parent instanceof Dialog) {
        dialogo = new DialogoLog10((Dialog) parent);
      }
      break;
    
    case DialogoFuncao.CONVERTEDECIMAL:
      if (parent instanceof Frame) {
        dialogo = new DialogoConverteDecimal((Frame) parent);
      } else if (parent instanceof Dialog) {
        dialogo = new DialogoConverteDecimal((Dialog) parent);
      }
      break;
    
    // VALIDARNORMAL builds DialogoValidarNormal, whose button bar holds only the Exame button.
    case DialogoFuncao.VALIDARNORMAL:
      if (parent instanceof Frame) {
        dialogo = new DialogoValidarNormal((Frame) parent);
      } else if (parent instanceof Dialog) {
        dialogo = new DialogoValidarNormal((Dialog) parent);
      }
      break;
    case DialogoFuncao.CONTEM:
      if (parent instanceof Frame) {
        dialogo = new DialogoContem((Frame) parent);
      } else if (parent instanceof Dialog) {
        dialogo = new DialogoContem((Dialog) parent);
      }
      break;

    case DialogoFuncao.RAIZQUADRADA:
        if (parent instanceof Frame) {
          dialogo = new DialogoRaizQuadrada((Frame) parent);
        } else if (parent instanceof Dialog) {
          dialogo = new DialogoRaizQuadrada((Dialog) parent);
        }
        break;
    case DialogoFuncao.LIMPAMASCARA:
        if (parent instanceof Frame) {
          dialogo = new DialogoLimpaMascara((Frame) parent);
        } else if (parent instanceof Dialog) {
          dialogo = new DialogoLimpaMascara((Dialog) parent);
        }
        break;
    case DialogoFuncao.NOTACAOCIENTIFICA:
        if (parent instanceof Frame) {
          dialogo = new DialogoNotacaoCientifica((Frame) parent);
        } else if (parent instanceof Dialog) {
          dialogo = new DialogoNotacaoCientifica((Dialog) parent);
        }
        break;
    // PEGAVALORCAMPO is the highest code, 16, so it is the last case before default.
    case DialogoFuncao.PEGAVALORCAMPO:
        if (parent instanceof Frame) {
          dialogo = new DialogoPegaValorCampo((Frame) parent);
        } else if (parent instanceof Dialog) {
          dialogo = new DialogoPegaValorCampo((Dialog) parent);
        }
        break;
    // Codes outside 0 to 16 come here without assigning anything, which leaves dialogo null.
    default:
    }

    return dialogo;
  }

}
