/*
 * Holds printer control sequences as public static fields that are not final, so any caller can
 * reassign them; most are the ESC character (\033) followed by a letter and sometimes one extra
 * byte.
 */
package evtevex.util.impressao.matricial.remover;

public class CodigoImpressao{
	
	public static char       comprimidoON     = 0x0F;
	public static char       comprimidoOFF    = 0x12;
	/**
	 * Joins the elite12ON sequence with byte 15, the same value as comprimidoON; its OFF value is
	 * the same string as elite12OFF.
	 */
	public static String     comprimido20ON   = "\033" + "M" + (char)15;
	public static String     comprimido20OFF  = "\033" + "P";
	public static String     elite12ON        = "\033" + "M";
	public static String     elite12OFF       = "\033" + "P";
	public static String     negritoON        = "\033" + "E";
	public static String     negritoOFF       = "\033" + "F";
	public static String     expandidoON      = "\033" + "W" + (char)1;
	public static String     expandidoOFF     = "\033" + "W" + (char)0;
	public static String     linhasPolegada8ON  ="\033" + "0";
	public static String     linhasPolegada8OFF ="\033" + "2";
	public static char       normal             = 0x12;


}
