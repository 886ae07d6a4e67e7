/*
 * Writes a report as a ';'-separated text file, one file line per filled report line, page after
 * page.
 */
package evtevex.relatorio.exportacao;

import evtevex.relatorio.gerador.Relatorio;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

public class ExportaCSV extends ExportaArquivo
{
	@Override
	public boolean gerouArquivo(Relatorio relatorio, String pathParaSalvarArquivo, boolean exportaDadosCabecalho) throws Exception
	{
		Map<Integer, List<ExportaRelatorio>> paginas = carregarPaginas(relatorio, exportaDadosCabecalho);
		StringBuilder conteudoArquivoCSV = new StringBuilder();
		if (!paginas.isEmpty())
		{
			for (Map.Entry<Integer, List<ExportaRelatorio>> pagina : paginas.entrySet())
			{
				List<ExportaRelatorio> ordenadosPorLinha = definirOrdemDasLinhas(organizarListaPorTopo(pagina.getValue()));
				Integer ultimaLinha = getUltimaLinha(ordenadosPorLinha);
				for (int i = 1; i <= ultimaLinha; i++)
				{
					StringBuilder linhaArquivo = construirLinha(ordenarDadosDaMesmaLinha(ordenadosPorLinha, i));
					// Lines with no cells or only ';' characters are skipped; otherwise the
					// trailing ';' left by construirLinha is replaced by the line separator.
					if (linhaArquivo.length() > 0 && !linhaArquivo.toString().matches(";*"))
					{
						linhaArquivo.replace(linhaArquivo.length() - 1, linhaArquivo.length(), "");
						linhaArquivo.append(System.lineSeparator());
						conteudoArquivoCSV.append(linhaArquivo.toString());
					}
				}
			}
			if (conteudoArquivoCSV.length() > 0)
			{
				// Drops the last character of the content, the end of the final line separator.
				conteudoArquivoCSV.replace(conteudoArquivoCSV.length() - 1, conteudoArquivoCSV.length(), "");
			}
			if (conteudoArquivoCSV.length() > 0)
			{
				// Bytes use the platform default charset; true is returned only when something was
				// written, false when there were no pages or no filled lines.
				Files.write(Paths.get(pathParaSalvarArquivo), conteudoArquivoCSV.toString().getBytes());
				return true;
			}
		}
		return false;
	}

	// Coloca o texto entre aspas quando contem separador, aspas ou quebra de linha
	@Override
	protected String celula(String texto)
	{
		// For example a;b becomes "a;b" and say "hi" becomes "say ""hi""" with its quotes doubled.
		return texto.matches("(?s).*[;\"\r\n].*") ? '"' + texto.replace("\"", "\"\"") + '"' : texto;
	}
}
