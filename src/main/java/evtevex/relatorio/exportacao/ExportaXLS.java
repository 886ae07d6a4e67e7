/*
 * Exports a report as a spreadsheet with a single sheet. gerouArquivo loads the pages with
 * carregarPaginas and sorts each page's items, first by top and then by line. It builds one
 * semicolon-separated text line per line number and joins the lines with the platform line
 * separator. salvouArquivo then splits that text back into rows and cells and writes them to a
 * sheet named "Planilha 1". The result is false, and nothing is written, when there are no pages
 * or every line turned out empty.
 */
package evtevex.relatorio.exportacao;

import evtevex.relatorio.gerador.Relatorio;
import evtevex.util.excel.EscreverArquivoXls;

import java.util.List;
import java.util.Map;

/*************************************************************************
 * Planilha XLS montada a partir das linhas do relatório, com as         *
 * células separadas por ponto-e-vírgula antes da gravação.              *
 *                                                                       *
 *************************************************************************/
public class ExportaXLS extends ExportaArquivo {
  
  @Override
  public boolean gerouArquivo(Relatorio relatorio, String pathParaSalvarArquivo, boolean exportaDadosCabecalho) throws Exception {
    Map<Integer, List<ExportaRelatorio>> paginas = carregarPaginas(relatorio, exportaDadosCabecalho);
    if (!paginas.isEmpty()) {
      StringBuilder conteudoArquivoXLS = new StringBuilder();
      for (Map.Entry<Integer, List<ExportaRelatorio>> pagina : paginas.entrySet()) {
        List<ExportaRelatorio> ordenadosPorLinha = definirOrdemDasLinhas(organizarListaPorTopo(pagina.getValue()));
        Integer ultimaLinha = getUltimaLinha(ordenadosPorLinha);
        // Line numbers run from 1 up to and including the last one. A number with no items gives
        // an empty or separator-only builder, which the next test drops.
        for (int i = 1; i <= ultimaLinha; i++) {
          StringBuilder linhaArquivo = construirLinha(ordenarDadosDaMesmaLinha(ordenadosPorLinha, i));
          // Drops lines made only of separators, such as ";;;" when every cell of the line is
          // blank.
          if (linhaArquivo.length() > 0 && !linhaArquivo.toString().matches(";*")) {
            linhaArquivo.replace(linhaArquivo.length() - 1, linhaArquivo.length(), ""); // Remover o último ponto-e-vírgula
            linhaArquivo.append(System.lineSeparator());
            conteudoArquivoXLS.append(linhaArquivo.toString());
          }        
        }
      }
      // Only the separator added after the last kept line is removed, so rows stay one per line.
      if (conteudoArquivoXLS.length() > 0) {
        // Remover a última quebra de linha
        conteudoArquivoXLS.replace(conteudoArquivoXLS.length() - System.lineSeparator().length(), conteudoArquivoXLS.length(), "");
      }
      // When every line was skipped the builder is empty, salvouArquivo returns false and no file
      // is created.
      return salvouArquivo(conteudoArquivoXLS, pathParaSalvarArquivo);
    }
    return false;
  }


  private boolean salvouArquivo(StringBuilder conteudoArquivoXLS, String pathParaSalvarArquivo) throws Exception {
    if (conteudoArquivoXLS.length() > 0) {
      EscreverArquivoXls arquivoXls = new EscreverArquivoXls();
      int aba = arquivoXls.addAba("Planilha 1");
      String[] linhas = conteudoArquivoXLS.toString().split(System.lineSeparator());
      int numLinha = 0;
      for (String linha : linhas) {
        // split(";") drops trailing empty strings, so a row whose last cells are blank gets fewer
        // cells.
        arquivoXls.setLinha(aba, numLinha, linha.split(";"));
        numLinha++;
      }      
      arquivoXls.ajustarLarguraColunasAutomaticamente();
      arquivoXls.escreverArquivo(pathParaSalvarArquivo);
      return true;
    }
    return false;
  }
}
