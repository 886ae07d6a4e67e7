/*
 * Shared constants for the report editor: int codes for directions, band sections, barcode kinds
 * and shape kinds, editor distances, drawing strokes, mouse cursors, colours and dialog result
 * strings. PONTOS_CENTIMETRO is 72 points per inch divided by 2.54 cm per inch, so 2 cm becomes
 * about 56.69 points.
 */
package evtevex.relatorio.editor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;

/**
 * As an interface, it lets classes that implement it use these names without qualification. Codes
 * are unique within a group, but groups reuse the same values: 0 is ESQUERDA,
 * BANDA_CABECALHO_PAGINA, BARCODE_2x5 and RETANGULO. An int alone therefore does not say which
 * group it came from.
 */
public interface Constantes
{
	// ********************************************************************************
	// Direções
	// ********************************************************************************
	public static final int ESQUERDA = 0;
	/**
	 * Together with ESQUERDA above, the direction codes run from 0 to 13 with no repeats, so
	 * sides, axes and compass points can share one parameter. The eight compass points each have a
	 * matching resize cursor below.
	 */
	public static final int DIREITA = 1;
	public static final int SUPERIOR = 2;
	public static final int INFERIOR = 3;
	public static final int HORIZONTAL = 4;
	public static final int VERTICAL = 5;
	public static final int NORTE = 6;
	public static final int SUL = 7;
	public static final int LESTE = 8;
	public static final int OESTE = 9;
	public static final int NORDESTE = 10;
	public static final int NOROESTE = 11;
	public static final int SUDESTE = 12;
	public static final int SUDOESTE = 13;
	// ********************************************************************************
	// Editor
	// ********************************************************************************
	public static final int MARGEM_EXTERNA = 20;
	/**
	 * Plain int distances with no unit attached.
	 */
	public static final int ESPACO_MINIMO = 10;
	public static final int PROXIMIDADE_LINHA_GUIA = 3;
	public static final int IMA_LINHA_GUIA = 5;
	// ********************************************************************************
	// Seção
	// ********************************************************************************
	public static final int BANDA_CABECALHO_PAGINA = 0;
	/**
	 * Section codes run from 0 to 5. BANDA_NENHUMA is a String, not a code, so it must be compared
	 * with equals and never matches any of these ints.
	 */
	public static final int BANDA_CABECALHO_GRUPO = 1;
	public static final int BANDA_DETALHE = 2;
	public static final int BANDA_RODAPE_GRUPO = 3;
	public static final int BANDA_SUMARIO = 4;
	public static final int BANDA_RODAPE_PAGINA = 5;
	public static final String BANDA_NENHUMA = "Nenhuma";
	// ********************************************************************************
	// Código de Barras
	// ********************************************************************************
	public static final int BARCODE_2x5 = 0;
	/**
	 * Only two barcode codes exist, 0 and 1.
	 */
	public static final int BARCODE_3x9 = 1;
	// ********************************************************************************
	// Bean
	// ********************************************************************************
	public final static int RETANGULO = 0;
	/**
	 * Shape codes 0 to 3 share their values with the barcode and section codes.
	 */
	public final static int CIRCULO = 1;
	public final static int LINHA_HORIZONTAL = 2;
	public final static int LINHA_VERTICAL = 3;
	// ********************************************************************************
	// Formatação
	// ********************************************************************************
	public static final double PONTOS_CENTIMETRO = 28.346457;
	// ********************************************************************************
	// Tipos de Strokes
	// ********************************************************************************
	public static final BasicStroke SOLIDO = new BasicStroke(); // espessura = 1.0f
	/**
	 * TRACEJADO has width 1, butt caps, miter joins with limit 4.5 and a one-entry dash array.
	 * Dashes and gaps are therefore both 4.5 units long, starting at phase 0.
	 */
	public static final BasicStroke TRACEJADO = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
			4.5f, new float[]
			{ 4.5f }, 0.0f);
	// ********************************************************************************
	// Cursores
	// ********************************************************************************
	public static final Cursor SETA = new Cursor(Cursor.DEFAULT_CURSOR);
	/**
	 * Each cursor wraps a predefined AWT cursor type and is created once, then shared.
	 */
	public static final Cursor ARRASTE = new Cursor(Cursor.MOVE_CURSOR);
	public static final Cursor REDIMENSIONA_NORTE = new Cursor(Cursor.N_RESIZE_CURSOR);
	public static final Cursor REDIMENSIONA_SUL = new Cursor(Cursor.S_RESIZE_CURSOR);
	public static final Cursor REDIMENSIONA_LESTE = new Cursor(Cursor.E_RESIZE_CURSOR);
	public static final Cursor REDIMENSIONA_OESTE = new Cursor(Cursor.W_RESIZE_CURSOR);
	public static final Cursor REDIMENSIONA_NORDESTE = new Cursor(Cursor.NE_RESIZE_CURSOR);
	public static final Cursor REDIMENSIONA_NOROESTE = new Cursor(Cursor.NW_RESIZE_CURSOR);
	public static final Cursor REDIMENSIONA_SUDESTE = new Cursor(Cursor.SE_RESIZE_CURSOR);
	public static final Cursor REDIMENSIONA_SUDOESTE = new Cursor(Cursor.SW_RESIZE_CURSOR);
	// ********************************************************************************
	// Cores
	// ********************************************************************************
	public static final Color COR_LINHA_UM_CENTIMETRO = new Color(233, 233, 233);
	/**
	 * Both grid greys are light, and the whole-centimetre line (233) is darker than the
	 * half-centimetre line (246), so whole centimetres stand out.
	 */
	public static final Color COR_LINHA_MEIO_CENTIMETRO = new Color(246, 246, 246);
	public static final Color COR_BORDA_BANDA = new Color(0, 170, 0);
	public static final Color COR_TEXTO_BANDA = new Color(225, 225, 225);
	public static final Color COR_ITEM_INVALIDO = new Color(255, 100, 100);
	/**
	 * Pure blue (0, 0, 255) marks selected items, while the darker (0, 0, 150) sets the first
	 * selected item apart from the rest.
	 */
	public static final Color COR_ITEM_SELECIONADO = Color.BLUE;
	public static final Color COR_PRIMEIRO_ITEM_SELECIONADO = new Color(0, 0, 150);
	public static final Color COR_EDITOR_PROPRIEDADES = new Color(246, 242, 246);
	// ********************************************************************************
	// Botões
	// ********************************************************************************
	public static final String OK = "ok";
	/**
	 * Result strings, so callers must compare them with equals rather than ==.
	 */
	public static final String CANCELADO = "cancelado";
}
