/*
 * Prints plain text on a named printer. imprimir looks up the print service, takes the page format
 * from a Documento loaded with the layout (or the job's default page), and hands a PaginasTexto to
 * the print job. PaginasTexto wraps the text once, on the first print call, with that call's font
 * metrics and printable width, then serves slices of the cached lines page by page. A missing
 * printer or a printing failure is reported through ErrorLogger rather than thrown.
 */
package evtevex.util.impressao;

import evtevex.laboratorio.impressao.Documento;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;

/**
 * Imprime um texto simples na pagina (tamanho e margens) do layout geral, quebrando as linhas
 * pela largura da area de impressao.
 */
public class ImpressaoTexto {

	public static void imprimir(String impressora, String layout, String texto, Font fonte) {
		PrintService service = Funcoes.localizarImpressora(impressora);
		if (service == null) {
			ErrorLogger.mostraMensagem(null, "A impressora " + impressora + " não foi localizada", null);
			return;
		}
		try {
			Documento doc = new Documento();
			doc.setCabecalhoRodape(layout);
			PageFormat formato = doc.getFormatoPagina();

			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintService(service);
			// A null text prints as empty; splitting "" still gives one empty line, so page 0 is
			// printed.
			job.setPrintable(new PaginasTexto(texto == null ? "" : texto, fonte), formato != null ? formato : job.defaultPage());
			job.print();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImpressaoTexto");
		}
	}

	private static class PaginasTexto implements Printable {

		private final String texto;
		private final Font fonte;
		private List<String> linhas;

		PaginasTexto(String texto, Font fonte) {
			this.texto = texto;
			this.fonte = fonte;
		}

		@Override
		public int print(Graphics g, PageFormat pf, int pagina) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setFont(fonte);
			g2.setColor(Color.BLACK);
			FontMetrics fm = g2.getFontMetrics();
			// The printing system may call print more than once for the same page, so the lines
			// are wrapped once and reused, keeping the page breaks identical across calls.
			if (linhas == null) {
				linhas = quebrarLinhas(fm, (int) pf.getImageableWidth());
			}
			int linhasPagina = Math.max(1, (int) (pf.getImageableHeight() / fm.getHeight()));
			int inicio = pagina * linhasPagina;
			// Page 0 always exists, even when there are no lines.
			if (inicio >= linhas.size() && pagina > 0) {
				return NO_SUCH_PAGE;
			}
			// drawString takes the baseline, so the first line is moved down by the ascent to sit
			// inside the printable area.
			int y = (int) pf.getImageableY() + fm.getAscent();
			for (int i = inicio; i < Math.min(linhas.size(), inicio + linhasPagina); i++) {
				g2.drawString(linhas.get(i), (int) pf.getImageableX(), y);
				y += fm.getHeight();
			}
			return PAGE_EXISTS;
		}

		/**
		 * Quebra cada paragrafo nas palavras que cabem na largura; palavra maior que a linha e
		 * cortada.
		 */
		private List<String> quebrarLinhas(FontMetrics fm, int largura) {
			List<String> retorno = new ArrayList<String>();
			// Carriage returns are dropped, and the limit -1 keeps trailing empty strings, so
			// blank lines, including a final one, print as empty lines.
			for (String paragrafo : texto.replace("\r", "").split("\n", -1)) {
				StringBuilder linha = new StringBuilder();
				// Splitting on single spaces with -1 keeps repeated spaces as empty words, so the
				// spacing is kept.
				for (String palavra : paragrafo.split(" ", -1)) {
					String tentativa = linha.length() == 0 ? palavra : linha + " " + palavra;
					if (fm.stringWidth(tentativa) <= largura || linha.length() == 0 && fm.stringWidth(palavra) <= largura) {
						linha.setLength(0);
						linha.append(tentativa);
						continue;
					}
					if (linha.length() > 0) {
						retorno.add(linha.toString());
						linha.setLength(0);
					}
					// A word wider than the line is cut at the longest prefix that fits, at least
					// one character. Each piece becomes its own line, and the piece that fits
					// starts the next line.
					while (fm.stringWidth(palavra) > largura && palavra.length() > 1) {
						int corte = palavra.length() - 1;
						while (corte > 1 && fm.stringWidth(palavra.substring(0, corte)) > largura) {
							corte--;
						}
						retorno.add(palavra.substring(0, corte));
						palavra = palavra.substring(corte);
					}
					linha.append(palavra);
				}
				retorno.add(linha.toString());
			}
			return retorno;
		}
	}
}
