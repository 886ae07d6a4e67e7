/*
 * Contract shared by the function-insertion dialogs: integer codes select a function, and the
 * methods let a caller supply variable, database-field and exam-field lists, show the dialog,
 * check ok and read back the built expression text.
 */
package evtevex.laboratorio.configurador.expressao;

public interface DialogoFuncao {

  /**
   * Codes 0 through 16 are the tipo values that DialogoFuncaoFactory.criarDialogoFuncao switches
   * on; any other value makes it return null.
   */
  public static final int SE = 0;
  public static final int COPIA = 1;
  public static final int VAZIO = 2;
  public static final int ZERO = 3;
  public static final int EXTENSO = 4;
  public static final int TAMANHO = 5;
  public static final int NUMERO = 6;
  public static final int DATA = 7;
  public static final int SOMA_DATA = 8;
  public static final int LOG10 = 9;
  public static final int CONVERTEDECIMAL = 10;
  public static final int VALIDARNORMAL = 11;
  public static final int CONTEM = 12;
  public static final int RAIZQUADRADA = 13;
  public static final int LIMPAMASCARA = 14;
  public static final int NOTACAOCIENTIFICA = 15;
  public static final int PEGAVALORCAMPO = 16;

  public boolean ok();

  public String getExpressao();

  public void setVisible(boolean visivel);

  public void setVariaveis(String[] variaveis);

  public void setCamposBanco(String[] camposBanco);

  public void setCamposExame(String[] camposExame);

}
