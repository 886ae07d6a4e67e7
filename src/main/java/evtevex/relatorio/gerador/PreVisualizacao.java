/*
 * Builds the report preview panel: a toolbar of print, export, navigation and zoom controls above
 * a scroll pane holding the page view. actionPerformed receives events from the menu items and
 * from the toolbar buttons, which are created with this panel passed to the factory. It maps each
 * source to a page-view call, a popup menu, printing, export or the close action. Viewport
 * scrolling and print-dialog changes reach stateChanged, which refreshes the page label, zoom
 * label and button states from the page view. Printing and export read the report given to the
 * constructor; printing goes through the Imprimivel object.
 */
package evtevex.relatorio.gerador;

import evtevex.relatorio.exportacao.ExportaArquivo;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PreVisualizacao extends JPanel implements ActionListener, ChangeListener {
    private JToolBar toolBar = ComponenteFactory.novoJToolBar(Color.white, null, true, false, true);
    private JButton buttonImp = novoJButton("impressora");
    private JButton buttonExcel = novoJButton("excel");
    /**
     * The arrow buttons open popup menus that let the user choose whether header data is exported.
     */
    private JButton buttonExcelOpcao = ComponenteFactory.novoJButton("\u25BC", this, null, null);
    private JButton buttonCSV = novoJButton("excel");
    private JButton buttonCSVOpcao = ComponenteFactory.novoJButton("\u25BC", this, null, null);
    private JButton buttonPri = novoJButton("primeira");
    private JButton buttonAnt = novoJButton("anterior");
    private JButton buttonPro = novoJButton("proxima");
    private JButton buttonUlt = novoJButton("ultima");
    private JButton buttonZoomMais = novoJButton("zoomMais");
    private JButton buttonZoomMenos = novoJButton("zoomMenos");
    private JButton buttonFechar = ComponenteFactory.novoJButton(this, null, null,
            imagem("fechar"), imagem("fechar"), null, true);
    private JLabel labelPaginas = new JLabel();
    private JLabel labelZoom = new JLabel();
    private JPopupMenu menuExcel = new JPopupMenu();
    private JMenuItem itemExcelSemCabecalho = new JMenuItem("N\u00E3o exporta dados do cabe\u00E7alho");
    private JMenuItem itemExcelComCabecalho = new JMenuItem("Exportar dados do cabe\u00E7alho");
    private JPopupMenu menuCSV = new JPopupMenu();
    private JMenuItem itemCSVSemCabecalho = new JMenuItem("N\u00E3o exporta dados do cabe\u00E7alho");
    private JMenuItem itemCSVComCabecalho = new JMenuItem("Exportar dados do cabe\u00E7alho");
    /**
     * Printer last chosen in the print dialog, starting from the system default; it is preselected
     * the next time the dialog opens.
     */
    private String impressoraSel = Funcoes.getImpressoraPadrao();
    private Runnable acaoFechar;
    private Paginas paginas;
    private Relatorio relatorio;
    private Imprimivel imprimivel;
    /**
     * Set only while a print dialog is in use, so stateChanged can tell dialog events from
     * viewport events.
     */
    private DialogoImpressao digImp;
    private JScrollPane scroll;

    public PreVisualizacao(Imprimivel imp, Relatorio rel) {
        super();
        this.setName("PreVisualizacao");
        this.imprimivel = imp;
        setLayout(new BorderLayout());
        this.relatorio = rel;
        paginas = new Paginas(this, relatorio);
        scroll = new JScrollPane(paginas);
        // Every scroll of the view refreshes the page label and button states through
        // stateChanged.
        scroll.getViewport().addChangeListener(this);
        // Initial scroll step; each zoom change replaces it with the value Paginas interpolates.
        setIncrementoScroll(50);
        add(scroll, BorderLayout.CENTER);
        add(toolBar, BorderLayout.NORTH);

        toolBar.add(buttonImp); buttonImp.setName("buttonImp");

        toolBar.add(buttonExcel); buttonExcel.setName("buttonExcel");
        buttonExcel.setToolTipText("Exportar relat\u00F3rio para Excel (XLS)");
        buttonExcel.setFocusable(false);
        buttonExcel.setEnabled(true);

        toolBar.add(buttonExcelOpcao); buttonExcelOpcao.setName("btnExcelOpcao");
        buttonExcelOpcao.setToolTipText("Op\u00E7\u00F5es de exporta\u00E7\u00E3o Excel (XLS)");
        menuExcel.setName("menuExcel");
        menuExcel.add(itemExcelSemCabecalho);
        menuExcel.add(itemExcelComCabecalho);
        itemExcelSemCabecalho.addActionListener(this);
        itemExcelComCabecalho.addActionListener(this);

        toolBar.add(buttonCSV); buttonCSV.setName("buttonCSV");
        buttonCSV.setToolTipText("Exportar relat\u00F3rio para CSV");
        buttonCSV.setFocusable(false);
        buttonCSV.setEnabled(true);
        buttonCSVOpcao.setName("btnExcelOpcao");
        buttonCSVOpcao.setToolTipText("Op\u00E7\u00F5es de exporta\u00E7\u00E3o CSV");
        toolBar.add(buttonCSVOpcao);
        menuCSV.setName("menuCSV");
        menuCSV.add(itemCSVSemCabecalho);
        menuCSV.add(itemCSVComCabecalho);
        itemCSVSemCabecalho.addActionListener(this);
        itemCSVComCabecalho.addActionListener(this);

        toolBar.addSeparator(new Dimension(10,10));

        toolBar.add(buttonPri); buttonPri.setName("buttonPri");
        toolBar.add(buttonAnt); buttonAnt.setName("buttonAnt");
        toolBar.add(buttonPro); buttonPro.setName("buttonPro");
        toolBar.add(buttonUlt); buttonUlt.setName("buttonUlt");

        toolBar.addSeparator(new Dimension(10,10));

        toolBar.add(labelPaginas); labelPaginas.setName("labelPaginas");

        toolBar.addSeparator(new Dimension(10,10));

        toolBar.add(buttonZoomMais); buttonZoomMais.setName("buttonZoomMais");
        toolBar.add(buttonZoomMenos); buttonZoomMenos.setName("buttonZoomMenos");

        toolBar.addSeparator(new Dimension(10,10));

        toolBar.add(labelZoom); labelZoom.setName("labelZoom");

        toolBar.addSeparator(new Dimension(10,10));

        toolBar.add(buttonFechar); buttonFechar.setName("buttonFechar");

        buttonImp.setEnabled(true);

        // The view starts scrolled to the top, so the first page counts as current.
        habilitarDesabilitar(0, paginas.getQuantidadePaginas(), paginas.getZoom());
    }

    public void setIncrementoScroll(int qtde) {
        // Ignored until the scroll pane exists.
        if (scroll != null && scroll.getVerticalScrollBar() != null)
            scroll.getVerticalScrollBar().setUnitIncrement(qtde);
    }

    public void actionPerformed(ActionEvent e) {
        Object o = e.getSource();
        // The plain export buttons include header data, as the "with header" menu items do.
        if (o == buttonExcel)
            exportarExcel(true);
        else if (o == buttonCSV)
            exportarCSV(true);
        else if (o == buttonImp)
            imprimir();
        else if (o == buttonPri)
            paginas.primeira();
        else if (o == buttonPro)
            paginas.proxima();
        else if (o == buttonAnt)
            paginas.anterior();
        else if (o == buttonUlt)
            paginas.ultima();
        else if (o == buttonZoomMais)
            paginas.aumentarZoom();
        else if (o == buttonZoomMenos)
            paginas.diminuirZoom();
        else if (o == buttonFechar)
            fechar();
        else if (o == buttonExcelOpcao)
            menuExcel.show(buttonExcelOpcao, 0, 20);
        else if (o == buttonCSVOpcao)
            menuCSV.show(buttonCSVOpcao, 0, 20);
        else if (o == itemExcelSemCabecalho)
            exportarExcel(false);
        else if (o == itemExcelComCabecalho)
            exportarExcel(true);
        else if (o == itemCSVSemCabecalho)
            exportarCSV(false);
        else if (o == itemCSVComCabecalho)
            exportarCSV(true);
    }

    public void stateChanged(ChangeEvent e) {
        Object o = e.getSource();
        // While the print dialog is open, its current-page option switches the highlight of the
        // current page on and off.
        if (o == digImp && paginas != null)
            paginas.selecionarPagCorrente(digImp.imprimirCorrente());
        else if (null != paginas) {
            int pag = paginas.getPaginaCorrente();
            int qtde= paginas.getQuantidadePaginas();
            habilitarDesabilitar(pag, qtde, paginas.getZoom());
            atualizarLabel(pag, qtde, paginas.getZoom());
        }
    }

    public void setAcaoFechar(Runnable acaoFechar) {
        this.acaoFechar = acaoFechar;
    }

    public void setZoom(float zoom) {
        paginas.setZoom(zoom);
    }

    public void atualizarLabel(int pagCorrente, int qtdePag, float zoom) {
        // Shows a 1-based page and a truncated percentage: index 0 of 5 pages at zoom 0.75 shows
        // 1/5 and 75%.
        labelPaginas.setText((pagCorrente+1) + "/" + qtdePag);
        labelZoom.setText(((int) (zoom*100)) + "%");
    }

    public void habilitarDesabilitar(int pagCorrente, int qtdePag, float zoom) {
        // The zoom limits match the Paginas steps: zoom out needs at least 0.5 and zoom in at most
        // 2.75; with no pages every navigation button is disabled.
        buttonPri.setEnabled(pagCorrente > 0);
        buttonAnt.setEnabled(pagCorrente > 0);
        buttonPro.setEnabled(pagCorrente < qtdePag-1);
        buttonUlt.setEnabled(pagCorrente < qtdePag-1);
        buttonZoomMenos.setEnabled(zoom >= 0.25f+0.25f);
        buttonZoomMais.setEnabled(zoom <= 3f-0.25f);
    }

    private void fechar() {
        // Closing is left to whoever set the action; with none set, the button does nothing.
        if (this.acaoFechar != null)
            acaoFechar.run();
    }

    private void imprimir() {
        // A new dialog is created on every call; if it or any needed object is null, nothing is
        // printed.
        digImp = DialogoImpressao.novaInstancia(getTopLevelAncestor(), "Impress\u00E3o de relat\u00F3rio", true);
        if (digImp != null && imprimivel != null && relatorio != null && paginas != null) {
            digImp.addChangeListener(this);
            // The dialog works with 1-based page numbers.
            digImp.setPaginasIntervalo(1, paginas.getQuantidadePaginas());
            digImp.setImpressoraSelecionada(impressoraSel);
            digImp.setVisible(true);
            // ok() is read right after setVisible, so the user's choices must be settled by the
            // time setVisible returns.
            if (digImp.ok()) {
                impressoraSel = digImp.getImpressoraSelecionada();
                imprimivel.setImpressora(impressoraSel);
                // A count of 0 or less leaves the report's copy setting as it was.
                if (digImp.getCopias() > 0)
                    relatorio.setCopias(digImp.getCopias());
                if(digImp.imprimirIntervalo())
                    relatorio.setIntervaloImpressao(digImp.getPaginaInicial(), digImp.getPaginaFinal());
                else if (digImp.imprimirCorrente()) {
                    // Converts the 0-based current page to the 1-based numbering the print
                    // interval uses.
                    int pagCor = paginas.getPaginaCorrente()+1;
                    relatorio.setIntervaloImpressao(pagCor, pagCor);
                }
                imprimivel.imprimir(true);
            }
            // Runs whether or not printing was confirmed, clearing any highlight left by the
            // dialog's current-page option.
            paginas.selecionarPagCorrente(false);
        }
        // Later viewport events no longer match digImp, so they go back to refreshing the toolbar.
        digImp = null;
    }

    private void exportarExcel(boolean exportarDadosDoCabecalho) {
        exportarArquivo("XLS", exportarDadosDoCabecalho);
    }

    private void exportarCSV(boolean exportarDadosDoCabecalho) {
        exportarArquivo("CSV", exportarDadosDoCabecalho);
    }

    private void exportarArquivo(String extensao, boolean exportarDadosDoCabecalho) {
        JFileChooser fc = ComponenteFactory.novoJFileChooser();
        String descricao = extensao.equals("CSV") ? "Arquivo CSV" : "Microsoft Excel";
        fc.setFileFilter(ComponenteFactory.novoFileFilter(descricao, extensao.toLowerCase()));
        // Cancelling the save dialog exports nothing.
        if (fc.showSaveDialog(getTopLevelAncestor()) != JFileChooser.APPROVE_OPTION) return;
        String caminhoArquivo = fc.getSelectedFile().getAbsolutePath();
        String ext = "." + extensao.toLowerCase();
        // The check is case-sensitive: a chosen path ending in report becomes report.xls, and
        // report.XLS becomes report.XLS.xls.
        if (!caminhoArquivo.endsWith(ext)) caminhoArquivo += ext;
        try {
            ExportaArquivo exportaArquivo = ExportaArquivo.getExportadorPorExtensao(extensao);
            // A success message appears only when the exporter reports the file as generated; any
            // exception, including one from looking up the exporter, is shown together with its
            // stack trace.
            if(exportaArquivo.gerouArquivo(relatorio, caminhoArquivo, exportarDadosDoCabecalho))
                Funcoes.mensagem(this,
                        "Arquivo " + extensao + " gerado com sucesso:\n" + caminhoArquivo, Funcoes.MENSAGEM_INFORMACAO);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this,
                    "N\u00E3o foi poss\u00EDvel gerar o arquivo " + extensao + ".\n" + e.getMessage(), e.getStackTrace());
        }
    }

    private JButton novoJButton(final String imagem) {
        // The image named with the suffix Off fills the first two icon slots, and the one with the
        // suffix Dis fills the third.
        final JButton button = ComponenteFactory.novoJButton(this, null, null,
                imagem(imagem + "Off"), imagem(imagem + "Off"), imagem(imagem + "Dis"), true);
        button.setBorderPainted(true);
        return button;
    }

    private Icon imagem(final String nome) {
        // Icons are JPEG files under the editor folder, so primeiraOff loads
        // editor/primeiraOff.jpg.
        return ImagemUtils.carregaImagemEvtevex("editor/" + nome + ".jpg");
    }
}
