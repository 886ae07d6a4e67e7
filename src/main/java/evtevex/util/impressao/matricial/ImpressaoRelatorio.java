/*
 * Paginates Relatorio items the same way maps are paginated, but with its own line writer and a
 * cupom mode. A cupom report gets no page-length command and no page separators. Its items skip
 * the fit check, and its footer follows the last item. imprimir's return value tells whether the
 * job reached the print service. adicionarStrings strips tags, converts each line for the matrix
 * printer and lays out barcode lines.
 */
package evtevex.util.impressao.matricial;

import evtevex.comum.ParametrosLocais;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.SimpleDoc;

public class ImpressaoRelatorio
{
    /**
     * Value 3 matches the line number at which the pagination loop starts each page.
     */
    private static final int PRIMEIRA_LINHA = 3;

    private javax.print.PrintService service;

    /**
     * When the printer is not found the message is shown and service stays null, so imprimir
     * returns false.
     */
    public ImpressaoRelatorio(String nomeImpressora)
    {
        this.service = Funcoes.localizarImpressora(nomeImpressora);
        if (service == null) {
            ErrorLogger.mostraMensagem(null, "A impressora " + nomeImpressora + " não foi localizada", null);
        }
    }

    public boolean imprimir(Relatorio relatorio) {
        return imprimir(new Relatorio[] { relatorio });
    }

    /**
     * False when no printer was found, no reports are given, or submitting the job throws.
     */
    public boolean imprimir(Relatorio... relatorios) {
        if ((this.service == null) || (relatorios == null) || (relatorios.length <= 0)) {
            return false;
        }
        boolean laser = (ParametrosLocais.getParametro("impressaoLaserMapa") != null) && (ParametrosLocais.getParametro("impressaoLaserMapa").equalsIgnoreCase("1"));

        // The Epson table is always sent first; laser mode here only swaps the page separator and
        // the line break used by adicionarStrings.
        StringBuilder bui = new StringBuilder(CharImpressao.TABELA_CHAR_1_EPSON);
        for (Relatorio relatorio : relatorios) {
            String[] cabecalho = relatorio.getCabecalho();
            String[] rodape = relatorio.getRodape();
            String[][] itens = relatorio.getItens();
            int qtdeLinhas = relatorio.getQuantidadeLinhas();

            int linhaAtual = 3;
            // Body lines per page: qtdeLinhas 66 with a 3-line header and a 1-line footer gives
            // 60.
            int linhasCorpo = qtdeLinhas - cabecalho.length - rodape.length - 3 + 1;

            boolean cupom = relatorio.isCupom();

            if (!cupom) {
                bui.append(CharImpressao.getStringQtdeLinhas(qtdeLinhas));
            }
            char pulaPagina = '\f';
            if ((cupom) || (laser)) {
                pulaPagina = ' ';
            }

            for (int i = 0; i < itens.length; i++) {
                if (linhaAtual == 3) {
                    adicionarStrings(bui, cabecalho);

                    linhaAtual += cabecalho.length;
                }

                int livre = qtdeLinhas - linhaAtual - rodape.length + 1;

                // Cupom items always take the else branch, so they are never moved to a fresh
                // page, though one longer than the free lines is still split with footer and
                // header between the pieces.
                if ((itens[i].length <= livre) && (!cupom)) {
                    adicionarStrings(bui, itens[i]);

                    linhaAtual += itens[i].length;
                    livre -= itens[i].length;
                } else {
                    if ((!cupom) && (livre != linhasCorpo)) {
                        bui.append(CharImpressao.getStringSaltaLinhas(livre));

                        adicionarStrings(bui, rodape);

                        bui.append(pulaPagina);

                        adicionarStrings(bui, cabecalho);

                        linhaAtual = 3 + cabecalho.length;
                        livre = linhasCorpo;
                    }

                    int tamanho = itens[i].length;
                    int indice = 0;

                    while (tamanho > livre) {
                        adicionarStrings(bui, itens[i], indice, livre);

                        adicionarStrings(bui, rodape);

                        bui.append(pulaPagina);

                        adicionarStrings(bui, cabecalho);

                        indice += livre;
                        tamanho -= livre;
                        livre = linhasCorpo;
                        linhaAtual = 3 + cabecalho.length;
                    }
                    adicionarStrings(bui, itens[i], indice, tamanho);

                    linhaAtual += tamanho;
                    livre -= tamanho;
                }

                // Only paged reports are padded; a cupom ends right after its last item and the
                // condition below prints its footer.
                if ((i == itens.length - 1) && (!cupom)) {
                    bui.append(CharImpressao.getStringSaltaLinhas(livre));
                    linhaAtual += livre;
                }

                if ((linhaAtual == qtdeLinhas - rodape.length + 1) || ((cupom) && (i == itens.length - 1))) {
                    adicionarStrings(bui, rodape);

                    bui.append(pulaPagina);

                    linhaAtual = 3;
                }
            }
        }
        try
        {
            DocFlavor df = DocFlavor.BYTE_ARRAY.AUTOSENSE;
            Doc doc = new SimpleDoc(bui.toString().getBytes(), df, null);
            DocPrintJob dpj = service.createPrintJob();
            dpj.print(doc, null);
            return true;
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImpressaoRelatorio: 110");
        }return false;
    }

    public void terminar()
    {
        try
        {
            DocFlavor df = DocFlavor.BYTE_ARRAY.AUTOSENSE;
            Doc doc = new SimpleDoc("\f".getBytes(), df, null);
            DocPrintJob dpj = service.createPrintJob();
            dpj.print(doc, null);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImpressaoRelatorio: 134");
        }
    }

    private void adicionarStrings(StringBuilder strBuilder, String[] strs) {
        adicionarStrings(strBuilder, strs, 0, strs.length);
    }

    /**
     * Returns without writing when an argument is null or pos..pos+qtde falls outside strs; null
     * lines print as empty. The line break is chosen from the laser parameter for each line.
     */
    private void adicionarStrings(StringBuilder strBuilder, String[] strs, int pos, int qtde) {
        if ((strBuilder == null) || (strs == null) || (pos <= -1) || (pos + qtde > strs.length)) {
            return;
        }
        for (int i = 0; i < qtde; i++) {
            String tmp = strs[(pos + i)] == null ? "" : strs[(pos + i)];

            strBuilder.append(StringUtil.getStringImpressaoMatricial(Util.removerTagsAbreFecha(tmp)));

            String quebra = CharImpressao.QUEBRA_LINHA_EPSON;
            if ((ParametrosLocais.getParametro("impressaoLaserMapa") != null) && (ParametrosLocais.getParametro("impressaoLaserMapa").equalsIgnoreCase("1"))) {
                quebra = CharImpressao.QUEBRA_LINHA_LASER;
            }
            tmp = Util.trataCodigoBarras(tmp);
            // When trataCodigoBarras yields text and the next line in the range contains bars,
            // that text gets its own line between spacing commands of 6, then spacing 12 is set; i
            // < qtde - 1 keeps the look-ahead inside the range.
            if ((tmp != null) && (i < qtde - 1) && (Util.contemBarras(strs[(pos + i + 1)] == null ? "" : strs[(pos + i + 1)]))) {
                strBuilder.append(CharImpressao.getStringEspacamentoLinha(6));
                strBuilder.append(quebra);
                strBuilder.append(tmp);
                strBuilder.append(CharImpressao.getStringEspacamentoLinha(6));
                strBuilder.append(quebra);
                strBuilder.append(CharImpressao.getStringEspacamentoLinha(12));
            } else {
                strBuilder.append(quebra);
            }
        }
    }
}
