/*
 * Static helpers that read and rewrite exam result XML strings for printing, and paint the
 * resulting components. Page geometry comes from the exame/pagina/propriedades values. A result
 * taller than the space left is split into two exame documents by each component's bottom edge,
 * with a separate path for RTF label results, and multi-page results are filtered by each
 * component's contadorPagina. The XML is then turned into ComponenteImpressao objects, created by
 * reflection from each component's tipo, and painted in reverse list order at positions relative
 * to a page reference point. The two split methods complement each other: divideResultado returns
 * an empty array for RTF results, and divideResultadoRtf passes any non-RTF division through
 * unchanged.
 */
package evtevex.laboratorio.impressao;

import evtevex.comum.ParametrosLocais;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.Historico;
import evtevex.laboratorio.digitacao.componente.ComponenteDigitacao;
import evtevex.laboratorio.digitacao.componente.HistoricoDigitacao;
import evtevex.laboratorio.impressao.componente.AssinaturaImpressao;
import evtevex.laboratorio.impressao.componente.ComponenteImpressao;
import evtevex.laboratorio.impressao.componente.TextoEstatico;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.text.StyleConstants;

public class ImpressaoUtil
{
	public static int alturaResultado(String resultado)
	{
		String xmlExame = StringUtil.getValor(resultado, "exame");
		int retornoResultado = StringUtil.getInt(xmlExame, "alturaResultado");
		int retornoImpressao = retornoResultado;
		// A non-empty alturaResultadoImpressao overrides alturaResultado, so a print-specific
		// height wins over the stored one.
		if (!Funcoes.textoVazio(StringUtil.getValor(xmlExame, "alturaResultadoImpressao")))
			retornoImpressao = StringUtil.getInt(xmlExame, "alturaResultadoImpressao");
		
		return retornoImpressao;
	}

	public static int alturaUtilPagina(String xml)
	{
		int altura = 0;
		if (xml != null)
		{
			// All page properties share the exame/pagina/propriedades block; only the page height
			// sits one level deeper, under dimensoes.
			String tmp = StringUtil.getValor(StringUtil.getValor(StringUtil.getValor(xml, "exame"), "pagina"), "propriedades");
			altura = StringUtil.getInt(StringUtil.getValor(tmp, "dimensoes"), "altura");
			// Usable height is page height minus both margins, header and footer; for example 1000
			// - 50 - 40 - 100 - 60 = 750.
			altura -= StringUtil.getInt(tmp, "margemSuperior");
			altura -= StringUtil.getInt(tmp, "margemInferior");
			altura -= StringUtil.getInt(tmp, "alturaCabecalho");
			altura -= StringUtil.getInt(tmp, "alturaRodape");
		}

		return altura;
	}

	public static int distanciaEntreExames(String xml)
	{
		int distancia = 0;
		if (xml != null)
		{
			String tmp = StringUtil.getValor(StringUtil.getValor(StringUtil.getValor(xml, "exame"), "pagina"), "propriedades");
			distancia = StringUtil.getInt(tmp, "distanciaExames");
		}

		return distancia;
	}

	public static String[] divideResultado(String resultado, int altura)
	{
		// RTF results are split by divideResultadoRtf instead, so an empty array here tells the
		// caller no plain split was made.
		if (isResultadoRtf(resultado))
			return new String[0];

		int altura1 = 0, altura2 = 0;
		StringBuilder parte1 = new StringBuilder(), 
					  parte2 = new StringBuilder();

		String tmp = StringUtil.getValor(resultado, "exame");
		String versao = StringUtil.getValor(tmp, "versao");
		tmp = StringUtil.getValor(tmp, "resultado");

		for (String comp : StringUtil.getListValores(tmp, "componente"))
		{
			Rectangle rec = getRetanguloComponente(comp);
			int yMaisHeight = rec.y + rec.height;

			// A component goes to the second page whole, even if it only partly crosses the limit.
			// With altura 500 and a component at topo 450 with height 100, the bottom edge is 550,
			// so its altura becomes 50 and the second page height candidate is 550 - 500 + 100 =
			// 150.
			if (yMaisHeight > altura)
			{
				comp = setAltura(comp, yMaisHeight - altura);

				if ((yMaisHeight - altura + rec.height) > altura2)
					altura2 = yMaisHeight - altura + rec.height;

				parte2.append(StringUtil.getTag("componente", comp));
			}
			else
			{
				// The first page's height is the lowest bottom edge among the components that fit,
				// so a lone component at topo 100 with height 200 gives 300.
				if (yMaisHeight > altura1)
					altura1 = yMaisHeight;

				parte1.append(StringUtil.getTag("componente", comp));
			}
		}

		// Both halves keep the original versao, so later version checks still see the same value.
		StringBuilder um = montaPagina(altura1, parte1, versao),
					  dois = montaPagina(altura2, parte2, versao);

		return new String[]{um.toString(), dois.toString()};
	}

	private static boolean isResultadoRtf(String resultado)
	{
		// Checks the whole result text, not one component: any Rotulo type name plus any
		// resultadoRtf true flag anywhere makes the whole result count as RTF.
		return resultado.contains("evtevex.laboratorio.configurador.componente.Rotulo") &&
			   resultado.contains("<resultadoRtf>true</resultadoRtf>");
	}

	public static String[] divideResultadoRtf(String resultado, int altura, String[] divisao)
	{
		// Non-RTF results return the division passed in untouched.
		if (!isResultadoRtf(resultado))
			return divisao;

		int altura1 = 0, 
			altura2 = 0,
			alturaAnt = 0, 
			alturaAtt = 0, 
			yTopo = 0;

		String compAnt = "";

		StringBuilder parte1 = new StringBuilder(), 
					  parte2 = new StringBuilder();

		String tmp = StringUtil.getValor(resultado, "exame");
		String versao = StringUtil.getValor(tmp, "versao");
		tmp = StringUtil.getValor(tmp, "resultado");

		for (String comp : StringUtil.getListValores(tmp, "componente"))
		{
			Rectangle rec = getRetanguloComponente(comp);
			int yMaisHeight = rec.y + rec.height;
			// Integer.parseInt throws if a component has no numeric topo value, so every component
			// of an RTF result needs one.
			alturaAtt = Integer.parseInt(StringUtil.getValor(comp, "topo"));

			// The limit is 10 units below altura, so RTF content moves to the second page slightly
			// earlier than in divideResultado.
			if (yMaisHeight > (altura - 10))
			{
				// Images keep their own height; only other components get their altura rewritten
				// to the overflow amount.
				if (!componenteTipoImagemRtf(comp))
					comp = setAltura(comp, yMaisHeight - (altura - 10));

				if ((yMaisHeight - altura + rec.height) > altura2)
					altura2 = yMaisHeight - altura + rec.height;

				// When the second page is still empty and the previous component was an image,
				// this RTF label gets a topo equal to its own altura value.
				if (Funcoes.textoVazio(parte2.toString()) && componenteTipoImagemRtf(compAnt) && componenteTipoRotuloRtf(comp))
				{

					comp = setTopo(comp, Integer.valueOf(StringUtil.getValor(comp, "altura")));
					parte2.append(StringUtil.getTag("componente", comp));
				}
				else if (componenteTipoImagemRtf(comp) ||
						 componenteTipoRotuloRtf(comp))
				{
					// yTopo grows by the topo difference from the component just before, whichever
					// page that one went to; previous topo 100 and current topo 480 raise yTopo by
					// 380.
					if (alturaAtt != alturaAnt)
						yTopo += (alturaAtt - alturaAnt);

					comp = setTopo(comp, yTopo);
					parte2.append(StringUtil.getTag("componente", comp));
				}
				else
					parte2.append(StringUtil.getTag("componente", comp));
			}
			else
			{
				if (yMaisHeight > altura1)
					altura1 = yMaisHeight;

				parte1.append(StringUtil.getTag("componente", comp));
			}

			// Updated for every component, including those on the first page, so the topo
			// differences used above always count from the immediately preceding component.
			alturaAnt = alturaAtt;
			compAnt = comp;
		}

		StringBuilder um = montaPagina(altura1, parte1, versao),
					  dois = montaPagina(altura2 + 35, parte2, versao);

		return new String[]{um.toString(), dois.toString()};
	}

	private static String getComponentePaginaDois(int yTopo, String comp, String compAnt, int alturaAtt, int alturaAnt, String pagina2)
	{
		// Holds the same placement rules as the second-page branch of divideResultadoRtf, but
		// returns the tagged component instead of appending it.
		if (Funcoes.textoVazio(pagina2) && componenteTipoImagemRtf(compAnt) && componenteTipoRotuloRtf(comp))
		{
			comp = setTopo(comp, Integer.valueOf(StringUtil.getValor(comp, "altura")));
			return StringUtil.getTag("componente", comp);
		}
		else if (componenteTipoImagemRtf(comp) ||
				 componenteTipoRotuloRtf(comp))
		{
			if (alturaAtt != alturaAnt)
				yTopo += (alturaAtt - alturaAnt);

			comp = setTopo(comp, yTopo);
			return StringUtil.getTag("componente", comp);
		}
		else
			return StringUtil.getTag("componente", comp);
	}

	private static boolean componenteTipoRotuloRtf(String comp)
	{
		// A component counts as an RTF label only when its tipo is the Rotulo class and its own
		// resultadoRtf flag parses as true.
		return StringUtil.getValor(comp, "tipo").equals("evtevex.laboratorio.configurador.componente.Rotulo") &&
			   Boolean.parseBoolean(StringUtil.getValor(comp, "resultadoRtf"));
	}

	private static boolean componenteTipoImagemRtf(String comp)
	{
		return StringUtil.getValor(comp, "tipo").equals("evtevex.laboratorio.configurador.componente.Imagem");
	}

	private static StringBuilder montaPagina(int altura, StringBuilder parte, String versao)
	{
		// Builds the same exame envelope as removerComponentesOutraPagina, with versao and altura
		// inserted as given.
		StringBuilder um = new StringBuilder();
		um.append("<exame><versao>");
		um.append(versao);
		um.append("</versao><tipo>resultado</tipo><alturaResultado>");
		um.append(altura);
		um.append("</alturaResultado><resultado>");
		um.append(parte);
		um.append("</resultado></exame>");

		return um;
	}

	public static void pintar(Graphics2D g, List<ComponenteImpressao> itens, Point2D ref)
	{
		// Iterates from the end of the list, so the first item is painted last and ends up over
		// any item it overlaps.
		ListIterator<ComponenteImpressao> list = itens.listIterator(itens.size());
		while (list.hasPrevious())
		{
			ComponenteImpressao comp = list.previous();
			if (comp.imprimir())
			{
				Rectangle rec = comp.getDimensoes();
				double x = ref.getX() + rec.x;
				double y = ref.getY() + rec.y;
				// The clip extends 15 units to the right of the component's width but not below
				// its height.
				g.setClip((int)x, (int)y, rec.width + 15, rec.height);
				g.translate(x, y);
				comp.pintar(g);
				// The translation is undone after each item so the next item's offset is again
				// relative to ref.
				g.translate(-x, -y);
			}
		}
	}

	private static boolean isAlinhamentoJustificado(JTextPane jtp)
	{
		return jtp.getParagraphAttributes().containsAttribute(StyleConstants.Alignment, StyleConstants.ALIGN_JUSTIFIED);
	}

	private static boolean isSimularFontesDesativado()
	{
		// Simulation counts as off when the local parameter is absent or equal to "0".
		return Funcoes.objectIsNull(ParametrosLocais.getParametro("simularAumentoFonteImpressao")) ||
				ParametrosLocais.getParametro("simularAumentoFonteImpressao").equals("0");
	}

	// Verifica se mais da metade das palavras do componente está em maiúsculas
	private static boolean aplicarEspacamentoEntrePalavras(ComponenteImpressao comp)
	{
		int palavrasMaiusculas = 0, palavrasNoComp = 0;
		// Casts to JTextPane, so a ComponenteImpressao that is not one throws ClassCastException.
		// Tokens with no letters, such as numbers or empty strings from double spaces, count as
		// uppercase.
		for (String str : ((JTextPane) comp).getText().split(" "))
		{
			palavrasNoComp++;
			if (str.trim().equals(str.trim().toUpperCase()))
				palavrasMaiusculas++;
		}

		// Integer division: for "ABC def GHI" there are 3 words and 2 uppercase, and 2 > 3 / 2 = 1
		// gives true.
		return palavrasMaiusculas > (palavrasNoComp / 2) &&
			   isSimularFontesDesativado();
	}

	public static void pintarCabecalho(Graphics2D g, List<ComponenteImpressao> itens, Point2D ref)
	{
		ListIterator<ComponenteImpressao> list = itens.listIterator(itens.size());
		while (list.hasPrevious())
		{
			ComponenteImpressao comp = list.previous();
			if (comp.imprimir())
			{
				Rectangle rec = comp.getDimensoes();
				double x = ref.getX() + rec.x;
				double y = ref.getY() + rec.y;
				g.setClip((int)x, (int)y, rec.width + 15, rec.height);
				g.translate(x, y);
				comp.pintar(g);
				g.translate(-x, -y);
			}
		}
	}

	public static List<ComponenteImpressao> getComponentesImpressao(List<Component> comps, boolean considerarImpressaoPDF)
	{
		ArrayList<ComponenteImpressao> lista = new ArrayList<ComponenteImpressao>();

		for (Component obj : comps)
		{
			// Se for um componente de digitação, temos que
			// gera-lo como componente de impressão
			if (obj instanceof ComponenteDigitacao)
			{
				ComponenteDigitacao dig = (ComponenteDigitacao)obj;

				// The typed value is copied into the owning Componente, so the component printed
				// is built from that owner rather than the input widget.
				Componente comp = dig.getDono();
				boolean vazio = dig.vazio();
				// An empty input stores an empty string and marks the value as not saved.
				comp.setValorResultado(vazio ? "" : dig.getStringValor());
				comp.setSalvoValor(!vazio);

				// Replaces obj so the checks below see the owner's print component instead of the
				// typing component.
				obj = comp.getComponenteDigitacao(false);
			}

			// The PDF flag is set only when true; a false argument leaves the TextoEstatico's
			// current setting unchanged.
			if (obj instanceof TextoEstatico)
				if(considerarImpressaoPDF)
					((TextoEstatico)obj).setConsiderarImpressaoPDF(considerarImpressaoPDF);

			// Components that are not ComponenteImpressao are skipped.
			if (obj instanceof ComponenteImpressao)
				lista.add((ComponenteImpressao)obj);
		}

		return lista;
	}

	public static List<ComponenteImpressao> getComponentesImpressao(String resultado, Map<String, String> assinaturas, boolean considerarImpressaoPDF)
	{
		ArrayList<ComponenteImpressao> lista = new ArrayList<ComponenteImpressao>();
		
		try
		{
			String xml = StringUtil.getValor(StringUtil.getValor(resultado, "exame"), "resultado");
			
			for (String item : StringUtil.getListValores(xml, "componente"))
			{
				// The tipo value must be a fully qualified class name of a Componente subclass
				// with a no-argument constructor.
				Componente comp = (Componente)Class.forName(StringUtil.getValor(item, "tipo")).newInstance();
				comp.setAtributos(StringUtil.getValor(item, "atributos"));
				Component c = comp.getComponenteDigitacao(false);

				if (c instanceof ComponenteImpressao)
				{
					if (c instanceof TextoEstatico)
					{
						if ((((TextoEstatico)c).getDono() instanceof Historico) ||
							(((TextoEstatico)c).getDono() instanceof HistoricoDigitacao))
						{
							String versaoXML = StringUtil.getValor(resultado, "versao");
							// History texts in result versions 1.0 or 2.0 are forced to left
							// alignment.
							if ((versaoXML.equalsIgnoreCase("1.0")) || (versaoXML.equalsIgnoreCase("2.0")))
							{
								((TextoEstatico)c).setHorizontalAlignment(JLabel.LEFT);
							}
						}
						((TextoEstatico)c).setConsiderarImpressaoPDF(considerarImpressaoPDF);
					}
					else if (c instanceof AssinaturaImpressao && assinaturas != null)
					{
						AssinaturaImpressao ass = (AssinaturaImpressao)c;
						
						// A signature without a database field uses the USUARIO_CONFERENCIA id as
						// its key in the assinaturas map.
						String campoBanco = Funcoes.textoVazio(ass.getCampoBanco()) ? CampoAssinaturaLaudo.USUARIO_CONFERENCIA.getIdParaXML() : ass.getCampoBanco();
						
						ass.setImagem(assinaturas.get(campoBanco));
					}

					lista.add((ComponenteImpressao)c);
				}
			}
		}
		catch (Exception e)
		{
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImpressaoUtil: 190");
		}
		
		return lista;
	}

	private static Rectangle getRetanguloComponente(String xml)
	{
		// Position and size are read from the component's atributos block.
		String atr = StringUtil.getValor(xml, "atributos");
		return new Rectangle(
			StringUtil.getInt(atr, "esquerda"),
			StringUtil.getInt(atr, "topo"),
			StringUtil.getInt(atr, "largura"),
			StringUtil.getInt(atr, "altura"));
	}

	private static String setAltura(String xml, int altura)
	{
		// Returns a new string with the altura value replaced; the string passed in is not
		// changed.
		StringBuilder bui = new StringBuilder(xml);
		StringUtil.setValor(bui, "altura", String.valueOf(altura));

		return bui.toString();
	}

	private static String setTopo(String xml, int topo)
	{
		// Returns a new string with the topo value replaced, in the same way as setAltura.
		StringBuilder bui = new StringBuilder(xml);
		StringUtil.setValor(bui, "topo", String.valueOf(topo));

		return bui.toString();
	}

	/**  Este método retorna a quantidade de páginas contidas no resultado */
	public static int contaPaginasResultado(String resultado)
	{
		// The count never drops below 1. Components whose contadorPagina is missing or not all
		// digits count as page 1, so counters 1, 3 and a missing one give 3 pages.
		int totalPaginas = 1;
		List<String> componentesLocalizados = StringUtil.getListValores(resultado, "componente");		
		for (String componente : componentesLocalizados)
		{
			int contador = StringUtil.getValor(componente, "contadorPagina").matches("\\d+") ? StringUtil.getInt(componente, "contadorPagina") : 1;
			if( contador > totalPaginas)
				totalPaginas = contador;
		}

		return totalPaginas;
	}

	/**  Este método mantém apenas os componentes da página informada, removendo os das outras páginas */
	public static String removerComponentesOutraPagina(String resultado, int pagina)
	{
		StringBuilder buiTemp = new StringBuilder();
		List<String> componentesLocalizados = StringUtil.getListValores(resultado, "componente");
		String versao = StringUtil.getValor(resultado, "versao");

		for (String componente : componentesLocalizados)
		{
			// Components without a numeric contadorPagina are kept only when page 1 is requested.
			int contador = StringUtil.getValor(componente, "contadorPagina").matches("\\d+") ? StringUtil.getInt(componente, "contadorPagina") : 1;
			
			if (contador == pagina)
				buiTemp.append("<componente>").append(componente).append("</componente>");
		}	

		StringBuilder novoExame = new StringBuilder();
		novoExame.append("<exame><versao>");
		novoExame.append(versao);
		novoExame.append("</versao><tipo>resultado</tipo><alturaResultado>");
		// The height is recomputed from just the kept components instead of being copied from the
		// original result.
		novoExame.append(calculaAlturaNovoResultadoMultiplasPaginas(buiTemp.toString()));
		novoExame.append("</alturaResultado><resultado>");
		novoExame.append(buiTemp);
		novoExame.append("</resultado></exame>");

		return novoExame.toString();
	}

	public static int calculaAlturaNovoResultadoMultiplasPaginas(String resultado)
	{
		int altura = 0;
		List<String> componentesLocalizados = StringUtil.getListValores(resultado, "componente");
		
		for (String componente : componentesLocalizados)
		{
			// Only digit-only values are read, so a missing or negative topo or altura counts as
			// 0. Components at (10, 40) and (60, 20) give max(50, 80) = 80.
			int posicaoY = StringUtil.getValor(componente, "topo").matches("\\d+") ? StringUtil.getInt(componente, "topo") : 0;
			int alturaComponente = StringUtil.getValor(componente, "altura").matches("\\d+") ? StringUtil.getInt(componente, "altura") : 0;
			int tmp = posicaoY + alturaComponente;
			if( tmp > altura )
				altura = tmp;
		}

		return altura;
	}

}
