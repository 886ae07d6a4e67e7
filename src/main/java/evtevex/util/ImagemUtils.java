/*
 * Static helpers that load, convert, resize, rotate and generate images for Swing. Most conversion
 * paths share two steps: padronizarImagemComBiblioteca re-renders a BufferedImage through
 * Thumbnailator at its own size, and converterBufferedImageToByteArray encodes it as PNG bytes.
 * Most helpers return null, or when resizing the original image, on failure, and report the
 * exception through ErrorLogger or a dialog instead of throwing it. Any input that is not a
 * BufferedImage is cast to ToolkitImage and used only if that object already holds a buffered
 * image.
 */
package evtevex.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import evtevex.laboratorio.Laboratorio;
import evtevex.util.logger.ErrorLogger;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.EnumMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JDialog;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.codec.binary.Base64;

import sun.awt.image.ToolkitImage;

/**
 * 
 * ImagemUtils - classe para manipulação de imagens
 * 
 */
public class ImagemUtils {


	/**
	 * Converts an Image to PNG bytes. It takes the BufferedImage itself or the one held by a
	 * ToolkitImage, returning null when neither is available. It then re-renders that image,
	 * paints the original over the copy with white behind it, and encodes the result. Any failure
	 * in those steps is logged and yields null.
	 */
	@SuppressWarnings({"UseOfObsoleteCollectionType", "restriction"})
	public static byte[] imageToByte(final Image imagem) {
            int transparencia = 0x00000000;
            int tipo = 0x00000002;
            if (null != imagem) {
                int width = imagem.getWidth(null);
                if (width < 0) {
                    width = 294;
                }
                int height = imagem.getHeight(null);
                if (height < 0) {
                    height = 292;
                }
                BufferedImage buffered_old = null;
                if (imagem instanceof BufferedImage) {
                    buffered_old = (BufferedImage) imagem;
                } else {
                    // An Image of any other class makes this cast throw outside the try block; a
                    // ToolkitImage without a buffered image leads to the null return below.
                    ToolkitImage tool = (ToolkitImage) imagem;
                    if (null != tool.getBufferedImage()) {
                        buffered_old = tool.getBufferedImage();
                    }
                }
                if (null == buffered_old) {
                    return null;
                } else {
                    byte[] imagemBytes = null;
                    try {
                        BufferedImage buffered_new = padronizarImagemComBiblioteca(buffered_old);
                        // Passing a background colour makes transparent pixels of the original
                        // come out white in the copy that gets encoded.
                        buffered_new.createGraphics().drawImage(buffered_old, 0, 0, Color.WHITE, null);
                        imagemBytes = converterBufferedImageToByteArray(buffered_new);
                    } catch (Exception ex) {
                        ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "imageToByte");
                    }
                    return imagemBytes;
                }
            } else {
                return null;
            }
	}
	
    /** Returns an ImageIcon, or null if the path was invalid. */
    public static ImageIcon criaImageIcon(String path, Class resource) {
        // Class.getResource resolves a path without a leading '/' against the given class's
        // package, so the same name can point to different files for different classes.
        URL imgURL = resource.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        }
        return null;
    }

	/**
	 * 
	 * @param nomeDaImagem
	 *            : nome da imagem
	 * @return imagem
	 */
	public static ImageIcon carregaImagemEvtevex(String nomeDaImagem) {
		// Uses the folder evtevex, which gives the resource path /evtevex/imagens/ followed by the
		// name.
		return carregaImagemEvtevex("evtevex", nomeDaImagem);
	}

	/**
	 * 
	 * @param nomePasta
	 *            : nome da pasta
	 * @param nomeDaImagem
	 *            : nome da imagem
	 * @return imagem
	 */
	public static ImageIcon carregaImagemEvtevex(String nomePasta,
			String nomeDaImagem) {
		// Any exception while locating or wrapping the resource becomes a null return.
		try {
			return new ImageIcon(ImagemUtils.class.getResource(
					"/" + nomePasta + "/imagens/" + nomeDaImagem));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 
	 * @param width
	 *            : largura
	 * @param height
	 *            : altura
	 * @param cor
	 *            : cor
	 * @param colorBorder
	 *            : cor da borda
	 * @return
	 */
	public static ImageIcon criarImagemLegenda(int width, int height,
			Color cor, Color colorBorder) {

		BufferedImage img = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();

		// desenha o fundo
		g.setBackground(Color.WHITE);

		// desenha a borda
		g.setColor(colorBorder != null ? colorBorder : cor);
		// drawRect covers width by height pixels when given width-1 and height-1. For a 10x10 icon
		// the outline covers rows and columns 0 to 9, and the fill below covers 1 to 8.
		g.drawRect(0, 0, width - 1, height - 1);

		// desenha o quadrado com a cor
		g.setColor(cor);
		g.fillRect(1, 1, width - 2, height - 2);

		return new ImageIcon(img);
	}

	/**
	 * 
	 * @param nomeDoArquivo
	 *            : nome do arquivo
	 * @return imagem
	 */
	public static byte[] carregarImagem(final String nomeDoArquivo) {
		byte[] imagemByte = null;
		try {
			// ImageIO.read returns null instead of throwing when no reader recognises the file.
			// The explicit IOException makes that case logged and returned as null like any read
			// error.
			BufferedImage bi = ImageIO.read(new File(nomeDoArquivo));
			if (bi == null) throw new IOException("formato de imagem não reconhecido");
			imagemByte = converterBufferedImageToByteArray(ImagemUtils.padronizarImagemComBiblioteca(bi));
		} catch (IOException e) {
                    ErrorLogger.mostraMensagem(null, "Falha ao carregar imagem - " + e.getMessage(), e.getStackTrace(), "carregarImagem");
		}

		return imagemByte;
	}

	/**
	 * 
	 * @param imagemBase64
	 * @return
	 */
	public static byte[] converterBase64ParaByteArray(
			final String imagemBase64) {
		byte[] imagemByte = null;
		try {
			// The decoded bytes follow the same path as a file: an unrecognised format becomes an
			// IOException, and a readable image is normalised and re-encoded as PNG.
			BufferedImage bi = ImageIO.read(new ByteArrayInputStream(new Base64().decode(imagemBase64)));
			if (bi == null) throw new IOException("formato de imagem não reconhecido");
			imagemByte = converterBufferedImageToByteArray(ImagemUtils.padronizarImagemComBiblioteca(bi));
		} catch (IOException e) {
                    ErrorLogger.mostraMensagem(null, "Falha ao converter imagem Base64 - " + e.getMessage(), e.getStackTrace(), "converterBase64ParaBufferedImage");
		}

		return imagemByte;
	}
        
        /**
         * @param bi
         * @return
         * @throws IOException 
         */
        public static BufferedImage padronizarImagemComBiblioteca(BufferedImage bi) throws IOException {
            // The requested size is the image's own, so this re-renders the picture without
            // resizing it.
            return Thumbnails
                .of(bi)
                .size(bi.getWidth(), bi.getHeight())
                .outputFormat("PNG")
                .outputQuality(1.0) // o valor 1 deve ser usado para manter a mesma qualidade da imagem após a conversão
                .asBufferedImage(); 
        }

        /**
         * metodo converter uma imagem que está em BufferedImage para ArrayByte
         *
         * @param imagem
         * @return
         * @throws IOException
         */
        public static byte[] converterBufferedImageToByteArray(BufferedImage imagem) throws IOException {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Encoding happens entirely in memory, and the returned array is the whole PNG
            // content.
            ImageIO.write(imagem, "PNG", baos);
            baos.flush();
            byte[] imagemByte = baos.toByteArray();
            baos.close();
            return imagemByte;
        }

	
	/**
	 * 
	 * @param imagem
	 * @return
	 */
	public static String converterImagemParaBase64(Image imagem) {
		return new Base64().encodeAsString(imageToByte(imagem));
	}
	
	/**
	 * @param imagem
	 * @param width
	 * @param heigth
	 * @return imagem
	 */
	public static Image redimensionarImagemComBiblioteca(Image imagem, int width, int heigth){
		BufferedImage bi = null;
		if(imagem instanceof BufferedImage){ 
			bi = (BufferedImage) imagem;
		}else{
			// Same source rules as imageToByte: without a buffered image, bi stays null and the
			// input is returned unchanged.
			ToolkitImage tool = (ToolkitImage) imagem;
			if(null != tool.getBufferedImage()){
				bi = tool.getBufferedImage();
			}
		}
		
		ImageIcon icon = null;
		try {
			if (bi != null) {
				// forceSize ignores the aspect ratio, so a 400x200 image asked for 100x100 comes
				// out exactly 100x100, squashed.
				BufferedImage imagemRedimensionada = Thumbnails
						.of(bi)
						.forceSize(width, heigth) 
						.asBufferedImage(); 
				icon = new ImageIcon(imagemRedimensionada);
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, "Falha ao redimensionar imagem - " + e.getMessage(), e.getStackTrace(),
					"redimensionarImagemComBiblioteca");
		}
		// Falls back to the input image whenever resizing did not run or failed.
		return icon == null ? imagem : icon.getImage();
	}
	
	/**
	 * metodo para gerar um qrcode de imagem
	 * @param textoQrCode
	 * @param largura
	 * @param altura
	 * @return imagemQrCode
	 */
	public static BufferedImage gerarQrCodeImagem(String textoQrCode, int largura, int altura) {
		// Encodes the text to PNG bytes and decodes them back into a BufferedImage; when encoding
		// failed the result stays null.
		byte[] qrCodeBytes = gerarQrCodeBytes(textoQrCode, largura, altura);
		BufferedImage imagemQrCode = null;
		if (null != qrCodeBytes) {
			try {
				InputStream is = new ByteArrayInputStream(qrCodeBytes);
				imagemQrCode = ImageIO.read(is);
				is.close();
			} catch (IOException e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(),
						"ImagemUtils.gerarQrCodeImagem");
			}
		}
		return imagemQrCode;
	}

	/**
	 * metodo para gerar um qrcode de bytes
	 * @param textoQrCode
	 * @param largura
	 * @param altura
	 * @return
	 */
	public static byte[] gerarQrCodeBytes(String textoQrCode, int largura, int altura) {
		byte[] qrCodeBytes = null;
		try {
			QRCodeWriter qrCodeWriter = new QRCodeWriter();
			// The code is square, so the smaller side is used: 300 by 200 gives a 200x200 image.
			int medidaPadrao = largura < altura ? largura : altura;
			BitMatrix bitMatrix = qrCodeWriter.encode(textoQrCode, BarcodeFormat.QR_CODE, medidaPadrao, medidaPadrao, 
					new EnumMap<EncodeHintType,Object>(EncodeHintType.class));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			MatrixToImageWriter.writeToStream(bitMatrix, "PNG", baos);
			qrCodeBytes = baos.toByteArray();
			baos.close();
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(),
					"ImagemUtils.gerarQrCodeBytes");
		}
		return qrCodeBytes;
	}
	
	/**
     * This method returns a buffered image with the contents of an image
     * 
     * @param image
     * @return
     */
	public static BufferedImage toBufferedImage(Image image) {
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
 
        // TYPE_INT_RGB has no alpha channel, so transparency in the source is not kept in the
        // copy.
        BufferedImage bi = new BufferedImage(image.getWidth(null),
                image.getHeight(null), BufferedImage.TYPE_INT_RGB);
        Graphics g = bi.getGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return bi;
    }
	
	/**
	 * metodo para girar a imagem
	 * @param image
	 * @param angulo
	 * @return
	 */
	public static BufferedImage girarImagem(Image image, final int angulo) {
		// ImageIcon waits for the image to load, so its width and height are known before
		// rotating.
		ImageIcon icon = new ImageIcon(image);
		BufferedImage imagemGirada = null;
		try {
			// Asking for the original dimensions makes Thumbnailator rotate without scaling.
			imagemGirada = Thumbnails.of(toBufferedImage(icon.getImage()))
					.size(icon.getIconWidth(), icon.getIconHeight())
					.rotate(angulo) // ângulo em graus para rotação 
					.asBufferedImage();
		} catch (IOException e) {
			// Unlike most helpers, failure here is shown to the user in a dialog, and null is
			// returned.
			Funcoes.mensagem(new JDialog(), "Não foi possível girar a imagem", Funcoes.MENSAGEM_ERRO);
		}
		return imagemGirada;
	}
	
	/**
         * @param nomeImagem
         * @return 
         */
	public static BufferedImage carregarImagemComTransparencia(final String nomeImagem) {
		BufferedImage imagem = null;
		try {
			// A missing resource or unreadable data is swallowed silently and gives null.
			imagem = ImageIO.read(ImagemUtils.class.getResource("/evtevex/imagens/" + nomeImagem));
		} catch (Exception e) { }
		
		return imagem;
	}
	
}
