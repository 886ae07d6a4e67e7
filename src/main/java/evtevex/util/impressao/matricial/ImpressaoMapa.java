/*
 * Paginates one or more Mapa objects into a single printer byte stream and sends it as one print
 * job. Each page starts with the header. An exam block that fits is written whole; a block that
 * does not fit starts a fresh page and is split if it is still too long. After the last block the
 * page is padded so the footer lands at the bottom. The local laser parameter changes the opening
 * control string and whether pages are separated by a form feed or a space.
 */
package evtevex.util.impressao.matricial;

import evtevex.comum.ParametrosLocais;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.SimpleDoc;

public class ImpressaoMapa
{

    /**
     * Value 3 matches the line number at which the pagination loop starts each page.
     */
    private static final int PRIMEIRA_LINHA = 3;

    private javax.print.PrintService service;

    /**
     * When the printer is not found the message is shown and service stays null, which makes
     * imprimir return without printing.
     */
    public ImpressaoMapa(String nomeImpressora)
    {
        this.service = Funcoes.localizarImpressora(nomeImpressora);
        if (service == null) {
            ErrorLogger.mostraMensagem(null, "A impressora " + nomeImpressora + " não foi localizada", null);
        }
    }

    public void imprimir(Mapa mapa) {
        imprimir(new Mapa[] { mapa });
    }

    public void imprimir(Mapa... mapas) {
        if ((this.service == null) || (mapas == null) || (mapas.length <= 0)) {
            return;
        }
        boolean laser = (ParametrosLocais.getParametro("impressaoLaserMapa") != null) && (ParametrosLocais.getParametro("impressaoLaserMapa").equalsIgnoreCase("1"));

        StringBuilder bui = new StringBuilder(laser ? CharImpressao.RESET_LASER : CharImpressao.TABELA_CHAR_1_EPSON);
        for (Mapa mapa : mapas) {
            String[] cabecalho = mapa.getCabecalho();
            String[] rodape = mapa.getRodape();
            String[][] exames = mapa.getExames();
            int qtdeLinhas = mapa.getQuantidadeLinhas();

            int linhaAtual = 3;
            int linhasCorpo = qtdeLinhas - cabecalho.length - rodape.length - 3 + 1;

            if (!laser) {
                bui.append(CharImpressao.getStringQtdeLinhas(qtdeLinhas));
            }
            char pulaPagina = '\f';
            // In laser mode pages are joined by a space unless impressaoFinalizarCadaMapa is set
            // to something other than "0".
            if ((laser) && ((ParametrosLocais.getParametro("impressaoFinalizarCadaMapa") == null) || (ParametrosLocais.getParametro("impressaoFinalizarCadaMapa").equalsIgnoreCase("0")))) {
                pulaPagina = ' ';
            }

            for (int i = 0; i < exames.length; i++) {
                if (linhaAtual == 3) {
                    MapaResolverExpressoesUtil.adicionarStrings(bui, cabecalho);

                    linhaAtual += cabecalho.length;
                }

                int livre = qtdeLinhas - linhaAtual - rodape.length + 1;

                if (exames[i].length <= livre) {
                    MapaResolverExpressoesUtil.adicionarStrings(bui, exames[i]);

                    linhaAtual += exames[i].length;
                    livre -= exames[i].length;
                } else {
                    // Unless the page body is still empty, the rest of the page is padded and
                    // closed with the footer, so the block starts on a fresh page instead of being
                    // split early.
                    if (livre != linhasCorpo) {
                        bui.append(CharImpressao.getStringSaltaLinhas(livre));

                        MapaResolverExpressoesUtil.adicionarStrings(bui, rodape);

                        bui.append(pulaPagina);

                        MapaResolverExpressoesUtil.adicionarStrings(bui, cabecalho);

                        linhaAtual = 3 + cabecalho.length;
                        livre = linhasCorpo;
                    }

                    int tamanho = exames[i].length;
                    int indice = 0;

                    // A block longer than one body is written in body-sized chunks, each closed by
                    // footer, separator and header.
                    while (tamanho > livre) {
                        MapaResolverExpressoesUtil.adicionarStrings(bui, exames[i], indice, livre);

                        MapaResolverExpressoesUtil.adicionarStrings(bui, rodape);

                        bui.append(pulaPagina);

                        MapaResolverExpressoesUtil.adicionarStrings(bui, cabecalho);

                        indice += livre;
                        tamanho -= livre;
                        livre = linhasCorpo;
                        linhaAtual = 3 + cabecalho.length;
                    }
                    MapaResolverExpressoesUtil.adicionarStrings(bui, exames[i], indice, tamanho);

                    linhaAtual += tamanho;
                    livre -= tamanho;
                }

                // Blank lines fill the rest of the last page so the check below prints the footer
                // at the bottom.
                if (i == exames.length - 1) {
                    bui.append(CharImpressao.getStringSaltaLinhas(livre));
                    linhaAtual += livre;
                }

                // Reached after that padding or when a block exactly fills the body; resetting to
                // 3 makes the next exam print the header first.
                if (linhaAtual == qtdeLinhas - rodape.length + 1) {
                    MapaResolverExpressoesUtil.adicionarStrings(bui, rodape);

                    bui.append(pulaPagina);

                    linhaAtual = 3;
                }
            }
        }
        try
        {
            DocFlavor df = DocFlavor.BYTE_ARRAY.AUTOSENSE;
            // getBytes uses the platform default charset; with no exams only the opening control
            // codes are sent.
            Doc doc = new SimpleDoc(bui.toString().getBytes(), df, null);
            DocPrintJob dpj = service.createPrintJob();
            dpj.print(doc, null);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImpressaoMapa: 110");
        }
    }

    /**
     * Sends a lone form feed as its own job to eject the current page; any failure, including a
     * missing printer, is reported and not thrown.
     */
    public void terminar()
    {
        try
        {
            DocFlavor df = DocFlavor.BYTE_ARRAY.AUTOSENSE;
            Doc doc = new SimpleDoc("\f".getBytes(), df, null);
            DocPrintJob dpj = service.createPrintJob();
            dpj.print(doc, null);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImpressaoMapa: 134");
        }
    }
}
