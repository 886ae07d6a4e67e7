/*
 * An image item whose picture is a QR code: setImagem encodes the given text, or a fixed default
 * text when it is empty, at the item's current size, and passes it to Imagem as Base64.
 */
package evtevex.relatorio.gerador.item;

import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;

import org.apache.commons.codec.binary.Base64;

public class CodigoQRCode extends Imagem {

    @Override
    public void setImagem(String imagem) {
        String textoQrCode = Funcoes.textoVazio(imagem) ? "www.empresa.example" : imagem;

        byte[] qrCodeBytes = ImagemUtils.gerarQrCodeBytes(textoQrCode, getWidth(), getHeight());

        super.setImagem(new Base64().encodeAsString(qrCodeBytes));
    }
}
