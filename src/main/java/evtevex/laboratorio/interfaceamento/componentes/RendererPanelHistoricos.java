/*
 * Renders every table cell as an opaque label with a fixed font and one shared background, a
 * lighter shade of the look-and-feel's table selection colour. The selected and focused flags are
 * ignored, so all cells look alike.
 */
package evtevex.laboratorio.interfaceamento.componentes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial")
public class RendererPanelHistoricos extends DefaultTableCellRenderer {

    /**
     * This is static, so every renderer shares it, and each new instance recomputes and overwrites
     * it.
     */
    private static Color BACKGROUND;

    public RendererPanelHistoricos() {

	Color temp = UIManager.getColor("Table.selectionBackground");
	// Each channel is raised by 20 and capped at 255, since the Color constructor rejects values
	// above 255. For example, a red of 240 becomes 260 and is clamped to 255.
	int red = temp.getRed() + 20;
	int green = temp.getGreen() + 20;
	int blue = temp.getBlue() + 20;

	if (red >= 256) {
	    red = 255;
	}

	if (green >= 256) {
	    green = 255;
	}

	if (blue >= 256) {
	    blue = 255;
	}

	BACKGROUND = new Color(red, green, blue);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused,
	    int row, int column) {

	JLabel cell = new JLabel();

	cell.setOpaque(true);
	// Cell values must be Strings or null, because any other type fails this cast.
	cell.setText((String) value);
	cell.setFont(new Font("MS Sans Serif", Font.PLAIN, 12));
	cell.setBackground(BACKGROUND);

	return cell;
    }
}
