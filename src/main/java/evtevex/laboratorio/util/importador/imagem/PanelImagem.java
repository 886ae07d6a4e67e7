/*
 * Fixed-size 215x230 thumbnail tile showing one image with a selection check box and a zoom icon,
 * both placed by absolute bounds. Clicking the image area toggles the check box, and the zoom icon
 * opens a DialogoZoom with the image. isSelecionado and getImagem let the owning dialog collect
 * the chosen images.
 */
package evtevex.laboratorio.util.importador.imagem;

import evtevex.util.ImagemUtils;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

class PanelImagem extends JPanel {
	public static final int ALTURA_IMAGEM = 230;
	public static final int LARGURA_IMAGEM = 215;
	private ImageIcon imagem = null;
	private JCheckBox checkSelecionar = new JCheckBox("Selecionar");
	private JLabel labelZoom = new JLabel(ImagemUtils.carregaImagemEvtevex("zoom.gif"));
	
	public PanelImagem(ImageIcon imagem){
		super();
		this.imagem = imagem;
		// Size is set before the children are placed because their bounds are computed from
		// getWidth and getHeight; at 215x230 the check box lands at (123, 212) and the zoom icon
		// at (2, 211).
		setSize(new Dimension(LARGURA_IMAGEM, ALTURA_IMAGEM));
		setPreferredSize(new Dimension(LARGURA_IMAGEM, ALTURA_IMAGEM));
		setLayout(null);
		checkSelecionar.setBounds(getWidth()-92, getHeight()-18, 90, 14);
		checkSelecionar.setHorizontalTextPosition(JCheckBox.LEFT);
		add(checkSelecionar);
		labelZoom.setBounds(2, getHeight()-19, 18, 18);
		labelZoom.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		add(labelZoom);
		setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {
				// This is the same rectangle that paint draws the image into, and x always works
				// out to 5. At 215x230 the clickable area runs from (5, 2) to (210, 212), so
				// clicks on the bottom strip with the controls do not toggle here.
				int x = ((getWidth()-(getWidth()-10))/2);
				int y = 2;
				int width = ((getWidth()-10));
				int height = ((getHeight()-20));
				if(	(e.getX() >= x) && 
					(e.getY() >= y) && 
					(e.getX() <= x+width) &&
					(e.getY() <= y+height))		{
					checkSelecionar.setSelected(!checkSelecionar.isSelected());
				}
			}
		});
		labelZoom.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {
				if(imagem != null){
					// The top-level ancestor is cast to JDialog, so the tile must sit inside a
					// dialog for the zoom to open.
					DialogoZoom z = new DialogoZoom((JDialog) getTopLevelAncestor());
					z.setImagem(imagem);
					z.setVisible(true);
				}
			}
		});
		
	}

	public void paint(Graphics g){
		super.paint(g);
		if(this.imagem != null){
			Graphics2D g2 = (Graphics2D) g;
			// The image is stretched to the panel width minus 10 and height minus 20, leaving the
			// bottom strip free for the check box and zoom icon.
			g2.drawImage(this.imagem.getImage(), ((getWidth()-(getWidth()-10))/2), 2, ((getWidth()-10)), ((getHeight()-20)), null);
		}
	}
	public boolean isSelecionado(){
		return this.checkSelecionar.isSelected();
	}
	
	public ImageIcon getImagem(){
		return imagem;
	}
}
