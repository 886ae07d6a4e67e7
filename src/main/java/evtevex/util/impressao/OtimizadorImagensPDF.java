/*
 * Re-encodes a PDF's images as JPEG at a given quality percentage. retornaPDFOtimizado loads the
 * document, walks each page's resources and saves the result into a new stream. otimizar swaps
 * each eligible image XObject in the resource dictionary for a JPEG and recurses into form
 * XObjects. An identity map shared across the whole walk ensures each image is encoded once and
 * the same JPEG is reused wherever it appears again.
 */
package evtevex.util.impressao;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * Regrava as imagens do PDF como JPEG na qualidade pedida (percentual, 100 mantem o PDF), para
 * diminuir o tamanho do laudo.
 */
public class OtimizadorImagensPDF {

	public static ByteArrayOutputStream retornaPDFOtimizado(byte[] pdf, float qualidade) throws IOException {
		ByteArrayOutputStream retorno = new ByteArrayOutputStream();
		// Zero or less, or 100 or more, skips processing and returns the bytes unchanged.
		if (qualidade <= 0 || qualidade >= 100) {
			retorno.write(pdf);
			return retorno;
		}
		try (PDDocument documento = PDDocument.load(pdf)) {
			// Keys are COS objects compared by identity. An original image maps to its JPEG, while
			// the JPEG and each visited form map to themselves, so a resource already replaced or
			// a form already walked is neither encoded nor walked again.
			Map<COSBase, PDXObject> convertidos = new IdentityHashMap<>();
			for (PDPage pagina : documento.getPages()) {
				// The percentage becomes the 0..1 fraction that JPEGFactory takes: 75 gives 0.75.
				otimizar(documento, pagina.getResources(), qualidade / 100f, convertidos);
			}
			documento.save(retorno);
		}
		return retorno;
	}

	private static void otimizar(PDDocument documento, PDResources recursos, float qualidade,
			Map<COSBase, PDXObject> convertidos) throws IOException {
		if (recursos == null) {
			return;
		}
		for (COSName nome : recursos.getXObjectNames()) {
			PDXObject objeto = recursos.getXObject(nome);
			PDXObject convertido = objeto != null ? convertidos.get(objeto.getCOSObject()) : null;
			if (convertido != null) {
				// Only a different object is written back; an entry mapped to itself is left as it
				// is.
				if (convertido != objeto) {
					recursos.put(nome, convertido);
				}
				continue;
			}
			if (objeto instanceof PDImageXObject) {
				PDImageXObject imagem = (PDImageXObject) objeto;
				// Imagens com mascara ou transparencia ficam como estao, o JPEG as perderia
				if (imagem.getSoftMask() != null || imagem.isStencil() || imagem.getMask() != null) {
					continue;
				}
				BufferedImage bi = imagem.getImage();
				// Images whose decoded color model has alpha are also skipped, since JPEG keeps no
				// transparency.
				if (bi.getColorModel().hasAlpha()) {
					continue;
				}
				PDImageXObject jpeg = JPEGFactory.createFromImage(documento, bi, qualidade);
				convertidos.put(imagem.getCOSObject(), jpeg);
				convertidos.put(jpeg.getCOSObject(), jpeg);
				recursos.put(nome, jpeg);
			} else if (objeto instanceof PDFormXObject) {
				// The form is recorded before the recursion, so a form reached again through
				// shared or nested resources is not walked twice.
				convertidos.put(objeto.getCOSObject(), objeto);
				otimizar(documento, ((PDFormXObject) objeto).getResources(), qualidade, convertidos);
			}
		}
	}
}
