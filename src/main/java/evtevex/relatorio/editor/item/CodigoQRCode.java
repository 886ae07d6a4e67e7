/*
 * A QR code item: it shows the expression when there is one, otherwise the sample value, and
 * builds the code image again from that text on every paint at the item size. The image is drawn
 * as a square with the smaller side, followed by brackets and borders. Only the expression is
 * editable or copied; the sample value keeps its default.
 */
package evtevex.relatorio.editor.item;

import evtevex.relatorio.editor.ModeloPagina;
import evtevex.relatorio.editor.propriedade.EditorBordas;
import evtevex.relatorio.editor.propriedade.EditorExpressao;
import evtevex.util.ArraysUtil;
import evtevex.util.ImagemUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Classe que representa o item de CodigoQRCode, responsavel por desenhar corretamente o item no editor.
 * @see ItemSelecionavel
 */
public class CodigoQRCode extends AbstractItemModelo {
	private String expressao;
	private String valor;
	
	public CodigoQRCode(ModeloPagina modelo) {
		super(modelo);
		setRetangulo(new Rectangle(40, 40));
		gerarNome("CodigoQRCode");
		this.expressao = "";
		// Sample text drawn while no expression is set.
		this.valor = "www.exemplo.example";
	}
	
	@Override
	public void pintar(Graphics g) {
		Rectangle rec = getRetangulo();
		// Relies on expressao never being null, which the constructor and setExpressao keep.
		String textoQrCode = expressao.isEmpty() ? valor : expressao;
		BufferedImage imagemQrCode = ImagemUtils.gerarQrCodeImagem(textoQrCode, rec.width, rec.height);
		
		// When no image is produced, nothing is drawn, not even the brackets or borders.
		if(null != imagemQrCode) {
			// The square side is the smaller of the two sides: a 40 by 60 item draws at 40 by 40
			// from its top-left corner.
			int medidaPadrao = rec.width < rec.height ? rec.width: rec.height;
			g.drawImage(imagemQrCode, rec.x, rec.y, medidaPadrao, medidaPadrao, null);
			
			
			pintarColchetes(g);
			if(bordas!=null) {
				g.setColor(Color.black);
				bordas.pintar(g, rec);
			}
		}
		
	}

	@Override
	public String getTipoItem() {
		return "evtevex.relatorio.gerador.item.CodigoQRCode";
	}

	@Override
	public void copiarAtributosDe(ItemSelecionavel item) {
		super.copiarAtributosDe(item);
		if(item instanceof CodigoQRCode) {
			CodigoQRCode tmp = (CodigoQRCode) item;
			this.setExpressao(tmp.getExpressao());
		}
	}

	@Override
	public Object[] getPropriedades() {
		Object[] prop = new Object[]
		{
			"expressao", EditorExpressao.class,
			"bordas", EditorBordas.class
		};
		return ArraysUtil.concatenar(super.getPropriedades(), prop);
	}
	
	public String getExpressao() {
		return expressao;
	}
	
	public void setExpressao(String expressao) {
		// Null is ignored, so the previous expression stays.
		if(expressao != null) {
			this.expressao = expressao;
		}
	}
}
