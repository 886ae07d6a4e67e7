/*
 * Renders each ObjetoMensagem in a JList as a two-line HTML label. The first line shows the sender
 * and date, and the second shows the title, clipped to fit the list width. The icon is an
 * envelope, with a different image when the message asks for read confirmation. The text colour
 * follows the message type code unless the row is selected, and paint adds a thin grey separator
 * under each row. One label instance is returned for every cell, which is why message cells reset
 * font, border, icon, text and colours on every call.
 */
package evtevex.comum;

import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

import sun.swing.SwingUtilities2;

class RenderMensagens extends JLabel implements ListCellRenderer {
	private static final String TIPO_USO_DISCO = "D";
	private static final String TIPO_NOVA_VERSAO = "A";
	private static final String TIPO_BACKUP = "B";
	private static final Color FUCSIA = new Color(202, 44, 146);
	private static final Color LARANJA = new Color(252, 113, 20);
	private static final Color AZUL = new Color(27, 153, 161); 
	
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Non-message values only get empty text. Other properties keep whatever the previous cell
        // set.
        if (!(value instanceof ObjetoMensagem)) {
        	setText("");
            return this;
        }

        Font novaFonte = getFont().deriveFont(Font.PLAIN);
        setFont(novaFonte);
        ObjetoMensagem obj = (ObjetoMensagem) value;
        String titulo = obj.getTitulo();
        // The title may use the list width minus 50 pixels. For example, in a 350-pixel list it is
        // clipped to 300.
        int listWidth = (list.getWidth() - 50);
        
        if (SwingUtilities.computeStringWidth(SwingUtilities2.getFontMetrics(this, novaFonte), titulo) > listWidth) {
        	titulo = SwingUtilities2.clipStringIfNecessary(this, SwingUtilities2.getFontMetrics(this, novaFonte), titulo, listWidth);
        }
        
		setBorder(BorderFactory.createEmptyBorder(7, 5, 7, 5));
        setIconTextGap(10);

        if (obj.isConfirmarLeitura()) {
        	setIcon(ImagemUtils.carregaImagemEvtevex("cartaresposta.png"));
        } else {
        	setIcon(ImagemUtils.carregaImagemEvtevex("carta.png"));
        }
        
        setText("<html>De: " + StringUtil.tratarEntidadesHTML(obj.getUsuarioOrigem(), false, true) + " em " + Funcoes.formataData("dd/MM/yyyy HH:mm", obj.getData()) + "<br>" + StringUtil.tratarEntidadesHTML(titulo, false, true) + "</html>");
        // Opaque only when selected, so unselected rows let the list paint beneath them.
        setOpaque(isSelected);

		if (obj.getTipo().equals(TIPO_BACKUP)) {
			setForeground(FUCSIA);
		} else if (obj.getTipo().equals(TIPO_NOVA_VERSAO)) {
			setForeground(LARANJA);
		} else if (obj.getTipo().equals(TIPO_USO_DISCO)) {
			setForeground(AZUL);
		} else {
			setForeground(list.getForeground());
		}
		
    	// Selection colours override the type colour chosen just above.
    	if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
    	} else {
    		setBackground(list.getBackground());
    	}
        
        return this;
	}
	
	
    public void paint(Graphics g) {
        super.paint(g);
        Graphics2D g2 = (Graphics2D) g;
        
        g2.setColor(ScreenUtil.clarearCor(Color.GRAY, 50));
        g2.setStroke(new BasicStroke(0.5f));
        // Draws on the bottom pixel row, from x=22 to 15 pixels short of the right edge.
        g2.drawLine(22, getHeight() - 1, getWidth() - 15, getHeight() - 1);
    }
}
