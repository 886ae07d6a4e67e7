/*
 * Turns a hex-encoded image into a scaled Image and its Base64 text. The constructor runs the
 * whole pipeline: hex to bytes, decoding with ImageIO and shrinking to 60 percent, then encoding
 * and recording the scaled size.
 */
package evtevex.laboratorio.digitacao.componente;

import evtevex.util.ImagemUtils;

import java.awt.Image;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

public class RtfImagemAtributo {

   /**
    * Scale factor; a 200x100 image becomes 120x60.
    */
   private static final double PORCENTAGEM_TAM_IMG = 0.6;

   private String imagemHex;

   private byte[] imagemByteArray;

   private String imagemBase64;

   private int altura;

   private int largura;

   private Image image;

   public RtfImagemAtributo(String imagemHex) {
      this.imagemHex = imagemHex;
      montaImagemRtf();
   }

   public String getImagemBase64() {
      return this.imagemBase64;
   }

   public int getAltura() {
      return this.altura;
   }

   public int getLargura() {
      return this.largura;
   }
   
   public Image getImage() {
      return this.image;
   }

   private void montaImagemRtf() {
      converteHexParaByte();
      redimensionarImagem();
      // When decoding fails the image stays null, so the Base64 text stays null and the size stays
      // at zero.
      if (image == null) {
         return;
      }
      this.imagemBase64 = ImagemUtils.converterImagemParaBase64(image);
      setAlturaELargura();
   }
   
	private void converteHexParaByte() {
		final int qtd = imagemHex.length();
		byte[] byteArray = new byte[qtd / 2];
		// Each pair of hex digits becomes one byte, high digit first; "4f" gives 79.
		for (int i = 0; i < qtd; i += 2) {
			byteArray[i / 2] = (byte) ((Character.digit(imagemHex.charAt(i), 16) << 4) + Character.digit(imagemHex.charAt(i + 1), 16));
		}
		imagemByteArray = byteArray;
	}
	
	private void setAlturaELargura() {
		altura = image.getHeight(null);
		largura = image.getWidth(null);
	}
	
	private void redimensionarImagem() {
		try {
			// ImageIO.read returns null for an unrecognised format. The next call then throws, the
			// catch prints the stack trace, and the image stays null.
			image = ImageIO.read(new ByteArrayInputStream(imagemByteArray));
			altura = (int) (image.getHeight(null) * PORCENTAGEM_TAM_IMG);
			largura = (int) (image.getWidth(null) * PORCENTAGEM_TAM_IMG);
			image = image.getScaledInstance(largura, altura, Image.SCALE_SMOOTH);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
   
}
