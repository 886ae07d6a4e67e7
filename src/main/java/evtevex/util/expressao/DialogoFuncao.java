/*
 * The constants 0 to 14 are the type codes that DialogoFuncaoFactory switches on to choose which
 * dialog to create. The methods are what callers use on the result without knowing its concrete
 * class.
 */
package evtevex.util.expressao;

public interface DialogoFuncao
{
	public static final int SE = 0;
	public static final int COPIA = 1;
	public static final int VAZIO = 2;
	public static final int ZERO = 3;
	public static final int EXTENSO = 4;
	public static final int TAMANHO = 5;
	public static final int NUMERO = 6;
	public static final int DATA = 7;
	public static final int SOMA_DATA = 8;
	public static final int SOMATORIO = 9;
	public static final int MEDIA = 10;
	public static final int CONTEM = 11;
	public static final int CARACTER = 12;
	public static final int CARACTERESC = 13;
	public static final int SOMATORIO_AVANCADO = 14;

	public String getExpressao();

	public boolean ok();

	public void setVisible(final boolean b);

	public void setCamposBanco(final String[] campos);

	public void setVariaveis(final String[] var);
}
