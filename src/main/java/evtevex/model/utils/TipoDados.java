/*
 * Package-private int codes 0 to 5 that CondicaoWhereDao lists for each condition.
 */
package evtevex.model.utils;

class TipoDados {
	public static int TIPO_NUMERO=0;
	public static int TIPO_TEXTO=1;
	public static int TIPO_DATA=2;
	public static int TIPO_HORA=3;
	public static int TIPO_BOOLEAN=4;
	public static int TIPO_DATAHORA=5;
}
