/*
 * Builds a two-page PDF in memory where both pages draw the same lossless PDImageXObject, and runs
 * its bytes through OtimizadorImagensPDF.retornaPDFOtimizado with 50. It then reloads the result
 * and checks that each page's image is now a JPEG and that both pages point to one COS object, so
 * the repeated logo is stored once.
 */
package evtevex.util.impressao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.jupiter.api.Test;

/**
 * Laudo de duas paginas com o mesmo logotipo no cabecalho de cada uma.
 */
class OtimizadorImagensPDFTest {

    @Test
    void logotipoRepetidoNasPaginasViraUmSoJpeg() throws Exception {
        // An 80x40 white image with a blue oval gives the JPEG conversion a picture with more than
        // one colour.
        BufferedImage logo = new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = logo.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 40);
        g.setColor(Color.BLUE);
        g.fillOval(10, 5, 60, 30);
        g.dispose();

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument documento = new PDDocument()) {
            // Created once, outside the loop, so both pages already share one image object before
            // optimisation.
            PDImageXObject imagem = LosslessFactory.createFromImage(documento, logo);
            for (int i = 0; i < 2; i++) {
                PDPage pagina = new PDPage();
                documento.addPage(pagina);
                try (PDPageContentStream conteudo = new PDPageContentStream(documento, pagina)) {
                    conteudo.drawImage(imagem, 20, 700);
                }
            }
            documento.save(pdf);
        }

        byte[] otimizado = OtimizadorImagensPDF.retornaPDFOtimizado(pdf.toByteArray(), 50).toByteArray();

        List<COSBase> imagens = new ArrayList<COSBase>();
        try (PDDocument documento = PDDocument.load(otimizado)) {
            for (PDPage pagina : documento.getPages()) {
                for (COSName nome : pagina.getResources().getXObjectNames()) {
                    PDImageXObject imagem = (PDImageXObject) pagina.getResources().getXObject(nome);
                    assertEquals("jpg", imagem.getSuffix());
                    imagens.add(imagem.getCOSObject());
                }
            }
            assertEquals(2, imagens.size());
            // assertSame on the COS objects checks identity after reloading: both pages' resources
            // resolve to one stored image, not two equal copies.
            assertSame(imagens.get(0), imagens.get(1));
        }
    }
}
