/*
 * Carries the outcome of a result printing run: whether a result was printed, the printed exams
 * and conferral data, and, for web use, the result as PDF bytes and as text. Besides the
 * accessors, getImagemLaudoBase64 turns the stored PDF into one JPEG with all pages stacked top to
 * bottom and returns it as Base64 text.
 */
package evtevex.laboratorio.resultados;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import evtevex.laboratorio.impressao.Documento;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.net.util.Base64;

public class RetornoImpressaoResultados {

    /**
     * Set by the constructor; the other fields keep their defaults until a setter is called.
     */
    private boolean imprimiuResultado = false;
    /**
     * Null until set, and while it is null getImagemLaudoBase64 returns an empty string.
     */
    private byte[] resultadoPdfWeb = null;
    private String resultadoTextoWeb = "";
    /**
     * Starts as an empty list, so getExames returns a list even when setExames is never called.
     */
    private ArrayList<ExamesImpressos> exames = new ArrayList<ExamesImpressos>();
    private String hash = null;
    private Date dataConferencia = null;
    private String usuarioConferencia = null;
    private String assinaturaUsuarioConferencia = "";
    private String impressoraSelecionada;
    private Documento documentoImpressao;

    /**
     * @param resultadoTextoWeb the resultadoTextoWeb to set
     */
    public void setResultadoTextoWeb(String resultadoTextoWeb) {
        this.resultadoTextoWeb = resultadoTextoWeb;
    }

    /**
     * @return the resultadoTextoWeb
     */
    public String getResultadoTextoWeb() {
        return resultadoTextoWeb;
    }

    public RetornoImpressaoResultados(boolean imprimiuResultado) {
        this.imprimiuResultado = imprimiuResultado;
    }

    /**
     * @return the imprimiuResultado
     */
    public boolean isImprimiuResultado() {
        return imprimiuResultado;
    }

    /**
     * @param imprimiuResultado the imprimiuResultado to set
     */
    public void setImprimiuResultado(boolean imprimiuResultado) {
        this.imprimiuResultado = imprimiuResultado;
    }

    /**
     * @return the resultadoPdfWeb
     */
    public byte[] getResultadoPdfWeb() {
        return resultadoPdfWeb;
    }

    /**
     * @param resultadoPdfWeb the resultadoPdfWeb to set
     */
    public void setResultadoPdfWeb(byte[] resultadoPdfWeb) {
        this.resultadoPdfWeb = resultadoPdfWeb;
    }

    /**
     * @return the exames
     */
    public ArrayList<ExamesImpressos> getExames() {
        return exames;
    }

    /**
     * @param exames the exames to set
     */
    public void setExames(ArrayList<ExamesImpressos> exames) {
        this.exames = exames;
    }

    /**
     * @return the hash
     */
    public String getHash() {
        return hash;
    }

    /**
     * @param hash the hash to set
     */
    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * @return the dataConferencia
     */
    public Date getDataConferencia() {
        return dataConferencia;
    }

    /**
     * @param dataConferencia the dataConferencia to set
     */
    public void setDataConferencia(Date dataConferencia) {
        this.dataConferencia = dataConferencia;
    }

    /**
     * @return the usuarioConferencia
     */
    public String getUsuarioConferencia() {
        return usuarioConferencia;
    }

    /**
     * @param usuarioConferencia the usuarioConferencia to set
     */
    public void setUsuarioConferencia(String usuarioConferencia) {
        this.usuarioConferencia = usuarioConferencia;
    }

    /**
     * @return the impressoraSelecionada
     */
    public String getImpressoraSelecionada() {
        return impressoraSelecionada;
    }

    /**
     * @param impressoraSelecionada the impressoraSelecionada to set
     */
    public void setImpressoraSelecionada(String impressoraSelecionada) {
        this.impressoraSelecionada = impressoraSelecionada;
    }

    /**
     * @return the documentoImpressao
     */
    public Documento getDocumentoImpressao() {
        return documentoImpressao;
    }

    /**
     * @param documentoImpressao the documentoImpressao to set
     */
    public void setDocumentoImpressao(Documento documentoImpressao) {
        this.documentoImpressao = documentoImpressao;
    }

    /**
     * @return the assinaturaUsuarioConferencia
     */
    public String getAssinaturaUsuarioConferencia() {
        return assinaturaUsuarioConferencia;
    }

    /**
     * @param assinaturaUsuarioConferencia the assinaturaUsuarioConferencia to set
     */
    public void setAssinaturaUsuarioConferencia(String assinaturaUsuarioConferencia) {
        this.assinaturaUsuarioConferencia = assinaturaUsuarioConferencia;
    }

    public String getImagemLaudoBase64(int largura, int altura) throws IOException{

        String base64 = "";

        // Without PDF bytes, no rendering happens and the empty string is returned.
        if (resultadoPdfWeb!=null){
            PDDocument documentoPDF = PDDocument.load(resultadoPdfWeb);
            PDFRenderer pdfRenderer = new PDFRenderer(documentoPDF);
            List<BufferedImage> imagens = new ArrayList<BufferedImage>(); 
            BufferedImage imagemPagina;
            int larg = 0;
            int alt = 0;
            for (int page = 0; page < documentoPDF.getNumberOfPages(); ++page)
            {
                // 144 DPI is twice the 72 points per inch of PDF units, so a 595 by 842 point page
                // renders at 1190 by 1684 pixels.
                imagemPagina = pdfRenderer.renderImageWithDPI(page, 144, ImageType.RGB);
                // The combined width comes from the first page only. Later pages wider than it are
                // cut off at the right, and narrower ones leave black space beside them.
                if (larg==0){
                    larg = imagemPagina.getWidth();
                }
                // Heights are summed, so two such pages give a combined image of 1190 by 3368
                // pixels. At least one page is needed, because zero width and height are rejected
                // by the BufferedImage constructor.
                alt = alt + imagemPagina.getHeight();
                imagens.add(imagemPagina);
            }
            // The document is closed once every page is rendered, before the images are combined.
            documentoPDF.close();
            BufferedImage agrupadas = new BufferedImage(larg, alt, BufferedImage.TYPE_INT_RGB);

            Graphics2D g2D = (Graphics2D) agrupadas.getGraphics();
            int y = 0;
            // Each page is drawn below the previous one, with y advancing by that page's height.
            for(BufferedImage i: imagens){
                g2D.drawImage(i, 0, y, null);
                y = y + i.getHeight();
            }

            g2D.dispose();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // The image is scaled only when both sizes are positive, and forceSize stretches it to
            // exactly largura by altura regardless of aspect ratio. Otherwise the full-size image
            // is written as JPEG.
            if (largura>0 && altura>0){
                Thumbnails.of(agrupadas).forceSize(largura, altura).outputFormat("JPEG").toOutputStream(baos);
            } else{
                ImageIO.write(agrupadas, "JPEG", baos);
            }

            // The JPEG bytes are returned as Base64 text.
            base64 = new Base64().encodeToString(baos.toByteArray());
            baos.close();

        }

        return base64;
    }

}
