/*
 * Shows a Base64-encoded PDF as one tall image inside a scrolling modal dialog. In anexo mode it
 * can also print the PDF. novaInstancia sets the static title and mode before construction, and
 * montaTela reads them to choose the title and buttons. setPDf decodes the PDF and keeps the
 * bytes. setup renders each page and stacks the pages with mesclarImagemDoPDF. The Imprimir button
 * sends the kept bytes to a printer chosen through selecionarImpressora.
 */
package evtevex.laboratorio.resultados;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import evtevex.comum.ParametrosLocais;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.impressao.Documento;
import evtevex.laboratorio.impressao.ExameMaterialPagina;
import evtevex.laboratorio.impressao.Impressao;
import evtevex.relatorio.gerador.DialogoImpressao;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.axis.encoding.Base64;

public class DialogoVisualizarResultadoPdf extends JDialog implements ActionListener {

    /**
     * Static fields: each montaTela call replaces panelPrincipal. setPDf therefore adds to the
     * panel of the most recently built dialog, and titulo and isRequisicao apply to whichever
     * dialog is built next.
     */
    public static JPanel panelPrincipal;
    private static String titulo  = "";
    private JButton botaoOk = ComponenteFactory.novoJButton("OK",    'O',null, null, null);
    private JButton botaoImprimir = ComponenteFactory.novoJButton("Imprimir",    'O',null, null, null);
    private JButton botaoFechar = ComponenteFactory.novoJButton("Fechar",    'O',null, null, null);
    private String cabecalhoImpressaoSistema = "";
    private ExameMaterialPagina exameMaterialPagina;
    private static boolean isRequisicao;
    private byte[] byteArray;
    private String impressoraSelecionada;

    /**
     * isAnexo chooses both the title and the button set, and it must be set here because montaTela
     * reads it while constructing.
     */
    public static DialogoVisualizarResultadoPdf novaInstancia(Object pai, boolean isAnexo){
        titulo = isAnexo ? "Visualizar anexo" : "Visualizar Resultado";
        isRequisicao = isAnexo;//Se foi chamado com o parâmetro 'true', indica que foi chamado pela tela de anexo na requisição
        if(pai instanceof Dialog)
            return new DialogoVisualizarResultadoPdf((Dialog)pai);
        else
            return new DialogoVisualizarResultadoPdf((Frame)pai);
    }

    /**
     * Only sets the title; it builds no layout and leaves panelPrincipal unchanged.
     */
    public DialogoVisualizarResultadoPdf(){
        setTitle(titulo);
    }

    /**
     * The parent is not passed to JDialog, so the dialog has no owner. It is placed relative to
     * Laboratorio.getInstancia().
     */
    public DialogoVisualizarResultadoPdf(Dialog pai) {
        montaTela();
    }

    public DialogoVisualizarResultadoPdf(Frame pai){
        montaTela();
    }

    private void montaTela(){
        setModal(true);
        this.setLayout(new BorderLayout());
        setTitle(titulo);
        this.setIconImage(ImagemUtils.carregaImagemEvtevex("icone64x64.png").getImage());

        setSize(new Dimension(750, 700));

        panelPrincipal = new JPanel();
        panelPrincipal.setLayout(new BorderLayout());

        JScrollPane scroll = new JScrollPane(panelPrincipal);
        scroll.getVerticalScrollBar().setUnitIncrement(30);
        add(scroll, BorderLayout.CENTER);

        botaoOk.setPreferredSize(new Dimension(40, 20));
        botaoImprimir.setPreferredSize(new Dimension(70, 20));
        botaoFechar.setPreferredSize(new Dimension(70, 20));

        //Ouvinte para os botões
        botaoOk.addActionListener(this);
        botaoFechar.addActionListener(this);
        botaoImprimir.addActionListener(this);

        JPanel panelBotao = new JPanel();
        panelBotao.setLayout(new BorderLayout());

        //Fora da tela de anexo só há o botão OK; na tela de anexo, os botões imprimir e fechar
        if(!isRequisicao)
            add(panelBotao = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, botaoOk), BorderLayout.SOUTH);
        else
            add(panelBotao = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT,new Component[]{botaoImprimir,botaoFechar}), BorderLayout.SOUTH);

        setLocationRelativeTo(Laboratorio.getInstancia());
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // OK and Fechar both just dispose the dialog.
        if (e.getSource() == botaoOk)
            dispose();
        if (e.getSource() == botaoFechar)
            dispose();
        // Builds a one-copy Documento from a new Digitacao's result, with the system header
        // applied only when one is set. What is sent to the printer is the PDF bytes stored by
        // setPDf.
        if (e.getSource() == botaoImprimir) {
            Digitacao dig = new Digitacao();
            Documento doc = new Documento();

            //Se retornar vazio ou null, mantém padrão de impressão sistema
            if (!Funcoes.textoVazio(cabecalhoImpressaoSistema))
                doc.setCabecalhoRodape(cabecalhoImpressaoSistema);

            doc.setCopias(1);

            exameMaterialPagina = new ExameMaterialPagina("", -1, null);
            doc.addResultados(new ExameMaterialPagina[]{exameMaterialPagina}, new String[]{dig.getResultado()});


            byte[] resultado = this.byteArray;
            String impressora = selecionarImpressora();
            // A cancelled or missing printer choice stops printing silently.
            if (impressora == null)
                return;
            Impressao imp = new Impressao(impressora);
            imp.imprimirDocument(resultado);

        }
    }

    /**
     * Prompts only when no printer has been chosen yet and the imprimirCapaLaudo local parameter
     * is not true. A confirmed choice is reused by later clicks. A cancel stores "" and returns
     * null, so the next click prompts again. With the parameter true and nothing chosen yet, the
     * field is still null, so null is returned.
     */
    private String selecionarImpressora() {
        if (Funcoes.textoVazio(impressoraSelecionada) && !ParametrosLocais.isTrue("imprimirCapaLaudo")) {
            DialogoImpressao digImp = DialogoImpressao.novaInstancia(Laboratorio.getInstancia(), "Impressão de resultados", false);
            digImp.setVisible(true);
            boolean confirmado = digImp.ok();
            impressoraSelecionada = confirmado ? digImp.getImpressoraSelecionada() : "";
            digImp.dispose();
            if (!confirmado)
                return null;
        }
        return impressoraSelecionada;
    }

    /**
     * Must run after construction, because it adds to panelPrincipal. The decoded bytes are kept
     * for printing.
     */
    public void setPDf(String pdf) throws IOException{
        byte[] b = Base64.decode(pdf);

        //Atualiza o panel que vai carregar o JLabel com o relatório PDf
        panelPrincipal.add(setup(b), BorderLayout.CENTER);
        this.byteArray = b;
    }

    /**
     * Renders each page at the renderer's default scale and closes the document before returning
     * the label.
     */
    private JLabel setup(byte[] b) throws IOException {
        JLabel pdf = null;
        PDDocument pdDocument = PDDocument.load(b);
        PDFRenderer pdfRenderer = new PDFRenderer(pdDocument);

        // The 10x10 starting image stays as a blank strip at the top of the result. Two 612x792
        // pages give an image 612 wide and 10+792+792 = 1594 high.
        BufferedImage joinBufferedImage = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);

        for (int i = 0; i < pdDocument.getNumberOfPages(); i++) {
            joinBufferedImage = mesclarImagemDoPDF(joinBufferedImage, pdfRenderer.renderImage(i));
        }
        pdf = new JLabel(new ImageIcon(joinBufferedImage));
        pdDocument.close();
        return pdf;
    }

    /**
     * The width is the larger of the two widths, and the height is their sum. The area is filled
     * white first, so a narrower image leaves white on its right. The RGB result shows transparent
     * pixels as white.
     */
    public BufferedImage mesclarImagemDoPDF(BufferedImage img1, BufferedImage img2) {

        // Pega o tamanho da imagem maior
        int largura = Math.max(img1.getWidth(), img2.getWidth());

        // Soma a altura
        int altura = img1.getHeight() + img2.getHeight();

        // Cria uma nova imagem mesclada
        BufferedImage newImage = new BufferedImage(largura, altura, BufferedImage.TYPE_INT_RGB);

        Graphics2D g2 = newImage.createGraphics();

        // Salva a cor original
        Color corOriginal = g2.getColor();

        // Define a cor de fundo da área de corte como branco
        g2.setPaint(Color.WHITE);

        // Preenche a área de corte com branco
        g2.fillRect(0, 0, largura, altura);

        // Define a cor original de volta
        g2.setColor(corOriginal);

        // Desenha as imagens na nova imagem
        g2.drawImage(img1, null, 0, 0);
        // The second image starts right below the first.
        g2.drawImage(img2, null, 0, img1.getHeight());

        // Limpa
        g2.dispose();

        return newImage;
    }
}
